/*
 * Shows a modal 200×200 px dialog containing a LoadingView. The Builder creates it lazily on the
 * first show() and then reuses it, starting the view's loading when showing and stopping it on
 * dismiss.
 */
package com.prilavia.academy.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.prilavia.academy.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private LoadingDialog dialog;
        private LoadingView loadingView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Also replaces the loadingView field; the dialog cannot be cancelled by the user.
         */
        public LoadingDialog createDialog() {
            LoadingDialog dialog = new LoadingDialog(context, R.style.ProgressDialogTheme);
            loadingView = new LoadingView(context);
            dialog.setContentView(loadingView, new ViewGroup.LayoutParams(200, 200));
            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * Calls repeated while showing do nothing, so the animation is not restarted.
         */
        public void show() {
            if (dialog == null) {
                dialog = createDialog();
            }
            if (!dialog.isShowing()) {
                loadingView.startLoading();
                dialog.show();
            }
        }

        /**
         * Stops the view before dismissing; this does nothing if the dialog never showed.
         */
        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                loadingView.stopLoading();
                dialog.dismiss();
            }
        }
    }
}
