/*
 * Shows a draggable overlay window above other apps and hands the running service to clients bound
 * in the same process. On creation it registers a receiver for login broadcasts, then builds one
 * of two bars chosen by SjkConstants.uploadVersion. The A/B test bar (2) has one tappable label
 * for the shared original version SjkConstants.abTestVersion and one per entry in
 * SjkConstants.abTestGroup's version list. The mark bar (1) has only a mode switch. Add, delete
 * and save requests go to SjkAgent asynchronously, and their success callbacks update both the
 * label views and the shared version list, keeping the selected label highlighted.
 */
package com.bratador.analysis;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratador.analysis.abtest.AbTestHelper;
import com.bratador.analysis.abtest.AbTestVersion;
import com.bratador.analysis.abtest.CommonInputDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗服务：通过 WindowManager 显示 AB 测试或圈选浮窗，并通过 Binder 返回服务对象。
 */
public class SjkFloatService extends Service {

	/**
	 * Returned from onBind; getService gives clients the outer instance so they can call
	 * setFloatVisible2 directly.
	 */
	private LocalBinder binder = new LocalBinder();
	public class LocalBinder extends Binder {
		public SjkFloatService getService() {
			return SjkFloatService.this;
		}
	}

	// 悬浮窗View的参数
	private WindowManager.LayoutParams windowParams;
	// 悬浮窗View
	private ViewGroup floatView;
	private WindowManager windowManager;

	/**
	 * Background colors for an unselected and a selected version label, parsed with
	 * Color.parseColor each time they are applied.
	 */
	private String unselectedColor = "#1f4e99";
	private String selectedColor = "#447ed9";

	/**
	 * Pixels per dp, taken from the display metrics in createFloatView2; a label built before that
	 * would be sized with the default 1.0.
	 */
	private float density = 1.0f;

	/**
	 * Row that receives one label per experiment version; it is only set in A/B test mode, so it
	 * stays null with the mark layout.
	 */
	private LinearLayout versionLayout;

	/**
	 * Label for the original version, bound to SjkConstants.abTestVersion in loadVersionViews.
	 */
	private TextView normalVersionView;

