/*
 * Edits one of three free-text profile fields, chosen by the intent's "type" extra. Types "1", "2"
 * and "3" each pick a title, a prefill from app's cached user details, and a request parameter
 * name: introduction, education or award. originalContent holds the prefilled text, and comparing
 * it with the trimmed edit text decides both whether the save button is enabled and whether
 * leaving needs confirmation. Saving posts the trimmed text. When resultStatus is "1", the
 * matching cached field is updated, RESULT_OK is set and the screen closes.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.Result;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.bratador.analysis.AopInterceptor;

/**
 * 个人简介
 */
public class PersonalIntroduceActivity extends BaseActivity{

	private EmotionTitleView titleView;
	private EditText contentEdit;
	private TextView countText;
	
	private LoadingDialog.Builder loadingDialog;
	
	/**
	 * onCreate replaces this default with the intent's "type" extra before anything reads it.
	 */
	private String type="1"; //1:个人简介，2：教育及培训背景，3：学术成果及奖项

	/**
	 * Baseline for change detection; it stays "" when the stored field was empty, so any non-blank
	 * input counts as unsaved.
	 */
	private String originalContent="";

	/**
	 * Built on the first back press with unsaved text and reused on later ones.
	 */
	private DialogBuilder confirmDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type=getIntent().getStringExtra("type");
		setContentView(R.layout.activity_personal_introduce);

		titleView=(EmotionTitleView)findViewById(R.id.titleView);
		contentEdit=(EditText)findViewById(R.id.et_personal_introduce);
		countText=(TextView)findViewById(R.id.tv_num);
		
		titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
			@Override
			public void onLeftClick() {
				onBackRequested();
			}

