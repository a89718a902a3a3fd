/*
 * Settings hub for a service provider: a list of rows that each open a sub-screen, with status
 * labels and count badges. Every onResume redraws two things from the shared user info, the
 * real-name label and the greeting indicator, and then fetches the service settings, which fill
 * the bind label and two count badges. Because the work is done on resume, changes made on the
 * sub-screens, such as RealNameVerifiedActivity setting the status to "1", appear when the user
 * comes back.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.bean.ServantSettingInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;

/**
 * 服务者设置界面
 */
public class ServantSettingActivity extends BaseActivity implements
        View.OnClickListener {

    private EmotionTitleView titleView;

    private LinearLayout personalProfileLayout;
    private LinearLayout sayHelloLayout;
    private LinearLayout goodsLayout;
    private LinearLayout qualificationLayout;
    private LinearLayout realnameLayout;
    private LinearLayout withdrawLayout;
    /**
     * settingText and settingIcon take turns: updateSayHelloState shows exactly one of the two.
     */
    private TextView settingText;
    private ImageView settingIcon;
    private TextView authenticationText;
    /**
     * Badge for the qualification count; goodsCountText is the matching badge for goods. Both are
     * filled by the settings request.
     */
    private TextView uncertifiedCountText;
    private TextView goodsCountText;
    private TextView bindText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servant_setting);
        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The local redraw runs before the network call, so the labels that come from cached user
        // info update at once, while the badges wait for the response.
        refreshData();
        loadServiceSetting();
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        personalProfileLayout = (LinearLayout) findViewById(R.id.ll_personal_profile);
        sayHelloLayout = (LinearLayout) findViewById(R.id.ll_sayhello_setting);
        goodsLayout = (LinearLayout) findViewById(R.id.ll_goods_setting);
        qualificationLayout = (LinearLayout) findViewById(R.id.ll_qualification_certification);
        realnameLayout = (LinearLayout) findViewById(R.id.ll_realname_authentication);
        withdrawLayout = (LinearLayout) findViewById(R.id.ll_withdraw_type);
        settingText = (TextView) findViewById(R.id.tv_setting);
        settingIcon = (ImageView) findViewById(R.id.iv_setting);
        authenticationText = (TextView) findViewById(R.id.tv_authentication);
        uncertifiedCountText = (TextView) findViewById(R.id.tv_didNotPass_Certified_count);
        goodsCountText = (TextView) findViewById(R.id.tv_didNotPass_goods_count);
        bindText = (TextView) findViewById(R.id.tv_widthdraw_bind);
    }

    private void setListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });

        // All six rows share this activity's onClick, which dispatches on the view ID.
        personalProfileLayout.setOnClickListener(this);
        sayHelloLayout.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
        qualificationLayout.setOnClickListener(this);
        realnameLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
    }

    private void refreshData() {
        updateAuthText();
        refreshSayHelloStatus();
    }

    /**
     * "0" and "2" both show as not verified and "1" as verified. Any other value leaves the text
     * as it was.
     */
    private void updateAuthText() {
        String status = app.getUserDetailInfo().getRealnameAuthStatus();
        switch (status) {
            case "0":
            case "2":
                authenticationText.setText("未认证");
                break;
            case "1":
                authenticationText.setText("已认证");
                break;
            default:
                break;
        }
    }

    /**
     * Fetched again on each resume. On onNetFailed or onFailure only a toast is shown, and the
     * badges keep their previous state.
     */
    private void loadServiceSetting() {
        String url = "https://api.example/owner/user/getServiceSetting";
        HttpRequest.create(url).execute(new ResultCallback<ServantSettingInfo>() {
            @Override
            public ServantSettingInfo doInBackground(String result) {
                return parseSettingInfo(result);
            }

            private ServantSettingInfo parseSettingInfo(String result) {
                return JsonResultUtils.parseResult(result, ServantSettingInfo.class);
            }

            @Override
            public void onNetFailed() {
                ToastUtil.showNetworkError();
            }

            @Override
            public void onFailure() {
                ToastUtil.showServerError();
            }

            @Override
            public void onSuccess(ServantSettingInfo result) {
                applyServiceSetting(result);
            }

            // Each of the three helpers below parses its field with Integer.parseInt.
            private void applyServiceSetting(ServantSettingInfo result) {
                updateBindText(result.getIsBind());
                updateGoodsCount(result.getGoodsNum());
                updateQualificationCount(result.getQualificationNum());
            }


        });
    }

    /**
     * Expects an integer string: 1 shows as bound and any other number as unbound.
     */
    private void updateBindText(String isBind) {
        if (Integer.parseInt(isBind) == 1) {
            bindText.setText("已绑定");
        } else {
            bindText.setText("未绑定");
        }
    }

    /**
     * Sets the badge VISIBLE first so a badge hidden on an earlier resume can reappear. Any value
     * other than 0 and below 99 is shown as sent (5 shows "5"). 99 or more is capped (150 shows
     * "99"). Exactly 0 hides the badge.
     */
    private void updateGoodsCount(String goodsNum) {
        goodsCountText.setVisibility(View.VISIBLE);
        int count = Integer.parseInt(goodsNum);
        if (count != 0 && count < 99) {
            goodsCountText.setText(goodsNum);
        } else if (count >= 99) {
            goodsCountText.setText("99");
        } else {
            goodsCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as updateGoodsCount, applied to the qualification badge: 0 hides it, 99 or more
     * shows "99", and any other value is shown as sent.
     */
    private void updateQualificationCount(String qualificationNum) {
        uncertifiedCountText.setVisibility(View.VISIBLE);
        int count = Integer.parseInt(qualificationNum);
        if (count != 0 && count < 99) {
            uncertifiedCountText.setText(qualificationNum);
        } else if (count >= 99) {
            uncertifiedCountText.setText("99");
        } else {
            uncertifiedCountText.setVisibility(View.GONE);

        }
    }

    /**
     * true shows the icon and hides the text label; false does the reverse.
     */
    private void updateSayHelloState(boolean sayHi) {
        if (sayHi) {
            settingText.setVisibility(View.GONE);
            settingIcon.setVisibility(View.VISIBLE);
        } else {
            settingText.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * When the greeting status is "2", this clears the stored greeting and sets sayHiOpen to "0"
     * on the shared user info before reading it back. The display then follows only whether the
     * greeting is empty.
     */
    private void refreshSayHelloStatus() {
        String sayHiStatus = app.getUserDetailInfo().getSayHiStatus();
        if ("2".equals(sayHiStatus)) {
            app.getUserDetailInfo().setSayHi("");
            app.getUserDetailInfo().setSayHiOpen("0");
        }

        String sayHi = app.getUserDetailInfo().getSayHi();
        if (TextUtils.isEmpty(sayHi)) {
            updateSayHelloState(false);
        } else {
            updateSayHelloState(true);
        }
    }

    /**
     * Each row opens its own screen; no result is expected back, because onResume reloads
     * everything when the user returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_personal_profile:
                startActivity(new Intent(this,ServerPersonalProfileActivity.class));
                break;
            case R.id.ll_sayhello_setting:
                startActivity(new Intent(this,ServerSayHelloSettingActivity.class));
                break;
            case R.id.ll_goods_setting:
                startActivity(new Intent(this,ServerGoodSettingActivtity.class));
                break;
            case R.id.ll_qualification_certification:
                startActivity(new Intent(this,QualificationCertificationActivity.class));
                break;
            case R.id.ll_realname_authentication:
                startActivity(new Intent(context, RealNameVerifiedActivity.class));
                break;
            case R.id.ll_withdraw_type:
                startActivity(new Intent(this,WithdarawalsModeActivity.class));
                break;
            default:

                break;
        }
    }




}
