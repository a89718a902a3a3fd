/*
 * Shows the progress of one withdrawal request. onCreate binds the views, then asks the server for
 * the record matching the "yearmonth" intent extra. The callback parses the JSON in the
 * background. On success it fills the amounts, turns the status string into a stage that picks the
 * progress texts and images, and shows a masked account number. Network and server failures switch
 * the status layout to its error views. The back key and the complete button both close the page
 * with result -1.
 */
package com.prilavia.academy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.ApplyWithdrawalsProcessInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.StatusLayout;

import java.util.List;

/**
 * 提现细节页
 */
public class ApplyWithdrawalsProcessActivity extends BaseActivity implements View.OnClickListener {
	private EmotionTitleView titleView;
	private TextView handleText, endText, moneyText, taxText, accountText, completeText;
	private ImageView launchIcon, handleIcon, endIcon, progressIcon;
	private StatusLayout statusLayout;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_withdrawals_process);
		initViews();
		loadWithdrawals(getIntent().getStringExtra("yearmonth"));
	}

	/**
	 * Intercepting back makes the caller receive -1 here as well, instead of the default canceled
	 * result a plain back press would give.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void finishWithResult() {
		// -1 is the value of Activity.RESULT_OK.
		setResult(-1);
		finish();
	}

	private void initViews() {
		launchIcon = (ImageView) findViewById(R.id.apply_withdrawals_launch_icon);
		handleIcon = (ImageView) findViewById(R.id.apply_withdrawals_handle_icon_iv);
		handleText = (TextView) findViewById(R.id.apply_withdrawals_handle_text_tv);
		progressIcon = (ImageView) findViewById(R.id.apply_withdrawals_progress_tv);
		endIcon = (ImageView) findViewById(R.id.apply_withdrawals_end_icon_iv);
		endText = (TextView) findViewById(R.id.apply_withdrawals_end_text_tv);
		moneyText = (TextView) findViewById(R.id.apply_withdrawals_money_tv);
		taxText = (TextView) findViewById(R.id.apply_withdrawals_taxmoney_tv);
		accountText = (TextView) findViewById(R.id.apply_withdrawals_account_tv);
		completeText = (TextView) findViewById(R.id.apply_withdrawals_complete_tv);
		statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
		titleView = (EmotionTitleView) findViewById(R.id.apply_withdrawals_process_title_etv);
		titleView.setLeftImage(0);
		bindListeners();
	}

	private void bindListeners() {
		completeText.setOnClickListener(this);
	}

	private void loadWithdrawals(String yearmonth) {
		HttpRequest.create("http://api.example/owner/withDrawals/getTX").addParam("yearmonth", yearmonth)
				.execute(new ResultCallback<List<ApplyWithdrawalsProcessInfo>>() {
					@Override public void onNetFailed() {
						statusLayout.showNetworkError();
					}

					@Override public List<ApplyWithdrawalsProcessInfo> doInBackground(String json) {
						return JsonResultUtils.parseResultList(json, ApplyWithdrawalsProcessInfo.class);
					}

					@Override public void onSuccess(List<ApplyWithdrawalsProcessInfo> withdrawals) {
						// A null or empty list leaves the status layout and all texts as they
						// were; when several records arrive, only the first is shown.
						if (withdrawals != null && withdrawals.size() != 0) {
							ApplyWithdrawalsProcessInfo withdrawal = withdrawals.get(0);
							statusLayout.showContent();
							moneyText.setText("￥" + StringUtil2.formatPercent(withdrawal.getTixianJine()));
							taxText.setText("￥" + StringUtil2.formatPercent(withdrawal.getTaxJine()));
							// Any status other than "0", "1" or "3" keeps -1, so no case of the
							// next switch runs and the stage texts and icons keep their layout
							// defaults.
							byte stage = -1;
							switch (withdrawal.getStatus()) {
								case "0":
									stage = 0;
									break;
								case "1":
									stage = 1;
									break;
								case "3":
									stage = 2;
									break;
							}

							switch (stage) {
								case 0:
									// parseDay returns the number after the dash in the record's
									// yearmonth, so a value ending in "-07" puts 7 before "月25日".
									handleText.setText("处理中（预计" + parseDay(withdrawal.getYearmonth()) + "月25日到账）");
									progressIcon.setBackgroundResource(R.drawable.withdrawals_process_half);
									endIcon.setBackgroundResource(R.drawable.apply_withdrawals_outofaccount_icon);
									break;
								case 1:
									handleText.setText("处理中");
									endText.setText("到账成功");
									progressIcon.setBackgroundResource(R.drawable.withdrawals_process_whole);
									endIcon.setBackgroundResource(R.drawable.apply_withdrawals_process_icon);
									break;
								case 2:
									endText.setText("提现失败（帐号格式不正确）");
									progressIcon.setBackgroundResource(R.drawable.withdrawals_process_whole);
									endIcon.setBackgroundResource(R.drawable.apply_withdrawals_fail_icon);
									break;
							}
							accountText.setText(maskAccount(withdrawal.getBaccount()));
						}
					}

					@Override public void onFailure() {
						statusLayout.showServerError();
					}

				});
	}

	/**
	 * With no dash, indexOf gives -1, so the whole string is parsed. Text that is not numeric
	 * makes parseInt throw NumberFormatException.
	 */
	private int parseDay(String yearmonth) {
		return Integer.parseInt(yearmonth.substring(yearmonth.indexOf("-") + 1));
	}

	private String maskAccount(String account) {
		// Keeps only the last four characters, so "6222020012345678" becomes "**** **** ****
		// 5678". An account shorter than four characters makes substring throw.
		return "**** **** **** " + account.substring(account.length() - 4);
	}

	/**
	 * Only the complete text is registered with this listener, so other ids fall through
	 * untouched.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.apply_withdrawals_complete_tv:
				finishWithResult();
				break;
		}
	}

}
