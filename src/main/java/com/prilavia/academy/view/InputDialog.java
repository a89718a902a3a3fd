/*
 * Shows a dialog for entering a value in an EditText, with OK and cancel buttons.
 * InputDialogBuilder stores the message, button texts and listeners. create() inflates
 * layout_emotion_edit_dialog, attaches a DecimalInputWatcher to the field, picks the visible
 * buttons from which texts are non-empty, and then wires both listeners. The typed text is read
 * back through getContent(), which relies on the static field that create() assigns.
 */
package com.prilavia.academy.view;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.util.DecimalInputWatcher;
import com.prilavia.academy.util.StringUtil2;

/**
 * 输入情绪的dialog
 */
public class InputDialog extends Dialog {
    /**
     * Static, so it holds the field of whichever dialog create() built most recently; every
     * instance's getContent() reads that one field.
     */
    private static EditText contentEdit;

    public InputDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns the text of the last created dialog's field. It needs create() to have run at least
     * once, because contentEdit is null before that.
     */
    public String getContent() {
        return contentEdit.getText().toString();
    }

    public static class InputDialogBuilder {
        private Context context;
        private int positiveColor;// 确定按钮颜色
        private int negativeColor;// 取消按钮颜色
        private String message;
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View customView;
        private int layoutId;

        public InputDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * The message goes into the content TextView only when no custom view or layout was set.
         */
        public InputDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Here the listener type is written out fully, unlike in AlertDialogBuilder; both resolve
         * to DialogInterface.OnClickListener.
         */
        public InputDialogBuilder setPositiveButton(String positiveText, android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public InputDialogBuilder setNegativeButton(String negativeText, android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }


        /**
         * Each call creates a new dialog and rebinds the static contentEdit to its field.
         */
        public InputDialog create() {
            final InputDialog dialog = new InputDialog(context, R.style.DialogTheme);
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams")
            View layout = inflater.inflate(R.layout.layout_emotion_edit_dialog, null);
            LinearLayout emotionDialogContentLL = (LinearLayout) layout.findViewById(R.id.emotion_dialog_content_ll);
            TextView emotionDialogContentTV = (TextView) layout.findViewById(R.id.emotion_dialog_content_tv);
            Button emotionDialogCancelBTN = (Button) layout.findViewById(R.id.emotion_dialog_cancel_btn);
            // Assigned before the watcher is attached, so getContent() already points at this
            // dialog's field.
            contentEdit = (EditText) layout.findViewById(R.id.emotion_dialog_content_et);
            final Button emotionDialogOkBTN = (Button) layout.findViewById(R.id.emotion_dialog_ok_btn);
            //横线
            View view = layout.findViewById(R.id.emotion_dialog_line_view);
            // The anonymous subclass overrides all three TextWatcher callbacks. Only
            // afterTextChanged delegates to DecimalInputWatcher, so the parent's before and on
            // callbacks never run.
            contentEdit.addTextChangedListener(new DecimalInputWatcher(5, 2) {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs first so the parent can reshape the text before the emptiness check
                    // reads it.
                    super.afterTextChanged(s);
                    // An empty field turns OK grey and unclickable; any text turns it orange and
                    // clickable. This overrides any positiveColor on each change, and applies only
                    // once the text has changed at least once.
                    if (StringUtil2.isEmpty(s.toString())) {
                        emotionDialogOkBTN.setTextColor(Color.parseColor("#5E6671"));
                        emotionDialogOkBTN.setClickable(false);
                    } else {
                        emotionDialogOkBTN.setTextColor(Color.parseColor("#FF6F32"));
                        emotionDialogOkBTN.setClickable(true);
                    }
                }
            });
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
            } else if (!StringUtil2.isEmpty(positiveText)) {
                emotionDialogOkBTN.setText(positiveText);
                if (positiveColor != 0) {
                    emotionDialogOkBTN.setTextColor(positiveColor);
                }
                emotionDialogOkBTN.setBackgroundResource(R.drawable.emotion_dialog_one_btn);
                emotionDialogCancelBTN.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if (!StringUtil2.isEmpty(negativeText)) {
                emotionDialogCancelBTN.setText(negativeText);
                if (negativeColor > 0) {
                    emotionDialogCancelBTN.setTextColor(negativeColor);
                }
                emotionDialogCancelBTN.setBackgroundResource(R.drawable.emotion_dialog_one_btn);
                emotionDialogOkBTN.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }

            // View.setOnClickListener also marks the button clickable, so at creation OK responds
            // even while the field is still empty.
            if (positiveListener != null) {
                emotionDialogOkBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                emotionDialogContentTV.setText(message);
            }
            // No explicit layout params are passed, unlike DialogBuilder, so the size comes from
            // the theme and the inflated layout.
            dialog.setCancelable(cancelable);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Builds and shows a new dialog on every call and returns it, so the caller can dismiss it
         * later.
         */
        public InputDialog show() {
            InputDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
