/*
 * Shows the user's two account balances and links to recharge, consumption records and a wallet
 * web page. onCreate binds the views, attaches the listeners and creates the loading dialog
 * builder. The balance request runs in onResume, so it repeats every time the screen comes back to
 * the foreground, for example after returning from ChargeActivity. The request callback shows the
 * loading dialog on start, parses the response into AccountInfo, and then either fills both
 * balance texts or switches the status layout to a network or server error view; retry clicks on
 * those views call the same request again.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.AccountInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.LogUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;

public class MyWalletActivity extends BaseActivity{

	/**
	 * Log tag used when the raw response text is logged in doInBackground.
	 */
	public static final String TAG = MyWalletActivity.class.getSimpleName();

	private TextView prilaviaChargeText,qingdouChargeText;
	private TextView prilaviaCountText,qingdouCountText;
	private StatusLayout statusLayout;
	/**
	 * A builder is kept rather than a built dialog; it is created in onCreate, before onResume
	 * triggers the first request whose onStart and onStop call show and dismiss on it.
	 */
	private LoadingDialog.Builder loadingDialog;
	private EmotionTitleView titleView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);

		StatusBarUtil.setStatusBarDarkMode(this, Color.WHITE);

		initViews();
		setupListeners();
		initLoadingDialog();
	}

	private void initViews(){
		titleView=(EmotionTitleView)findViewById(R.id.titleView);
		statusLayout=(StatusLayout)findViewById(R.id.statusLayout);
		prilaviaChargeText=(TextView)findViewById(R.id.tv_wallet_prilavia_charge);
		qingdouChargeText=(TextView)findViewById(R.id.tv_wallet_qingdou_charge);
		prilaviaCountText=(TextView)findViewById(R.id.tv_coin_prilavia_count);
		qingdouCountText=(TextView)findViewById(R.id.tv_coin_qingdou_count);
	}

	private void initLoadingDialog(){
		loadingDialog=new LoadingDialog.Builder(MyWalletActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAccountInfo();
	}

	/**
	 * 加载钱包信息
	 */
	private void loadAccountInfo(){
		// The user ID comes from app's cached user details, so getUserDetailInfo() must return
		// non-null when this screen resumes, or building the request throws.
		HttpRequest.create("http://api.example/owner/account/getUserAccount")
				.addParam("userID", app.getUserDetailInfo().getUserID())
				.execute(new ResultCallback<AccountInfo>() {
					@Override
					public void onSuccess(AccountInfo result) {
						// Content is shown before the null check, so a null parse result switches
						// from the content view straight to the network-error view through
						// onNetFailed.
						statusLayout.showContent();
						if(result!=null){
							setAmountText(prilaviaCountText,formatAmount(result.getGold()));
							setAmountText(qingdouCountText,formatAmount(result.getOtayonii()));
						}else {
							onNetFailed();
						}
					}

					@Override
					public AccountInfo doInBackground(String data) {
						LogUtils.logInfo(TAG,"数据="+data);
						return JsonResultUtils.parseResult(data, AccountInfo.class);
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog.show();
					}

					@Override
					public void onNetFailed() {
						statusLayout.showNetworkError();
					}

					@Override
					public void onFailure() {
						statusLayout.showServerError();
					}

					@Override
					public void onStop() {
						super.onStop();
						// Dismisses the dialog shown in onStart.
						loadingDialog.dismiss();
					}

				});
	}

	/**
	 * 格式化金额
	 */
	private String formatAmount(String moneny){
		return StringUtil2.formatRatio(moneny);
	}

	/**
	 *  设置金额
	 */
	private void setAmountText(TextView textView, String moneny){
		textView.setText(moneny);
	}
	/**
	 * 设置监听器
	 */
	private void setupListeners(){
		titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onRightClick() {
				startActivity(new Intent(MyWalletActivity.this,ConsumingRecordsActivity.class));
			}
		});

		// The two charge entries open the same ChargeActivity; the CHANNEL extra, 1001 here and
		// 1002 below, is the only difference between the two launches.
		prilaviaChargeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MyWalletActivity.this,ChargeActivity.class).putExtra("CHANNEL",1001));
			}
		});

		qingdouChargeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MyWalletActivity.this,ChargeActivity.class).putExtra("CHANNEL",1002));
			}

		});

		// The error click and the fail click both retry the balance request; the expand click does
		// nothing.
		statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
			@Override
			public void onExpandClick() {

			}

			@Override
			public void onErrorClick() {
				loadAccountInfo();
			}

			@Override
			public void onFailClick() {
				loadAccountInfo();
			}
		});

	}

	/**
	 * The public void method taking a View is the form an XML onClick attribute binds to, and
	 * nothing in this class calls it; it opens the wallet page in WebViewActivity through the
	 * webview_request_url extra.
	 */
	public void onClickProtocol(View v){
		startActivity(new Intent(context, WebViewActivity.class)
				.putExtra("webview_request_url","http://h5.example/appstatic/wallet"));
	}
}
