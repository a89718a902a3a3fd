/*
 * Collects a bank card for withdrawals: it shows the account holder's real name, and the user
 * types the card number twice plus the card type. Every edit calls onshow, which enables the
 * submit button only when all three fields are filled and both card numbers have at least 4
 * characters. submit then checks the fields again, requires both numbers to match exactly and
 * posts them. The server's WithdrawalsModeInfo is handed back to the caller under "Binding" and
 * the screen closes.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.WithdrawalsModeInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.LengthLimitWatcher;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.bratador.analysis.AopInterceptor;

/**
 * 提现添加银行卡
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener {
	private TextView nameView;
	/**
	 * The two card fields are read through their LengthLimitWatcher objects, while the type field
	 * is read directly.
	 */
	private EditText EtBankCardNo, EtConfirmCardNo, EtBankType;
	private Button submitView;
	private LengthLimitWatcher cardNoLimit, confirmCardNoLimit;
	private EmotionTitleView titleView;
	private ImageView ivNoteIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);
		findViews();

		// Reads the real name from the app's cached user details; it is display only and is not
		// sent with the card.
		nameView.setText(app.getUserDetailInfo().getRealName());
	}

	private void findViews() {
		nameView = (TextView) findViewById(R.id.add_card_name_tv);
		EtBankCardNo = (EditText) findViewById(R.id.add_card_cardnumber_et);
		EtConfirmCardNo = (EditText) findViewById(R.id.add_card_recardnumber_et);
		EtBankType = (EditText) findViewById(R.id.add_card_cardtype_et);
		submitView = (Button) findViewById(R.id.add_card_submit_btn);
		titleView = (EmotionTitleView) findViewById(R.id.add_card_title);
		ivNoteIcon = (ImageView) findViewById(R.id.add_card_note);

		// setLisenter must come before onshow, because onshow reads cardNoLimit and
		// confirmCardNoLimit, which stay null until setLisenter creates them.
		setLisenter();
		onshow();
	}

	//设置监听
	private void setLisenter() {
		submitView.setOnClickListener(this);
		titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onRightClick() {

			}
		});
		// Each watcher subclass runs the base length handling first and then onshow, so the button
		// state follows every edit of either card field.
		cardNoLimit = new LengthLimitWatcher(EtBankCardNo, 37) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				onshow();
			}
		};
		confirmCardNoLimit = new LengthLimitWatcher(EtConfirmCardNo, 37) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				onshow();
			}
		};

		EtBankType.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				onshow();
			}
		});

		setupEditText(EtBankCardNo);
		setupEditText(EtConfirmCardNo);
		setupEditText(EtBankType);

		ivNoteIcon.setOnClickListener(this);
	}

	//设置输入框的焦点与点击交互
	private void setupEditText(final EditText editText) {
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus puts the cursor after the existing text.
				if (hasFocus) {
					editText.setSelection(editText.getText().toString()
							.length());
				} else {
					// Losing focus also makes the field unfocusable, so it can only regain focus
					// through the click listener below, which restores focusability and toggles
					// the keyboard.
					editText.clearFocus();
					editText.setFocusable(false);
				}
			}
		});

		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				AppUtils.toggleKeyboard(AddCardActivity.this);
			}
		});
	}

	private void onshow() {
		// For example, a card number of "6222" and a confirmation of "62220000" give a minimum
		// length of 4 and enable the button, while "622" in either field disables it. Whether the
		// two numbers match is left to submit.
		if (TextUtils.isEmpty(cardNoLimit.getText())
				|| TextUtils.isEmpty(confirmCardNoLimit.getText())
				|| TextUtils.isEmpty(EtBankType.getText().toString())
				|| Math.min(cardNoLimit.getText().length(),
				confirmCardNoLimit.getText().length()) < 4) {
			submitView.setEnabled(false);
			// The selected state is always kept equal to the enabled state.
			submitView.setSelected(false);
		} else {
			submitView.setEnabled(true);
			submitView.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_card_submit_btn:
			submit();
			break;
		case R.id.add_card_note:
			showNoteDialog();
			break;

		default:
			break;
		}
	}

	private void showNoteDialog() {
		DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
		builder.setCustomLayout(R.layout.dialog_add_card_note);
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AopInterceptor.agentOnClickEvent(dialog, which);
				// The note dialog closes only when AopInterceptor.getStartMarkStatus returns
				// false.
				if (!AopInterceptor.getStartMarkStatus()) {
					dialog.dismiss();
				}
			}
		};
		builder.setNegativeButton("知道了", click);
		builder.setNegativeColor(Color.parseColor("#5e6671"));
		builder.create().show();
	}

	public void submit() {
		String bankNameStrTrim = EtBankType.getText().toString().trim();
		String cardNoStrTrim = cardNoLimit.getText();
		String confirmCardStrTrim = confirmCardNoLimit.getText();

		// Only the bank name is trimmed; the card numbers are used as the watchers return them.
		if (TextUtils.isEmpty(bankNameStrTrim)) {
			ToastUtil.showToastMessage("卡类型，不能为空");
			return;
		}

		if (TextUtils.isEmpty(cardNoStrTrim)
				|| TextUtils.isEmpty(confirmCardStrTrim)) {
			ToastUtil.showToastMessage("银行卡，不能为空");
			return;
		}

		// This is plain string equality, so "6222 0000" and "62220000" count as different numbers.
		if (!cardNoStrTrim.equals(confirmCardStrTrim)) {
			ToastUtil.showToastMessage("两次输入的卡号不一致，请核对后重新输入");
			return;
		} else {
			submitCard(bankNameStrTrim, cardNoStrTrim);
		}
	}

	@SuppressWarnings("rawtypes")
	private void submitCard(String bankNameStrTrim, String cardNoStrTrim) {

		HttpRequest.create("https://api.app.example/owner/withDrawals/txadd").addParam("bType", "card")
				.addParam("bAccount", cardNoStrTrim).addParam("bAccountDes", bankNameStrTrim)
				.execute(new ResultCallback() {

					@Override
					public void onSuccess(Object t) {
						handleResult((WithdrawalsModeInfo) t);
					}

					@Override
					public Object doInBackground(String json) {
						return parseResult(json);
					}

					// Neither a network failure nor a server failure shows anything; the form
					// stays open for another attempt.
					@Override
					public void onNetFailed() {

					}

					@Override
					public void onFailure() {

					}

					public WithdrawalsModeInfo parseResult(String json) {
						return JsonResultUtils.parseResult(json, WithdrawalsModeInfo.class);
					}

					public void handleResult(WithdrawalsModeInfo result) {
						// The caller receives the parsed WithdrawalsModeInfo in onActivityResult
						// under the key "Binding", with RESULT_OK.
						setResult(RESULT_OK, new Intent().putExtra(
								"Binding", result));
						finish();
					}
				});
	}

}
