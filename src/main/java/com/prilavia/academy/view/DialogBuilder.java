/*
 * Builds two-button alert dialogs from the layout_emotion_dialog layout. AlertDialogBuilder
 * gathers text, colours, listeners and optional custom content through chained setters, and
 * create() applies them all to a freshly inflated view in one pass. Which buttons appear depends
 * only on which button texts are non-empty. The content area gets a custom view, else a custom
 * layout, else the title and message. show() is create() followed by Dialog.show(), so each call
 * yields a new dialog.
 */
package com.prilavia.academy.view;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;

/**
 * Only passes the theme through to Dialog; all view setup is done by AlertDialogBuilder.create().
 */
public class DialogBuilder extends Dialog {
    public DialogBuilder(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Setters only store values, so they may be called in any order; nothing touches views until
     * create().
     */
    public static class AlertDialogBuilder {
        private Context context;
        private String title;
        private String content;
        /**
         * 0 means unset and keeps the layout's own text colour, so a fully transparent colour
         * cannot be chosen.
         */
        private int positiveColor;// 确定按钮颜色
        private int negativeColor;// 取消按钮颜色
        /**
         * Defaults to true, so back press and outside taps dismiss the dialog unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Takes precedence over layoutId; either one replaces the title and message handling in
         * create().
         */
        private View customView;
        private int layoutId;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setContent(String message) {
            this.content = message;
            return this;
        }

        public AlertDialogBuilder setPositiveColor(int positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        public AlertDialogBuilder setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        /**
         * OnClickListener resolves to DialogInterface.OnClickListener, inherited through Dialog.
         * The listener is wired up only if positiveText is non-empty.
         */
        public AlertDialogBuilder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public AlertDialogBuilder setCustomLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }


        /**
         * Each call inflates a new view tree and returns a new dialog. Button clicks only forward
         * to the stored listeners; nothing here dismisses the dialog, so listeners must call
         * dismiss() themselves.
         */
        public DialogBuilder create() {
            final DialogBuilder dialog = new DialogBuilder(context, R.style.DialogTheme);
            LayoutInflater inflater = LayoutInflater.from(context);
            // The parent is null because the dialog window becomes the parent; setContentView
            // supplies the real size below.
            @SuppressLint("InflateParams")
            View layout = inflater.inflate(R.layout.layout_emotion_dialog, null);

            LinearLayout emotionDialogContentLL = (LinearLayout) layout.findViewById(R.id.emotion_dialog_content_ll);
            TextView emotionDialogTitleTV = (TextView) layout.findViewById(R.id.emotion_dialog_title_tv);
            TextView emotionDialogContentTV = (TextView) layout.findViewById(R.id.emotion_dialog_content_tv);
            Button emotionDialogCancelBTN = (Button) layout.findViewById(R.id.emotion_dialog_cancel_btn);
            Button emotionDialogOkBTN = (Button) layout.findViewById(R.id.emotion_dialog_ok_btn);
            //横线
            View view = layout.findViewById(R.id.emotion_dialog_line_view);

            // 设置按钮
            if (!StringUtil2.isEmpty(positiveText) && !StringUtil2.isEmpty(negativeText)) {
                emotionDialogOkBTN.setText(positiveText);
                emotionDialogCancelBTN.setText(negativeText);
                if (positiveColor != 0) {
                    emotionDialogOkBTN.setTextColor(positiveColor);
                }

                if (negativeColor != 0) {
                    emotionDialogCancelBTN.setTextColor(negativeColor);
                }

                if (positiveListener != null) {
                    emotionDialogOkBTN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the dialog itself, not the button, so the listener can
                            // dismiss it.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }

                if (negativeListener != null) {
                    emotionDialogCancelBTN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }

            } else if (!StringUtil2.isEmpty(positiveText)) {
                emotionDialogOkBTN.setText(positiveText);
                if (positiveColor != 0) {
                    emotionDialogOkBTN.setTextColor(positiveColor);
                }

                if (positiveListener != null) {
                    emotionDialogOkBTN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
                emotionDialogOkBTN.setBackgroundResource(R.drawable.emotion_dialog_one_btn);
                emotionDialogCancelBTN.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (!StringUtil2.isEmpty(negativeText)) {
                emotionDialogCancelBTN.setText(negativeText);
                if (negativeColor > 0) {
                    emotionDialogCancelBTN.setTextColor(negativeColor);
                }

                if (negativeListener != null) {
                    emotionDialogCancelBTN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
                emotionDialogCancelBTN.setBackgroundResource(R.drawable.emotion_dialog_one_btn);
                emotionDialogOkBTN.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }

            // With a custom view, the container is emptied and the view added at wrap_content, so
            // the title and content fields are ignored.
            if (customView != null) {
                emotionDialogContentLL.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                emotionDialogContentLL.addView(customView, params);
            } else if (layoutId != 0) {
                @SuppressLint("InflateParams")
                View customLayout = inflater.inflate(layoutId, null);
                emotionDialogContentLL.removeAllViews();
                emotionDialogContentLL.addView(customLayout, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            } else {

                // Mutates the message view's existing params in place; this takes effect because
                // the view has not been laid out yet.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emotionDialogContentTV.getLayoutParams();
                //主标题
                if (!StringUtil2.isEmpty(title)) {
                    emotionDialogTitleTV.setVisibility(View.VISIBLE);
                    emotionDialogTitleTV.setText(title);
                    // With a title showing, the message sits right under it (0dp). Without one it
                    // gets 30dp of top margin so it does not hug the dialog's top edge.
                    layoutParams.topMargin = AppUtils.dpToPx(context, 0);
                } else {
                    emotionDialogTitleTV.setVisibility(View.GONE);
                    layoutParams.topMargin = AppUtils.dpToPx(context, 30);
                }

                // A null content is passed through unchanged to TextView.setText.
                emotionDialogContentTV.setText(content);
            }

            dialog.setCancelable(cancelable);
            // Width is 75% of the width AppUtils.getScreenWidth reports, truncated; for example
            // 1080 gives 810 px. Height wraps the content.
            dialog.setContentView(layout,new ViewGroup.LayoutParams((int) (AppUtils.getScreenWidth(context)*0.75), ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        public DialogBuilder show() {
            DialogBuilder dialog = create();
            dialog.show();
            return dialog;
        }

    }
}
