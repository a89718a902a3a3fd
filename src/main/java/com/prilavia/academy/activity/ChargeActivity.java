/*
 * Shows the top-up screen, which hosts either a coin or a bean top-up fragment in one container
 * under a two-tab header. The CHANNEL extra (default 1000) decides whether the tabs are shown.
 * Once the account info request succeeds, the channel also decides which fragment opens first.
 * switchFragment swaps the fragment, moves the underline, colours the chosen tab and gives the
 * bean fragment the formatted balance. A RESULT_OK for request code 100 sets channel 1002 and
 * reloads the account, which opens the bean fragment.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.AccountInfo;
import com.prilavia.academy.fragment.BHBeanChargeFragment;
import com.prilavia.academy.fragment.BHCoinChargeFragment;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.LogUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.EmotionTitleView;

/**
 * 充值
 */

public class ChargeActivity extends BaseFragmentActivity {

    /**
     * Log tag used when printing the raw account response.
     */
    public static final String logTag = ChargeActivity.class.getSimpleName();

    private EmotionTitleView titleView;
    private FrameLayout fragmentContainer;
    private TextView coinSpecText;
    private TextView beanSpecText;
    private View coinUnderline;
    private View beanUnderline;
    private RelativeLayout tabLayout;

    /**
     * Latest account info from the server; it is null until the first request succeeds, and in
     * that case the bean fragment receives "0.00".
     */
    private AccountInfo accountInfo;

    /**
     * Entry channel: 1000 shows the tab bar, 1000 and 1001 open the coin fragment, and any other
     * value opens the bean fragment.
     */
    private int channel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        StatusBarUtil.setStatusBarDarkMode(this, Color.WHITE);
        initViews();
        setListeners();
        initChannel();
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_replace);
        coinSpecText = (TextView) findViewById(R.id.tv_prilavia_coin_spec);
        beanSpecText = (TextView) findViewById(R.id.tv_qingdou_coin_spec);
        coinUnderline = findViewById(R.id.iv_coin_underline);
        beanUnderline = findViewById(R.id.iv_bean_underline);
        tabLayout = (RelativeLayout) findViewById(R.id.rl_charge_tab);
    }

    private void setListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // Each tab click builds a new fragment instance; the bean tab reads whatever accountInfo
        // holds at that moment.
        coinSpecText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new BHCoinChargeFragment());
            }
        });
        beanSpecText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new BHBeanChargeFragment());
            }
        });
    }

    //  获取开通通道
    private void initChannel() {
        // Falls back to 1000 when the extra is absent, which gives the full tabbed view.
        channel = getIntent().getIntExtra("CHANNEL", 1000);
        if (channel == 1000) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        loadAccountInfo();
    }

    /**
     * Posts the user id to the account endpoint; parsing runs in doInBackground and
     * handleAccountInfo runs on success. Network and result failures are ignored, so no fragment
     * appears until a request succeeds.
     */
    private void loadAccountInfo() {
        HttpRequest.create("https://qgapps.prilavia.com/owner/account/getUserAccount")
                .addParam("userID", app.getUserDetailInfo().getUserID())
                .execute(new ResultCallback<AccountInfo>(){
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        handleAccountInfo(accountInfo);
                    }

                    @Override
                    public void onNetFailed() {

                    }

                    @Override
                    public AccountInfo doInBackground(String response) {
                        return parseAccountInfo(response);
                    }

                    @Override
                    public void onFailure() {

                    }

                    public AccountInfo parseAccountInfo(String response) {
                        LogUtils.logDebug(logTag, "充值 = " + response);
                        return JsonResultUtils.parseResult(response, AccountInfo.class);
                    }

                    public void handleAccountInfo(AccountInfo accountInfo) {
                        ChargeActivity.this.accountInfo = accountInfo;
                        // Channels 1000 and 1001 both open the coin fragment; anything else,
                        // including 1002 after a returned result, opens the bean fragment.
                        if (channel == 1000) {
                            switchFragment(new BHCoinChargeFragment());
                        } else if (channel == 1001) {
                            switchFragment(new BHCoinChargeFragment());
                        } else {
                            switchFragment(new BHBeanChargeFragment());
                        }
                    }
                });
    }

    private void switchFragment(Fragment fragment) {
        // The coin fragment gets an empty bundle; only the bean fragment receives a "number"
        // argument.
        Bundle bundle = new Bundle();
        if (fragment instanceof BHCoinChargeFragment) {
            coinUnderline.setVisibility(View.VISIBLE);
            beanUnderline.setVisibility(View.INVISIBLE);
            coinSpecText.setTextColor(Color.parseColor("#FF6D32"));
            beanSpecText.setTextColor(Color.parseColor("#5E6671"));
        } else if (fragment instanceof BHBeanChargeFragment) {
            if (accountInfo != null) {
                // Passes getOtayonii() formatted by StringUtil2.formatRatio; "0.00" is used before
                // account info arrives.
                bundle.putString("number", StringUtil2.formatRatio(accountInfo.getOtayonii()));
            } else {
                bundle.putString("number", "0.00");
            }
            coinUnderline.setVisibility(View.INVISIBLE);
            beanUnderline.setVisibility(View.VISIBLE);
            coinSpecText.setTextColor(Color.parseColor("#5E6671"));
            beanSpecText.setTextColor(Color.parseColor("#FF6D32"));
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_replace, fragment);
        // commitAllowingStateLoss lets the swap run from a network callback even after the state
        // was saved, though the transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 100 causes a reload; the tab bar visibility set in
        // initChannel stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                channel = 1002;
                loadAccountInfo();
            }
        }
    }
}
