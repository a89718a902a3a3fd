/*
 * Shows a single-column list of bean recharge goods, with the bean count passed in through the
 * fragment arguments shown above it. onCreateView binds the views, wires the error-view retry
 * buttons, builds the list and loading dialog, and then starts the request. The request sends the
 * user ID, parses the JSON reply in doInBackground into CoinChargeInfo, and on success hands the
 * goods and payment methods to the adapter. A failure or an unparseable reply switches the status
 * layout to an error view, and its retry buttons repeat the same request.
 */
package com.prilavia.academy.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.BHBeanAdapter;
import com.prilavia.academy.bean.CoinChargeInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

public class BHBeanChargeFragment extends BaseFragment {

    private StatusLayout statusLayout;
    private RecyclerView recyclerView;
    private BHBeanAdapter adapter;
    /**
     * The same list instance is given to the adapter at construction; later results reach the
     * adapter through updateGoods, not by filling this list.
     */
    private ArrayList<CoinChargeInfo.GoodsBean> goodsList = new ArrayList<>();
    /**
     * Replaced by the server's list on each successful load.
     */
    private List<String> payMethods = new ArrayList<>();
    private LoadingDialog.Builder loadingDialog;
    private TextView beanCountText;
    private String number;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= View.inflate(context, R.layout.fragment_bean_charge,null);
        bindViews(v);
        initNetWorkListener();
        initRecyclerView();
        // Must run after initRecyclerView, which creates loadingDialog and the adapter that this
        // request uses.
        loadData();
        return v;
    }


    //加载数据
    private void loadData() {
        // Shown before every request, retries included, and closed only in the callback's onStop.
        loadingDialog.show();
          // The user ID comes from the app-wide user details, and app is set in onAttach, so the
          // fragment must already be attached.
          HttpRequest.create("http://api.example/owner/goods/beanList").addParam("userID", app.getUserDetailInfo().getUserID())
                  .execute(new ResultCallback<CoinChargeInfo>() {
                      @Override
                      public CoinChargeInfo doInBackground(String response) {
                          return parseInfo(response);
                      }

                      @Override
                      public void onNetFailed() {
                          statusLayout.showNetworkError();
                      }

                      @Override
                      public void onSuccess(CoinChargeInfo result) {
                          handleResult(result);
                      }

                      @Override
                      public void onFailure() {
                          statusLayout.showServerError();
                      }

                      @Override
                      public void onStop() {
                          super.onStop();
                          // onStop runs after success and failure alike, so the dialog never stays
                          // open once the request ends.
                          loadingDialog.dismiss();
                      }

                      public CoinChargeInfo parseInfo(String response){
                          return JsonResultUtils.parseResult(response,CoinChargeInfo.class);
                      }

                      public void handleResult(CoinChargeInfo result){
                          // A null result means the reply could not be parsed, and it is shown as
                          // a network error.
                          if(result != null){
                              statusLayout.showContent();
                              adapter.updateGoods(result.getGoods());
                              payMethods = result.getPayMethod();
                              adapter.setPayMethods((ArrayList<String>) payMethods);

                          }else{
                              onNetFailed();
                          }
                      }
                  });



    }

    //初始化recycleView
    private void initRecyclerView() {
        loadingDialog = new LoadingDialog.Builder(context);
        // Reads the arguments bundle directly, so the fragment must be created with arguments
        // holding "number" before its view is built.
        number = getArguments().getString("number");
        beanCountText.setText(number);
        adapter = new BHBeanAdapter(context,goodsList);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        // Converts 0.5 dp to whole pixels for the divider and 16 dp to a float left inset.
        final int dividerHeight = AppUtils.dpToPx(context, 0.5f);
        final float leftMargin = AppUtils.dpToPxFloat(context,16);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#eeeeee"));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves dividerHeight pixels below every item, so the line drawn in onDraw
                // fills a real gap instead of covering the item.
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                for (int i=0;i<childCount;i++){
                    // Skips the last visible child; for example, with 3 children on screen lines
                    // are drawn under the first two only.
                    if(i != childCount - 1){
                        View child = parent.getChildAt(i);
                        // Each line starts 16 dp in from the left and runs to the child's right
                        // edge.
                        float left = leftMargin;
                        float top = child.getBottom();
                        float right = child.getRight();
                        float bottom = top + dividerHeight;
                        c.drawRect(left,top,right,bottom,paint);
                    }

                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    //网络点击监听
    private void initNetWorkListener() {
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                loadData();
            }

            @Override
            public void onFailClick() {
                loadData();
            }

            @Override
            public void onExpandClick() {

            }
        });
    }

    private void bindViews(View v) {
        statusLayout = (StatusLayout) v.findViewById(R.id.statusLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        beanCountText = (TextView) v.findViewById(R.id.tv_bean_count);
    }
}
