/*
 * Lets the user toggle sound and vibration for message notifications. Each switch starts from a
 * phone preference, local_message_voicenotify or local_message_vibratenotify, and shows on when
 * the key is unset. Each toggle then hands its new state to AppUtils.
 */
package com.prilavia.academy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.suke.widget.SwitchButton;

public class NotifySettingActivity extends BaseActivity{

	private SwitchButton voiceSwitch,shakeSwitch;
	private EmotionTitleView titleView;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_setting);

		StatusBarUtil.setStatusBarDarkMode(this,Color.WHITE);

		titleView=(EmotionTitleView)findViewById(R.id.titleView);
		voiceSwitch=(SwitchButton)findViewById(R.id.toggleButton_voice);
		shakeSwitch=(SwitchButton)findViewById(R.id.toggleButton_shake);

		titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onRightClick() {

			}
		});

		// Both initial states are read and applied before the change listeners are attached, so
		// these setChecked calls never reach AppUtils.
		boolean voiceState=UserConfigStore.getPhonePrefs(context).getBoolean("local_message_voicenotify", true);
		boolean shakeState=UserConfigStore.getPhonePrefs(context).getBoolean("local_message_vibratenotify", true);

		voiceSwitch.setChecked(voiceState);
		shakeSwitch.setChecked(shakeState);

		voiceSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(com.suke.widget.SwitchButton view, boolean isChecked) {
				// Saving the choice is left to AppUtils; this screen only reads the two preference
				// keys and never writes them itself.
				AppUtils.setRingNotify(context,isChecked);
			}
		});

		shakeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(com.suke.widget.SwitchButton view, boolean isChecked) {
				AppUtils.setVibrateNotify(context,isChecked);
			}
		});
	}
}
