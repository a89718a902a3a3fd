/*
 * Shows click statistics as a bar chart for one marked element, received as a MarkBean extra, and
 * lets the user name and save it as an event. The page selector sets selectedPage and
 * currentPageId, the mode selector sets selectedType, and each change calls refresh. refresh
 * builds a cache key, updates the description, loads chart data from dataCache or the network, and
 * fills in a previously saved name. MarkReceiver repeats refresh or save after LoginActivity
 * broadcasts a successful login.
 */
package com.bratador.analysis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkActivity extends Activity {

    private TextView markText1, markText2, markText3;
    private TextView currentPageButton, allPageButton;
    private TextView descriptionText;
    private EditText eventNameInput;
    private BarChart barChart;
    private ImageView markIcon1, markIcon2, markIcon3, addSelectIcon;
    /**
     * Matching mode kept as a string: "1" is the element itself, "2" its position, "3" elements of
     * the same kind. refresh and updateDescription compare against these literals.
     */
    private String selectedType = "1";
    /**
     * "0" means the current page and "1" the whole app; this value is the first character of every
     * cache key refresh builds.
     */
    private String selectedPage = "0";
    private String currentPageId;
    private MarkBean markBean;

    private MarkReceiver receiver;

    /**
     * Previously saved beans, filtered in onCreate down to the six keys this element can produce;
     * refresh looks up the current key here to fill in the event name.
     */
    private HashMap<String, MarkBean> beanMap = new HashMap<>();
    /**
     * Raw JSON response strings from postMarkBarChart, keyed like beanMap, so returning to a page
     * and mode pair redraws the chart without another request.
     */
    private HashMap<String, String> dataCache = new HashMap<>();

    /**
     * Copies the current selection and typed name into markBean before posting, the same fields
     * loadChart sets. Success closes the screen; failure only shows the server message.
     */
    private void save() {
        if (SessionTracker.isNetworkAvailable(this)) {
            markBean.setUrl(currentPageId);
            markBean.setName(eventNameInput.getText().toString());
            markBean.setSpotTypeId(selectedType);
            markBean.setCrossPage(selectedPage);
            SjkAgent.postMark(markBean, new AsyncResultHandler() {
                @Override public void onSuccess(RequestResult resultData) {
                    ToastUtils.getInstance().showShortToast("保存成功!");
                    MarkActivity.this.finish();
                }

                @Override public void onFailure(RequestResult resultData) {
                    ToastUtils.getInstance().showShortToast(resultData.getMessage());
                }
            });
        } else {
            ToastUtils.getInstance().showShortToast("网络不可用，请检查网络并重试!");
        }
    }

    private void loadChart(final String key) {
        Logger.logDebug(MarkActivity.class, "key = " + key);
        // These fields are set before the cache check because fetchData sends markBean itself as
        // the request, so it must hold the current page and mode.
        markBean.setUrl(currentPageId);
        markBean.setName(eventNameInput.getText().toString());
        markBean.setSpotTypeId(selectedType);
        markBean.setCrossPage(selectedPage);
        // A cached string is parsed the same way as in fetchData; a JSONException here is only
        // printed and leaves the chart as it was.
        if (dataCache.containsKey(key)) {
            String data = dataCache.get(key);
            try {
                JSONArray jsonArray = new JSONArray(data);
                int[] value = new int[jsonArray.length()];
                String[] labels = new String[jsonArray.length()];
                // Each array element gives one bar: [{"access_time":"09","click":"12"}] yields
                // value {12} and labels {"09"}; click is read as a string and then parsed.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String time = jsonObject.getString("access_time");
                    String clicks = jsonObject.getString("click");
                    int num = Integer.parseInt(clicks);
                    value[i] = num;
                    labels[i] = time;
                }
                barChart.setData(value, labels);
                barChart.animate(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (SessionTracker.isNetworkAvailable(this)) {
                // Clears the chart before requesting, so bars for the previous key are not shown
                // while the response is pending.
                barChart.setData(null, null);
                barChart.animate(true);
                fetchData(key);
            } else {
                ToastUtils.getInstance().showShortToast("网络不可用，请检查网络并重试!");
            }
        }
    }

    private void updateDescription() {
        if (selectedType.equals("1")) {
            if (markBean.getText().isEmpty()) {
                descriptionText.setText("统计当前元素，与元素内容无关。");
            } else {
                descriptionText.setText("统计当前内容为（" + markBean.getText() + "）的元素，内容不同将不统计。");
            }
        } else if (selectedType.equals("2")) {
            descriptionText.setText("统计当前位置，例如广告位，出现的图片经常变化，此时统计出现在该广告位的所有图片的数据。");
        } else if (selectedType.equals("3")) {
            descriptionText.setText("统计同类元素，例如资讯列表页面中出现多条资讯，此时统计出现在该列表中的所有资讯。");
        }
    }

    /**
     * The raw response is stored under key before parsing, so the cache holds it even if parsing
     * fails. A parse failure here draws an empty chart instead of keeping old bars.
     */
    private void fetchData(final String key) {
        SjkAgent.postMarkBarChart(markBean, new AsyncResultHandler() {
            @Override public void onSuccess(RequestResult resultData) {
                Logger.logDebug(MarkActivity.class, "data = " + resultData);
                dataCache.put(key, resultData.getData());
                int value[];
                String labels[];
                try {
                    JSONArray jsonArray = new JSONArray(resultData.getData());
                    value = new int[jsonArray.length()];
                    labels = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String time = jsonObject.getString("access_time");
                        String clicks = jsonObject.getString("click");
                        int num = Integer.parseInt(clicks);
                        value[i] = num;
                        labels[i] = time;
                    }
                } catch (JSONException e) {
                    value = new int[0];
                    labels = new String[0];
                }
                barChart.setData(value, labels);
                barChart.animate(true);
            }

            @Override public void onFailure(RequestResult resultData) {
                ToastUtils.getInstance().showShortToast(resultData.getMessage());
            }
        });
    }

    /**
     * The key is selectedPage followed by the tag that belongs to the mode: page "1", mode "2" and
     * a location tag ab give "1ab". A page or mode value outside these literals leaves key null,
     * which is still passed to loadChart.
     */
    private void refresh() {
        // Resetting the name to empty and black first means the blue colour appears only on a name
        // filled in from a saved bean.
        eventNameInput.setText("");
        eventNameInput.setTextColor(Color.BLACK);
        String key = null;
        if (selectedPage.equals("0")) {
            if (selectedType.equals("1")) {
                key = "0" + markBean.getRealTag();
            } else if (selectedType.equals("2")) {
                key = "0" + markBean.getLocationTag();
            } else if (selectedType.equals("3")) {
                key = "0" + markBean.getTagType();
            }
        } else if (selectedPage.equals("1")) {
            if (selectedType.equals("1")) {
                key = "1" + markBean.getRealTag();
            } else if (selectedType.equals("2")) {
                key = "1" + markBean.getLocationTag();
            } else if (selectedType.equals("3")) {
                key = "1" + markBean.getTagType();
            }
        }
        updateDescription();
        loadChart(key);
        if (!TextUtils.isEmpty(key) && beanMap.containsKey(key)) {
            MarkBean clickMarkBean = beanMap.get(key);
            if (clickMarkBean != null) {
                eventNameInput.setTextColor(Color.parseColor("#63a5ff"));
                eventNameInput.setText(clickMarkBean.getName());
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_view_layout);
        /**
         * 注册登陆成功后的权限广播
         */
        receiver = new MarkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_mark_receiver");
        // From API 33 (TIRAMISU) the receiver must declare whether it is exported; it is
        // registered as not exported, matching LoginActivity's package-limited broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        /**
         * MarkBean
         */
        markBean = (MarkBean)getIntent().getSerializableExtra("click_mark_view_bean");
        /**
         * BarChart
         */
        barChart = (BarChart)findViewById(R.id.bar_chart);
        /**
         * EventNameInput
         */
        eventNameInput = (EditText)findViewById(R.id.select_event_name);
        /**
         * 统计页面
         */
        currentPageButton = (TextView)findViewById(R.id.current_page_b);
        allPageButton = (TextView)findViewById(R.id.all_page_b);
        // currentPageId is read again from SessionTracker on every click and later sent as the
        // bean's URL; the all-pages option uses the app package name instead.
        currentPageButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                currentPageId = SessionTracker.getCurrentPage();
                selectedPage = "0";
                currentPageButton.setBackgroundResource(R.drawable.sdk_mark_page_select_bg);
                allPageButton.setBackgroundResource(R.drawable.sdk_mark_page_bg);

                currentPageButton.setTextColor(Color.parseColor("#ffffff"));
                allPageButton.setTextColor(Color.parseColor("#447ed9"));

                refresh();
            }
        });
        allPageButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                currentPageId = SessionTracker.getAppPackageName();
                selectedPage = "1";
                currentPageButton.setBackgroundResource(R.drawable.sdk_mark_page_bg);
                allPageButton.setBackgroundResource(R.drawable.sdk_mark_page_select_bg);

                currentPageButton.setTextColor(Color.parseColor("#447ed9"));
                allPageButton.setTextColor(Color.parseColor("#ffffff"));

                refresh();
            }
        });
        /**
         * 统计方式
         */
        markIcon1 = (ImageView)findViewById(R.id.mark_iv1);
        markIcon2 = (ImageView)findViewById(R.id.mark_iv2);
        markIcon3 = (ImageView)findViewById(R.id.mark_iv3);

        markText1 = (TextView)findViewById(R.id.mark_tv1);
        markText2 = (TextView)findViewById(R.id.mark_tv2);
        markText3 = (TextView)findViewById(R.id.mark_tv3);

        descriptionText = (TextView)findViewById(R.id.tag_type_description_tv);

        // Each of the three mode selectors highlights its own icon and text and dims the other
        // two, then switches selectedType and refreshes.
        findViewById(R.id.mark_ll1).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                markIcon1.setBackgroundResource(R.drawable.type_select);
                markIcon2.setBackgroundResource(R.drawable.type_default);
                markIcon3.setBackgroundResource(R.drawable.type_default);

                markText1.setTextColor(Color.parseColor("#447ed9"));
                markText2.setTextColor(Color.parseColor("#666666"));
                markText3.setTextColor(Color.parseColor("#666666"));
                selectedType = "1";
                refresh();
            }
        });

        findViewById(R.id.mark_ll2).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                markIcon2.setBackgroundResource(R.drawable.type_select);
                markIcon1.setBackgroundResource(R.drawable.type_default);
                markIcon3.setBackgroundResource(R.drawable.type_default);

                markText2.setTextColor(Color.parseColor("#447ed9"));
                markText1.setTextColor(Color.parseColor("#666666"));
                markText3.setTextColor(Color.parseColor("#666666"));
                selectedType = "2";
                refresh();
            }
        });
        findViewById(R.id.mark_ll3).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                markIcon3.setBackgroundResource(R.drawable.type_select);
                markIcon1.setBackgroundResource(R.drawable.type_default);
                markIcon2.setBackgroundResource(R.drawable.type_default);

                markText3.setTextColor(Color.parseColor("#447ed9"));
                markText1.setTextColor(Color.parseColor("#666666"));
                markText2.setTextColor(Color.parseColor("#666666"));
                selectedType = "3";
                refresh();
            }
        });
        addSelectIcon = (ImageView)findViewById(R.id.add_select_iv);

        // 有已保存的位图数据时显示
        Bitmap bitmap = BitmapUtils.decodeBase64ToBitmap(Preferences.getInstance().getString(Preferences.PrefKey.CLICK_BITMAP_DATA));
        // The bitmap is decoded from a Base64 string kept in Preferences; when decoding gives null
        // the icon keeps its layout default.
        if (bitmap != null) {
            addSelectIcon.setImageBitmap(bitmap);
        }
        /**
         * 底部
         */
        findViewById(R.id.select_event_save).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.select_event_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        /**
         * 初始化已经保存过的信息
         */
        HashMap<String, MarkBean> cacheBeanMap = MarkDataStore.loadMarks();
        // Saved beans are copied for all six page and mode combinations of this element, so
        // switching selectors can fill in names without reading MarkDataStore again.
        String targetKey1 = "1" + markBean.getRealTag();
        String targetKey2 = "1" + markBean.getLocationTag();
        String targetKey3 = "1" + markBean.getTagType();
        String targetKey4 = "0" + markBean.getRealTag();
        String targetKey5 = "0" + markBean.getLocationTag();
        String targetKey6 = "0" + markBean.getTagType();
        if (cacheBeanMap.containsKey(targetKey1)) {
            beanMap.put(targetKey1, cacheBeanMap.get(targetKey1));
        }
        if (cacheBeanMap.containsKey(targetKey2)) {
            beanMap.put(targetKey2, cacheBeanMap.get(targetKey2));
        }
        if (cacheBeanMap.containsKey(targetKey3)) {
            beanMap.put(targetKey3, cacheBeanMap.get(targetKey3));
        }
        if (cacheBeanMap.containsKey(targetKey4)) {
            beanMap.put(targetKey4, cacheBeanMap.get(targetKey4));
        }
        if (cacheBeanMap.containsKey(targetKey5)) {
            beanMap.put(targetKey5, cacheBeanMap.get(targetKey5));
        }
        if (cacheBeanMap.containsKey(targetKey6)) {
            beanMap.put(targetKey6, cacheBeanMap.get(targetKey6));
        }
        /**
         * 页面、圈选方式
         */
        currentPageId = SessionTracker.getCurrentPage();
        // These defaults match the current page and first mode; no chart is loaded here because
        // onResume, which follows onCreate, calls refresh.
        selectedPage = "0";
        selectedType = "1";
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate so it is not left registered after the activity
        // is destroyed.
        if (receiver != null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * 登录完成后
     * 刷新图表或执行保存操作
     */
    class MarkReceiver extends BroadcastReceiver {
        /**
         * Reads the type from the login_type extra set by LoginActivity; only BarChartLogin and
         * UploadLogin act here, and any other value does nothing.
         */
        @Override public void onReceive(Context context, Intent intent) {
            LoginActivity.LoginType loginType = (LoginActivity.LoginType)intent.getSerializableExtra("login_type");
            Logger.logDebug(MarkActivity.class, "MarkReceiver  onReceive() = " + loginType);
            switch (loginType) {
                // 图表
                case BarChartLogin:
                    refresh();
                    break;
                // 保存
                case UploadLogin:
                    save();
                    break;
            }
        }
    }

    /**
     * Refreshing on every resume also reloads the chart when the user comes back from
     * LoginActivity; keys already in dataCache are drawn without a new request.
     */
    @Override protected void onResume() {
        super.onResume();
        refresh();
    }
}
