/*
 * Shows orders in a ViewPager with a radio-button tab strip above it and keeps the two in sync
 * both ways. Page positions 0 to 3 map to all, awaiting payment, paid and cancelled.
 * onPageSelected checks the matching radio, onCheckedChanged moves the pager, and onPageScrolled
 * slides the group's indicator during a swipe. The awaiting-payment tab is an AlertRadioButton
 * whose badge count is set through setWaitPayBadge. A LoadingDialog.Builder created with the
 * activity is returned by getBadgeHelper.
 */
package com.prilavia.academy.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.MyOrderPagetAdapter;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.view.AlertRadioButton;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.SliderRadioGroup;

/**
 * 我的订单界面
 */
public class MyOrderActivity extends BaseFragmentActivity {
    private EmotionTitleView titleView;
    private ViewPager viewPager;
    private RadioButton allRadio;
    private AlertRadioButton waitPayRadio;
    private RadioButton cancelRadio;
    private RadioButton paidRadio;
    private MyOrderPagetAdapter pagerAdapter;
    private SliderRadioGroup sliderGroup;
    private LoadingDialog.Builder badgeHelper;

    public MyOrderActivity() {
        // Built in the constructor with this activity as its argument, before onCreate has run.
        badgeHelper = new LoadingDialog.Builder(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        StatusBarUtil.setStatusBarDarkMode(this, 0xffffffff);
        // initPager comes after initViews because it uses viewPager and the radio fields assigned
        // there.
        initViews();
        initListeners();
        initPager();
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.titleView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        allRadio = (RadioButton) findViewById(R.id.tv_order_all);
        waitPayRadio = (AlertRadioButton) findViewById(R.id.tv_order_wait_pay);
        paidRadio = (RadioButton) findViewById(R.id.tv_order_already_pay);
        cancelRadio = (RadioButton) findViewById(R.id.tv_order_cancel);
        sliderGroup = (SliderRadioGroup) findViewById(R.id.srg_order);
    }

    /**
     * Passes the count straight to the awaiting-payment tab's badge. Call it only after onCreate,
     * because waitPayRadio is null before initViews.
     */
    public void setWaitPayBadge(int value) {
        waitPayRadio.setBadgeCount(value);
    }

    private void initPager() {
        pagerAdapter = new MyOrderPagetAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the page count keeps every page's fragment alive off screen, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left and positionOffset runs from 0 to 1 during a
                // swipe. For example, halfway from page 1 to page 2 passes (1, 0.5).
                sliderGroup.moveSlider(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio here triggers onCheckedChanged, which calls setCurrentItem for
                // the page already shown.
                switch (position) {
                    case 0: //全部
                        allRadio.setChecked(true);
                        break;
                    case 1: //待付款
                        waitPayRadio.setChecked(true);
                        break;
                    case 2: //已支付
                        paidRadio.setChecked(true);
                        break;
                    case 3: //已取消
                        cancelRadio.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initListeners() {
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        sliderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // The cases are not in page order, but the ids map all to 0, awaiting payment to
                // 1, paid to 2 and cancelled to 3, matching onPageSelected.
                switch (id) {
                    case R.id.tv_order_all: //全部
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.tv_order_already_pay: // 已支付
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.tv_order_cancel: // 已取消
                        viewPager.setCurrentItem(3);
                        break;
                    case R.id.tv_order_wait_pay: // 待付款
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public LoadingDialog.Builder getBadgeHelper() {
        return badgeHelper;
    }
}
