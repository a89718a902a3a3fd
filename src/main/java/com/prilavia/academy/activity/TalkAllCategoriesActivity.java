/*
 * Lists talk categories with their tags and handles a tag tap in one of two modes chosen by the
 * enter_flag extra. With flag 1 the categories come from the intent extras, the back icon becomes
 * a close icon, and a tapped tag is returned as a result before the screen finishes with a
 * slide-down animation. With any other flag the categories are fetched over HTTP into a
 * StatusLayout. A tapped tag then opens TalkCategoryListActivity along with the full category
 * list, under the same extra key that mode 1 reads.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.TalkAllCategoriesAdapter;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.CategorieTagInfo;
import com.prilavia.academy.bean.TagInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

public class TalkAllCategoriesActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backImage;
    private StatusLayout statusLayout;
    private RecyclerView recyclerView;

    private TalkAllCategoriesAdapter adapter;

    private LoadingDialog.Builder loadingDialog;
    /**
     * 1 selects the picker mode; 0, the default when the extra is absent, and every other value
     * select the loading mode.
     */
    private int enterFlag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_all_categories);
        enterFlag=getIntent().getIntExtra("enter_flag",0);
        findViews();
        initViews();
        // Mode 1 skips loadCategories and shows content at once from the passed list.
        if(enterFlag==1){
            ArrayList<CategorieTagInfo> categories=getIntent().getParcelableArrayListExtra("talk_all_categories_list_categorietaginfo");
            backImage.setImageResource(R.drawable.title_close);
            statusLayout.showContent();
            adapter.setCategories(categories);
        }else{
            loadCategories();
        }
        setListeners();
    }

    private void findViews(){
        backImage = (ImageView) findViewById(R.id.talk_all_categories_back_iv);
        statusLayout = (StatusLayout) findViewById(R.id.talk_all_categories_sl);
        recyclerView = (RecyclerView) findViewById(R.id.talk_all_categories_rv);
    }

    private void initViews(){
        loadingDialog = new LoadingDialog.Builder(context);
        adapter = new TalkAllCategoriesAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //底部间隔
        final int padding = AppUtils.dpToPx(context, 21.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Replaces the offsets set by super with a bottom gap on every item, the last one
                // included.
                outRect.set(0, 0, 0, padding);
            }
        });
    }

    private void loadCategories(){
        // onStart shows the loading dialog and onStop dismisses it, while doInBackground turns the
        // response string into the category list with parseResultList.
        HttpRequest.create("http://apps.example/outer/skilledTag/getAllSysTags").
                execute(new ResultCallback<List<CategorieTagInfo>>() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onNetFailed() {
                // Network and server failures map to different StatusLayout views, and both can be
                // retried through the listener set in setListeners.
                statusLayout.showNetworkError();
            }

            @Override
            public List<CategorieTagInfo> doInBackground(String resultString) {
                return JsonResultUtils.parseResultList(resultString, CategorieTagInfo.class);
            }

            @Override
            public void onSuccess(List<CategorieTagInfo> categories) {
                // A null list shows the no-network view, as onNetFailed does. An empty non-null
                // list shows content.
                if(categories != null ){
                    statusLayout.showContent();
                    adapter.setCategories(categories);
                }else{
                    statusLayout.showNetworkError();
                }
            }

            @Override
            public void onFailure() {
                statusLayout.showServerError();
            }

            @Override
            public void onStop() {
                super.onStop();
                loadingDialog.dismiss();
            }
        });

    }

    private void setListeners(){
        backImage.setOnClickListener(this);
        // The error and failure views both retry loadCategories; the expand click does nothing.
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                loadCategories();
            }

            @Override
            public void onFailClick() {
                loadCategories();
            }

            @Override
            public void onExpandClick() {

            }
        });
        adapter.setItemOnClickListener(new TalkAllCategoriesAdapter.OnCategoryClickListener() {
            @Override
            public void onClick(TagInfo info) {
                // The analytics event is sent before the mode check, so every tag tap is logged in
                // both modes.
                AnalyticsUtils.createEvent("lable", context)
                        .addParam("m_lable", "1")
                        .addParam("ea_l_name", info.getTag()).send();

                if(enterFlag==1) {
                    Intent intent = new Intent(context, TalkCategoryListActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("talk_all_categories_taginfo", info);
                    intent.putExtras(bundle1);
                    // -1 is Activity.RESULT_OK, and the tag travels back under the same key the
                    // other mode uses when starting TalkCategoryListActivity.
                    setResult(-1, intent);
                    finish();
                    // Called right after finish, so the close uses stay for the screen below and
                    // side_down for this one.
                    overridePendingTransition(R.anim.stay,R.anim.side_down);
                }else{
                    Intent intent = new Intent(context, TalkCategoryListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("talk_all_categories_taginfo", info);
                    // The whole current list goes along under the key that onCreate reads in mode
                    // 1.
                    bundle.putParcelableArrayList("talk_all_categories_list_categorietaginfo", adapter.getCategories());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.talk_all_categories_back_iv:
                // Mode 1 closes with the same animation pair as a tag pick, and the other mode
                // uses the default transition.
                if(enterFlag==1){
                    finish();
                    overridePendingTransition(R.anim.stay,R.anim.side_down);
                }else{
                    finish();
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 1 any key code, not only back, finishes the screen with the slide-down and is
        // consumed; in the other mode keys get the default handling.
        if(enterFlag==1){
            finish();
            overridePendingTransition(R.anim.stay,R.anim.side_down);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
