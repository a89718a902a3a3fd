/*
 * Shows one course's detail page and plays its lessons: type "1" plays video in an embedded view
 * that moves between portrait and fullscreen containers, and any other type builds an audio
 * playlist for a separate media player with its own seek bar. onCreate reads the intent extras,
 * binds views and listeners, then loadLessonDetail fetches the course; its success callback sets
 * up the pager, chooses the lesson to resume, and sets the buy bar and header text. Lesson changes
 * go through selectLesson, which hands the lesson to the player. A Handler ticks every 200 ms to
 * refresh the audio progress while playing. Purchasing runs checkOrder, then createOrder, then an
 * order screen whose result can unlock the content, and the last play position is posted to the
 * server in onDestroy.
 */
package com.prilavia.academy.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.adapter.LessonPagerAdapter;
import com.prilavia.academy.bean.LessonDetailInfo;
import com.prilavia.academy.bean.LessonOrderInfo;
import com.prilavia.academy.bean.TeacherShareInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.adapter2.DualCallback;
import com.prilavia.academy.receiver.NetWorkChangReceiver;
import com.prilavia.academy.share.ShareInfo;
import com.prilavia.academy.share.ShareManager;
import com.prilavia.academy.share.StatusCallback;
import com.prilavia.academy.util.AnalyticsUtils;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.AlwaysMarqueeTextView;
import com.prilavia.academy.view.CoursParentLayout;
import com.prilavia.academy.view.CoursScrollView;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.MediaController;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.SliderRadioGroup;
import com.prilavia.academy.view.StatusLayout;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.netease.nim.avchatkit.common.imageview.CircleImageView;
import com.netease.nim.avchatkit.common.util.NetworkUtil;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.bratador.analysis.AopInterceptor;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 课程详情页
 */
