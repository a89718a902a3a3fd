/*
 * Shows the account balance, yesterday's income and total income, fetched again on every onResume,
 * and routes taps to the detail, withdrawal and FAQ screens. After the values are set,
 * fitTextToWidth measures each income figure at 20sp. If a figure is wider than its layout, a
 * background thread lowers the size in steps of 2 until it fits and posts the result to a handler
 * that applies it on the main thread. Withdrawal goes through onClickBlock, which can stop at a
 * bind-phone dialog and otherwise passes on the balance from the last successful load.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.AccountGetserviceincomeInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.LoadingDialog;

public class ServerMyIncomeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView balanceText;
    private TextView incomeTotalText;
    private TextView incomeYesterdayText;
    private LinearLayout incomeDetailLayout;
    private LinearLayout withdrawCashLayout;
    private LinearLayout commonQuestionLayout;
    private LinearLayout yesterdayIncomeLayout;
    private LinearLayout totalIncomeLayout;
    private RelativeLayout yesterdayIncomeItem;
    private RelativeLayout totalIncomeItem;
    /**
     * Built during field initialization with this activity as its context. The request's onStart
     * and onStop show and dismiss it.
     */
    public LoadingDialog.Builder loadingController = new LoadingDialog.Builder(this);
    /**
     * Holds the last successful response. It stays null until one arrives, and onClickBlock then
     * falls back to "0".
     */
    private AccountGetserviceincomeInfo incomeInfo;
    private Handler handler;
    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_my_income);

        initViews();

        // When the translucent status bar is applied, the title is moved down by the status bar's
        // height so it is not drawn under the bar.
        if (StatusBarUtil.setTranslucentStatus(this)) {
            titleLayout.setTranslationY(StatusBarUtil.getStatusBarHeight(this));
        }
        
        bindClickListeners();
        initHandler();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        incomeTotalText = (TextView) findViewById(R.id.tv_income_total);
        incomeYesterdayText = (TextView) findViewById(R.id.tv_income_yesterday);
        incomeDetailLayout = (LinearLayout) findViewById(R.id.ll_income_detail);
        withdrawCashLayout = (LinearLayout) findViewById(R.id.ll_withdraw_cash);
        commonQuestionLayout = (LinearLayout) findViewById(R.id.ll_common_question);
        yesterdayIncomeLayout = (LinearLayout) findViewById(R.id.ll_yesterday_income);
        totalIncomeLayout = (LinearLayout) findViewById(R.id.ll_total_income);
        yesterdayIncomeItem = (RelativeLayout) findViewById(R.id.rl_yesterday_income);
        totalIncomeItem = (RelativeLayout) findViewById(R.id.rl_total_income);
        titleLayout = (RelativeLayout) findViewById(R.id.serrver_my_income_title_rl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume covers both the first display and every return from the screens this
        // one opens.
        loadIncome();
    }

    private void loadIncome() {
        HttpRequest.create("http://api.example/owner/account/getServiceIncome")
                .execute(new ResultCallback<AccountGetserviceincomeInfo>() {
                    @Override
                    public AccountGetserviceincomeInfo doInBackground(String body) {
                        return JsonResultUtils.parseResult(body, AccountGetserviceincomeInfo.class);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingController.show();
                    }

                    @Override
                    public void onStop() {
                        super.onStop();
                        loadingController.dismiss();
                    }

                    @Override
                    public void onSuccess(AccountGetserviceincomeInfo accountGetserviceincomeInfo) {
                        incomeInfo = accountGetserviceincomeInfo;
                        balanceText.setText(StringUtil2.formatRatio(accountGetserviceincomeInfo.getBalance()));
                        incomeYesterdayText.setText(StringUtil2.formatRatio(accountGetserviceincomeInfo.getYesterdayIncome()));
                        incomeTotalText.setText(StringUtil2.formatRatio(accountGetserviceincomeInfo.getAllIncome()));
                        // Only the two income figures are fitted, each to the width of its
                        // enclosing layout. The balance keeps its layout size.
                        fitTextToWidth(yesterdayIncomeLayout.getWidth(), incomeYesterdayText, StringUtil2.formatRatio(accountGetserviceincomeInfo.getYesterdayIncome()));
                        fitTextToWidth(totalIncomeLayout.getWidth(), incomeTotalText, StringUtil2.formatRatio(accountGetserviceincomeInfo.getAllIncome()));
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

    private void initHandler() {
        // Created in onCreate, so it is bound to the main thread's looper and handleMessage can
        // touch views. arg1 carries the size in sp, which is TextView.setTextSize's default unit,
        // and obj carries the target view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ((TextView) msg.obj).setTextSize(msg.arg1);
            }
        };
    }

    private void bindClickListeners() {
        commonQuestionLayout.setOnClickListener(this);
        incomeDetailLayout.setOnClickListener(this);
        withdrawCashLayout.setOnClickListener(this);
        yesterdayIncomeItem.setOnClickListener(this);
        totalIncomeItem.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    // Shrinks the text size in steps of 2 on a worker thread until the text fits, then applies it via the handler
    private void fitTextToWidth(final int width, final TextView textView, final String text) {
        final TextPaint tp = new TextPaint();
        tp.setTextSize(AppUtils.spToPx(this, 20));
        // If the text fits at 20sp, no thread starts and the view keeps its current size. For
        // example, 180px of text in a 200px layout returns here.
        if (tp.measureText(text) <= width) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                float textSize = 20;
                // The paint starts at 20sp because it was already measured too wide. For example,
                // too wide at 20 and 18 but fitting at 16 stops the loop with textSize 16.
                while (tp.measureText(text) > width) {
                    textSize = textSize - 2;
                    tp.setTextSize(AppUtils.spToPx(ServerMyIncomeActivity.this, textSize));
                }
                Message msg = Message.obtain();
                // Starting at 20 and stepping by 2 keeps textSize a whole number, so the int cast
                // keeps its value.
                msg.arg1 = (int) textSize;;
                msg.obj = textView;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_withdraw_cash:
                // Withdrawal goes through onClickBlock so the bind-phone check runs first, while
                // the other entries open their screens directly.
                onClickBlock(v);
                break;
            case R.id.rl_yesterday_income:
                startActivity(new Intent(this, ServerMyYesterdayIncomeActivity.class));
                break;
            case R.id.rl_total_income:
                startActivity(new Intent(this, ServerMyTotalIncomeActivity.class));
                break;
            case R.id.ll_income_detail:
                startActivity(new Intent(this, ServerMyIncomeDetailActivity.class));
                break;
            case R.id.ll_common_question:
                startActivity(new Intent(context, WebViewActivity.class).putExtra("webview_request_url", "http://h5.example/appstatic/FAQ"));
                break;
        }
    }

    public void onClickBlock(View view) {
        // When showBindPhoneDialog returns true, the click ends here and no screen opens.
        if (AppUtils.showBindPhoneDialog(context, false)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_withdraw_cash:
                // Passes the stored balance formatted by formatPercent, or "0" when no load has
                // succeeded.
                startActivity(new Intent(this, ApplyWithdrawalsActivity.class).putExtra("balance", incomeInfo != null ? StringUtil2.formatPercent(incomeInfo.getBalance()) : "0"));
                break;
        }
    }
}