	/**
	 * Builds a white-text version label 70dp wide with a half-dp margin on each side; at density
	 * 3.0 that is 210 px wide with (int) 1.5 = 1 px margins. The version name is used as both tag
	 * and text. A click picks the version whose stored view is this very instance, so the label
	 * must be attached with setView before the user can tap it.
	 */
	private TextView createVersionView(final String tag) {
		Logger.logDebug(SjkFloatService.class, "getTextView tag = " + tag);
		TextView view = new TextView(SjkFloatService.this);
		view.setBackgroundColor(Color.parseColor(unselectedColor));
		view.setTag(tag);
		view.setText(tag);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
		// -1 is MATCH_PARENT, so the label fills the row's height; the next two lines set the same
		// height and width again.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) (70 * density), -1);
		p.height = -1;
		p.width = (int) (70 * density);
		p.setMargins((int) (density * 0.5), (int) (density * 0.5), (int) (density * 0.5), (int) (density * 0.5));
		p.gravity = Gravity.CENTER;
		view.setLayoutParams(p);
		view.setGravity(Gravity.CENTER);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views are compared by reference, so two versions with the same name still
				// resolve to their own labels; every non-matching version is unhighlighted and
				// deselected.
				if (!SjkConstants.abTestGroup.getVersionList().isEmpty()) {
					for (int i = 0; i < SjkConstants.abTestGroup.getVersionList().size(); i++) {
						AbTestVersion bean = SjkConstants.abTestGroup.getVersionList().get(i);
						if (v == bean.getView()) {
							Logger.logDebug(SjkFloatService.class, "SjkConstants.testVersionIndex = " + i);
							bean.setSelected(true);
							bean.getView().setBackgroundColor(Color.parseColor(selectedColor));
						} else {
							bean.setSelected(false);
							bean.getView().setBackgroundColor(Color.parseColor(unselectedColor));
						}
					}
				}
				// Choosing any experiment version always deselects the original version before the
				// A/B test views are refreshed.
				SjkConstants.abTestVersion.setSelected(false);
				SjkConstants.abTestVersion.getView().setBackgroundColor(Color.parseColor(unselectedColor));
				Logger.logDebug(SjkFloatService.class, "onClick tag = " + v.getTag());
				AbTestHelper.refreshABTestViews();
			}
		});
		return view;
	}


	/**
	 * Builds the window parameters, inflates the bar for the current mode, attaches the drag
	 * handler and adds the view to the WindowManager. Overlay windows use TYPE_APPLICATION_OVERLAY
	 * from Android 8.0 and TYPE_PHONE before it. Both require the draw-over-other-apps permission,
	 * so addView can throw here; onCreate catches that.
	 */
	private void createFloatView2() {
		Logger.logDebug(SjkFloatService.class, "SjkFloatService  createFloatView()");

		//获取屏幕信息像素密度 portrait dpi  --  landscape dpi
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;

		windowParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) this.getApplication().getSystemService(this.getApplication().WINDOW_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		windowParams.format = 1;
		// Not focusable, so key input keeps going to the app window underneath while the bar spans
		// the full width from the top-left corner.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = 0;
		windowParams.y = 0;
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;

		//根据sdk上传类型添加不同的浮窗布局
		switch (SjkConstants.uploadVersion) {
			case 2:
				// AB 测试浮窗
				inflateAbTestLayout();
				break;
			case 1:
				// 圈选浮窗
				createMarkLayout();
				break;
		}

		// The view is not laid out yet, so it is measured with UNSPECIFIED specs to get the
		// natural size the drag handler needs for centering.
		floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		floatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and UP are consumed by returning true; every other action moves the window
				// so its centre follows the finger. For a raw touch at (500, 800), a 200x100 view
				// and a 60 px status bar, the window moves to x = 500 - 100 = 400 and y = 800 - 50
				// - 60 = 690.
				int eventaction = event.getAction();
				boolean isWork = false;
				switch (eventaction) {
					case MotionEvent.ACTION_DOWN:
						isWork = true;
						break;
					default:
						// 除按下和抬起外的事件都让浮窗跟随手指移动
						windowParams.x = (int) event.getRawX() - floatView.getMeasuredWidth() / 2;
						windowParams.y = (int) event.getRawY() - floatView.getMeasuredHeight() / 2 - DeviceInfo.getStatusBarHeight(SjkFloatService.this);
						windowManager.updateViewLayout(floatView, windowParams);
						break;
					case MotionEvent.ACTION_UP:
						isWork = true;
						break;
				}
				return isWork;
			}
		});
		// Added last, once the layout, parameters and touch listener are all in place.
		windowManager.addView(floatView, windowParams);
	}


	/**
	 * Inflates the A/B test bar with the application context and no parent, and makes the window
	 * as tall as its content. The root must be a LinearLayout for the cast to succeed. The method
	 * wires the original-version label, the add, delete and save buttons and the edit switch, then
	 * builds the version labels.
	 */
	private void inflateAbTestLayout() {
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		floatView = (LinearLayout) LayoutInflater.from(SjkFloatService.this.getApplication()).inflate(R.layout.abtest_float_layout, null);
		versionLayout = (LinearLayout) floatView.findViewById(R.id.abtest_version_ll);
		normalVersionView = (TextView) floatView.findViewById(R.id.abtest_normal_version);
		normalVersionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the original label deselects and unhighlights every experiment version,
				// then selects the original.
				if (!SjkConstants.abTestGroup.getVersionList().isEmpty()) {
					for (AbTestVersion bean : SjkConstants.abTestGroup.getVersionList()) {
						bean.getView().setBackgroundColor(Color.parseColor(unselectedColor));
						bean.setSelected(false);
					}
				}
				SjkConstants.abTestVersion.setSelected(true);
				SjkConstants.abTestVersion.getView().setBackgroundColor(Color.parseColor(selectedColor));
				AbTestHelper.updateOriginVersionUI();
			}
		});
		LinearLayout saveLL = (LinearLayout) floatView.findViewById(R.id.abtest_save_ll);
		LinearLayout addLL = (LinearLayout) floatView.findViewById(R.id.abtest_add_ll);
		LinearLayout deleteLL = (LinearLayout) floatView.findViewById(R.id.abtest_delete_ll);

		addLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAbTestVersion();
			}
		});

		deleteLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAbTestVersion();
			}
		});

		saveLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAbTestVersions();
			}
		});

		ImageButton imageButton = (ImageButton) floatView.findViewById(R.id.open_switch);
		// The icon reflects the shared SjkConstants.isInitialized flag when the bar is built; each
		// tap flips the flag and swaps the icon and toast to match.
		if (SjkConstants.isInitialized) {
			imageButton.setBackgroundResource(R.drawable.edit_mode);
		} else {
			imageButton.setBackgroundResource(R.drawable.browse_mode);
		}
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SjkConstants.isInitialized) {
					SjkConstants.isInitialized = false;
					v.setBackgroundResource(R.drawable.browse_mode);
					ToastUtils.getInstance().showShortToast("退出编辑");
				} else {
					SjkConstants.isInitialized = true;
					v.setBackgroundResource(R.drawable.edit_mode);
					ToastUtils.getInstance().showShortToast("启动编辑");
				}
			}
		});
		loadVersionViews();
	}

	/**
	 * Saving needs at least one experiment version; with only the original it shows a toast and
	 * sends nothing. Otherwise the views are refreshed before the request is posted, and the
	 * server's message is shown on both outcomes.
	 */
	private void saveAbTestVersions() {
		if (SjkConstants.abTestGroup.getVersionList().isEmpty()) {
			ToastUtils.getInstance().showShortToast("必须创建实验版本才能保存!");
		} else {
			AbTestHelper.refreshABTestViews();
			SjkAgent.postABTestSaveVersionContent(new AsyncResultHandler() {
				@Override
				public void onSuccess(RequestResult resultData) {
					Logger.logDebug(SjkFloatService.class, "保存abtest试验版本成功 -- " + resultData.getData());
					ToastUtils.getInstance().showShortToast(resultData.getMessage());
				}

				@Override
				public void onFailure(RequestResult resultData) {
					ToastUtils.getInstance().showShortToast(resultData.getMessage());
					Logger.logDebug(SjkFloatService.class, "试验版本保存失败 -- " + resultData.getMessage());
					ToastUtils.getInstance().showShortToast(resultData.getMessage());
				}
			});
		}
	}

	/**
	 * The original version cannot be deleted while it is selected. Otherwise a confirmation dialog
	 * without an input field opens on the context held by SjkAgent.contextRef. On confirm, the
	 * server deletes the version, and only then is it removed locally, once a 500 ms fade-out has
	 * finished.
	 */
	private void deleteAbTestVersion() {
		if (SjkConstants.abTestVersion.isSelected()) {
			ToastUtils.getInstance().showShortToast("不能删除原始版本");
		} else {
			new CommonInputDialog(SjkAgent.contextRef.get(), R.style.dialog, "", new CommonInputDialog.OnInputDialogListener() {
				@Override
				public void onResult(Dialog dialog, boolean confirm, String input) {
					Logger.logDebug(SjkFloatService.class, "删除abtest试验版 -- confirm == " + confirm);
					if (confirm) {
						// The current version is looked up at confirm time, not when the dialog
						// opened; if none is found, the result is only logged.
						final AbTestVersion version = AbTestHelper.getCurrentVersionBean();
						if (version != null) {
							SjkAgent.postABTestDeleteVersion(new AsyncResultHandler() {
								@Override
								public void onSuccess(RequestResult resultData) {
									Logger.logDebug(SjkFloatService.class, "删除abtest试验版本成功 -- " + resultData.getData());
									AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
									alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation anim) {
										}

										@Override
										public void onAnimationRepeat(Animation anim) {
										}

										@Override
										public void onAnimationEnd(Animation anim) {
											// The label and the list entry are removed before the
											// original is reselected and the views refreshed, so
											// the refresh no longer sees the deleted version.
											versionLayout.removeView(version.getView());
											SjkConstants.abTestGroup.getVersionList().remove(version);
											SjkConstants.abTestVersion.setSelected(true);
											SjkConstants.abTestVersion.getView().setBackgroundColor(Color.parseColor(selectedColor));
											AbTestHelper.updateOriginVersionUI();
											AbTestHelper.refreshABTestViews();
										}
									});
									alphaAnimation.setFillAfter(true);
									alphaAnimation.setDuration(500);
									version.getView().startAnimation(alphaAnimation);
									ToastUtils.getInstance().showShortToast(resultData.getMessage());
								}

								@Override
								public void onFailure(RequestResult resultData) {
									Logger.logDebug(SjkFloatService.class, "删除abtest试验版本失败 -- " + resultData.getMessage());
									ToastUtils.getInstance().showShortToast(resultData.getMessage());
								}
							});
						} else {
							Logger.logDebug(SjkFloatService.class, "删除abtest试验版 -- abTestVersionBean == null)");
						}
					}
				}
			}).setShowInput(false).setDialogTitle("提示").setDialogSubTitle("是否删除此版本").show();
		}
	}

	/**
	 * Asks the server to create a version; the local list and bar change only in the success
	 * callback. There the previously current version is unhighlighted, the reply is parsed, and a
	 * new selected label is appended and faded in over 500 ms. The version is then added to the
	 * shared list and the original-version UI is updated.
	 */
	private void addAbTestVersion() {
		SjkAgent.postABTestAddVersion(new AsyncResultHandler() {
			@Override
			public void onSuccess(RequestResult resultData) {
				AbTestVersion preVersion = AbTestHelper.getCurrentVersionBean();
				if (preVersion != null) {
					preVersion.setSelected(false);
					preVersion.getView().setBackgroundColor(Color.parseColor(unselectedColor));
				}
				Logger.logDebug(SjkFloatService.class, "添加abtest试验版本成功 -- " + resultData.getData());
				String ver_id = "";
				String ver_name = "";
				JSONObject resJsonObject = null;
				// version_id is required: unparsable data or a missing id logs an error and
				// returns without adding a version.
				try {
					resJsonObject = new JSONObject(resultData.getData());
					ver_id = resJsonObject.getString("version_id");
				} catch (Exception e) {
					Logger.logError(SjkFloatService.class, "添加版本失败！");
					return;
				}
				// version_name is optional; if it is missing or empty the label falls back to the
				// prefix plus the id, so id "7" gives "版本#7".
				try {
					ver_name = resJsonObject.getString("version_name");
				} catch (JSONException e) {
					Logger.logError(SjkFloatService.class, "版本名称解析失败！");
				}
				AbTestVersion version = new AbTestVersion();
				version.setSelected(true);
				version.setVersionId(ver_id);
				if (TextUtils.isEmpty(ver_name)) {
					version.setVersionName("版本#" + ver_id);
				} else {
					version.setVersionName(ver_name);
				}
				String text = version.getVersionName();
				TextView versionView = createVersionView(text);
				versionView.setBackgroundColor(Color.parseColor(selectedColor));
				version.setView(versionView);
				versionLayout.addView(versionView);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setFillAfter(true);
				alphaAnimation.setDuration(500);
				versionView.startAnimation(alphaAnimation);

				SjkConstants.abTestGroup.getVersionList().add(version);

				//添加实验版本后需要刷新试验版本相关的UI视图
				AbTestHelper.updateOriginVersionUI();
				ToastUtils.getInstance().showShortToast(resultData.getMessage());
			}

			@Override
			public void onFailure(RequestResult resultData) {
				Logger.logDebug(SjkFloatService.class, "添加abtest试验版本失败 -- " + resultData.getMessage());
				ToastUtils.getInstance().showShortToast(resultData.getMessage());
			}
		});
	}

	/**
	 * Binds the original label to the shared original version and highlights it. Each existing
	 * experiment version then gets a fresh label, replacing its stored view, so click matching by
	 * reference works against the labels in this window.
	 */
	private void loadVersionViews() {
		SjkConstants.abTestVersion.setView(normalVersionView);
		SjkConstants.abTestVersion.setSelected(true);
		SjkConstants.abTestVersion.getView().setBackgroundColor(Color.parseColor(selectedColor));
		if (!SjkConstants.abTestGroup.getVersionList().isEmpty()) {
			for (AbTestVersion bean : SjkConstants.abTestGroup.getVersionList()) {
				String text = bean.getVersionName();
				TextView view = createVersionView(text);
				bean.setView(view);
				versionLayout.addView(view);
			}
		}
	}

	/**
	 * Inflates the mark bar, whose root must be a RelativeLayout, at a fixed window height of 100
	 * px, not scaled by density. versionLayout is not set here. The switch flips the same shared
	 * flag as the A/B test switch, using the mark icon for the on state.
	 */
	private void createMarkLayout() {
		windowParams.height = 100;
		floatView = (RelativeLayout) LayoutInflater.from(SjkFloatService.this.getApplication()).inflate(R.layout.mark_float_layout, null);
		ImageButton imageButton = (ImageButton) floatView.findViewById(R.id.open_switch);
		if (SjkConstants.isInitialized) {
			imageButton.setBackgroundResource(R.drawable.mark_mode);
		} else {
			imageButton.setBackgroundResource(R.drawable.browse_mode);
		}
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SjkConstants.isInitialized) {
					SjkConstants.isInitialized = false;
					v.setBackgroundResource(R.drawable.browse_mode);
					ToastUtils.getInstance().showShortToast("退出圈选");
				} else {
					SjkConstants.isInitialized = true;
					v.setBackgroundResource(R.drawable.mark_mode);
					ToastUtils.getInstance().showShortToast("启动圈选");
				}
			}
		});
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE; it throws if floatView
	 * was never created.
	 */
	public void setFloatVisible2(int visible) {
		Logger.logDebug(SjkFloatService.class, "SjkFloatService  setFloatVisible() = " + visible);
		floatView.setVisibility(visible);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logDebug(SjkFloatService.class, "SjkFloatService  onBind()");
		return binder;
	}

	private FloatServiceReceiver floatReceiver;
	@Override
	public void onCreate() {
		Logger.logDebug(SjkFloatService.class, "SjkFloatService  onCreate()");
		super.onCreate();
		floatReceiver = new FloatServiceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_float_receiver");
		//动态注册广播接收器，接收登录广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(floatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(floatReceiver, intentFilter);
		}
		try {
			//创建浮窗界面
			createFloatView2();
		} catch (Exception e) {
			Logger.logErrorWithException(SjkFloatService.class, "createFloatView = ", e);
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is always unregistered. The view is removed only if it is attached, because
		// addView may never have run when creation failed.
		Logger.logDebug(SjkFloatService.class, "SjkFloatService  onDestroy()");
		if (floatReceiver != null) {
			//关闭浮窗后需注销广播接受器
			unregisterReceiver(floatReceiver);
		}
		if (floatView != null && floatView.getParent() != null) {
			windowManager.removeView(floatView);
		}
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.logDebug(SjkFloatService.class, "SjkFloatService  onUnbind()");
		return true;
	}

	@Override
	public boolean stopService(Intent name) {
		Logger.logDebug(SjkFloatService.class, "SjkFloatService  stopService()");
		return super.stopService(name);
	}

	class FloatServiceReceiver extends BroadcastReceiver {
		/**
		 * Replays the add, delete or save action that a login of the matching type was started
		 * for. A broadcast without a login_type extra is ignored, as is any other type.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			LoginActivity.LoginType type = //for enum(登录类型)
					(LoginActivity.LoginType)intent.getSerializableExtra("login_type");
			Logger.logDebug(SjkFloatService.class, "FloatServiceReceiver  onReceive() = " + type);
			if (type == null) {
				return;
			}
			switch (type) {
				case AddABTestVersionLogin: {
					addAbTestVersion();
					break;
				}
				case DeleteABTestVersionLogin: {
					deleteAbTestVersion();
					break;
				}
				case SaveABTestVersionsLogin: {
					saveAbTestVersions();
					break;
				}
			}
		}
	}
}
