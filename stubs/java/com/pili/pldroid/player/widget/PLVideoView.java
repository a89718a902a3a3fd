/*
 * Stand-in for the PLDroid player (com.pili.pldroid.player 2.x, Qiniu), not the real one.
 * PLVideoView: a FrameLayout showing a SurfaceView sized by the display aspect ratio (0 video's own
 * size, 1 fit, 2 fill, 3 16:9, 4 4:3), playing setVideoPath's source through a PLMediaPlayer. It
 * reports prepared, completion and info to the app's listeners, is the MediaPlayerControl of its
 * IMediaController, and a touch while playable shows or hides that controller. start() before
 * the source is prepared starts it once prepared.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.io.IOException;

public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {

    private static final int ASPECT_RATIO_ORIGIN = 0;
    private static final int ASPECT_RATIO_FIT_PARENT = 1;
    private static final int ASPECT_RATIO_PAVED_PARENT = 2;
    private static final int ASPECT_RATIO_16_9 = 3;
    private static final int ASPECT_RATIO_4_3 = 4;

    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private PLMediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int bufferPercentage;
    private int aspectRatio = ASPECT_RATIO_ORIGIN;

    private IMediaController mediaController;
    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;
    private PLOnInfoListener infoListener;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setEnabled(prepared);
        }
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    /** Opens the source and starts preparing it. */
    public void setVideoPath(String path) {
        releasePlayer();
        bufferPercentage = 0;
        PLMediaPlayer newPlayer = new PLMediaPlayer(getContext());
        newPlayer.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                prepared = true;
                requestLayout();
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(preparedTime);
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        newPlayer.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                if (mediaController != null) {
                    mediaController.hide();
                }
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        newPlayer.setOnBufferingUpdateListener(new PLOnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                bufferPercentage = percent;
            }
        });
        newPlayer.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
            }
        });
        if (surfaceHolder != null) {
            newPlayer.setDisplay(surfaceHolder);
        }
        try {
            newPlayer.setDataSource(path);
            newPlayer.prepareAsync();
            player = newPlayer;
        } catch (IOException e) {
            Log.w("PLVideoView", "cannot open " + path, e);
            newPlayer.release();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void start() {
        if (player != null && prepared) {
            player.start();
            startWhenPrepared = false;
        } else {
            startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared) {
            player.pause();
        }
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        releasePlayer();
        if (mediaController != null) {
            mediaController.setEnabled(false);
        }
    }

    @Override
    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long pos) {
        if (player != null && prepared) {
            player.seekTo(pos);
        }
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && prepared && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        int videoWidth = player != null ? player.getVideoWidth() : 0;
        int videoHeight = player != null ? player.getVideoHeight() : 0;
        float ratio;
        switch (aspectRatio) {
            case ASPECT_RATIO_16_9:
                ratio = 16f / 9f;
                break;
            case ASPECT_RATIO_4_3:
                ratio = 4f / 3f;
                break;
            case ASPECT_RATIO_PAVED_PARENT:
                ratio = 0;
                break;
            case ASPECT_RATIO_FIT_PARENT:
            default:
                // This stub's player always reports a video size of 0, so the ratio here is 0 and
                // the surface fills the whole view, unlike the real view, which keeps the video's
                // aspect ratio for origin and fit.
                ratio = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
                break;
        }
        int surfaceWidth = width;
        int surfaceHeight = height;
        if (ratio > 0) {
            if ((float) width / height > ratio) {
                surfaceWidth = Math.round(height * ratio);
            } else {
                surfaceHeight = Math.round(width / ratio);
            }
            if (aspectRatio == ASPECT_RATIO_ORIGIN && videoWidth <= surfaceWidth && videoHeight <= surfaceHeight) {
                // The video's own size when it fits.
                surfaceWidth = videoWidth;
                surfaceHeight = videoHeight;
            }
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(surfaceWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(surfaceHeight, MeasureSpec.EXACTLY));
    }
}
