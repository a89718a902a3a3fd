/*
 * Starts an order payment for one of several pay types and relays its outcome to a PayCallback.
 * pay posts the order id and pay type to the server, then, depending on the type, hands the
 * returned parameters to the Alipay app, the Alipay SDK or the WeChat SDK, or takes the server
 * answer as final for balance and coin payments. Outcomes are written into the shared
 * OperationState, which this object observes, and update turns each one into a call on the
 * callback stored by the latest pay call.
 */
package com.prilavia.academy.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.AliPayInfo;
import com.prilavia.academy.bean.WXPayInfo;
import com.prilavia.academy.model.OperationState;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PaymentManager implements Observer {

    /**
     * Replaced on every pay call and read in update, so a result observed while an older payment
     * is still running goes to the newest caller; update calls it directly, which expects pay to
     * have run first.
     */
    private PayCallback callback;
    /**
     * Rebuilt on each pay call for that call's activity; every request callback shows it in
     * onStart and dismisses it in onStop.
     */
    private LoadingDialog.Builder loadingDialog;

    /**
     * Set by getInstance with double-checked locking; the constructor is public, so other
     * instances can still be made, and each one registers itself as another observer.
     */
    private static PaymentManager instance;

    protected EmotionApp app = EmotionApp.getInstance();
    /**
     * Shared result holder that every request branch writes to; update reads its result back when
     * it notifies.
     */
    private OperationState status = OperationState.getInstance();

    public PaymentManager() {
        // Registration happens at construction, before any pay call, so results set on status
        // during pay reach update.
        status.addObserver(this);
    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            synchronized (PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any payType other than 18, 10, 15, 1 or 5 matches no branch, so no request is sent and the
     * callback is never called.
     */
    public void pay(String payType, String orderId, final Activity activity, PayCallback callback) {
        this.callback = callback;
        // Built before the request starts so that onStart, run by the request, can show it.
        loadingDialog = new LoadingDialog.Builder(activity);
        //支付宝客户端支付
        if ("18".equals(payType)) {
            // Each branch posts to the same endpoint with the same two parameters; the branches
            // differ only in the response type and what they do with a success code.
            HttpRequest.create("https://api.example/owner/payment/orderPay")
                    .addParam("orderId", orderId)
                    .addParam("payType", payType)
                    .execute(new ResultCallback<AliPayInfo>() {
                        @Override
                        public AliPayInfo doInBackground(String result) {
                            return JsonResultUtils.parseResult(result, AliPayInfo.class);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingDialog.show();
                        }

                        @Override
                        public void onStop() {
                            super.onStop();
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(AliPayInfo payInfo) {
                            if (payInfo != null) {
                                // Code 200 carries the Alipay order string in res; 2344 becomes
                                // GOODSOFFLINE and any other code ERROR, both carrying the server
                                // message as the failure text.
                                if (200 == payInfo.getSCode()) {
                                    // No status is set here; the outcome of the Alipay app flow is
                                    // not reported through this method.
                                    startAlipayScheme(payInfo.getRes(), activity);
                                } else if (2344 == payInfo.getSCode()) {
                                    status.setResult(OperationState.OperationResult.GOODSOFFLINE, payInfo.getSMsg());
                                } else {
                                    status.setResult(OperationState.OperationResult.ERROR, payInfo.getSMsg());
                                }
                            } else {
                                // A null parse result is reported the same way as onNetFailed, as
                                // NETERROR.
                                onNetFailed();
                            }
                        }

                        @Override
                        public void onNetFailed() {
                            // NETERROR reaches the callback as onNetError, while NETFAIL from
                            // onFailure reaches it as onNetFail.
                            status.setResult(OperationState.OperationResult.NETERROR);
                        }

                        @Override
                        public void onFailure() {
                            status.setResult(OperationState.OperationResult.NETFAIL);
                        }
                    });
        }
        //微信
        else if ("10".equals(payType)) {
            // Checked before the request, so without WeChat no server call is made and only a
            // toast appears; the callback receives nothing.
            if (isWeChatInstalled(activity)) {
                HttpRequest.create("https://api.example/owner/payment/orderPay")
                        .addParam("orderId", orderId)
                        .addParam("payType", payType)
                        .execute(new ResultCallback<WXPayInfo>() {
                            @Override
                            public WXPayInfo doInBackground(String result) {
                                return JsonResultUtils.parseResult(result, WXPayInfo.class);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                loadingDialog.show();
                            }

                            @Override
                            public void onStop() {
                                super.onStop();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(WXPayInfo wxPayInfo) {
                                if (wxPayInfo != null) {
                                    WXPayInfo.ResBean result = wxPayInfo.getRes();
                                    if (200 == wxPayInfo.getSCode()) {
                                        //微信参数初始化
                                        PayReq req = new PayReq();
                                        // The API is created with the appid from the server
                                        // response and then registered with a fixed app id; every
                                        // PayReq field, including sign, is copied unchanged from
                                        // the response.
                                        final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, result.getAppid(), false);
                                        msgApi.registerApp("YOUR_WECHAT_APP_ID");

                                        req.appId = result.getAppid();
                                        req.partnerId = result.getPartnerid();
                                        req.prepayId = result.getPrepayid();
                                        req.packageValue = result.getPackageX();
                                        req.nonceStr = result.getNoncestr();
                                        req.timeStamp = result.getTimestamp();
                                        req.sign = result.getSign();
                                        // After sendReq this method sets no status, so the WeChat
                                        // result does not come back through this request callback.
                                        msgApi.sendReq(req);
                                    } else if (2344 == wxPayInfo.getSCode()) {
                                        status.setResult(OperationState.OperationResult.GOODSOFFLINE, wxPayInfo.getSMsg());
                                    } else {
                                        status.setResult(OperationState.OperationResult.ERROR, wxPayInfo.getSMsg());
                                    }
                                } else {
                                    onNetFailed();
                                }
                            }

                            @Override
                            public void onNetFailed() {
                                status.setResult(OperationState.OperationResult.NETERROR);
                            }

                            @Override
                            public void onFailure() {
                                status.setResult(OperationState.OperationResult.NETFAIL);
                            }
                        });
            } else {
                ToastUtil.showToastMessage("请先安装微信");
            }

        }
        //支付宝SDK支付
        else if ("15".equals(payType)) {
            HttpRequest.create("https://api.example/owner/payment/orderPay")
                    .addParam("orderId", orderId)
                    .addParam("payType", payType)
                    .execute(new ResultCallback<AliPayInfo>() {
                        @Override
                        public AliPayInfo doInBackground(String result) {
                            return JsonResultUtils.parseResult(result, AliPayInfo.class);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingDialog.show();
                        }

                        @Override
                        public void onStop() {
                            super.onStop();
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(AliPayInfo payInfo) {
                            if (payInfo != null) {
                                if (200 == payInfo.getSCode()) {
                                    // runAlipayTask reports later, through handler, once the SDK
                                    // returns.
                                    runAlipayTask(payInfo.getRes(), activity);
                                } else if (2344 == payInfo.getSCode()) {
                                    status.setResult(OperationState.OperationResult.GOODSOFFLINE, payInfo.getSMsg());
                                } else {
                                    status.setResult(OperationState.OperationResult.ERROR, payInfo.getSMsg());
                                }
                            } else {
                                onNetFailed();
                            }
                        }

                        @Override
                        public void onNetFailed() {
                            status.setResult(OperationState.OperationResult.NETERROR);
                        }

                        @Override
                        public void onFailure() {
                            status.setResult(OperationState.OperationResult.NETFAIL);
                        }
                    });
        }
        //账号余额、虚拟币支付
        else if ("1".equals(payType) || "5".equals(payType)) {
            HttpRequest.create("https://api.example/owner/payment/orderPay")
                    .addParam("orderId", orderId)
                    .addParam("payType", payType)
                    .execute(new ResultCallback<AliPayInfo>() {
                        @Override
                        public AliPayInfo doInBackground(String result) {
                            return JsonResultUtils.parseResult(result, AliPayInfo.class);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            loadingDialog.show();
                        }

                        @Override
                        public void onStop() {
                            super.onStop();
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(AliPayInfo payInfo) {
                            if (payInfo != null) {
                                // For balance and coin payments the server answer is the final
                                // result: 200 is SUCCESS, 2101 COINSHORT, 2344 GOODSOFFLINE, any
                                // other code ERROR.
                                if (200 == payInfo.getSCode()) {
                                    status.setResult(OperationState.OperationResult.SUCCESS);
                                } else if (2101 == payInfo.getSCode()) {
                                    status.setResult(OperationState.OperationResult.COINSHORT, payInfo.getSMsg());
                                } else if (2344 == payInfo.getSCode()) {
                                    status.setResult(OperationState.OperationResult.GOODSOFFLINE, payInfo.getSMsg());
                                } else {
                                    status.setResult(OperationState.OperationResult.ERROR, payInfo.getSMsg());
                                }
                            } else {
                                // A null parse result is set as NETERROR directly, the same result
                                // the other branches get by calling onNetFailed.
                                status.setResult(OperationState.OperationResult.NETERROR);
                            }
                        }

                        @Override
                        public void onNetFailed() {
                            status.setResult(OperationState.OperationResult.NETERROR);
                        }

                        @Override
                        public void onFailure() {
                            status.setResult(OperationState.OperationResult.NETFAIL);
                        }
                    });
        }
    }

    /**
     * 判断微信是否存在
     *
     * @return true 存在， false 不存在
     */
    private boolean isWeChatInstalled(Activity activity) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        // If the SDK reports WeChat missing or its API level below PAY_SUPPORTED_SDK_INT, the
        // package check decides, so an installed WeChat with a low API level still counts as
        // installed.
        if (!msgApi.isWXAppInstalled() || msgApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            return AppUtils.isPackageInstalled(activity, "com.tencent.mm");
        } else {
            return true;
        }
    }

    /**
     * 启动支付宝
     *
     * @param params 需要的参数
     */
    private void startAlipayScheme(String params, Activity activity) {
        boolean isAlipayClientInstalled = false;
        isAlipayClientInstalled = AppUtils.isPackageInstalled(activity, "com.eg.android.AlipayGphone");
        if (isAlipayClientInstalled) {
            try {
                // The full gateway URL, params included, is encoded because it travels as the
                // value of the scheme's url query parameter.
                String url = URLEncoder.encode("https://openapi.alipay.com/gateway.do?"+params, "UTF-8");
                String scheme = "alipays://platformapi/startapp?appId=20000067&url=" + url;
                Uri alipayUri = Uri.parse(scheme);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUri));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Only a toast; status stays unchanged, so the callback hears nothing.
            ToastUtil.showToastMessage("请先安装支付宝客户端");
        }
    }

    /**
     * 启动支付
     */
    private void runAlipayTask(final String params, final Activity activity) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts its result
        // map to handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(params, true);

                Message msg = new Message();
                // what = 1 selects the Alipay result branch in handleMessage.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Bound to the main looper, so toasts and status.setResult run on the UI thread whichever
     * thread posted the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    payResult.parse();

                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        ToastUtil.showToast("支付成功", 0);
                        status.setResult(OperationState.OperationResult.SUCCESS);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtil.showToast("支付失败", 0);
                        status.setResult(OperationState.OperationResult.ERROR);
                    }
                    break;
                case 404:
                    // Maps a 404 message to NETFAIL, which update delivers as onNetFail.
                    status.setResult(OperationState.OperationResult.NETFAIL);
                    break;
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from other observables are ignored. For ERROR, COINSHORT and GOODSOFFLINE,
        // data is cast to String and used as the failure text, with a fixed default when it is
        // null; for example GOODSOFFLINE with null data calls onPayFailed with GOODSOFFLINE and
        // "商品已下线".
        if (observable instanceof OperationState) {
            OperationState.OperationResult result = ((OperationState) observable).getResult();
            if (result == OperationState.OperationResult.SUCCESS) {
                callback.onPaySuccess();
            } else if (result == OperationState.OperationResult.ERROR) {
                if (data != null) {
                    String errorMsg = (String) data;
                    callback.onPayFailed(OperationState.OperationResult.ERROR, errorMsg);
                } else {
                    callback.onPayFailed(OperationState.OperationResult.ERROR, "支付失败");
                }
            } else if (result == OperationState.OperationResult.COINSHORT) {
                if (data != null) {
                    String errorMsg = (String) data;
                    callback.onPayFailed(OperationState.OperationResult.COINSHORT, errorMsg);
                } else {
                    callback.onPayFailed(OperationState.OperationResult.COINSHORT, "虚拟币不足");
                }
            } else if (result == OperationState.OperationResult.GOODSOFFLINE) {
                if (data != null) {
                    String errorMsg = (String) data;
                    callback.onPayFailed(OperationState.OperationResult.GOODSOFFLINE, errorMsg);
                } else {
                    callback.onPayFailed(OperationState.OperationResult.GOODSOFFLINE, "商品已下线");
                }
            } else if (result == OperationState.OperationResult.CANCEL) {
                // CANCEL goes to onCancel, which by default shows a toast; a result that matches
                // none of these branches calls nothing on the callback.
                callback.onCancel();
            } else if (result == OperationState.OperationResult.NETERROR) {
                callback.onNetError();
            } else if (result == OperationState.OperationResult.NETFAIL) {
                callback.onNetFail();
            }
        }
    }
}
