/*
 * Shows short messages through a custom view added directly to the WindowManager, falling back to
 * system Toast when init fails or gets no Context. init must run before any show call. Each show
 * hides the previous toast, sets the text, and schedules removal 1500 ms later through a Handler
 * message whose what is 100. The view and window manager are static so the static hideToast can
 * reach them from the handler.
 */
package com.bratador.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义规范Toast
 */
public class ToastUtils
{
    /**
     * Lazy singleton, created by double-checked locking in getInstance.
     */
    private static ToastUtils instance = null;

    /**
     * Created along with the singleton, so it binds to the Looper of the thread that first calls
     * getInstance. That thread must have a Looper, or construction throws.
     */
    private final Handler handler = new ToastHandler();

    private Context context;

    private long duration = 1500L;

    private TextView textView;

    private static View toastView;

    private static WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private boolean useSystemToast = false;

    /**
     * A static nested class, so it holds no reference to the ToastUtils instance.
     */
    private static class ToastHandler extends Handler
    {
        ToastHandler()
        {

        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Code 100 is the only message handled; it removes the toast view.
            if (100 == msg.what)
                ToastUtils.hideToast();
        }

    }

    private ToastUtils() {
    }

    public static ToastUtils getInstance()
    {
        if (instance == null)
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils();
                }
            }
        return instance;
    }

    /**
     * Hiding first and removing pending 100 messages lets a new toast replace the old one. It also
     * stops an earlier timer from taking down the new view early.
     */
    private void showToast() {
        try {
            hideToast();
            handler.removeMessages(100);
            windowManager.addView(toastView, layoutParams);
            handler.sendEmptyMessageDelayed(100, duration);
        } catch (Exception e) {
            Logger.logErrorWithException(ToastUtils.class, "ToastUtils.show() error ! ", e);
        }
    }

    private static void hideToast() {
        // A non-null parent means the view is currently attached, so removal is attempted only
        // then.
        if ((toastView != null) && (toastView.getParent() != null))
            windowManager.removeViewImmediate(toastView);
    }

    public void showShortToastByResId(int resId)
    {
        try {
            if (useSystemToast)
            {
                if (context != null)
                    Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Without a prior successful init, textView is null; the exception is caught and
                // logged, and nothing is shown.
                textView.setText(context.getResources().getString(resId));
                duration = 1500L;
                showToast();
            }
        } catch (Exception e) {
            Logger.logErrorWithException(ToastUtils.class, "ToastUtils  sdk showShortToast(int resId) err  = ", e);
        }
    }

    public void init(Context ctx)
    {
        try {
            if (ctx == null)
            {
                // With a null Context the fallback is set but context is not assigned. Unless an
                // earlier init set it, later show calls do nothing.
                useSystemToast = true;
                Logger.logError(ToastUtils.class, "ToastUtils init context is null");
            }
            else {
                context = ctx;
                windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                toastView = LayoutInflater.from(context).inflate(R.layout.common_toast_view, null);
                textView = (TextView) toastView.findViewById(R.id.toast_text);
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.format = android.graphics.PixelFormat.TRANSLUCENT;
                layoutParams.windowAnimations = android.R.style.Animation_Toast;
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                layoutParams.setTitle("Toast");
                // A throwaway system Toast supplies the default margins and vertical offset, so
                // the custom window sits where a system toast would.
                Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                layoutParams.horizontalMargin = toast.getHorizontalMargin();
                layoutParams.verticalMargin = toast.getVerticalMargin();
                layoutParams.y = toast.getYOffset();
                Logger.logDebug(ToastUtils.class, "ToastUtils init success! ");
            }
        }
        catch (Exception e) {
            Logger.logErrorWithException(ToastUtils.class, "ToastUtils init err = ", e);
            // Any failure while building the view switches every later call to the system Toast
            // path.
            useSystemToast = true;
        }
    }

    public void showShortToast(CharSequence text)
    {
        try {
            if (useSystemToast)
            {
                if (context != null) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Same path as showShortToastByResId, with the text given directly.
                textView.setText(text);
                duration = 1500L;
                showToast();
            }
        } catch (Exception e) {
            Logger.logErrorWithException(ToastUtils.class, "ToastUtils  sdk showShortToast(CharSequence text) err  = ", e);
        }
    }
}
