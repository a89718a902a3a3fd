/*
 * Shows service records in a ViewPager with a four-tab radio strip, kept in sync both ways. Page
 * positions 0 to 3 map to all, unfinished, awaiting evaluation and evaluated. The pager and its
 * adapter are set up inside initViews. initListeners then wires the pager, the radio group and the
 * title bar. setBadge sets the badge count on the awaiting-evaluation tab.
 */
package com.prilavia.academy.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.MyServicePagerAdapter;
import com.prilavia.academy.view.AlertRadioButton;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.SliderRadioGroup;

/*我的服务界面*/
public class MyServiceActivity extends BaseFragmentActivity  {

    private EmotionTitleView titleView;
    private RadioButton allRadio;
    private RadioButton notFinishRadio;
    private AlertRadioButton beEvaluatedRadio;
    private RadioButton evaluatedRadio;

    private SliderRadioGroup radioGroup;
    private ViewPager viewPager;

    private MyServicePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service);
        initViews();
        initListeners();
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.service_titleView);
        allRadio = (RadioButton) findViewById(R.id.service_all_rb);
        notFinishRadio = (RadioButton) findViewById(R.id.service_notFinish_rb);
        beEvaluatedRadio = (AlertRadioButton) findViewById(R.id.service_beEvaluated_rb);
        evaluatedRadio = (RadioButton) findViewById(R.id.service_Evaluated_rb);
        radioGroup = (SliderRadioGroup) findViewById(R.id.service_radiogroup);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter gets the support fragment manager, so its pages are fragments of this
        // activity.
        pagerAdapter = new MyServicePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page alive when switching tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    private void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the group's slider in step with the swipe, using the left page index plus
                // the fraction scrolled.
                radioGroup.moveSlider(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio here calls back into onCheckedChanged below, which sets the
                // same page again.
                switch (position) {
                    case 0: //全部
                        allRadio.setChecked(true);
                        break;
                    case 1: //未完成
                        notFinishRadio.setChecked(true);
                        break;
                    case 2: //待评价
                        beEvaluatedRadio.setChecked(true);
                        break;
                    case 3: //已评价
                        evaluatedRadio.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.service_all_rb: // 全部
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.service_notFinish_rb: // 未完成
                        viewPager.setCurrentItem(1);
                        break;
                    // The awaiting-evaluation and evaluated tabs map to pages 2 and 3, matching
                    // onPageSelected.
                    case R.id.service_beEvaluated_rb:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.service_Evaluated_rb:
                        viewPager.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        });
        titleView.setOnTitleClickListener(new EmotionTitleView.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }
    /**
     * Sets the badge number on the awaiting-evaluation tab. Call it only after onCreate, because
     * the field is null before initViews.
     */
    public void setBadge(int value) {
        beEvaluatedRadio.setBadgeCount(value);
    }
}
