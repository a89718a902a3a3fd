/*
 * Checkout page for one goods item passed in the intent. It shows the price and reveals only the
 * payment options listed in the "pay_mothed" extra. Tapping an option layout sets payType: "10"
 * for WeChat (the default) and "15" for Alipay. Confirm sends an analytics event and checks phone
 * binding, then creates an order on the server. The returned order ID and payType go to
 * PaymentManager. A successful payment opens ChargeSuccessActivity for request 100, and when that
 * screen returns OK this page also finishes with -1.
 */
package com.prilavia.academy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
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
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 情豆充值订单页
 */
public class BHBeanOrderActivity extends BaseActivity {
	private EmotionTitleView titleView;
	private TextView beanCountText, beanMoneyText, realMoneyText, payMoneyText, confirmText, walletLink;
	private ImageView aliCheck, wechatCheck;
	private LoadingDialog.Builder loadingDialog;
	private LinearLayout wechatLayout, aliLayout;
	private CoinChargeInfo.GoodsBean goods;
	private List<String> payMethods = new ArrayList<>();
	private String payType = "10";

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bean_order);
		// bindViews must run first, because bindListeners and initData both dereference the view
		// fields it fills.
		bindViews();
		bindListeners();
		initData();
	}

	private void bindViews() {
		titleView = (EmotionTitleView) findViewById(R.id.titleView);
		beanCountText = (TextView) findViewById(R.id.tv_bean_count);
		beanMoneyText = (TextView) findViewById(R.id.tv_bean_money);
		realMoneyText = (TextView) findViewById(R.id.tv_real_money);
		aliCheck = (ImageView) findViewById(R.id.iv_ali_pay);
		wechatCheck = (ImageView) findViewById(R.id.iv_wechat_pay);
		payMoneyText = (TextView) findViewById(R.id.tv_pay_money);
		confirmText = (TextView) findViewById(R.id.tv_charge_comfirm);
		wechatLayout = (LinearLayout) findViewById(R.id.ll_pay_wechat);
		aliLayout = (LinearLayout) findViewById(R.id.ll_pay_ali);
		walletLink = (TextView) findViewById(R.id.tv_url);
	}

	private void initData() {
		loadingDialog = new LoadingDialog.Builder(context);
		// goods is dereferenced at once below and again when confirm is clicked, so the "bh_bean"
		// extra must be present.
		goods = getIntent().getParcelableExtra("bh_bean");
		payMethods = getIntent().getStringArrayListExtra("pay_mothed");
		beanCountText.setText(goods.getGName());
		beanMoneyText.setText("¥" + StringUtil2.formatPercent(goods.getGPrice()));
		// The real and payable amounts copy the already formatted text, so all three fields show
		// the same string.
		realMoneyText.setText(beanMoneyText.getText().toString());
		payMoneyText.setText(beanMoneyText.getText().toString());
		// This loop only makes layouts visible and never hides them. Unknown method strings are
		// ignored, and duplicates just repeat the same call.
		for (int i = 0; i < payMethods.size(); i++) {
			if ("wx".equals(payMethods.get(i))) {
				wechatLayout.setVisibility(View.VISIBLE);
			}
			if ("ali".equals(payMethods.get(i))) {
				aliLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void bindListeners() {
		titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
			@Override public void onLeftClick() {
				finish();
			}

			@Override public void onRightClick() {
			}
		});
		walletLink.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				startActivity(new Intent(context, WebViewActivity.class)
						.putExtra("webview_request_url", "http://h5.example/appstatic/wallet"));
			}
		});
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Each tap sets both check icons, so after any tap exactly one option shows as
				// selected.
				wechatCheck.setBackgroundResource(R.drawable.selected);
				aliCheck.setBackgroundResource(R.drawable.unselected);
				payType = "10";
			}
		});

		aliLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				wechatCheck.setBackgroundResource(R.drawable.unselected);
				aliCheck.setBackgroundResource(R.drawable.selected);
				payType = "15";
			}
		});
		confirmText.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The click event is sent before the phone check, so it is counted even when the
				// bind dialog stops the order.
				AnalyticsUtils.createEvent("q_click", context)
						.addParam("m_q_click", "1")
						.addParam("ea_c_pos", "情豆确认充值")
						.send();
				// The order request is made only when showBindPhoneDialog returns false.
				if (!AppUtils.showBindPhoneDialog(BHBeanOrderActivity.this, false)) {
					HttpRequest.create("http://api.example/owner/order/addImazamoxOrder").addParam("userID", app.getUserDetailInfo().getUserID())
							.addParam("goodsID", goods.getId()).execute(new ResultCallback<BHCoinChargeInfo>() {
						// The loading dialog is shown from the start of the request until onStop.
						@Override public void onStart() {
							super.onStart();
							loadingDialog.show();
						}

						@Override public void onStop() {
							super.onStop();
							loadingDialog.dismiss();
						}

						@Override public BHCoinChargeInfo doInBackground(String json) {
							return JsonResultUtils.parseResult(json, BHCoinChargeInfo.class);
						}

						@Override public void onSuccess(final BHCoinChargeInfo result) {
							if (result != null) {
								AnalyticsUtils.createEvent("order_sum", context)
										.addParam("m_order_sum", "" + StringUtil2.formatRatio("" + result.getRealPrice()))
										.addParam("ea_os_type", "充值情豆")
										.send();
								// payType is read when payment starts, and read again inside
								// onPaySuccess to build the label. A tap between those moments
								// changes the label only.
								PaymentManager.getInstance().pay(payType, result.getOrderID(),
										BHBeanOrderActivity.this, new PayCallback() {
											@Override public void onPaySuccess() {
												// Request code 100 is what onActivityResult matches
												// to close this page after the success screen.
												startActivityForResult(new
														Intent(BHBeanOrderActivity.this, ChargeSuccessActivity.class)
														.putExtra("pay_title", "充值")
														.putExtra("pay_result", "恭喜您！充值成功")
														.putExtra("pay_detail", "支付方式：" + (payType == "10" ? "微信支付" : "支付宝支付") + "\n"
																+ "订单金额：¥" + StringUtil2.formatRatio("" + result.getRealPrice()) + "\n"
																+ "订单时间：" + result.getCreateTime() + "\n"
																+ "订单编号：" + result.getOrderNum()), 100);
											}

											// This result parameter hides the order result of the
											// enclosing callback; only the message is used.
											@Override public void onPayFailed(OperationState.OperationResult result, String message) {
												ToastUtil.showToastMessage(message);
											}

											@Override public void onCancel() {
												ToastUtil.showToastMessage("用户取消支付");
											}

											@Override public void onNetError() {
												ToastUtil.showNetworkError();
											}

											@Override public void onNetFail() {
												ToastUtil.showServerError();
											}
										});
							} else {
								// A null parse result is reported through onNetFailed, which shows
								// the network-error toast.
								onNetFailed();
							}
						}

						@Override public void onNetFailed() {
							ToastUtil.showNetworkError();
						}

						@Override public void onFailure() {
							ToastUtil.showServerError();
						}
					});
				}
			}
		});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result or request code leaves the page open, so the user can try again.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			// -1 equals RESULT_OK, passing the successful charge on to the caller.
			setResult(-1);
			finish();
		}
	}
}
