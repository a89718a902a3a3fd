/*
 * Screen for redeeming a code typed by the user. Text changes keep the submit button enabled only
 * while the field is non-empty, and scrolling toggles the title bar between transparent and white.
 * Submit first checks whether a bind-phone dialog must be shown, then posts the code to the
 * convert endpoint; tapping the rule text sends the same code to the share endpoint instead.
 * parseResult reduces the reply to its data.result string or "-1", and handleResult shows a toast
 * and, for a redeemed code, may set the VIP flag and a RESULT_OK result. setStatusBarStyle picks
 * status-bar flags by a device type read from shared preferences.
 */
package com.prilavia.academy.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.LoadingDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ExchangeActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    public static final String TAG = ExchangeActivity.class.getSimpleName();
    private ImageView closeIv;//关闭
    private ImageView bgImage;//背景图片
    private EditText codeInput;//输入兑换码
    private Button submitBtn;//提交
    private TextView ruleTv;//兑换码规则
    private NestedScrollView scrollView;//滑动布局
    private TextView titleTv;//标题行
    private RelativeLayout titleLayout;//标题布局
    private View rootView;//根布局
    private LoadingDialog.Builder loadingDialog = new LoadingDialog.Builder(this);

    /**
     * -1 means the original decor flags have not been captured yet; the first call of
     * setStatusBarStyle stores them so a later call with true can restore them.
     */
    private int savedUiFlags = -1;//保存原始状态栏样式
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_exchange, null);
        setContentView(rootView);
        initViews();
        // Top padding equal to the status bar height is added only when the translucent status bar
        // was applied, so the title does not sit under the status bar.
        boolean result = StatusBarUtil.setTranslucentStatus(this);
        if (result) {
            titleLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        }
        // Called with false, so on supported devices the page starts with dark status-bar icons
        // over a transparent bar.
        setStatusBarStyle(false);
    }

    private void initViews() {
        bgImage = (ImageView) findViewById(R.id.exchange_bg_iv);
        codeInput = (EditText) findViewById(R.id.exchange_code_et);
        ruleTv = (TextView) findViewById(R.id.exchange_text_tv);
        submitBtn = (Button) findViewById(R.id.exchange_submit);
        closeIv = (ImageView) findViewById(R.id.exchange_close_iv);
        titleTv = (TextView) findViewById(R.id.exchange_title_tv);
        titleLayout = (RelativeLayout) findViewById(R.id.exchange_title_rl);
        scrollView = (NestedScrollView) findViewById(R.id.exchange_scroll);
        submitBtn.setSelected(false);
        submitBtn.setEnabled(false);

        submitBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
        ruleTv.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The title bar is transparent for the top 100 pixels of scroll and opaque white
                // from there on; for example, scrollY 99 is transparent and 100 is white.
                if (scrollY < 100) {
                    titleLayout.setBackgroundColor(Color.parseColor("#00000000"));
                } else {
                    titleLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exchange_close_iv:
                finish();
                break;
            case R.id.exchange_submit:
                onClickBlock(view);
                break;
            case R.id.exchange_text_tv:
                // The rule text sends the typed code through the share path rather than the
                // convert path, and skips the bind-phone check done for submit.
                exchange(true);
                break;
        }
    }

    private void setStatusBarStyle(boolean isFirstPage) {
        // The flags are read once, before this method first changes them, so later calls never
        // overwrite the saved original with a modified value.
        if (savedUiFlags == -1) {
            savedUiFlags = getWindow().getDecorView().getSystemUiVisibility();
        }
        // Nothing here runs below Lollipop, because setStatusBarColor needs that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SharedPreferences phonePrefs = UserConfigStore.getPhonePrefs(this);
            // A missing key reads as 0, which falls through to the generic branch.
            int localOSType = phonePrefs.getInt("local_os_type", 0);
            Window window = getWindow();
            if (localOSType == 1) {
                if (isFirstPage) {
                    window.getDecorView().setSystemUiVisibility(savedUiFlags);
                } else {
                    // Below Marshmallow the light-status-bar flag does not exist, so dark icons
                    // are requested through a vendor window method found by reflection.
                    Class systemClass = window.getClass();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        //通过反射开启MIUI状态栏深色模式
                        try {
                            Class MiuiWindowManagerLayoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                            Field field = MiuiWindowManagerLayoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                            int darkModeFlag = field.getInt(MiuiWindowManagerLayoutParams);
                            Method extraFlagField = systemClass.getMethod("setExtraFlags", int.class, int.class);
                            extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (localOSType == 3) {
                if (isFirstPage) {
                    window.getDecorView().setSystemUiVisibility(savedUiFlags);
                } else {
                    // For type 3 the icon colour is set by the helper call below, so only the
                    // layout flags are changed here.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                StatusBarUtil.setFlymeDarkIcon(this, !isFirstPage);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // For other types the style changes only on Marshmallow and up, where the
                // light-status-bar flag is available; older devices keep the flags set earlier.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isFirstPage) {
                        window.getDecorView().setSystemUiVisibility(savedUiFlags);
                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }
    }

    public void onClickBlock(View v) {
        // A true return means the bind-phone dialog needs to be shown, so the redemption waits.
        boolean needShow = AppUtils.showBindPhoneDialog(context, false);
        if (needShow) {
            return;
        }
        switch (v.getId()) {
            case R.id.exchange_submit:
                exchange(false);
                break;
        }
    }

    private void exchange(boolean isJump) {
        // The code is trimmed, so input of only spaces enables the button but is rejected here
        // with a toast.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入兑换码", Toast.LENGTH_SHORT).show();
        } else {
            requestExchange(isJump, code);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The check uses the untrimmed length, so any character, a space included, enables the
        // button.
        if (editable.length() != 0) {
            submitBtn.setSelected(true);
            submitBtn.setEnabled(true);
        } else {
            submitBtn.setSelected(false);
            submitBtn.setEnabled(false);
        }
    }

    private void requestExchange(final boolean isShare, String code) {
        // isShare chooses the endpoint; both send the code as "number" and share the same parsing.
        HttpRequest.create(isShare ? "http://api.example/outer/conf/getShare" : "http://api.example/outer/conf/convertCode")
                .addParam("number", code)
                .execute(new ResultCallback<String>() {
                    @Override
                    public String doInBackground(String response) {
                        return parseResult(response);
                    }

                    @Override
                    public void onSuccess(String response) {
                        handleResult(response);
                    }


                    @Override
                    public void onNetFailed() {
                        ToastUtil.showNetworkError();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showServerError();
                    }

                    public String parseResult(String json) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = JSONObject.parseObject(json);
                            // A reply without "code" makes the unboxing throw, which the catch
                            // turns into "-1" like every other parse error or non-200 code.
                            int code = jsonObject.getInteger("code");
                            if (code == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.containsKey("result")) {
                                    return data.getString("result");
                                }
                            }
                        } catch (Exception e) {
                        }
                        // "-1" marks a failed parse, and handleResult treats it as a network
                        // failure.
                        return "-1";
                    }

                    public void handleResult(String json) {
                        // An empty or "-1" result is shown as a network error through onNetFailed.
                        if (TextUtils.isEmpty(json) || json.equals("-1")) {
                            onNetFailed();
                            return;
                        }
                        // The share reply is shown as plain text, while the convert reply is
                        // parsed again as a JSON object with optional msg and data.
                        if (isShare) {
                            ToastUtil.showToastMessage(json);
                        } else {
                            JSONObject object = JSONObject.parseObject(json);
                            if (object.containsKey("msg")) {
                                ToastUtil.showToastMessage(object.getString("msg"));
                            }
                            if (object.containsKey("data")) {
                                JSONObject data = object.getJSONObject("data");
                                // Any non-empty "vip" value sets the cached user's VIP flag to
                                // "1".
                                if (!TextUtils.isEmpty(data.getString("vip"))) {
                                    app.getUserDetailInfo().setVipJHC("1");
                                }
                                if (!TextUtils.isEmpty(data.getString("goods"))) {
                                    // A non-empty "goods" value only sets RESULT_OK; the screen
                                    // stays open until the user closes it.
                                    setResult(RESULT_OK);
                                }
                            }
                        }
                    }
                });
    }
}
