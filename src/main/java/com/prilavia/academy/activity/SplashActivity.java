/*
 * Shows the splash screen while logging in, then opens the main screen with the outcome. A
 * successful login stores the user on the app and in its cache, starts the online status and
 * messaging login, and checks for an upgrade before moving on. Login codes 1011 to 1013 go
 * straight to the main screen as an account status, while a failed request waits one second and
 * flags the load failure. enterMain is the single exit, bundling these results with any
 * notification content the splash was started with.
 */
package com.prilavia.academy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;
import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.bean.UpgradeInfo;
import com.prilavia.academy.bean.UserDetailInfo;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StringUtil2;
import com.bratador.analysis.AopInterceptor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        requestLogin();
    }

    @Override
    protected void onResume() {
        AopInterceptor.agentOnResumeEvent(this);
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    protected void onPause() {
        AopInterceptor.agentOnPauseEvent(this);
        super.onPause();
        MobclickAgent.onPause(this);
    }


    //请求登陆操作
    private void requestLogin() {
        HttpRequest.create("https://api.example/outer/user/login").execute(new ResultCallback<Object>() {

            @Override
            public Object doInBackground(String jsonResult) {
                //按返回码对结果分类
                try {
                    // Holds the background step for one second, which keeps the splash visible for
                    // at least that long before the reply is handled.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Object result = null;
                // Maps codes 1011, 1012 and 1013 to the ints 1, 2 and 3, which are passed on as
                // account_status; every other code is parsed as user details. A reply without a
                // code field unboxes null and throws NullPointerException.
                switch (JSONObject.parseObject(jsonResult).getInteger("code")) {
                    case 1011:
                        result = 1;
                        break;
                    case 1012:
                        result = 2;
                        break;
                    case 1013:
                        result = 3;
                        break;
                    default:
                        result = JsonResultUtils.parseResult(jsonResult, UserDetailInfo.class);
                }
                return result;
            }

            @Override
            public void onSuccess(Object result) {
                //登录失败
                if (result instanceof Integer) {
                    int status = (int) result;
                    enterMain(false, null, status);
                    //登录成功
                } else if (result instanceof UserDetailInfo) {
                    // Stores the user ID, the app-wide user info and the cache before starting the
                    // online status helper and the login manager, which take type, status, ID and
                    // token from the same object. The main screen opens only when the upgrade
                    // check answers, and a result of any other type opens nothing.
                    UserDetailInfo detail = (UserDetailInfo) result;
                    UserConfigStore.setLocalUserId(SplashActivity.this, detail.getUserID());
                    //保存用户信息
                    EmotionApp.getInstance().setUserDetailInfo(detail);
                    //记录缓存
                    StringUtil2.cacheUserDetail(detail, SplashActivity.this);
                    //设置在线状态
                    EmotionApp.getInstance().getOnlineStatusHelper().onLogin(SplashActivity.this, detail.getType(), detail.getOnlineStatus());
                    //登录云信
                    EmotionApp.getInstance().getLoginStateManager().login(detail.getUserID(), detail.getToken());
                    //检查版本
                    requestUpgrade();
                }
            }

            @Override
            public void onNetFailed() {
                enterMainAfterDelay();
            }

            @Override
            public void onFailure() {
                enterMainAfterDelay();
            }
        });
    }

    //检查升级
    private void requestUpgrade() {
        HttpRequest.create("http://api.example/outer/conf/upgrade").execute(new ResultCallback<UpgradeInfo>() {

            @Override
            public UpgradeInfo doInBackground(String jsonResult) {
                return parseUpgrade(jsonResult);
            }

            @Override
            public void onSuccess(UpgradeInfo result) {
                handleUpgrade(result);
            }

            @Override
            public void onNetFailed() {
                // A failed upgrade check still opens the main screen, with no upgrade info and the
                // error flag off, since the login itself succeeded.
                enterMain(false, null, -1);
            }

            @Override
            public void onFailure() {
                enterMain(false, null, -1);
            }

            //解析升级信息
            public UpgradeInfo parseUpgrade(String jsonResult) {
                UpgradeInfo info = JsonResultUtils.parseResult(jsonResult, UpgradeInfo.class);
                return info;
            }

            //处理解析结果
            public void handleUpgrade(UpgradeInfo info) {
                enterMain(false, info, -1);
            }
        });
    }

    //延时1秒进入主界面
    private void enterMainAfterDelay() {
        // Waits one second before opening the main screen with the load-failure flag set.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enterMain(true, null, -1);
            }
        }, 1000);
    }

    /**
     * A status of -1 means no account status is added, and upgrade info is added only when
     * non-null. The notification list is always put in the bundle, even when it is null.
     */
    private void enterMain(boolean error, UpgradeInfo upgrade, int status) {
        //取推送数据
        ArrayList info = (ArrayList) getIntent()
                .getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        //跳转主界面
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("account_loadfail", error);//登录是否失败
        Bundle bundle = new Bundle();
        bundle.putSerializable("message_info", info);//消息

        //登录失败状态
        if (status != -1) {
            intent.putExtra("account_status", status);
        }
        //检测升级
        if (upgrade != null) {
            bundle.putSerializable("upgrade_info", upgrade);
        }
        intent.putExtras(bundle);
        //避免重叠的activity
        if (info != null && info.size() > 0) {
            // With pending notification content, CLEAR_TOP together with SINGLE_TOP reuses an
            // existing main screen instead of stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        // The splash finishes so that pressing back does not return to it.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        AopInterceptor.agentDispatchTouchEvent(this, ev);
        // When the interceptor's start mark is set, the touch is reported as handled without
        // reaching the views.
        return AopInterceptor.getStartMarkStatus() ? true : super.dispatchTouchEvent(ev);
    }
}
