/*
 * Lets the user withdraw part of a wallet balance to a bound bank card. onCreate reads the balance
 * limit from the launching intent and loads the withdrawal modes; a mode flagged as bound fills
 * the card row and sets isBound, which gates the submit button. Every edit of the amount passes
 * amountFilter and then onTextChanged, which checks it against minAmount, balanceLimit and
 * feeThreshold to enable submit. Submit opens a confirmation dialog with the fee split, and
 * confirming posts the amount. On success a progress screen opens, and its OK result closes this
 * one too.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.ApplyWithdrawalsInfo;
import com.prilavia.academy.bean.WithdrawalsModeInfo;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;
import com.netease.nim.avchatkit.common.log.LogUtil;
import com.bratador.analysis.AopInterceptor;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplyWithdrawalsActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnLongClickListener {

    /**
     * In showConfirmDialog each "{$}" is replaced by a two-decimal amount: withdrawal amount, tax
     * and amount received, in that order.
     */
    private static final String[] amountTemplates = {
            "本次提现金额：¥{$}",
            "税费：¥{$}",
            "实际到账：¥{$}"
    };
    private ImageView bankIconView;//银行icon
    private TextView bankNameTextView;//银行名字
    private TextView bankAccountTextView;//银行卡尾号
    private RelativeLayout bindingLayout;//选择银行卡
    private EditText amountEditText;//输入提现金额
    private TextView promptTextView;//提示
    private Button submitButton;//提交按钮
    private EmotionTitleView titleView;
    private ImageView clearIconView;
    private DialogBuilder confirmDialog;

    /**
     * Formats the current month as yyyy-MM for the "yearmonth" extra passed to the progress screen
     * after a successful submission.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    private LinearLayout groupLayout;

    //余额的上线
    private Double balanceLimit = 5000.00;

    //起始金额的下线
    private Double minAmount = 100.00;

    //免手续费的提现金额
    private Double feeThreshold = 800.00;

    //根布局 为了触发软键盘顶起布局事件做比较
    private View rootView;

    //提款确认的布局
    private View popupView;

    //存放提款确认布局的三个金额的的TextView
    private TextView primaryMoneyTextView;
    private TextView taxMoneyTextView;
    private TextView actualMoneyTextView;

    //scrollView的视图
    private ScrollView scrollView;
    /**
     * Switches between the content and the network or server error views; its retry callbacks
     * reload the withdrawal modes.
     */
    private StatusLayout statusLayout;

    /**
     * Shared loading dialog, shown in onStart and dismissed in onStop of both network requests.
     */
    private LoadingDialog.Builder loadingHelper=new LoadingDialog.Builder(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated by hand and kept so the global layout listener can compare its
        // height with the window's to detect the soft keyboard.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_apply_withdrawals, null);
        setContentView(rootView);

        // initViews must run before initListeners, which attaches listeners to the views it looks
        // up.
        initViews();
        StatusBarUtil.setStatusBarDarkMode(this, 197379);
        StatusBarUtil.setStatusBarColor2(this, getResources().getColor(R.color.white));

        initListeners();

        Intent intent = getIntent();
        String money = intent.getStringExtra("balance");
        // The caller must pass "balance" as a numeric string; Double.valueOf throws on null or
        // non-numeric text.
        balanceLimit = Double.valueOf(money);
        // setScale(2) without a rounding mode needs at most two decimal places: 5000.0 shows as
        // "5000.00", while 12.345 would throw ArithmeticException.
        promptTextView.setText("可提现余额 ¥" + BigDecimal.valueOf(balanceLimit).multiply(BigDecimal.valueOf(1.00)).setScale(2).toString());
        promptTextView.setTextColor(0xFF919CA9);

        loadWithdrawalsList();
    }

    /**
     * Becomes true once a bound card is known, from the server list or from a result of the mode
     * screen. While it is false, setSubmitEnabled forces the button off. The card row's click also
     * uses it to choose the request code.
     */
    private boolean isBound = false;

    private void loadWithdrawalsList(){
        HttpRequest.create("https://api.example/owner/withDrawals/txmlist").execute(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Casts the result to the list type that parseModes returns from doInBackground.
                handleModes((List<WithdrawalsModeInfo>) result);
            }

            @Override
            public Object doInBackground(String response) {
                return parseModes(response);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingHelper.show();
            }

            @Override
            public void onStop() {
                super.onStop();
                loadingHelper.dismiss();
            }

            public List<WithdrawalsModeInfo> parseModes(String response) {
                List<WithdrawalsModeInfo> modes = JsonResultUtils.parseResultList(response, WithdrawalsModeInfo.class);

                // A failed parse yields an empty list instead of null, so handleModes can call
                // size() without a null check.
                if (modes == null) {
                    modes = new ArrayList<WithdrawalsModeInfo>();
                }
                return modes;
            }

            public void handleModes(List<WithdrawalsModeInfo> modes) {
                statusLayout.showContent();
                // Every mode whose isBind is "1" is shown in turn, so with several bound modes the
                // last one stays displayed. With none, isBound stays false and the card row keeps
                // its layout defaults.
                if(modes.size()!=0) {
                    for (int i = 0; i < modes.size(); i++) {
                        if (modes.get(i).getIsBind().equals("1")) {
                            isBound = true;
                            showBindingInfo(modes.get(i));
                        }
                    }
                }
            }

            @Override
            public void onNetFailed() {
                // Errors switch the status layout to an error view whose retry clicks call
                // loadWithdrawalsList again.
                statusLayout.showNetworkError();
                ToastUtil.showNetworkError();
            }

            @Override
            public void onFailure() {
                statusLayout.showServerError();
                ToastUtil.showServerError();
            }

        });
    }

    private void showBindingInfo(WithdrawalsModeInfo bindingInfo){
        // Always shows the default card icon, whatever the mode.
        GlideUtils.with(context)
            .load(R.drawable.card_default_icon)
            .into(bankIconView);
        bankNameTextView.setText(bindingInfo.getBAccountDes());
        // Only the last four characters of the account are shown; an account ending in 6789 shows
        // "尾号6789".
        String acctail=bindingInfo.getBAccount().substring(bindingInfo.getBAccount().length()-4);
        bankAccountTextView.setText("尾号"+acctail);
    }


    private void initViews() {
        //银行的icon
        bankIconView = (ImageView) findViewById(R.id.apply_withdrawals_icon_iv);

        //选择银行的名字
        bankNameTextView = (TextView) findViewById(R.id.apply_withdrawals_binding_name_tv);

        //右边银行的尾号
        bankAccountTextView = (TextView) findViewById(R.id.apply_withdrawals_binding_content_tv);

        //可以被选择的银行rl
        bindingLayout = (RelativeLayout) findViewById(R.id.apply_withdrawals_binding_rl);

        //输入金额et
        amountEditText = (EditText) findViewById(R.id.apply_withdrawals_edittext_et);
        // The amount field starts unfocusable so the keyboard does not open on entry; the touch
        // listener set in initListeners makes it focusable again.
        amountEditText.clearFocus();
        amountEditText.setFocusable(false);

        //和输入金额et 同一行的tv 提示
        promptTextView = (TextView) findViewById(R.id.apply_withdrawals_prompt_tv);

        //提交按钮 可点 不可点
        submitButton = (Button) findViewById(R.id.apply_withdrawals_submit_tv);

        //标题栏 可点击
        titleView = (EmotionTitleView) findViewById(R.id.apply_withdrawals_title_etv);

        //点击可删除的按钮 初始隐藏 edittext 有焦点后显示
        clearIconView = (ImageView) findViewById(R.id.apply_withdrawals_clear_iv);
        // INVISIBLE instead of GONE keeps the icon's space, so the row does not shift when focus
        // toggles it.
        clearIconView.setVisibility(View.INVISIBLE);

        groupLayout = (LinearLayout) findViewById(R.id.apply_withdrawals_group);

        //滚动的view
        scrollView = (ScrollView)findViewById(R.id.apply_withdrawals_scroll_content_sv);

        statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                // Both retry actions simply repeat the modes request.
                loadWithdrawalsList();
            }

            @Override
            public void onFailClick() {
                loadWithdrawalsList();
            }

            @Override
            public void onExpandClick() {

            }
        });

        //提款确认的框
        getConfirmDialog();

        // getConfirmDialog() has just inflated popupView; these lookups depend on that call coming
        // first, as popupView is null until then.
        primaryMoneyTextView = (TextView) popupView.findViewById(R.id.confirm_withdrawals_primaryMoney_tv);
        taxMoneyTextView = (TextView) popupView.findViewById(R.id.confirm_withdrawals_taxMoney_tv);
        actualMoneyTextView = (TextView) popupView.findViewById(R.id.confirm_withdrawals_actualMoney_tv);
    }


    public void initListeners() {
        // 设置软键盘是否弹出的监听
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The window's root keeps its full height while the content root shrinks
                        // under the soft keyboard, so a difference over 100 pixels is taken to
                        // mean the keyboard is open.
                        int heightDiff = rootView.getRootView().getHeight()
                                - rootView.getHeight();
                        if (heightDiff > 100) {// 如果高度差超过100像素，就很有可能是有软键盘...
                            //设置当前滚动窗口的结束位置，此处是将整个scrollView滚动至底部（为软键盘过高带来的控件顶不上布局做修正）
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        } else {
                            // When the keyboard closes, the field loses focus and becomes
                            // unfocusable again, which also hides the clear icon through the focus
                            // listener.
                            amountEditText.clearFocus();
                            amountEditText.setFocusable(false);
                        }
                    }
                });


        //添加输入监听
        amountEditText.addTextChangedListener(this);
        //设置焦点改变的监听
        amountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    clearIconView.setVisibility(View.VISIBLE);
                } else {
                    clearIconView.setVisibility(View.INVISIBLE);
                }
            }
        });
        //设置已隐藏的输入框的触摸监听 为了再次获得焦点
        amountEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus is re-enabled on touch; returning false lets the EditText still handle the
                // touch as usual.
                amountEditText.setFocusable(true);
                amountEditText.setFocusableInTouchMode(true);
                amountEditText.requestFocus();
                return false;
            }
        });

        //监听可点的RL
        bindingLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearIconView.setOnClickListener(this);

        // The button starts disabled and becomes usable only once a valid amount is entered and a
        // card is bound.
        setSubmitEnabled(false);
        titleView.setOnLeftClickListener(new EmotionTitleView.LeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        titleView.setOnRightClickListener(new EmotionTitleView.RightClickListener() {
            @Override
            public void onClick() {
                // The title's right button opens a web page in WebViewActivity through the
                // "webview_request_url" extra.
                startActivity(
                        new Intent(context,WebViewActivity.class)
                        .putExtra("webview_request_url",
                                "https://h5.example/appstatic/wallet"));

            }
        });
        submitButton.setOnLongClickListener(this);
        // setFilters replaces any existing filters with amountFilter alone.
        amountEditText.setFilters(new InputFilter[]{amountFilter});
    }

    /**
     * 弹出提款确认
     */
    public void showConfirmDialog() {
        // The field is parsed again here; the button is only enabled for amounts that passed
        // onTextChanged, that is, from minAmount up to balanceLimit.
        Double doubleAmount = Double.valueOf(amountEditText.getText().toString());
        BigDecimal bigDecimal = BigDecimal.valueOf(doubleAmount);
        String primaryText;
        String taxText;
        String actualText;
        // Above feeThreshold a 10% tax is rounded up to the cent and the payout, 90%, is rounded
        // down, so for a two-decimal amount the two add up exactly. For example, 1000.05 gives tax
        // 100.005 → 100.01 and payout 900.045 → 900.04, which sum to 1000.05.
        if (bigDecimal.doubleValue() > feeThreshold) {//需要收取一些手续费
            primaryText = amountTemplates[0].replace("{$}", bigDecimal.multiply(BigDecimal.valueOf(1.00)).setScale(2).toString());
            taxText = amountTemplates[1].replace("{$}", bigDecimal.multiply(BigDecimal.valueOf(0.10)).setScale(2, BigDecimal.ROUND_UP).toString());
            actualText = amountTemplates[2].replace("{$}", bigDecimal.multiply(BigDecimal.valueOf(0.90)).setScale(2, BigDecimal.ROUND_DOWN).toString());

        } else {//免手续费
            // At or below the threshold no tax applies and the payout equals the amount;
            // setScale(2) pads the value, so 150.5 becomes 150.50.
            primaryText = amountTemplates[0].replace("{$}", bigDecimal.setScale(2).toString());
            taxText = amountTemplates[1].replace("{$}", "0.00");
            actualText = amountTemplates[2].replace("{$}", bigDecimal.setScale(2).toString());
        }

        primaryMoneyTextView.setText(primaryText);
        taxMoneyTextView.setText(taxText);
        actualMoneyTextView.setText(actualText);

        // The keyboard is hidden before the dialog shows.
        hideKeyboard();
        getConfirmDialog().show();
    }

    public DialogBuilder getConfirmDialog() {
        // The dialog is built once and reused; the first call also inflates popupView, which holds
        // the three amount TextViews.
        if (confirmDialog == null) {
            popupView = LayoutInflater.from(this).inflate(R.layout.confirm_withdrawals_popupwindow, null);
            confirmDialog = new DialogBuilder.AlertDialogBuilder(context)
                    .setCustomView(popupView)
                    .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog, which);
                            // The cancel button dismisses only when
                            // AopInterceptor.getStartMarkStatus() returns false, after the click
                            // has been reported through agentOnClickEvent.
                            if (!AopInterceptor.getStartMarkStatus()) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton("确认提现", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AopInterceptor.agentOnClickEvent(dialog, which);
                            // Confirming dismisses and submits only under the same AopInterceptor
                            // check as the cancel button.
                            if (!AopInterceptor.getStartMarkStatus()) {
                                dialog.dismiss();
                                submitWithdrawal();
                            }
                        }
                    })
                    .setNegativeColor(Color.parseColor("#5e6671"))
                    .setPositiveColor(Color.parseColor("#5e6671"))
                    .create();
        }
        return confirmDialog;
    }

    /***
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        AppUtils.hideKeyboard(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field disables submit and restores the available-balance prompt.
        if (s.length() == 0) {
            setSubmitEnabled(false);
            promptTextView.setText("可提现余额 ¥" + BigDecimal.valueOf(balanceLimit).multiply(BigDecimal.valueOf(1.00)).setScale(2).toString());
            promptTextView.setTextColor(0xFF919CA9);
            return;
        }
        // Only text made of digits and dots is evaluated; any other text leaves the prompt and the
        // button as they were. Submit is first turned off and turned back on only in the two valid
        // ranges.
        if (s.toString().matches("[\\.0123456789]+")) {
            Double doubleAmount = Double.valueOf(s.toString());
            setSubmitEnabled(false);
            // The checks run in this order: over balanceLimit, under minAmount, up to
            // feeThreshold, then over it. With minAmount 100 and feeThreshold 800, 50 fails the
            // minimum, 500 is fee-free and 900 shows a fee of 90.00.
            if (doubleAmount > balanceLimit) {
                promptTextView.setText("输入金额超过可提现余额");
                promptTextView.setTextColor(0xFFFF6969);
            } else if (doubleAmount < minAmount) {
                promptTextView.setText("提现起始金额为¥" + BigDecimal.valueOf(minAmount).multiply(BigDecimal.valueOf(1.00)).setScale(2).toString());
                promptTextView.setTextColor(0xFFFF6969);
            } else if (doubleAmount <= feeThreshold) {
                promptTextView.setText("本次提现无手续费");
                promptTextView.setTextColor(0xFF919CA9);
                setSubmitEnabled(true);
            } else {
                // The shown fee is the amount times 0.1 rounded up to the cent, matching the tax
                // line in the confirmation dialog.
                promptTextView.setText("额外扣除 ¥" + BigDecimal.valueOf(Double.valueOf(s.toString())).multiply(BigDecimal.valueOf(0.1)).setScale(2, BigDecimal.ROUND_UP) + "税费");
                promptTextView.setTextColor(0xFF919CA9);
                setSubmitEnabled(true);
            }
        }
    }

    private void setSubmitEnabled(boolean enable) {
        // Without a bound card the requested state is overridden, so every caller gets a disabled
        // button.
        if (!isBound){
            enable=false;
        }
        // Selected, clickable and enabled are set together so the button's look and its response
        // stay in step.
        submitButton.setSelected(enable);
        submitButton.setClickable(enable);
        submitButton.setEnabled(enable);
    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With a bound card the mode screen opens for choosing a card (request 302). Otherwise
            // it opens with "Jumping" set to bind a new card (request 300). onActivityResult
            // handles both codes.
            case R.id.apply_withdrawals_binding_rl:
                if (isBound) {
                    startActivityForResult(new Intent(this, WithdarawalsModeActivity.class)
                            .putExtra("type",isBound), 302);
                }else {
                    startActivityForResult(new Intent(this, WithdarawalsModeActivity.class)
                            .putExtra("type",isBound).putExtra("Jumping",true), 300);
                }
                break;
            case R.id.apply_withdrawals_clear_iv:
                // Clearing the text triggers onTextChanged, which already disables submit and
                // resets the prompt; the prompt is also set here directly.
                amountEditText.setText("");
                promptTextView.setText("可提现余额 ¥" + BigDecimal.valueOf(balanceLimit).multiply(BigDecimal.valueOf(1.00)).setScale(2).toString());
                promptTextView.setTextColor(0xFF919CA9);
                break;
            case R.id.apply_withdrawals_submit_tv:
                showConfirmDialog();
                break;
        }
    }

    private void submitWithdrawal(){
        // The amount is sent in hundredths with no decimal point: 150.5 is cut to "150.50" and
        // sent as "15050".
        HttpRequest.create("https://api.example/owner/withDrawals/txApply")
            .addParam("amount",BigDecimal.valueOf(Double.valueOf(amountEditText.getText().toString()))
                    .multiply(BigDecimal.valueOf(1.00)).setScale(2,BigDecimal.ROUND_DOWN).toString()
                    .replace(".",""))
            .execute(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((ApplyWithdrawalsInfo) result);
            }

            @Override
            public Object doInBackground(String response) {
                return parseInfo(response);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingHelper.show();
            }

            @Override
            public void onStop() {
                super.onStop();
                loadingHelper.dismiss();
            }

            public ApplyWithdrawalsInfo parseInfo(String response) {
                ApplyWithdrawalsInfo info = JSONObject.parseObject(response)
                        .toJavaObject(ApplyWithdrawalsInfo.class);
                return info;
            }

            public void handleResult(ApplyWithdrawalsInfo info) {
                // Code "200" opens the progress screen with request 600; the server's message is
                // toasted whether or not the request succeeded.
                if (info.getCode().equals("200")){
                    startActivityForResult(new Intent(context,ApplyWithdrawalsProcessActivity.class)
                    .putExtra("yearmonth",monthFormat.format(new Date())),600);
                }
                ToastUtil.showToastMessage(info.getMsg());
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

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    //限制输入：空输入时的小数点补为"0."，小数已有两位时不再接受输入
    private InputFilter amountFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // dest is the current text and source is the incoming text; returning null accepts
            // source as typed, and returning "" drops it.
            String dValue = dest.toString();
            String[] splitArray = dValue.split("\\.");

            LogUtil.i("TAG","source="+source+",start="+start+",end="+end
                    +",dest="+dest.toString()+",dstart="+dstart+",dend="+dend);
            // A dot typed into an empty field becomes "0.", so the text never starts with a dot.
            if (dest.length()==0 && source.equals(".")){
                return "0.";
            }

            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // Once two decimals exist, all further input is dropped: with dest "12.34", typing
                // "5" is rejected. A deletion has an empty source, so returning "" still lets it
                // through.
                if (dotValue.length() == 2) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; all others are ignored.
        if (resultCode == RESULT_OK)
        switch (requestCode){
            case 300://新绑定银行卡
                isBound=true;
                // After a new card is bound, onTextChanged reruns on the current text so the
                // submit button reflects the now-true isBound.
                onTextChanged(amountEditText.getText(), 0, 0, amountEditText.getText().length());
                showBindingInfo((WithdrawalsModeInfo) data.getParcelableExtra("Binding"));
                break;
            case 302://选择银行卡
                isBound=true;
                // Request 302 is only issued while isBound is already true.
                showBindingInfo((WithdrawalsModeInfo) data.getParcelableExtra("select_result"));
                break;
            case 600://提款过程
                // OK from the progress screen closes this screen as well.
                finish();
                break;
        }
    }
}
