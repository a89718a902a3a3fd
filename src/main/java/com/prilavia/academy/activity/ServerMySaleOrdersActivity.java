/*
 * Hosts a pager of sale-order pages and keeps it in step with a group of four radio buttons, with
 * positions 0 to 3 matching the all, wait-pay, already-paid and cancel ids. Scrolling moves the
 * group's slider, selecting a page checks its radio, and checking a radio sets the pager item, so
 * either control drives the other.
 */
package com.prilavia.academy.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.SellOrderPagerAdapter;
import com.prilavia.academy.view.AlertRadioButton;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.SliderRadioGroup;

public class ServerMySaleOrdersActivity extends BaseFragmentActivity {

  private EmotionTitleView titleView;
  private SliderRadioGroup radioGroup;
  private RadioButton allRadio;
  private AlertRadioButton waitPayRadio;
  private RadioButton paidRadio;
  private RadioButton cancelRadio;
  private ViewPager viewPager;
  private SellOrderPagerAdapter pagerAdapter;
  private String defaultOrderType = "3";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_server_my_sale_order);
    initViews();
    initListeners();
    setupPager();
  }

  private void setupPager() {
    pagerAdapter = new SellOrderPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    // The listeners use four positions, and a limit of 4 covers the three other pages from any
    // position, so ViewPager keeps all of them alive instead of recreating them while swiping.
    viewPager.setOffscreenPageLimit(4);
  }

  private void initViews() {
    titleView = (EmotionTitleView) findViewById(R.id.titleView);
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    allRadio = (RadioButton) findViewById(R.id.tv_order_all);
    waitPayRadio = (AlertRadioButton) findViewById(R.id.tv_order_wait_pay);
    paidRadio = (RadioButton) findViewById(R.id.tv_order_already_pay);
    cancelRadio = (RadioButton) findViewById(R.id.tv_order_cancel);
    radioGroup = (SliderRadioGroup) findViewById(R.id.srg_order);
  }

  /**
   * Must be called after onCreate has run initViews, or waitPayRadio is still null.
   */
  public void setWaitPayCount(int count) {
    this.waitPayRadio.setBadgeCount(count);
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
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwards the page and fractional offset on each scroll step; position 1 with offset 0.5
        // means halfway between the second and third page.
        radioGroup.moveSlider(position, positionOffset);
      }

      @Override
      public void onPageSelected(int position) {
        // Checking a radio here fires onCheckedChanged below, which calls setCurrentItem with the
        // page that is already selected.
        switch (position) {
          case 0:
            allRadio.setChecked(true);
            break;
          case 1:
            waitPayRadio.setChecked(true);
            break;
          case 2:
            paidRadio.setChecked(true);
            break;
          case 3:
            cancelRadio.setChecked(true);
            break;
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Only the four order ids are mapped; any other checked id leaves the pager where it is.
        switch (i) {
          case R.id.tv_order_all:
            viewPager.setCurrentItem(0);
            break;
          case R.id.tv_order_wait_pay:
            viewPager.setCurrentItem(1);
            break;
          case R.id.tv_order_already_pay:
            viewPager.setCurrentItem(2);
            break;
          case R.id.tv_order_cancel:
            viewPager.setCurrentItem(3);
            break;
        }
      }
    });
  }
}