public class LessonDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private RelativeLayout mediaLayout;
	/**
	 * Flattened audio playlist holding every lesson of every course in order; initAudioMode fills
	 * it, and currentLessonIndex and navigationIndex are indexes into it.
	 */
	private ArrayList<LessonDetailInfo.CoursesBean.LessonsBean> lessonList = new ArrayList<>();
	private ImageView lastMediaButton;
	private ImageView nextMediaButton;
	private ImageView playPauseButton;
	private CircleImageView mediaCoverImage;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ProgressBar mediaSeekBar;
	/**
	 * Index in lessonList of the audio lesson now loaded; initAudioMode sets it first to the first
	 * trial lesson, then to the lesson whose id matches the saved progress, and selectLesson or
	 * navigateLesson move it later.
	 */
	private int currentLessonIndex;
	/**
	 * True when an unbought course has at least one trial lesson; together with isBought it
	 * decides whether the audio play button may select a lesson.
	 */
	private boolean hasTrialLesson;
	/**
	 * Duration in ms stored by each progress tick; the seek listener scales drag progress by it,
	 * so it is 0 until the first tick has run.
	 */
	private long mediaDuration;
	/**
	 * True while the user drags the seek bar, so the ticker and updateProgressBar stop writing
	 * progress and do not pull the thumb back.
	 */
	private boolean isSeeking;
	/**
	 * Starts true so the first prepared player jumps to the server's stopAt; findPlayableLesson
	 * clears it when no lesson matches the saved progress, and each prepared listener clears it
	 * after its one seek.
	 */
	private boolean needsInitialSeek = true;
	/**
	 * Latest buffering percent (0–100) from bufferingListener, drawn as secondary progress times
	 * 10 to fit the 0–1000 bar.
	 */
	private int bufferPercent;
	/**
	 * Cursor for navigateLesson's recursive walk past locked lessons; onClick copies
	 * currentLessonIndex into it before each step.
	 */
	private int navigationIndex;
	/**
	 * Seek that is waiting to run, posted by the seek bar listener; each drag change replaces it,
	 * so only the last position is applied.
	 */
	private Runnable seekRunnable;



	/**
	 * Overlay with cover, play button and data size, shown over the video until playback starts
	 * and shown again when the network listener pauses video.
	 */
	private RelativeLayout videoPreviewLayout;
	private ImageView coverImage;

	private ImageView coverPlayButton;
	private TextView videoSizeText;
	/**
	 * Video lesson chosen by selectLesson; playVideoLesson reads its link.
	 */
	private LessonDetailInfo.CoursesBean.LessonsBean currentLesson;
	private StatusLayout statusLayout;
	private LoadingDialog.Builder loadingDialog;
	private LessonDetailInfo lessonInfo;
	private String curriculumId;
	private DialogBuilder mobileDataDialog;

	/**
	 * Set once a lesson's source has been handed to a player; the cover button then resumes
	 * instead of calling playVideoLesson, and the audio button toggles play and pause instead of
	 * selecting a lesson.
	 */
	private boolean playerPrepared;

	/**
	 * "1" takes every video branch; any other value builds the audio playlist in loadLessonDetail,
	 * though saveProgress only records "0" or "1".
	 */
	private String lessonType; // 课程类型
	/**
	 * Intent extra; the value "2" opens the pager on its second page once the detail loads.
	 */
	private String initialTab;

	/**
	 * Registered in bindListeners and unregistered in onDestroy; its listener is attached only
	 * after the detail request succeeds, so it has no effect before that.
	 */
	private NetWorkChangReceiver networkReceiver;
	/**
	 * Result of applyDarkStatusBar, computed only for type "1"; other types pass false to
	 * setupTabsAndStatusBar.
	 */
	boolean isDarkStatusBar;
	private CoursParentLayout parentLayout;
	private CoursScrollView scrollView;
	private PLVideoView videoView;
	private PLMediaPlayer mediaPlayer;
	private MediaController videoController;
	private RelativeLayout controllerLayout;
	private RelativeLayout fullScreenLayout;
	private RelativeLayout portraitLayout;
	private ViewPager lessonPager;
	private LessonPagerAdapter pagerAdapter;
	private SliderRadioGroup tabGroup;
	private RadioButton introduceTab;
	private RadioButton indexTab;
	private ImageView backButton;
	private TextView lessonNameText;
	private TextView sloganText;
	private TextView learnNumText;
	private ImageView chatButton;
	private ImageView shareButton;
	private TextView payMoneyText;
	private TextView chargeConfirmText;
	private LinearLayout bottomLayout;
	private AlwaysMarqueeTextView mediaNameText;
	private AVLoadingIndicatorView videoLoadingIndicator;
	/**
	 * Set by selectLesson in video mode; until then the cover play button only shows a "no video"
	 * toast.
	 */
	private boolean videoReady;
	private ShareManager shareManager;

	/**
	 * Reads the intent extras first because the status-bar step depends on lessonType; views must
	 * be found before setupTabsAndStatusBar and bindListeners use them, and loadLessonDetail runs
	 * last because its callbacks touch all of them.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curriculumId = getIntent().getStringExtra("curriculaId");
		lessonType = getIntent().getStringExtra("type");
		initialTab = getIntent().getStringExtra("tab");
		if ("1".equals(lessonType)) {
			isDarkStatusBar = applyDarkStatusBar();
		}
		setContentView(R.layout.activity_cours);
		findViews();
		if("1".equals(lessonType)){
			setupTabsAndStatusBar(isDarkStatusBar);
		}else {
			setupTabsAndStatusBar(false);
		}
		bindListeners();
		loadLessonDetail();
	}

	private void findViews() {
		parentLayout = (CoursParentLayout) findViewById(R.id.cpl_cours);
		videoView = (PLVideoView) findViewById(R.id.cours_player_view);
		controllerLayout = (RelativeLayout) findViewById(R.id.rl_controller);
		fullScreenLayout = (RelativeLayout) findViewById(R.id.rl_full_screen);
		scrollView = (CoursScrollView) findViewById(R.id.sv_cours);
		lessonPager = (ViewPager) findViewById(R.id.vp_lesson);
		tabGroup = (SliderRadioGroup) findViewById(R.id.cours_tab_srg);
		introduceTab = (RadioButton) findViewById(R.id.cours_introduce);
		indexTab = (RadioButton) findViewById(R.id.cours_index);
		backButton = (ImageView) findViewById(R.id.iv_back);
		lessonNameText = (TextView) findViewById(R.id.tv_lesson_name);
		sloganText = (TextView) findViewById(R.id.tv_slogan_name);
		learnNumText = (TextView) findViewById(R.id.tv_learn_num);
		chatButton = (ImageView) findViewById(R.id.iv_qqs);
		mediaLayout = (RelativeLayout) findViewById(R.id.rl_media);
		lastMediaButton = (ImageView) findViewById(R.id.iv_media_last);
		nextMediaButton = (ImageView) findViewById(R.id.iv_media_next);
		mediaCoverImage = (CircleImageView) findViewById(R.id.iv_media_img);
		playPauseButton = (ImageView) findViewById(R.id.iv_media_play_pause);
		currentTimeText = (TextView) findViewById(R.id.mediacontroller_time_current);
		totalTimeText = (TextView) findViewById(R.id.mediacontroller_time_total);
		mediaSeekBar = (ProgressBar) findViewById(R.id.mediacontroller_seekbar);
		shareButton = (ImageView) findViewById(R.id.title_share_iv);
		videoPreviewLayout = (RelativeLayout) findViewById(R.id.rl_video_preview);
		videoSizeText = (TextView) findViewById(R.id.tv_video_size);
		coverImage = (ImageView) findViewById(R.id.iv_lesson_cover);
		coverPlayButton = (ImageView) findViewById(R.id.iv_lesson_cover_play);
		portraitLayout = (RelativeLayout) findViewById(R.id.rl_port_screen);
		payMoneyText = (TextView) findViewById(R.id.tv_pay_money);
		chargeConfirmText = (TextView) findViewById(R.id.tv_charge_comfirm);
		mediaNameText = (AlwaysMarqueeTextView) findViewById(R.id.tv_media_name);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		videoLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.tv_video_loading);
		statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
	}

	/**
	 * Creates the loadingDialog and shareManager that the detail and share requests use, so it
	 * must run before loadLessonDetail.
	 */
	private void setupTabsAndStatusBar(boolean dark) {
		shareManager = ShareManager.getInstance();
		parentLayout.setStatusBarTransparen(dark);
		loadingDialog = new LoadingDialog.Builder(context);
		tabGroup.setSliderGravity(SliderRadioGroup.SliderGravity.BOTTOM);
	}

	/**
	 * Wires the page's clicks to onClick; both retry links on the status layout call
	 * loadLessonDetail again. The receiver registered here is released in onDestroy.
	 */
	private void bindListeners() {
		lessonPager.addOnPageChangeListener(this);
		backButton.setOnClickListener(this);
		introduceTab.setOnClickListener(this);
		indexTab.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		chargeConfirmText.setOnClickListener(this);
		coverPlayButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
			@Override
			public void onErrorClick() {
				loadLessonDetail();
			}

			@Override
			public void onFailClick() {
				loadLessonDetail();
			}

			@Override
			public void onExpandClick() {

			}
		});
		networkReceiver = new NetWorkChangReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}

	/**
	 * Does nothing when the intent carried no curriculaId. The loading dialog is shown in onStart
	 * and closed in onStop; a network failure or a null parse result shows the network error view,
	 * and a server failure shows the server error view.
	 */
	private void loadLessonDetail() {
		if (curriculumId != null) {
			HttpRequest
					.create("http://app.example/outer/curricula/detail")
					.addParam("curriculaId", curriculumId)
					.execute(new ResultCallback<LessonDetailInfo>() {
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
						public LessonDetailInfo doInBackground(String result) {
							return JsonResultUtils.parseResult(result, LessonDetailInfo.class);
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
						public void onSuccess(LessonDetailInfo data) {
							// On success the adapter, the mode-specific player setup, the tab, the
							// buy bar and the header text are set up in this order; a null body is
							// handled by the same path as a network failure.
							if (data != null) {
								statusLayout.showContent();
								lessonInfo = data;
								AnalyticsUtils.createEvent("ke_name", context).addParam("m_ke_name", "1")
										.addParam("ea_ke_n_name", lessonInfo.getName()).send();
								// The adapter is created only here, so selectLesson and
								// unlockContent, which call into it, must run after this line.
								pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager(), data);
								lessonPager.setAdapter(pagerAdapter);
								if ("1".equals(lessonType)) {
									videoPreviewLayout.setVisibility(View.VISIBLE);
									videoController = new MediaController(LessonDetailActivity.this, parentLayout);
									videoController.setAnchorView(videoView);
									videoView.setMediaController(videoController);
									videoView.setDisplayAspectRatio(3);
									// stopAt is in seconds and is multiplied to ms, so "95" moves
									// the controller to 95000; needsInitialSeek limits this to the
									// first prepare.
									videoView.setOnPreparedListener(new PLOnPreparedListener() {
										@Override
										public void onPrepared(int i) {
											videoController.setPlaying(true);
											if (!isFinishing() && needsInitialSeek) {
												videoController.setProgressd(Integer.parseInt(lessonInfo.getStopAt())
														* 1000);
												needsInitialSeek = false;
											}
										}
									});
									videoView.setOnCompletionListener(new PLOnCompletionListener() {
										@Override
										public void onCompletion() {
											videoController.setPlaying(false);
										}
									});
									// Buffering start and end show and hide the spinner; case
									// 10002 also hides it and makes videoView visible. Nothing
									// happens once the activity is finishing.
									videoView.setOnInfoListener(new PLOnInfoListener() {
										@Override
										public void onInfo(int what, int extra) {
											if (!isFinishing()) {
												switch (what) {
												case PLOnInfoListener.MEDIA_INFO_BUFFERING_START:
													videoLoadingIndicator.show();
													break;
												case PLOnInfoListener.MEDIA_INFO_BUFFERING_END:
													videoLoadingIndicator.hide();
													break;
												case 10002:
													videoLoadingIndicator.hide();
													videoView.setVisibility(View.VISIBLE);
													break;
												default:
													break;
												}
											}
										}
									});
									GlideUtils.with(context)
											.load(lessonInfo.getCover())
											.placeholder(R.drawable.banner_lesson_detial)
											.error(R.drawable.banner_lesson_detial)
											.into(coverImage);
									// Video autoplay happens only on Wi-Fi inside selectLesson;
									// with no playable lesson, videoReady stays false.
									LessonDetailInfo.CoursesBean.LessonsBean currentLesson = findPlayableLesson();
									if (currentLesson != null) {
										selectLesson(currentLesson);
									}
								} else {
									initAudioMode();
								}
								// Runs after setAdapter because setCurrentItem needs the pages to
								// exist.
								if (!StringUtil2.isEmpty(initialTab) && initialTab.equals("2")){
									lessonPager.setCurrentItem(1);
								}
								// "0" shows the buy bar and "1" unlocks the content; any other
								// value leaves the bar as the layout defines it.
								if ("0".equals(lessonInfo.getIsBought())) {
									bottomLayout.setVisibility(View.VISIBLE);
								} else if ("1".equals(lessonInfo.getIsBought())) {
									unlockContent();
								}
								// Calls equals on getLinkman, so a missing linkman value throws
								// here.
								if(data.getLinkman().equals("0")){
									chatButton.setVisibility(View.GONE);
								}
								lessonNameText.setText(data.getName());
								sloganText.setText(data.getSlogan());
								learnNumText.setText("共" + data.getLessonNum() + "课时 | " + data.getLearnNum()
										+ "人学习过");
								payMoneyText.setText(StringUtil2.formatPercent(data.getNowPrice()));
								// When the receiver reports onEnd, audio mode shows the
								// mobile-data warning, and other types pause the video, bring back
								// the preview overlay and refresh the controller state.
								networkReceiver.setListener(new DualCallback() {
									@Override
									public void onStart() {

									}

									@Override
									public void onEnd() {
										if ("0".equals(lessonType)) {
											showMobileDataWarning();
										} else {
											videoPreviewLayout.setVisibility(View.VISIBLE);
											if (videoView != null) {
												videoView.pause();
											}
											if (videoController != null) {
												videoController.refreshPlayState();
											}
										}
									}
								});
							} else {
								onNetFailed();
							}
						}
					});
		}
	}

	/**
	 * Returns the first playable lesson, unless a playable lesson's id equals the saved progress,
	 * which is returned at once with needsInitialSeek left true. Example: a bought course with
	 * lessons A, B, C and progress "B" returns B, and playback resumes at stopAt. If the progress
	 * matches nothing, A is returned with the seek cleared, so playback starts at 0.
	 */
	private LessonDetailInfo.CoursesBean.LessonsBean findPlayableLesson() {
		LessonDetailInfo.CoursesBean.LessonsBean currentLesson = null;
		LessonDetailInfo.CoursesBean.LessonsBean nextLesson = null;
		if (lessonInfo.getCourses() != null) {
			for (int i = 0; i < lessonInfo.getCourses().size(); i++) {
				if (lessonInfo.getCourses().get(i) != null) {
					if (lessonInfo.getCourses().get(i).getLessons() != null
							&& lessonInfo.getCourses().get(i).getLessons().size() > 0) {
						for (int j = 0; j < lessonInfo.getCourses().get(i).getLessons().size(); j++) {
							// The && binds tighter than ||, so a lesson counts as playable when
							// the course is bought, or when it is a trial lesson with a non-empty
							// link.
							if ((currentLesson == null)
									&& ("1".equals(lessonInfo.getIsBought()) || "1".equals(lessonInfo.getCourses()
											.get(i).getLessons().get(j).getTrial())
									&& !StringUtil2.isEmpty(lessonInfo.getCourses().get(i).getLessons().get(j)
											.getLink()))) {
								currentLesson = lessonInfo.getCourses().get(i).getLessons().get(j);
							}

							if ("1".equals(lessonInfo.getIsBought())
									|| "1".equals(lessonInfo.getCourses().get(i).getLessons().get(j).getTrial())
									&& !StringUtil2.isEmpty(lessonInfo.getCourses().get(i).getLessons().get(j)
											.getLink())) {
								nextLesson = lessonInfo.getCourses().get(i).getLessons().get(j);
							}

							if(nextLesson != null && lessonInfo.getProgress().equals(nextLesson.getId())){
								return nextLesson;
							}
						}
					}
				}
			}
		}

		// Reached only when no lesson matched the saved progress, so the stored stopAt must not be
		// applied to a different lesson.
		needsInitialSeek = false;
		return currentLesson;
	}

	/**
	 * Built once and then reused, so its size text always comes from currentLessonIndex at first
	 * use. "Continue" only dismisses; with no player yet, audio starts later when the user presses
	 * play.
	 */
	private void showMobileDataWarning() {
		if (mobileDataDialog == null) {
			DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
			builder.setContent("当前为非WiFi环境，\n本次播放需消耗流量" + formatFileSize(Double.parseDouble(lessonList.get(currentLessonIndex).getSize()))
					+ "，\n是否使用流量继续收听？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each dialog action runs only while AopInterceptor.getStartMarkStatus
							// returns false after the click is passed to agentOnClickEvent.
							AopInterceptor.agentOnClickEvent(dialog, which);
							if (!AopInterceptor.getStartMarkStatus()) {
								mobileDataDialog.dismiss();
								if (mediaPlayer != null) {
									mediaPlayer.pause();
									updatePlayPauseIcon();
								}
							}
						}
					}).setPositiveButton("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AopInterceptor.agentOnClickEvent(dialog, which);
					if (!AopInterceptor.getStartMarkStatus()) {
						mobileDataDialog.dismiss();
					}
				}
			});
			mobileDataDialog = builder.show();
		} else {
			mobileDataDialog.show();
		}
	}

	/**
	 * Video mode stops the current stream and shows the spinner, and starts the new lesson only on
	 * Wi-Fi; otherwise it leaves the cover and data size for the user to tap. Audio mode releases
	 * the old player and prepares the new link. Both modes then mark the lesson in the pager.
	 */
	public void selectLesson(LessonDetailInfo.CoursesBean.LessonsBean lesson) {
		if ("1".equals(lessonType)) {
			videoReady = true;
			videoController.hide();
			videoController.setLessonId(lesson.getId());
			videoView.stopPlayback();
			videoLoadingIndicator.show();
			currentLesson = lesson;
			// getSize is parsed as a double, so a missing or non-numeric size throws here.
			videoSizeText.setText("本次播放需消耗流量" + formatFileSize(Double.parseDouble(lesson.getSize())));
			if (NetworkUtil.isWifi(context)) {
				playVideoLesson();
			} else {
				GlideUtils.with(context)
						.load(lessonInfo.getCover())
						.placeholder(R.drawable.banner_lesson_detial)
						.error(R.drawable.banner_lesson_detial)
						.into(coverImage);
			}
		} else {
			playerPrepared = true;
			// Matches by id and keeps the last match, so with duplicate ids the later position
			// wins.
			for (int i = 0; i < lessonList.size(); i++) {
				if (lessonList.get(i).getId().equals(lesson.getId())) {
					currentLessonIndex = i;
				}
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaNameText.setText(lesson.getName());
			preparePlayer(lesson.getLink());
		}
		pagerAdapter.setSelectedLessonId(lesson.getId());
	}

	/**
	 * Shared by Wi-Fi autoplay and the cover button; it sets playerPrepared so a later cover tap
	 * only resumes the stream.
	 */
	public void playVideoLesson() {
		playerPrepared = true;
		videoView.setVideoPath(currentLesson.getLink());
		videoPreviewLayout.setVisibility(View.GONE);
		videoView.start();
	}

	/**
	 * Starts preparing the audio lesson at currentLessonIndex and hides the preview overlay.
	 */
	public void playCurrentAudio() {
		videoPreviewLayout.setVisibility(View.GONE);
		preparePlayer(lessonList.get(currentLessonIndex).getLink());
	}

	/**
	 * Makes the status bar translucent and tries to switch to dark status-bar icons, returning
	 * whether a dark-icon path was taken. Below Lollipop, or on API 21–22 with local_os_type other
	 * than 1 or 3, it returns false.
	 */
	private boolean applyDarkStatusBar(){
		boolean isDarkStatusBar = true;
		StatusBarUtil.setTranslucentStatus(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SharedPreferences preferences = UserConfigStore.getPhonePrefs(this);
			// local_os_type comes from the phone prefs, with 0 as the default. Value 1 takes the
			// reflection path, value 3 calls setFlymeDarkIcon, and any other value uses the
			// light-status-bar flag on API 23+.
			int local_os_type = preferences.getInt("local_os_type", 0);
			if (local_os_type == 1) {
				Window window = getWindow();
				Class clazz = window.getClass();
				try {
					Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
					Field darkModeField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
					int darkModeFlag = darkModeField.getInt(layoutParams);
					Method extraFlagField = clazz.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE});
					extraFlagField.invoke(window, new Object[]{Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag)});
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					}

				} catch (Exception e) {
					// If the reflected class, field or method is missing, the exception is only
					// printed and the method still returns true.
					e.printStackTrace();
				}
			} else if (local_os_type == 3) {
				StatusBarUtil.setFlymeDarkIcon(this, true);
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}else {
				isDarkStatusBar = false;
			}
		} else {
			isDarkStatusBar = false;
		}

		return isDarkStatusBar;
	}

	/**
	 * Moves the video view, spinner and preview overlay between the portrait container and the
	 * fullscreen container; when videoView is null (after onDestroy) it only hides the controller
	 * area.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (videoView != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				fullScreenLayout.setVisibility(View.INVISIBLE);
				portraitLayout.setVisibility(View.VISIBLE);
				// Views are removed from their current parent before being added to the new one,
				// because Android throws when adding a child that still has a parent.
				fullScreenLayout.removeAllViews();
				RelativeLayout controlLayout = (RelativeLayout) findViewById(R.id.rl_controller);
				controlLayout.removeAllViews();
				ViewGroup vg = (ViewGroup) (videoView.getParent());
				if (vg != null) {
					vg.removeView(videoView);
					vg.removeView(videoLoadingIndicator);
					vg.removeView(videoPreviewLayout);
				}
				controlLayout.addView(videoView);
				controlLayout.addView(videoLoadingIndicator);
				controlLayout.addView(videoPreviewLayout);
				fullScreenLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} else {
				// Clears the whole current parent, then re-adds the three views to the fullscreen
				// layout and sets immersive flags that hide the status and navigation bars.
				ViewGroup vg = (ViewGroup) (videoView.getParent());
				if (vg != null) {
					vg.removeAllViews();
					fullScreenLayout.addView(videoView);
					fullScreenLayout.addView(videoLoadingIndicator);
					fullScreenLayout.addView(videoPreviewLayout);
					fullScreenLayout.setVisibility(View.VISIBLE);
					portraitLayout.setVisibility(View.INVISIBLE);
					fullScreenLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE);
				}
			}
		} else {
			controllerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the slider with the swipe offset, so the indicator follows the finger between tabs.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		tabGroup.moveSlider(position, positionOffset);
	}

	/**
	 * Checks the radio button for the page; together with the tab clicks in onClick this keeps the
	 * tabs and the pager in sync.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			introduceTab.setChecked(true);
			break;
		case 1:
			indexTab.setChecked(true);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * saveProgress runs first because it reads positions from the player and controller that are
	 * released below; the handler is cleared so no tick runs after teardown.
	 */
	@Override
	protected void onDestroy() {
		saveProgress();
		super.onDestroy();
		unregisterReceiver(networkReceiver);
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		if (videoController != null) {
			videoController.release();
			videoController = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(progressHandler != null){
			progressHandler.removeCallbacksAndMessages(null);
			progressHandler = null;
		}
	}

	/**
	 * Pauses both players and stops the progress ticker when the page leaves the screen; the play
	 * button's click handler restarts the ticker when playback resumes.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (videoView != null) {
			videoView.pause();
		}
		if (videoController != null) {
			videoController.refreshPlayState();

		}
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			updatePlayPauseIcon();

		}

		if(progressHandler != null){
			progressHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Posts the last lesson and stop time without a callback, so failures are ignored.
	 */
	private void saveProgress() {
		// Reads as (lessonInfo present, type "0", a player, and a non-empty playlist) or (type "1"
		// with a controller). The audio branch needs all of these because it indexes lessonList
		// and queries the player.
		if (lessonInfo != null && "0".equals(lessonType) && mediaPlayer != null && lessonList.size() > 0
				|| "1".equals(lessonType) && videoController != null) {
			String lessonId = null;
			String stopTime = null;
			if ("0".equals(lessonType)) {
				lessonId = lessonList.get(currentLessonIndex).getId();
				// Converts ms to whole seconds, so 95400 ms is sent as "95"; the prepared
				// listeners multiply it back by 1000 on the next load.
				stopTime = mediaPlayer.getCurrentPosition() / 1000 + "";
			} else if ("1".equals(lessonType)) {
				lessonId = videoController.getLessonId();
				stopTime = videoController.getShowProgress() + "";
			}
			HttpRequest
			.create("http://app.example/owner/curricula/setCourseProgress")
			.addParam("userID", app.getUserDetailInfo().getUserID())
			.addParam("curriculaId", curriculumId)
			.addParam("lessonId", lessonId)
			.addParam("stopAt", stopTime )
			.execute((ResultCallback) null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cours_index:
			lessonPager.setCurrentItem(1);
			break;
		case R.id.cours_introduce:
			lessonPager.setCurrentItem(0);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_media_last:
			// The previous and next buttons both seed navigationIndex from the current lesson
			// before navigating; completionListener relies on this through performClick.
			navigationIndex = currentLessonIndex;
			navigateLesson(false);
			break;
		case R.id.iv_media_next:
			navigationIndex = currentLessonIndex;
			navigateLesson(true);
			break;
		// Video resumes when a source is already set, otherwise it starts currentLesson; audio
		// prepares the current playlist entry, and an empty list only shows a toast.
		case R.id.iv_lesson_cover_play:
			if ("1".equals(lessonType)) {
				if (videoReady) {
					if (playerPrepared) {
						videoPreviewLayout.setVisibility(View.GONE);
						videoView.start();
					} else {
						playVideoLesson();
					}
				} else {
					ToastUtil.showToastMessage("无可播放视频");
				}
			} else {
				if (lessonList.size() > 0) {
					playCurrentAudio();
				} else {
					ToastUtil.showToastMessage("无可播放音频");
				}
			}
			break;
		case R.id.iv_media_play_pause:
			// Toggles an already-loaded audio player and restarts the ticker on play; before any
			// source is set it selects the current lesson, but only if a trial exists or the
			// course is bought.
			if (playerPrepared) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.start();
					progressHandler.sendEmptyMessage(1);
				}
				updatePlayPauseIcon();
			} else {
				if (lessonList.size() > 0 && (hasTrialLesson || "1".equals(lessonInfo.getIsBought()))) {
					selectLesson(lessonList.get(currentLessonIndex));
				} else {
					ToastUtil.showToastMessage("无可播放音频");
				}
			}
			break;
		case R.id.iv_qqs:
			// Opens chat with the course's linkman id and a source label built from the course
			// name.
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("chat_other_user_id", lessonInfo.getLinkman());
			intent.putExtra("chat_source", "课程 —" + lessonInfo.getName());
			startActivity(intent);
			break;
		case R.id.title_share_iv:
			//分享
			if (lessonInfo != null) {
				// Fetches share data for the course; the image URL in description picks how the
				// share bitmap is obtained before the share dialog opens. Across all three
				// callbacks, onShowLoading shows the success toast, onHideLoading the failure
				// toast and onError the cancel toast.
				HttpRequest
						.create("http://app.example/outer/conf/shareCourse")
						.addParam("courseID", lessonInfo.getId())
						.execute(new ResultCallback<TeacherShareInfo>() {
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
							public TeacherShareInfo doInBackground(String result) {
								return JsonResultUtils.parseResult(result, TeacherShareInfo.class);
							}

							@Override
							public void onNetFailed() {
								ToastUtil.showNetworkError();
							}

							@Override
							public void onFailure() {
								ToastUtil.showServerError();
							}

							@Override
							public void onSuccess(TeacherShareInfo data) {
								if (data != null) {
									final ShareInfo shareInfo = new ShareInfo();
									shareInfo.description = data.getImg();// 分享文件url
									shareInfo.appName = data.getTitle();// 课程名字
									shareInfo.shareTitle = data.getIntroduction();// 课程简介
									shareInfo.siteUrl = data.getUrl();
									// Without an http or https scheme, the bundled iconRes is
									// decoded and used as the logo, and no download is made.
									if (!shareInfo.description.contains("http://") && !shareInfo.description.contains("https://")) {
										shareInfo.logoBitmap = BitmapFactory.decodeResource(context.getResources(), shareInfo.iconRes);
										shareManager.showShareDialog(LessonDetailActivity.this, shareInfo, false,
												new StatusCallback() {
													@Override
													public void onShowLoading() {
														ToastUtil.showToastMessage("分享成功");
													}

													@Override
													public void onHideLoading() {
														ToastUtil.showToastMessage("分享失败");
													}

													@Override
													public void onError() {
														ToastUtil.showToastMessage("取消分享");
													}
												});
									} else {
										// Loads the image as a bitmap through Glide; on load
										// failure the listener falls back to iconRes, and on
										// success the target uses the downloaded bitmap. Either
										// way, one share dialog opens.
										GlideUtils.with(app).asBitmap()
												.load(shareInfo.description)
												.centerCrop()
												.listener(new RequestListener<Bitmap>() {

													@Override
													public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
														Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), shareInfo.iconRes);
														shareInfo.logoBitmap = bitmap;
														shareManager.showShareDialog(LessonDetailActivity.this, shareInfo, false, new StatusCallback() {
															@Override
															public void onShowLoading() {
																ToastUtil.showToastMessage("分享成功");
															}

															@Override
															public void onHideLoading() {
																ToastUtil.showToastMessage("分享失败");
															}

															@Override
															public void onError() {
																ToastUtil.showToastMessage("取消分享");
															}
														});
														// Returning false lets Glide still notify the
														// target, whose default failure handling does
														// nothing here.
														return false;
													}

													@Override
													public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
																	 DataSource dataSource, boolean isFirstResource) {
														return false;
													}
												}).into(new SimpleTarget<Bitmap>() {
											@Override
											public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
												shareInfo.logoBitmap = resource;
												shareManager.showShareDialog(LessonDetailActivity.this, shareInfo, false, new StatusCallback() {
													@Override
													public void onShowLoading() {
														ToastUtil.showToastMessage("分享成功");
													}

													@Override
													public void onHideLoading() {
														ToastUtil.showToastMessage("分享失败");
													}

													@Override
													public void onError() {
														ToastUtil.showToastMessage("取消分享");
													}
												});
											}

										});
									}
								} else {
									onNetFailed();
								}
							}
						});
			}
			break;
		case R.id.tv_charge_comfirm:
			AnalyticsUtils.createEvent("q_click", context).addParam("m_q_click", "1").addParam("ea_c_pos", "课程立即购买").send();
			// checkOrder runs only when AppUtils.showBindPhoneDialog returns false.
			if (!AppUtils.showBindPhoneDialog(this, false)) {
				checkOrder(lessonInfo);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * true steps toward higher indexes (the next button) and false toward lower ones. Locked
	 * lessons, meaning not bought and not trial, are skipped by moving navigationIndex and
	 * recursing. Example: at index 2, with 3 locked and 4 a trial, the walk passes 3 and selects
	 * 4. If only locked lessons remain, the edge toast is shown and currentLessonIndex is
	 * unchanged.
	 */
	public void navigateLesson(boolean tolast) {
		if (tolast) {
			if (navigationIndex < lessonList.size() - 1) {
				if ("1".equals(lessonInfo.getIsBought())
						|| "1".equals(lessonList.get(navigationIndex + 1).getTrial())) {
					navigationIndex++;
					currentLessonIndex = navigationIndex;
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					selectLesson(lessonList.get(currentLessonIndex));
				} else {
					navigationIndex++;
					navigateLesson(true);
				}
			} else {
				ToastUtil.showToastMessage("已是最后一个音频");
			}
		} else {
			if (navigationIndex > 0) {

				if ("1".equals(lessonInfo.getIsBought())
						|| "1".equals(lessonList.get(navigationIndex - 1).getTrial())) {
					navigationIndex--;
					currentLessonIndex = navigationIndex;
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					selectLesson(lessonList.get(currentLessonIndex));
				} else {
					navigationIndex--;
					navigateLesson(false);
				}
			} else {
				ToastUtil.showToastMessage("已是第一个音频");
			}
		}
	}

	/**
	 * Sets the button icon from the player's real state, so call it after start or pause; it
	 * requires a non-null mediaPlayer.
	 */
	private void updatePlayPauseIcon() {
		if (mediaPlayer.isPlaying()) {
			playPauseButton.setImageResource(R.drawable.media_pause);
		} else {
			playPauseButton.setImageResource(R.drawable.media_start);
		}
	}

	/**
	 * Returns the current position in ms, or 0 when there is no player or the user is dragging, in
	 * which case nothing is drawn.
	 */
	private long updateProgressBar() {
		long position = 0;
		if (mediaPlayer != null) {
			if (!isSeeking) {
				position = mediaPlayer.getCurrentPosition();
				long duration = mediaPlayer.getDuration();
				if (mediaSeekBar != null) {
					if (duration > 0) {
						// Scales the position to the 0–1000 bar: 30000 ms of 120000 ms gives 250.
						// A duration of 0 skips this to avoid dividing by zero.
						long pos = 1000L * position / duration;
						mediaSeekBar.setProgress((int) pos);
					}
					mediaSeekBar.setSecondaryProgress(bufferPercent * 10);
				}
				mediaDuration = duration;
				if (currentTimeText != null)
					currentTimeText.setText(formatDuration(position));
				if (totalTimeText != null)
					totalTimeText.setText(formatDuration(mediaDuration));
			}
		}
		return position;
	}

	/**
	 * Shows the audio controls, flattens the courses into lessonList, and sets up the 0–1000 seek
	 * bar. It then picks the starting lesson and autoplays on Wi-Fi or shows the mobile-data
	 * warning otherwise.
	 */
	private void initAudioMode() {
		try {
			mediaLayout.setVisibility(View.VISIBLE);
			mediaNameText.setVisibility(View.VISIBLE);
			if (lessonInfo.getCourses() != null && lessonInfo.getCourses().size() > 0) {
				for (int i = 0; i < lessonInfo.getCourses().size(); i++) {
					List<LessonDetailInfo.CoursesBean.LessonsBean> list = lessonInfo.getCourses()
							.get(i).getLessons();
					if (list != null && list.size() > 0) {
						for (int j = 0; j < list.size(); j++) {
							lessonList.add(list.get(j));
						}
					}
				}
			}
			GlideUtils.with(context).load(lessonInfo.getCover()).into(mediaCoverImage);
			lastMediaButton.setOnClickListener(this);
			nextMediaButton.setOnClickListener(this);
			// The drag listener is attached only when the view really is a SeekBar; a plain
			// ProgressBar only displays progress.
			if (mediaSeekBar instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mediaSeekBar;
				seeker.setOnSeekBarChangeListener(seekBarListener);
				seeker.setThumbOffset(0);
			}
			mediaSeekBar.setMax(1000);
			mediaSeekBar.setEnabled(true);
			mediaSeekBar.setProgress(0);
			// For an unbought course, the first trial lesson becomes the default and sets
			// hasTrialLesson.
			if (!"1".equals(lessonInfo.getIsBought())) {
				for (int i = 0; i < lessonList.size(); i++) {
					if ("1".equals(lessonList.get(i).getTrial())) {
						currentLessonIndex = i;
						hasTrialLesson = true;
						break;
					}
				}
			}
			// The saved progress id overrides the trial default, even when that lesson is locked.
			for (int i = 0; i < lessonList.size(); i++) {
				if (lessonInfo.getProgress().equals(lessonList.get(i).getId())) {
					currentLessonIndex = i;
				}
			}
			if (lessonList.size() > 0 && (hasTrialLesson || "1".equals(lessonInfo.getIsBought()))) {
				if (NetworkUtil.isWifi(context)) {
					selectLesson(lessonList.get(currentLessonIndex));
				} else {
					showMobileDataWarning();
				}
			}
		} catch (UnsatisfiedLinkError e) {
			// An UnsatisfiedLinkError from this block is only printed, leaving the page without
			// audio rather than ending the activity.
			e.printStackTrace();
		}

	}

	/**
	 * Handles drags on the audio bar: starting a drag stops the ticker, each change schedules a
	 * debounced seek, and releasing the bar restarts the ticker.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		int lastProgress;

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSeeking = true;
			progressHandler.removeMessages(1);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!fromUser || mediaPlayer == null) { return; }
			lastProgress = progress;
			long duration = mediaDuration;
			// Maps bar progress back to ms: progress 250 of a 200000 ms track gives 50000 ms,
			// shown at once in the current-time text.
			final long newPosition = (duration * progress) / 1000L;
			String time = formatDuration(newPosition);
			progressHandler.removeCallbacks(seekRunnable);
			seekRunnable = new Runnable() {
				@Override
				public void run() {
					// A drag to the very end (1000) advances to the next lesson, or on the last
					// lesson rewinds to 0, pauses and shows both times as the full duration.
					if (lastProgress == 1000) {
						if (currentLessonIndex < lessonList.size() - 1) {
							nextMediaButton.performClick();
						} else {
							mediaPlayer.pause();
							mediaPlayer.seekTo(0);
							if (currentTimeText != null) {
								currentTimeText.setText(formatDuration(mediaDuration));
							}
							if (totalTimeText != null) {
								totalTimeText.setText(formatDuration(mediaDuration));
							}
							ToastUtil.showToastMessage("已是最后一个音频");
						}
					} else {
						mediaPlayer.seekTo(newPosition);
					}
					updatePlayPauseIcon();
				}
			};
			// Waits 200 ms and cancels any earlier pending seek, so a fast drag produces one seek
			// to where the thumb stopped.
			progressHandler.postDelayed(seekRunnable, 200L);
			if (currentTimeText != null) {
				currentTimeText.setText(time);
			}
		}

		// After an end-of-bar drag the ticker stays off, because the pending seek either switches
		// lessons or pauses; otherwise ticking resumes 300 ms later, after the seek has had time
		// to apply.
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			isSeeking = false;
			if (lastProgress == 1000) {
				progressHandler.removeMessages(1);
			} else {
				progressHandler.removeMessages(1);
				progressHandler.sendEmptyMessageDelayed(1, 300);
			}
		}
	};

	/**
	 * Message 1 refreshes the audio progress and icon, then reposts itself every 200 ms while the
	 * player is playing and the user is not dragging; the loop stops by itself once playback
	 * pauses.
	 */
	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					long pos = updateProgressBar();
					if (pos == -1) {
						return;
					}
					if (!isSeeking) {
						msg = obtainMessage(1);
						sendMessageDelayed(msg, 200);
						updatePlayPauseIcon();
					}
				}
				break;
			}
		}
	};

	/**
	 * Splits ms into h:m:s and drops the hour field when it is zero: 125000 ms gives "02:05" and
	 * 3725000 ms gives "01:02:05". Locale.US keeps the digits ASCII.
	 */
	private static String formatDuration(long time) {
		int totalSeconds = (int) (time / 1000L);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				.toString() : String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * At the end of a track it stops the ticker, shows the play icon and clicks the next button,
	 * so a locked remainder or the last track ends with the toast.
	 */
	private PLOnCompletionListener completionListener = new PLOnCompletionListener() {
		@Override
		public void onCompletion() {
			progressHandler.removeMessages(1);
			playPauseButton.setImageResource(R.drawable.media_start);
			nextMediaButton.performClick();
		}
	};

	private PLOnBufferingUpdateListener bufferingListener = new PLOnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(int percent) {
			bufferPercent = percent;
		}
	};

	/**
	 * On the first prepare it seeks to the saved stopAt (seconds times 1000), then starts playback
	 * and the ticker; nothing happens if the activity is finishing.
	 */
	private PLOnPreparedListener preparedListener = new PLOnPreparedListener() {
		@Override
		public void onPrepared(int arg1) {
			if (!isFinishing()) {
				if (needsInitialSeek) {
					needsInitialSeek = false;
					mediaPlayer.seekTo(Integer.parseInt(lessonInfo.getStopAt()) * 1000);
				}
				mediaPlayer.start();
				progressHandler.sendEmptyMessage(1);
				currentTimeText.setText(formatDuration(0L));
				totalTimeText.setText(formatDuration(mediaPlayer.getDuration()));
			}
		}
	};

	/**
	 * Builds a fresh player for the URL and prepares it asynchronously, so playback starts in
	 * preparedListener. The ticker is stopped first so no tick runs against the old player; an
	 * IOException is only printed and no playback begins.
	 */
	public void preparePlayer(String contentUrl) {
		try {
			progressHandler.removeMessages(1);
			mediaPlayer = new PLMediaPlayer(context);
			mediaPlayer.setDataSource(contentUrl);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the goods and price before ordering. The dialog shown here is handed to createOrder
	 * on success instead of being closed, and is dismissed on every other path.
	 */
	private void checkOrder(final LessonDetailInfo info) {
		final LoadingDialog.Builder dialog = new LoadingDialog.Builder(context);
		HttpRequest
			.create("http://app.example/owner/order/checkGoods")
			.addParam("goodsID", info.getId())
			.addParam("realPrice", info.getNowPrice())
			.addParam("settlementType", "3")
			.execute(new ResultCallback<String>() {
				@Override
				public void onStart() {
					super.onStart();
					dialog.show();
				}

				@Override
				public String doInBackground(String result) {
					return JsonResultUtils.parseResult(result, String.class);
				}

				@Override
				public void onSuccess(String data) {
					JSONObject jsonObject = JSON.parseObject(data);
					if (jsonObject == null) {
						onNetFailed();
						return;
					}
					String sCode = jsonObject.getString("sCode");
					// "200" proceeds to createOrder, "2342" offers the price-change dialog with
					// both prices, "2344" opens ChargeFailActivity with the offline text, and any
					// other code shows sMsg.
					if ("200".equals(sCode)) {
						createOrder(info, dialog);
					} else if ("2342".equals(sCode)) {
						dialog.dismiss();
						String oldPrice = jsonObject.getString("oldPrice");
						String newPrice = jsonObject.getString("newPrice");
						showPriceChangeDialog(StringUtil2.formatPercent(oldPrice), StringUtil2.formatPercent(newPrice));
					} else if ("2344".equals(sCode)) {
						dialog.dismiss();
						Intent i = new Intent(context, ChargeFailActivity.class);
						i.putExtra("order_type", true);
						i.putExtra("pay_detail", "此课程已下线，请返回选择其他课程！");
						startActivity(i);
					} else {
						dialog.dismiss();
						ToastUtil.showToastMessage(jsonObject.getString("sMsg"));
					}
				}
				@Override
				public void onNetFailed() {
					ToastUtil.showNetworkError();
					dialog.dismiss();
				}

				@Override
				public void onFailure() {
					ToastUtil.showServerError();
					dialog.dismiss();
				}
			});
	}

	/**
	 * Non-cancelable confirm dialog showing the old and new prices; only "立即下单" continues.
	 */
	private void showPriceChangeDialog(String oldPrice, String newPrice) {
		DialogBuilder.AlertDialogBuilder alertDialogBuilder = new DialogBuilder.AlertDialogBuilder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.layout_chat_goods_productprice_change_content, null);
		TextView textView = (TextView) view.findViewById(R.id.chat_goods_productprice_change_tv);
		textView.setText("此课程的价格已由" + oldPrice + "情豆变为"
				+ newPrice + "情豆，是否立即下单？");
		alertDialogBuilder
				.setPositiveButton("立即下单", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AopInterceptor.agentOnClickEvent(dialog, which);
						if (!AopInterceptor.getStartMarkStatus()) {
							dialog.dismiss();
							// Passes null so createOrder makes and shows its own loading dialog,
							// since checkOrder already closed its own.
							createOrder(lessonInfo, null);
						}
					}
				})
				.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AopInterceptor.agentOnClickEvent(dialog, which);
						if (!AopInterceptor.getStartMarkStatus()) {
							dialog.dismiss();
						}
					}
				})
				.setPositiveColor(Color.parseColor("#FF6D32"))
				.setNegativeColor(Color.parseColor("#5E6671"))
				.setCancelable(false)
				.setCustomView(view)
				.show();
	}

	/**
	 * Reuses a passed loading dialog or creates one, which stays shown until this request's
	 * onStop. A non-null order logs the payable amount and opens LessonOrderActivity for a result.
	 */
	private void createOrder(final LessonDetailInfo info, LoadingDialog.Builder loading) {
		if (loading == null) {
			loading = new LoadingDialog.Builder(context);
			loading.show();
		}
		final LoadingDialog.Builder dialog = loading;
		HttpRequest
			.create("http://app.example/owner/order/addKCOrder")
			.addParam("userID", app.getUserDetailInfo().getUserID())
			.addParam("cID", info.getId())
			.execute(new ResultCallback<LessonOrderInfo>() {
				@Override
				public LessonOrderInfo doInBackground(String result) {
					return JsonResultUtils.parseResult(result, LessonOrderInfo.class);
				}

				@Override
				public void onSuccess(LessonOrderInfo data) {
					if (data != null) {
						AnalyticsUtils.createEvent("order_sum", context).addParam("m_order_sum", "" + StringUtil2.formatRatio(data.getPayable()))
								.addParam("ea_os_type", "课程").send();
						// Request code 100 is what onActivityResult matches to detect the payment
						// outcome.
						startActivityForResult(new Intent(LessonDetailActivity.this, LessonOrderActivity.class)
								.putExtra("orderID", data.getOrderID())
								.putExtra("order_source", false), 100);
					} else {
						onNetFailed();
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					dialog.show();
				}

				@Override
				public void onStop() {
					super.onStop();
					dialog.dismiss();
				}

				@Override
				public void onNetFailed() {
					ToastUtil.showNetworkError();
				}

				@Override
				public void onFailure() {
					ToastUtil.showServerError();
				}
			});
	}

	/**
	 * Hides the buy bar, tells the adapter the course is bought, and clears parentLayout's
	 * margins; it needs pagerAdapter, so it must run after the detail has loaded.
	 */
	private void unlockContent() {
		bottomLayout.setVisibility(View.GONE);
		pagerAdapter.setPurchaseState("1");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		parentLayout.setLayoutParams(lp);
	}

	/**
	 * Divides by 1024 and rounds to a whole number with DecimalFormat's half-even rule, then
	 * appends "M": 20480 gives "20M".
	 */
	public String formatFileSize(double fileS) {
		DecimalFormat df = new DecimalFormat("0");
		String filesize = df.format(fileS / 1024.00) + "M";
		return filesize;
	}

	/**
	 * Passes the new intent to shareManager.handleWeiboResult so share results that come back
	 * through onNewIntent are handled.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareManager.handleWeiboResult(intent);
	}

	/**
	 * Only an OK result for request 100 with data counts. A missing status reads as 0, 100 does
	 * nothing, and 101 marks the course bought and unlocks it without reloading the detail.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
			if ( 100 != data.getIntExtra("order_pay_status", 0)) {
				if (101 == data.getIntExtra("order_pay_status", 0)){
					lessonInfo.setIsBought("1");
					unlockContent();
				}
			}
		}
	}
}
