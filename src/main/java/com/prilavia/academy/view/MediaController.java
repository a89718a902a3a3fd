/*
 * Drives a playback control bar for a lesson player: a play/pause button, a full-screen toggle, a
 * seek bar and two time labels, shown in a PopupWindow placed over an anchor view. The constructor
 * attaches the activity and creates the popup. setAnchorView must run next to inflate the layout
 * into this view, make it the popup content and bind the widgets, and setMediaPlayer supplies the
 * player that every control calls into. A Handler carries two messages: 1 hides the bar after a
 * timeout, and 2 refreshes progress about once a second while playing and shown. Play state is
 * kept locally in playing and mirrored to the parent layout whenever the button image is
 * refreshed.
 */
package com.prilavia.academy.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * A view containing controls for a media player: a "Play/Pause" button,
 * a full screen button and a progress slider. It takes care of synchronizing
 * the controls with the state of the player.
 * <p/>
 * The controls are put in a popup window floating above the view specified with
 * {@link #setAnchorView(View)}. The window disappears if left idle for
 * three seconds.
 * <p/>
 * To customize the MediaController you can extend this class and override
 * the {@link #createControllerView()} method.
 */
public class MediaController extends RelativeLayout implements IMediaController {

    /**
     * Callback fired by show() once the bar moves from hidden to shown, after the popup or view is
     * made visible.
     */
    public interface OnShownListener {
        void onShown();
    }

    /**
     * Callback fired by hide() after the bar is dismissed, even when dismissing the popup threw
     * and was logged.
     */
    public interface OnHiddenListener {
        void onHidden();
    }


    /**
     * Auto-hide delay in milliseconds used by every show() without an argument. It is static, so
     * setAnchorView(null) setting it to 0 turns off auto-hide for every instance created
     * afterwards.
     */
    private static int defaultTimeout = 3000;

    private String lessonId;


    private MediaPlayerControl mediaPlayer;

    private ImageButton playPauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton fullScreenButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ProgressBar progressBar;

    /**
     * Local play flag: the player is never asked whether it is playing, so this stays correct only
     * while play and pause go through setPlaying or togglePlayback.
     */
    private boolean playing;
    private boolean showing;
    /**
     * When true, dragging the seek bar mutes the music stream and seeks while dragging. When
     * false, a single seek is made on release.
     */
    private boolean instantSeeking = true;
    private boolean seekDisabled = false;
    private boolean attached;
    private boolean embedded = false;
    /**
     * True while the user drags the seek bar; updateProgress skips its work so the timer cannot
     * move the thumb under the finger.
     */
    private boolean tracking;

    /**
     * Duration cached by the last updateProgress and used to turn seek bar progress into
     * milliseconds; it stays 0 until the first update, so earlier drags map to position 0.
     */
    private long duration;

    private Context context;
    private View anchorView;
    private View controllerView;
    /**
     * Pending seek posted during a drag, kept so each newer drag step can cancel the one before
     * it.
     */
    private Runnable seekRunnable;
    private int animationStyle;

    private AudioManager audioManager;
    private Activity activity;

    private SpeedAdjustListener speedAdjustListener;
    private OnShownListener onShownListener;
    private OnHiddenListener onHiddenListener;

    private PopupWindow popupWindow;
    private CoursParentLayout parentLayout;

    /**
     * Hands this controller to the parent layout before anything else; embedded is always false
     * here, so the activity is attached and the popup created on every construction.
     */
    public MediaController(Activity activity, CoursParentLayout parentLayout) {
        super(activity);
        this.parentLayout = parentLayout;
        this.parentLayout.setMediaController(this);
        if (!embedded && attachActivity(activity)) {
            createPopupWindow();
        }
    }


    public void setPlaying(Boolean bp) {
        playing = bp;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setOnClickSpeedAdjustListener(SpeedAdjustListener listener) {
        speedAdjustListener = listener;
    }

    /**
     * Always returns true. It stores the activity for finishing checks and orientation changes,
     * and it takes the audio service from the application context for muting during drags.
     */
    private boolean attachActivity(Activity activity) {
        attached = true;

        this.activity = activity;
        context = activity.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    /**
     * Binds widgets only when the controller view already exists, which is the case only after
     * setAnchorView has inflated it.
     */
    @Override
    public void onFinishInflate() {
        if (controllerView != null) {
            bindViews(controllerView);
        }
        super.onFinishInflate();
    }

    /**
     * Creates the popup without content. It is not focusable and can be touched outside, so key
     * focus stays with the activity and outside taps pass through. setAnchorView fills it later.
     */
    private void createPopupWindow() {
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setOutsideTouchable(true);
        animationStyle = android.R.style.Animation;
    }

    /**
     * Inflating with this view as parent attaches the layout and returns this view, so the
     * controller view is the MediaController itself.
     */
    protected View createControllerView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.layout_lesson_controller, this);
        return root;
    }

    /**
     * Every lookup may return null, and each widget is wired only when it exists. The seek bar
     * runs on a 0 to 1000 scale, so progress reads as thousandths of the duration.
     */
    private void bindViews(View root) {

        playPauseButton = (ImageButton) root.findViewById(R.id.mediacontroller_play_pause);
        if (playPauseButton != null) {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playPauseClickListener);
        }

        fullScreenButton = (ImageButton) root.findViewById(R.id.mediacontroller_full_screen);
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(fullScreenClickListener);
        }


        progressBar = (ProgressBar) root.findViewById(R.id.mediacontroller_seekbar);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
                seeker.setThumbOffset(1);
            }
            progressBar.setMax(1000);
            progressBar.setEnabled(!seekDisabled);
        }

        totalTimeView = (TextView) root.findViewById(R.id.mediacontroller_time_total);
        currentTimeView = (TextView) root.findViewById(R.id.mediacontroller_time_current);
    }

    public void setInstantSeeking(boolean seekWhenDragging) {
        instantSeeking = seekWhenDragging;
    }

    /**
     * IncompatibleClassChangeError is swallowed so a player class without a usable canPause leaves
     * the button as it is instead of crashing.
     */
    private void disablePauseIfUnsupported() {
        try {
            if (playPauseButton != null && !mediaPlayer.canPause()) {
                playPauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError e) {
        }
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setOnShownListener(OnShownListener l) {
        onShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        onHiddenListener = l;
    }

    /**
     * Message 1 hides the bar. Message 2 refreshes progress and, while playing, shown and not
     * dragging, schedules the next 2 for the next whole second: at position 12345 ms the delay is
     * 1000 - 345 = 655 ms. When playback stops, the chain ends until show() or the end of a drag
     * starts it again.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hide();
                    break;
                case 2:
                    if (playing) {
                        long pos = updateProgress();
                        if (pos != -1 && !tracking && showing) {
                            msg = obtainMessage(2);
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                            updatePlayPauseImage();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing and returns 0 without a player or during a drag. Otherwise it sets progress in
     * thousandths: 30000 ms of 120000 gives 250. It scales the buffer percent by 10 to the same
     * range, so 50% becomes 500. It updates both labels and returns the current position.
     */
    private long updateProgress() {
        long position = 0;
        if (mediaPlayer != null && !tracking) {
            position = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            if (progressBar != null) {
                // A zero or negative duration leaves the primary progress untouched rather than
                // dividing by zero.
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    progressBar.setProgress((int) pos);
                }
                int percent = mediaPlayer.getBufferPercentage();
                progressBar.setSecondaryProgress(percent * 10);
            }
            this.duration = duration;
            if (totalTimeView != null) {
                totalTimeView.setText(formatTime(this.duration));
            }
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(position));
            }
        }
        return position;
    }

    /**
     * Whole seconds only, with hours shown only when nonzero: 3725000 ms gives 3725 s, which is
     * 01:02:05, and 65000 ms gives 01:05.
     */
    private static String formatTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ?
                String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString() :
                String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Any touch on the bar restarts the auto-hide countdown, and the event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(defaultTimeout);
        return true;
    }


    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(defaultTimeout);
        return false;
    }

    /**
     * Only the first press of headset hook, play/pause or space toggles, so a held key does not
     * flip playback again and again. Stop pauses only when playing. Back and menu hide the bar and
     * are consumed. Any other key resets the hide timer and passes on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean notRepeated = event.getRepeatCount() == 0;
        if (notRepeated && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            togglePlayback();
            show(defaultTimeout);
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (playing) {
                setPlaying(false);
                mediaPlayer.pause();
                updatePlayPauseImage();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return true;

        } else {
            show(defaultTimeout);
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * The listener is told before the toggle, so it sees the play state as it was before the
     * click.
     */
    private ImageButton.OnClickListener playPauseClickListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (speedAdjustListener != null) {
                speedAdjustListener.onPlayPause();
            }

            togglePlayback();
            show(defaultTimeout);
        }
    };

    /**
     * Does nothing until the controller view exists. Pause art and a true status go to the parent
     * layout only when a player is set and playing is true.
     */
    private void updatePlayPauseImage() {
        if (controllerView == null || playPauseButton == null) {
            return;
        }


        if (mediaPlayer != null && playing) {
            playPauseButton.setImageResource(R.drawable.bmplayer_pause);
            if (parentLayout != null) {
                parentLayout.setPlayStatus(true);
            }
        } else {
            playPauseButton.setImageResource(R.drawable.bmplayer_play);
            if (parentLayout != null) {
                parentLayout.setPlayStatus(false);
            }
        }

    }

    /**
     * Pause or start runs first, then the flag is flipped, and the image is refreshed from the new
     * flag.
     */
    private void togglePlayback() {
        if (playing) {
            mediaPlayer.pause();
            setPlaying(false);
        } else {
            mediaPlayer.start();
            setPlaying(true);
        }
        updatePlayPauseImage();
    }

    public void refreshPlayState() {
        updatePlayPauseImage();
    }

    /**
     * Passes the value straight to the player's seekTo.
     */
    public void setProgressd(int pos) {
        mediaPlayer.seekTo(pos);
    }


    /**
     * Current position in whole seconds, truncated, or 0 without a player.
     */
    public long getShowProgress() {
        return (mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition()) / 1000;
    }

    /**
     * Drops every pending hide, tick and seek, then discards the handler; hide() checks for the
     * null handler.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Clears old children first so repeated calls do not stack a second copy of the layout, then
     * re-creates the controller view and sets it as full-width, wrap-height popup content. It
     * needs the popup from the constructor.
     */
    @Override
    public void setAnchorView(View view) {
        anchorView = view;
        if (anchorView == null) {
            defaultTimeout = 0;
        }
        if (!embedded) {
            removeAllViews();
            controllerView = createControllerView();
            popupWindow.setContentView(controllerView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bindViews(controllerView);
    }


    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mediaPlayer = player;
        updatePlayPauseImage();
    }

    @Override
    public void show() {
        show(defaultTimeout);
    }

    /**
     * Only the first call while hidden positions and opens the popup. Every call, even while
     * already shown, refreshes the image, sends a progress tick and, for a nonzero timeout,
     * replaces any pending hide with a new one.
     */
    @Override
    public void show(int timeout) {

        if (!showing && !activity.isFinishing()) {

            if (anchorView != null && anchorView.getWindowToken() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                anchorView.setSystemUiVisibility(MediaController.SYSTEM_UI_FLAG_VISIBLE);
            }

            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }
            disablePauseIfUnsupported();

            if (embedded) {
                MediaController.this.setVisibility(View.VISIBLE);
            } else {

                int[] location = new int[2];

                Rect rect;
                if (anchorView != null) {

                    anchorView.getLocationOnScreen(location);

                    // Measured here only to learn the controller height used in the placement
                    // below.
                    controllerView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The popup's top is placed so its bottom meets the anchor's bottom. In
                    // portrait the parent's player offset is also subtracted: an anchor at y 200,
                    // 600 tall, with a 120 tall bar and a 40 offset gives 200 + 600 - 120 - 40 =
                    // 640.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(),
                                location[1] + anchorView.getMeasuredHeight() - controllerView.getMeasuredHeight() - parentLayout.getPlayerOffset());
                    } else {
                        rect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(),
                                location[1] + anchorView.getMeasuredHeight() - controllerView.getMeasuredHeight());
                    }

                    popupWindow.setAnimationStyle(animationStyle);
                    popupWindow.showAtLocation(anchorView, Gravity.TOP,
                            rect.left, rect.bottom);

                } else {
                    // With no anchor the location stays 0,0, so the bar sits at the screen bottom
                    // with left edge 0.
                    rect = new Rect(location[0], location[1], location[0] + controllerView.getWidth(),
                            location[1] + controllerView.getHeight());

                    popupWindow.setAnimationStyle(animationStyle);
                    popupWindow.showAtLocation(controllerView, Gravity.BOTTOM, rect.left, 0);
                }

            }
            showing = true;

            if (onShownListener != null) {
                onShownListener.onShown();
            }
        }
        updatePlayPauseImage();
        handler.sendEmptyMessage(2);
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Removes only pending ticks, not pending hides. A dismiss that throws
     * IllegalArgumentException is logged, and showing is still cleared and the listener still
     * notified.
     */
    @Override
    public void hide() {
        if (showing) {

            if (anchorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            }
            try {
                if (handler != null) {
                    handler.removeMessages(2);
                }

                if (embedded) {
                    MediaController.this.setVisibility(View.GONE);
                } else {
                    popupWindow.dismiss();
                }
            } catch (IllegalArgumentException ex) {
                Log.d("PLMediaController", "MediaController already removed");
            }
            showing = false;

            if (onHiddenListener != null) {
                onHiddenListener.onHidden();
            }
        }
    }

    /**
     * Play/pause, previous and next follow the flag. The seek bar is left alone when seeking is
     * disabled, and play/pause is turned off again if the player cannot pause.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (prevButton != null) {
            prevButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }

        if (progressBar != null && !seekDisabled) {
            progressBar.setEnabled(enabled);
        }

        disablePauseIfUnsupported();

        super.setEnabled(enabled);
    }

    /**
     * Flips the requested orientation from the current configuration: portrait asks for landscape,
     * and anything else asks for portrait.
     */
    private View.OnClickListener fullScreenClickListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            show(defaultTimeout);
        }
    };

    /**
     * During a drag, the bar is held up for an hour-long timeout and ticks are stopped.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            tracking = true;
            show(3600000);
            handler.removeMessages(2);
            if (instantSeeking) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

            }

        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user drags act. The position is duration times progress over 1000: 120000 ms at
            // 250 gives 30000 ms. In instant mode each step cancels the last pending seek and
            // posts a new one 200 ms later, so only a pause in dragging reaches the player.
            if (fromUser) {
                final long newPosition = (duration * progress) / 1000L;
                String time = formatTime(newPosition);
                if (instantSeeking) {
                    handler.removeCallbacks(seekRunnable);
                    seekRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.seekTo(newPosition);
                        }
                    };
                    handler.postDelayed(seekRunnable, 200);
                }

                if (currentTimeView != null) {
                    currentTimeView.setText(time);
                }
            }
        }


        // Unmutes the music stream even when instant seeking was off and nothing was muted. After
        // the countdown restarts, ticks resume one second later.
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (!instantSeeking) {
                mediaPlayer.seekTo((duration * bar.getProgress()) / 1000);
            }

            show(defaultTimeout);
            handler.removeMessages(2);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            tracking = false;
            handler.sendEmptyMessageDelayed(2, 1000);

        }
    };

    private ImageButton.OnClickListener speedDownClickListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (speedAdjustListener != null) {
                speedAdjustListener.onSpeedDown();
            }
            show(defaultTimeout);
        }
    };

    private ImageButton.OnClickListener speedUpClickListener = new ImageButton.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (speedAdjustListener != null) {
                speedAdjustListener.onSpeedUp();
            }
            show(defaultTimeout);
        }
    };

    /**
     * Clears pending messages and seeks but keeps the handler, so the controller stays usable
     * afterwards.
     */
    public void removeHandlerMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Callbacks for the play/pause button and the speed buttons; only the play/pause callback is
     * invoked from the listeners wired in bindViews.
     */
    public interface SpeedAdjustListener {
        void onPlayPause();

        void onSpeedUp();

        void onSpeedDown();
    }

}
