/*
 * Shows the counsellor's clients on three swipeable pages (all, in service, finished) under a
 * radio group with a sliding marker. Swiping and tapping stay in step both ways: the pager's
 * callbacks move the slider and check a button, and the group's callback moves the pager.
 */
package com.prilavia.academy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilavia.academy.R;
import com.prilavia.academy.fragment.MyClientFragment;
import com.prilavia.academy.view.AlertRadioButton;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.SliderRadioGroup;

/*我的客户界面*/
public class MyClientActivity extends BaseFragmentActivity {

    private EmotionTitleView titleView;
    private RadioButton allRadio;
    private AlertRadioButton servingRadio;
    private RadioButton finishedRadio;

    private SliderRadioGroup radioGroup;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_client);
        initViews();
        initListeners();
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.my_client_titleView);
        allRadio = (RadioButton) findViewById(R.id.my_client_all_rb);
        servingRadio = (AlertRadioButton) findViewById(R.id.my_client_serving_rb);
        finishedRadio = (RadioButton) findViewById(R.id.my_client_finished_rb);
        radioGroup = (SliderRadioGroup) findViewById(R.id.my_client_group_srg);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Page i is MyClientFragment tab i: 0 all, 1 in service, 2 finished.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new MyClientFragment().setTabIndex(position);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // A limit of 3 with three pages keeps every page alive, so no page is destroyed while the
        // screen is open.
        viewPager.setOffscreenPageLimit(3);
        // This runs before the group listener is attached, so it checks the first button without
        // moving the pager, which starts on page 0 anyway.
        allRadio.setChecked(true);
    }

    private void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 while dragging from position towards the next
                // page, so the slider follows the finger.
                radioGroup.moveSlider(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button fires the group listener below, which calls setCurrentItem
                // with the page already shown, so the loop stops there.
                switch (position) {
                    case 0: //全部
                        allRadio.setChecked(true);
                        break;
                    case 1: //正在服务
                        servingRadio.setChecked(true);
                        break;
                    case 2: //服务结束
                        finishedRadio.setChecked(true);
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
                // Buttons are matched by id, so their order in the layout does not matter here.
                switch (checkedId) {
                    case R.id.my_client_all_rb:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.my_client_serving_rb:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.my_client_finished_rb:
                        viewPager.setCurrentItem(2);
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
     * Shows count on the in-service tab: the "all" page reports the server's count, the
     * in-service page clears it once seen.
     */
    public void showTab(int count) {
        servingRadio.setBadgeCount(count);
    }
}
