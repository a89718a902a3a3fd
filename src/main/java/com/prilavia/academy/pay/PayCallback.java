/*
 * Receives a payment's outcome: subclasses must handle success, network error and request failure,
 * while the general failure hook does nothing by default and cancel shows a toast.
 */
package com.prilavia.academy.pay;

import com.prilavia.academy.model.OperationState;
import com.prilavia.academy.util.ToastUtil;

public abstract class PayCallback {
    //支付成功
    public abstract void onPaySuccess();

    //支付失败 - 网络异常
    public abstract void onNetError();

    //支付失败 - 请求失败
    public abstract void onNetFail();

    //支付失败 - 统一回调
    public void onPayFailed(OperationState.OperationResult result, String errorMsg) {
    }

    //取消支付
    public void onCancel() {
        ToastUtil.showToastMessage("取消支付");
    }
}
