/*
 * Full-screen pager that steps through a list of local photos and lets the user mark or unmark
 * each page with a numbered selection, capped at nine, before reporting back to the caller.
 * onCreate binds the views, reads the photo list and a PhotoBrowserInfo from the launching intent,
 * and primes the pager, tick icon and send button from the incoming selection map. Page changes
 * keep currentIndex current, so the tick toggle acts on the visible photo. The back arrow, the
 * Back key and the send button each finish with RESULT_OK and browserInfo; only the send path adds
 * isFinish.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.PhotoBrowserAdapter;
import com.prilavia.academy.bean.LocalPhotoInfo;
import com.prilavia.academy.bean.PhotoBrowserInfo;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class PhotoBrowserActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private ImageView backView;
    private ImageView selectView;
    private Button sendButton;

    private PhotoBrowserAdapter adapter;
    private PhotoBrowserInfo browserInfo;

    /**
     * Position of the page now on screen, kept in step by onPageSelected and used as the key for
     * every select toggle.
     */
    private int currentIndex;
    /**
     * Maps a photo's position in the list to its 1-based place in the selection order, e.g. {3→1,
     * 7→2}; its size is the count shown on the send button.
     */
    private Map<Integer, Integer> selectIndexMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor2(this, Color.BLACK);
        setContentView(R.layout.activity_photo_browser);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.photo_browser_vp);
        backView = (ImageView) findViewById(R.id.photo_list_back_iv);
        sendButton = (Button) findViewById(R.id.photo_list_send_btn);
        selectView = (ImageView) findViewById(R.id.photo_list_select_iv);
    }

    /**
     * Both "PhotoInfos" and "PhotoBrowserInfo" extras must be present, since the browser info's
     * map is read straight away.
     */
    private void initData() {
        ArrayList<LocalPhotoInfo> photoInfos = getIntent().getParcelableArrayListExtra("PhotoInfos");
        browserInfo = getIntent().getParcelableExtra("PhotoBrowserInfo");
        selectIndexMap = browserInfo.getSelectIndexMap();
        currentIndex = browserInfo.getBrowserStartIndex();
        adapter = new PhotoBrowserAdapter(context, photoInfos, browserInfo);
        viewPager.setAdapter(adapter);
        // The page listener is only added later in initListeners, so the tick icon for the start
        // page has to be set here by hand.
        viewPager.setCurrentItem(currentIndex);
        if (selectIndexMap.get(currentIndex) != null) {
            selectView.setImageResource(R.drawable.photo_list_item_select_s2);
        } else {
            selectView.setImageResource(R.drawable.photo_list_item_select_n);
        }
        // A count and the bright look appear only when at least one photo is selected; otherwise
        // the plain label is shown with half-transparent white text (alpha 0x80).
        if (selectIndexMap.size() > 0) {
            sendButton.setText("发送" + "(" + selectIndexMap.size() + ")");
            sendButton.setTextColor(Color.parseColor("#FFFFFF"));
            sendButton.setBackgroundResource(R.drawable.album_send_n);
        } else {
            sendButton.setText("发送");
            sendButton.setTextColor(Color.parseColor("#80FFFFFF"));
            sendButton.setBackgroundResource(R.drawable.album_send_f);
        }
    }

    private void initListeners() {
        backView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        selectView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Record the page so that a later tick tap edits the entry for this photo.
                currentIndex = position;
                if (selectIndexMap.get(position) != null) {
                    selectView.setImageResource(R.drawable.photo_list_item_select_s2);
                } else {
                    selectView.setImageResource(R.drawable.photo_list_item_select_n);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow returns browserInfo without the isFinish flag, so the caller only
            // syncs its grid and stays open.
            case R.id.photo_list_back_iv:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("PhotoBrowserInfo", browserInfo);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.photo_list_send_btn:
                // Ignored when nothing is selected; otherwise isFinish tells the caller to send
                // straight away.
                if (selectIndexMap.size() > 0) {
                    intent = new Intent();
                    bundle = new Bundle();
                    bundle.putParcelable("PhotoBrowserInfo", browserInfo);
                    intent.putExtra("isFinish", true);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.photo_list_select_iv:
                // A null order means the current photo is not selected yet.
                Integer orderInt = selectIndexMap.get(currentIndex);
                if (orderInt != null) {
                    selectView.setImageResource(R.drawable.photo_list_item_select_n);
                    selectIndexMap.remove(currentIndex);
                    // Close the gap left in the selection order
                    for (Map.Entry<Integer, Integer> entry : selectIndexMap.entrySet()) {
                        int key = entry.getKey();
                        int order = entry.getValue();
                        // Example: with {3→1, 7→2, 5→3}, removing photo 7 (order 2) moves photo 5
                        // from 3 to 2, so the orders stay a gapless 1..n run. put only replaces
                        // values of existing keys, so the map does not grow while it is being
                        // iterated.
                        if (order > orderInt) {
                            selectIndexMap.put(key, order - 1);
                        }
                    }
                } else {
                    // The new photo takes the next order, size + 1; for example, the third pick
                    // gets 3.
                    if (selectIndexMap.size() < 9) {
                        selectView.setImageResource(R.drawable.photo_list_item_select_s2);
                        selectIndexMap.put(currentIndex, selectIndexMap.size() + 1);
                    } else {
                        // At the cap of nine the map is left unchanged and only a toast appears.
                        ToastUtil.showToastMessage("最多只能选择9张图片");
                    }
                }
                // Refresh the send button after either branch, using the same rule as initData.
                if (selectIndexMap.size() > 0) {
                    sendButton.setText("发送" + "(" + selectIndexMap.size() + ")");
                    sendButton.setTextColor(Color.parseColor("#FFFFFF"));
                    sendButton.setBackgroundResource(R.drawable.album_send_n);
                } else {
                    sendButton.setText("发送");
                    sendButton.setTextColor(Color.parseColor("#80FFFFFF"));
                    sendButton.setBackgroundResource(R.drawable.album_send_f);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key acts like the back arrow, returning the selection, and consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("PhotoBrowserInfo", browserInfo);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
