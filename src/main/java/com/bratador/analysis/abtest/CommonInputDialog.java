/*
 * Shows a modal prompt with an optional title, subtitle and text field, and reports the chosen
 * button and the typed text to one listener. Options are set through chained setters before the
 * dialog is first shown, because onCreate reads them to build the views. Either button calls
 * onResult, hides the keyboard when the field is shown, and dismisses the dialog. onStart requests
 * focus and the keyboard about 100 ms later on the UI thread.
 */
package com.bratador.analysis.abtest;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bratador.analysis.R;

public class CommonInputDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private EditText inputView;
    private TextView titleView;
    private TextView subTitleView;
    private String defaultText;

    /**
     * valid is true only for the submit button, while the text typed so far is passed for both
     * buttons.
     */
    public static interface OnInputDialogListener {
        public void onResult(android.app.Dialog dialog, boolean valid, String input);
    }


    private OnInputDialogListener listener;
    /**
     * The listener may be null, in which case a click only closes the dialog.
     */
    public CommonInputDialog(Context context, int theme, String text, OnInputDialogListener listener) {
        super(context, theme);

        this.context = context;
        this.defaultText = text;
        this.listener = listener;
    }
    private int inputType = InputType.TYPE_CLASS_TEXT;
    public CommonInputDialog setInputType(int inputType){
        this.inputType = inputType;
        return this;
    }

    private String dialogTitle;
    public CommonInputDialog setDialogTitle(String dialogTitle){
        this.dialogTitle = dialogTitle;
        return this;
    }

    /**
     * When false, the field is hidden with GONE, but onClick still reads its text, so the layout
     * must contain it either way.
     */
    private boolean showInput = true;
    public CommonInputDialog setShowInput(boolean showInput){
        this.showInput = showInput;
        return this;
    }

    private String dialogSubTitle;

    public CommonInputDialog setDialogSubTitle(String dialogSubTitle){
        this.dialogSubTitle = dialogSubTitle;
        return this;
    }
    @Override
    public void onClick(View view) {
        String input = inputView.getText().toString();
        if (view.getId() == R.id.common_dialog_cancel) {
            if (listener != null) {
                listener.onResult(this, false, input);
            }

        }else if (view.getId() == R.id.common_dialog_submit) {
            if (listener != null) {
                listener.onResult(this, true, input);
            }

        }
        // The keyboard is hidden only when the field is shown, and dismiss follows for either
        // button whether or not a listener is set.
        if(showInput){
            InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the five ids looked up here. onCreate runs on the first show, so
        // setters called afterwards do not change these views.
        setContentView(R.layout.common_dailog_layout);

        titleView = (TextView) findViewById(R.id.common_dialog_title);
        subTitleView = (TextView) findViewById(R.id.common_dialog_sub_title);

        findViewById(R.id.common_dialog_submit).setOnClickListener(this);
        findViewById(R.id.common_dialog_cancel).setOnClickListener(this);
        inputView = (EditText) findViewById(R.id.common_dialog_edit_text);
        if(showInput){
            inputView.setVisibility(View.VISIBLE);
            inputView.setInputType(inputType);
            inputView.setText(defaultText);
        }else{
            inputView.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and "" alike, so a title that was never set hides the
        // title view.
        if(TextUtils.isEmpty(dialogTitle)){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(dialogTitle);
        }

        if(TextUtils.isEmpty(dialogSubTitle)){
            subTitleView.setVisibility(View.GONE);
        }else{
             subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(dialogSubTitle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(showInput){
            // A worker thread sleeps about 100 ms, then post moves the focus and keyboard calls
            // onto the UI thread that owns inputView, since views may only be touched there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    inputView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The input type is applied here as well as in onCreate.
                            inputView.setInputType(inputType);
                            inputView.setFocusable(true);
                            inputView.setFocusableInTouchMode(true);

                            inputView.requestFocus();
                            InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(inputView, 0);
                        }
                    });
                }
            }).start();
        }

    }
}