			@Override
			public void onRightClick() {
				saveContent();
			}
		});
		
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter uses the untrimmed length over a fixed 500. For example, "hello "
				// shows "6/500"; this code does not stop input at 500.
				countText.setText(contentEdit.getText().toString().length()+"/500");
				updateRightButton();
			}
		});
		
		initContent();
	}
	
	/**
	 * 刷新确定按钮
	 */
	private void updateRightButton(){
		// The button is enabled only when the raw text has at least 5 characters and its trimmed
		// form differs from originalContent. For example, with an original of "abcde", typing
		// "abcde " stays disabled because the trimmed text matches, and "abc" stays disabled
		// because it is too short.
		if(contentEdit.getText().toString().length()<5||originalContent.equals(contentEdit.getText().toString().trim())){
			titleView.setRightTextColor("#bdc3c7");
			titleView.setTitleRightEnabled(false);
		}else {
			titleView.setRightTextColor("#5e6671");
			titleView.setTitleRightEnabled(true);
		}
	}

	private void onBackRequested(){
		// The comparison is trimmed, so adding only leading or trailing whitespace never triggers
		// the confirmation.
		if(!originalContent.equals(contentEdit.getText().toString().trim())){
			if(confirmDialog==null){
				DialogBuilder.AlertDialogBuilder dialogBuilder=new DialogBuilder.AlertDialogBuilder(context);
				dialogBuilder.setContent("内容尚未保存，确定放弃？")
						.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Each dialog click is first reported to AopInterceptor, and the
								// button's own action runs only while getStartMarkStatus() returns
								// false.
								AopInterceptor.agentOnClickEvent(dialogInterface, i);
								if(!AopInterceptor.getStartMarkStatus()){
									confirmDialog.dismiss();
									finish();
								}
							}
						})
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								AopInterceptor.agentOnClickEvent(dialogInterface, i);
								if(!AopInterceptor.getStartMarkStatus()){
									confirmDialog.dismiss();
								}

							}
						});
				// show() returns the dialog, which is kept so later back presses can reuse it and
				// both button handlers can dismiss it.
				confirmDialog=dialogBuilder.show();
			}else {
				confirmDialog.show();
			}
		}else{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same unsaved-change check as the title's left
		// button; returning true consumes the key, so the default finish cannot skip the
		// confirmation.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBackRequested();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化信息
	 */
	private void initContent(){
		loadingDialog=new LoadingDialog.Builder(PersonalIntroduceActivity.this);

		if("1".equals(type)){
			titleView.setTitleText("个人简介");
			// The field is prefilled and originalContent set only when the stored value is
			// non-empty; otherwise a hint describes the field and the baseline stays "".
			if(!StringUtil2.isEmpty(app.getUserDetailInfo().getIntroduction())){
				contentEdit.setText(app.getUserDetailInfo().getIntroduction());
				originalContent=app.getUserDetailInfo().getIntroduction();
			}else{
				contentEdit.setHint("请填写您的个人介绍，要求真实可靠，如涉及专业资格，如心理咨询师、婚姻家庭咨询师等，需进行资格认证，否则将无法通过审核。个人介绍不得少于5个字。");
			}

		}else if("2".equals(type)){
			titleView.setTitleText("教育及培训背景");
			if(!StringUtil2.isEmpty(app.getUserDetailInfo().getEducation())){
				contentEdit.setText(app.getUserDetailInfo().getEducation());
				originalContent=app.getUserDetailInfo().getEducation();
			}else{
				contentEdit.setHint("请填写您的教育及培训背景，要求必须真实。\n例如：个人心理成长导师，211大学心理学专业培训背景。教育及培训背景不得少于5个字。");
			}

		}else if("3".equals(type)){
			titleView.setTitleText("学术成果及奖项介绍");
			if(!StringUtil2.isEmpty(app.getUserDetailInfo().getAward())){
				contentEdit.setText(app.getUserDetailInfo().getAward());
				originalContent=app.getUserDetailInfo().getAward();
			}else{
				contentEdit.setHint("请填写您的学术成果及获奖介绍，要求必须真实。\n\n例如：\n1、获得国际心理学大赛一等奖\n2、获得全国催眠比赛二等奖\n学术成果及获奖介绍不得少于5个字。");
			}
		}
		// setText fires the text watcher before originalContent is assigned, so the button state
		// computed at that moment compares against "". This call recomputes it against the real
		// baseline, and it also covers the case where no text was set at all.
		updateRightButton();
	}
	
	/**
	 * 保存内容
	 */
	private void saveContent(){
		// Maps type to the server field name; onSuccess repeats the same type mapping when it
		// updates the cached user details.
		String title="";
		if("1".equals(type)){
			title="introduction";
		}else if("2".equals(type)){
			title="education";
		}else if("3".equals(type)){
			title="award";
		}
		HttpRequest.create("http://api.example/owner/user/update")
				.addParam("userID", app.getUserDetailInfo().getUserID())
				.addParam(title, contentEdit.getText().toString().trim())
				.execute(new ResultCallback<Result>() {
					@Override
					public void onSuccess(Result result) {
						// A null parse result ends the callback without any toast or state change.
						if (result == null) return;
						ToastUtil.showToastMessage(result.msg);
						// For any other status the server message has already been toasted, and
						// the screen stays open with the edits intact.
						if("1".equals(result.resultStatus)){
							if("1".equals(type)){
								// Stores the trimmed edit text as it reads at response time,
								// trimmed the same way as the value that was sent.
								app.getUserDetailInfo().setIntroduction(contentEdit.getText().toString().trim());
							}else if("2".equals(type)){
								app.getUserDetailInfo().setEducation(contentEdit.getText().toString().trim());
							}else if("3".equals(type)){
								app.getUserDetailInfo().setAward(contentEdit.getText().toString().trim());
							}
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public Result doInBackground(String data) {
						return JsonResultUtils.parseResult(data, Result.class);
					}

					@Override
					public void onNetFailed() {
						ToastUtil.showToastMessage("服务器开小差了~");
					}

					@Override
					public void onFailure() {
						ToastUtil.showToastMessage("网络不给力,请检查您的网络设置");
					}

					@Override
					public void onStart() {
						super.onStart();
						// Shown here and dismissed in onStop.
						loadingDialog.show();
					}

					@Override
					public void onStop() {
						super.onStop();
						loadingDialog.dismiss();
					}
				});
	}
}
