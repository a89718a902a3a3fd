/*
 * Shows a full-screen pager over images passed in the starting intent and opens it at a chosen
 * index. The list arrives as the parcelable extra "BigImageInfos", and the start page arrives as
 * "Select_Index", which defaults to 0. Leaving through the back arrow or the back key returns the
 * image on the current page under "Select_BigImageInfos" with RESULT_OK. This lets the caller
 * learn which image the user stopped on.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.BigImageBrowserAdapter;
import com.prilavia.academy.bean.BigImageInfo;
import com.prilavia.academy.util.StatusBarUtil;

import java.util.List;

public class BigImageBrowserActivity extends BaseActivity implements View.OnClickListener {

    private ImageView               backIv;
    private ViewPager               viewPager;
    private RelativeLayout          titleLayout;
    private BigImageBrowserAdapter  adapter;
    private List<BigImageInfo>      imageInfos;
    private int                     selectIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent before the layout is set, so content draws beneath
        // it, and initViews then shifts the title bar to match.
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_big_image_browser);

        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        backIv = (ImageView) findViewById(R.id.big_image_browser_back_iv);
        viewPager = (ViewPager) findViewById(R.id.big_image_browser_vp);
        titleLayout = (RelativeLayout) findViewById(R.id.big_image_browser_title_rl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // Pushes the title bar down by the status bar height. The params object is changed in
        // place before the first layout pass, so the new margin takes effect when the view is
        // first laid out.
        layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }

    private void initData() {
        imageInfos = getIntent().getParcelableArrayListExtra("BigImageInfos");
        selectIndex = getIntent().getIntExtra("Select_Index", 0);
        adapter = new BigImageBrowserAdapter(context, imageInfos);
        viewPager.setAdapter(adapter);
        // Opens the pager at the requested page, for example "Select_Index" 3 shows the fourth
        // image.
        viewPager.setCurrentItem(selectIndex);
    }

    private void setListeners() {
        backIv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.big_image_browser_back_iv:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The adapter was built from this same list, so the pager position maps directly
                // to the element returned.
                bundle.putParcelable("Select_BigImageInfos", imageInfos.get(viewPager.getCurrentItem()));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The back key mirrors the back arrow and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("Select_BigImageInfos", imageInfos.get(viewPager.getCurrentItem()));
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
