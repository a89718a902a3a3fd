/*
 * Lets the user pick a gold-coin package from a grid and pay for it through WeChat Pay or Alipay.
 * onCreateView binds the views and creates the adapter, attaches the listeners, creates the
 * loading dialog, and then loads the goods list, which also shows only the payment rows the server
 * lists. Picking a package stores it in selectedGoods and shows its price, and the payment rows
 * switch payType between "10" and "15". Confirm creates an order on the server and passes its
 * order ID and payType to PaymentManager, whose callback opens a success screen or shows a toast.
 */
package com.prilavia.academy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.activity.ChargeSuccessActivity;
import com.prilavia.academy.activity.WebViewActivity;
import com.prilavia.academy.adapter.CoinChargeAdapter;
import com.prilavia.academy.bean.BHCoinChargeInfo;
import com.prilavia.academy.bean.CoinChargeInfo;
import com.prilavia.academy.model.OperationState;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.pay.PayCallback;
import com.prilavia.academy.pay.PaymentManager;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.ScrollGridView;
import com.prilavia.academy.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

public class BHCoinChargeFragment extends BaseFragment {

    private ScrollGridView goodsGridView;
    private TextView payMoneyText;
    private ImageView wechatPayIcon,aliPayIcon;
    private TextView confirmText;
    private TextView urlText;
    private StatusLayout statusLayout;
    private View rootView;
    private CoinChargeAdapter goodsAdapter;
    private ArrayList<CoinChargeInfo.GoodsBean> goodsList = new ArrayList<>();
    /**
     * Replaced by the server's list on each load; only the "wx" and "ali" entries have any effect.
     */
    private List<String> payMethods = new ArrayList<>();
    //选择的商品
    private CoinChargeInfo.GoodsBean selectedGoods;
    private LoadingDialog.Builder loadingDialog;
    /**
     * "10" marks the WeChat choice and "15" the Alipay one; the success screen names WeChat only
     * for "10".
     */
    private String payType = "10";
    private LinearLayout wechatPayLayout, aliPayLayout;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(context, R.layout.fragment_coin_charge,null);
        bindViews();
        // Runs after bindViews because it registers on goodsAdapter and on views that bindViews
        // sets.
        setupListeners();
        initGridView();
        loadData();
        return rootView;
    }


    private void bindViews() {
        goodsGridView = (ScrollGridView) rootView.findViewById(R.id.gridView);
        payMoneyText = (TextView) rootView.findViewById(R.id.tv_pay_money);
        aliPayIcon = (ImageView) rootView.findViewById(R.id.iv_ali_pay);
        wechatPayIcon = (ImageView) rootView.findViewById(R.id.iv_wechat_pay);
        confirmText = (TextView) rootView.findViewById(R.id.tv_charge_comfirm);
        urlText = (TextView) rootView.findViewById(R.id.tv_url);
        statusLayout = (StatusLayout) rootView.findViewById(R.id.statusLayout);
        wechatPayLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_wechat);
        aliPayLayout = (LinearLayout) rootView.findViewById(R.id.ll_pay_ali);


        // The adapter is created here so that setupListeners, which runs next, can attach its
        // selection listener.
        goodsAdapter = new CoinChargeAdapter(activity,goodsList);
    }


    //加载数据
    private void loadData() {
        // loadingDialog already exists here because initGridView runs before loadData in
        // onCreateView.
        loadingDialog.show();
        HttpRequest.create("http://api.example/owner/goods/coinList").addParam("userID", app.getUserDetailInfo().getUserID())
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
                        loadingDialog.dismiss();
                    }

                    public CoinChargeInfo parseInfo(String response){
                        return JsonResultUtils.parseResult(response,CoinChargeInfo.class);
                    }

                    public void handleResult(CoinChargeInfo result){
                        if(result != null){
                            statusLayout.showContent();
                            goodsAdapter.setGoods(result.getGoods());
                            // Selects index 0 only when goods exist; a null or empty list leaves
                            // nothing selected.
                            if(result.getGoods() != null && result.getGoods().size() > 0){
                                goodsAdapter.selectItem(0);
                            }
                            payMethods = result.getPayMethod();
                            // Each server code is matched against both payment rows; this code
                            // only ever makes a row visible and ignores unknown codes.
                            for(int i=0; i<payMethods.size(); i++){
                                if("wx".equals(payMethods.get(i))){
                                    wechatPayLayout.setVisibility(View.VISIBLE);
                                }
                                if("ali".equals(payMethods.get(i))){
                                    aliPayLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            onNetFailed();
                        }
                    }
                });



    }

    private void initGridView() {
        loadingDialog = new LoadingDialog.Builder(context);
        goodsGridView.setAdapter(goodsAdapter);
    }

    private void setupListeners() {
        //item点击监听
        goodsAdapter.setOnItemSelectedListener(new CoinChargeAdapter.OnGoodsSelectedListener() {
            @Override
            public void onGoodsSelected(CoinChargeInfo.GoodsBean bean) {
                selectedGoods = bean;
                payMoneyText.setText("¥"+ StringUtil2.formatRatio(selectedGoods.getGPrice()));
            }
        });


        //点击微信
        wechatPayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wechatPayIcon.setBackgroundResource(R.drawable.selected);
                aliPayIcon.setBackgroundResource(R.drawable.unselected);
                // Tapping a row swaps the two icons and sets payType, and a payment that starts
                // later reads the value set here.
                payType = "10";
            }
        });

        //点击支付宝
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatPayIcon.setBackgroundResource(R.drawable.unselected);
                aliPayIcon.setBackgroundResource(R.drawable.selected);
                // Any value other than "10" is shown as Alipay in the success details.
                payType = "15";
            }
        });

        //点击链接
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WebViewActivity.class).putExtra("webview_request_url","http://h5.example/appstatic/wallet"));
            }
        });



        //确认充值
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click event is sent on every tap, before the bind-phone and selection
                // checks.
                AnalyticsUtils.createEvent("q_click",context).addParam("m_q_click",1+"")
                        .addParam("ea_c_pos","金币确认充值").send();
                // When AppUtils.showBindPhoneDialog returns true, the purchase stops before any
                // request is made.
                if(AppUtils.showBindPhoneDialog(activity,false)){
                    return;
                }
                if(selectedGoods != null){
                    // The price string is divided by 100, so for example "600" gives num 6.0; a
                    // price that is not numeric throws NumberFormatException here.
                    double selectNum = Double.parseDouble(selectedGoods.getGPrice()) / 100;
                    HttpRequest.create("http://api.example/owner/order/addPrilaviaGoldOrder").addParam("userID",app.getUserDetailInfo().getUserID())
                            .addParam("goodsID",selectedGoods.getId()).addParam("num",selectNum)
                            .execute(new ResultCallback<BHCoinChargeInfo>() {
                                @Override
                                public BHCoinChargeInfo doInBackground(String response) {
                                    return parseOrder(response);
                                }

                                @Override
                                public void onNetFailed() {
                                    ToastUtil.showNetworkError();
                                }

                                @Override
                                public void onSuccess(final BHCoinChargeInfo result) {
                                    handleOrder(result);
                                }

                                // The order request shows the dialog in onStart, while the goods
                                // list shows it before execute.
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    loadingDialog.show();
                                }

                                @Override
                                public void onFailure() {
                                    ToastUtil.showServerError();
                                }

                                @Override
                                public void onStop() {
                                    super.onStop();
                                    loadingDialog.dismiss();
                                }

                                public BHCoinChargeInfo parseOrder(String response){
                                    return JsonResultUtils.parseResult(response,BHCoinChargeInfo.class);
                                }

                                public void handleOrder(final BHCoinChargeInfo result){
                                    // A null result means the order reply could not be parsed, and
                                    // it is reported as a network failure.
                                    if(result != null){
                                        // The order amount event is sent once the order exists and
                                        // before payment begins, so it counts created orders
                                        // whether or not they get paid.
                                        AnalyticsUtils.createEvent("order_sum",context)
                                                .addParam("m_order_sum",""+StringUtil2.formatRatio(result.getRealPrice()+""))
                                                .addParam("ea_os_type","充值金币").send();
                                        // payType is read when the order reply arrives, so a
                                        // payment row tapped while the request was running decides
                                        // the method.
                                        PaymentManager.getInstance().pay(payType, result.getOrderID(),
                                                activity, new PayCallback() {
                                                    @Override
                                                    public void onPaySuccess() {
                                                        // The details are built from the order reply
                                                        // (amount, creation time, order number) together
                                                        // with the current payType.
                                                        startActivity(new Intent(activity, ChargeSuccessActivity.class)
                                                                .putExtra("pay_title", "充值")
                                                                .putExtra("pay_result", "恭喜您！充值成功")
                                                                .putExtra("pay_detail", "支付方式：" + (payType == "10" ? "微信支付" : "支付宝支付")
                                                                        + "\n订单金额：¥" + StringUtil2.formatRatio(result.getRealPrice() + "")
                                                                        + "\n订单时间：" + result.getCreateTime()
                                                                        + "\n订单编号：" + result.getOrderNum()));
                                                    }

                                                    @Override
                                                    public void onPayFailed(OperationState.OperationResult result, String reason) {
                                                        // Shows the reason text from the payment callback as
                                                        // is.
                                                        ToastUtil.showToastMessage(reason);
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                            ToastUtil.showToastMessage("用户取消支付");
                                                    }

                                                    @Override
                                                    public void onNetError() {
                                                        ToastUtil.showNetworkError();
                                                    }

                                                    @Override
                                                    public void onNetFail() {
                                                        ToastUtil.showServerError();
                                                    }
                                                });
                                    }else{
                                        onNetFailed();
                                    }
                                }
                            });

                }


            }
        });



        //网络点击重新加载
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
}
