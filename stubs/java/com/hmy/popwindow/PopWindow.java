/*
 * Stand-in for PopWindow (com.hmy.popwindow), not the real one.
 * Builder(activity).setView(v).setStyle(PopUp).show() shows the view in a dialog sliding up from the
 * bottom of the screen, full width; a tap outside or Back closes it, as does dismiss().
 */
package com.hmy.popwindow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class PopWindow {

    public enum PopWindowStyle {
        PopUp
    }

    private final Dialog dialog;

    private PopWindow(Builder builder) {
        dialog = new Dialog(builder.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        View view = builder.view;
        if (view != null) {
            // A view shown before is taken out of its old window first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            dialog.setContentView(view);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Activity activity;
        private View view;
        private PopWindowStyle style = PopWindowStyle.PopUp;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setStyle(PopWindowStyle style) {
            this.style = style;
            return this;
        }

        /** Shows a new window with the view and returns it. */
        public PopWindow show() {
            PopWindow window = new PopWindow(this);
            window.dialog.show();
            return window;
        }
    }
}
