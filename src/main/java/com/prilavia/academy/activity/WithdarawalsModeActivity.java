/*
 * Lists withdrawal methods in one of two modes, picked by the boolean "type" extra. Choice mode
 * hands the tapped method back to the caller as "select_result" and closes. Binding mode lets the
 * user add a method (request 200) or open one to unbind (request 202). Both modes share the single
 * list modeInfos, which the active adapter wraps; loadModes clears it, fetches from the server and
 * refills it. Retry taps on the status layout rerun the same mode setup, and results from the add
 * and unbind screens arrive in onActivityResult.
 */
package com.prilavia.academy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.WithdarawalsModeChoiceAdapter;
import com.prilavia.academy.adapter.WithdarawalsModebindingAdapter;
import com.prilavia.academy.net.callback.ResultCallback;
import com.prilavia.academy.net.HttpRequest;
import com.prilavia.academy.bean.WithdrawalsModeInfo;
import com.prilavia.academy.util.JsonResultUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.EmotionTitleView;
import com.prilavia.academy.view.LoadingDialog;
import com.prilavia.academy.view.NetWorkView;
import com.prilavia.academy.view.StatusLayout;

import java.util.ArrayList;
import java.util.List;

public class WithdarawalsModeActivity extends BaseActivity {

    private EmotionTitleView titleView;
    private RecyclerView listView;
    private WithdarawalsModebindingAdapter bindingAdapter;
    /**
     * Created while the field initialises, with this activity as context; loadModes shows it when
     * a request starts and dismisses it when the request stops.
     */
    private LoadingDialog.Builder titleListener = new LoadingDialog.Builder(this);
    private WithdarawalsModeChoiceAdapter choiceAdapter;
    /**
     * Both adapters are handed this same list instance, so clearing or adding here and then
     * notifying the attached adapter is how rows change.
     */
    private List<WithdrawalsModeInfo> modeInfos = new ArrayList<>();
    private StatusLayout statusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdarawals_mode);
        initViews();
        StatusBarUtil.setStatusBarDarkMode(WithdarawalsModeActivity.this, 197379);
        StatusBarUtil.setStatusBarColor2(WithdarawalsModeActivity.this, getResources().getColor(R.color.white));
        initListeners();
    }

    public void initListeners() {
        titleView.setOnLeftClickListener(new EmotionTitleView.LeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        listView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // A missing "type" extra defaults to false, which selects binding mode.
        showMode(getIntent().getBooleanExtra("type", false));

    }

    private void showMode(boolean isChoice){
        if (isChoice) {
            showChoiceMode();
        } else {
            showBindingMode();
        }
    }

    /**
     * 显示提现方式列表
     */
    public void showChoiceMode() {
        statusLayout.showContent();
        titleView.setTitleText("选择提现方式");
        // A new adapter is built on every call, so a retry from the status layout replaces the one
        // already attached.
        choiceAdapter = new WithdarawalsModeChoiceAdapter(this, modeInfos);
        choiceAdapter.setModeSelectedListener(new WithdarawalsModeChoiceAdapter.ModeSelectedListener() {
            @Override
            public void onModeSelected(WithdrawalsModeInfo item) {
                // The caller receives RESULT_OK with the chosen item under "select_result".
                setResult(Activity.RESULT_OK, new Intent().putExtra("select_result", item));
                finish();
            }
        });
        listView.setAdapter(choiceAdapter);
        loadModes(true);
    }

    /**
     * 显示绑定的提现列表
     */
    public void showBindingMode() {
        statusLayout.showContent();
        titleView.setTitleText("提现方式");

        bindingAdapter = new WithdarawalsModebindingAdapter(this, modeInfos);
        bindingAdapter.setActionListener(new WithdarawalsModebindingAdapter.BindingActionListener() {
            @Override
            public void onAddRequested() {
                // Request code 200 is handled in onActivityResult, which either forwards the new
                // method or appends it to the list.
                startActivityForResult(new Intent(context, AddCardActivity.class), 200);
            }

            @Override
            public void onModeSelected(WithdrawalsModeInfo item) {
                // Request code 202 makes onActivityResult reload the whole list from the server.
                startActivityForResult(new Intent(context, UnbundlingCardActivity.class).putExtra("info", item), 202);
            }
        });
        listView.setAdapter(bindingAdapter);
        loadModes(false);

    }

    /**
     * The adapter for the given mode must already exist, because it is notified before the request
     * starts; showChoiceMode and showBindingMode create it before calling here.
     */
    public void loadModes(final boolean isChoice) {
        //从服务器获取数据
        modeInfos.clear();
        if (isChoice) {
            choiceAdapter.notifyDataSetChanged();
        } else {
            bindingAdapter.notifyDataSetChanged();
        }
        HttpRequest.create("https://api.example/owner/withDrawals/txmlist").execute(new ResultCallback<List<WithdrawalsModeInfo>>() {

            @Override
            public void onStart() {
                super.onStart();
                titleListener.show();
            }

            @Override
            public void onStop() {
                super.onStop();
                titleListener.dismiss();
            }

            @Override
            public List<WithdrawalsModeInfo> doInBackground(String str) {
                // A null parse result becomes an empty list, so onSuccess can call size() without
                // a null check.
                List<WithdrawalsModeInfo> modes = JsonResultUtils.parseResultList(str, WithdrawalsModeInfo.class);
                if (null == modes) {
                    return new ArrayList<>();
                } else {
                    return modes;
                }
            }

            @Override
            public void onSuccess(List<WithdrawalsModeInfo> data) {
                statusLayout.showContent();
                // An empty result still shows the content state, with no rows.
                if (data.size() != 0) {
                    modeInfos.addAll(data);
                }
                if (isChoice) {
                    choiceAdapter.notifyDataSetChanged();
                } else {
                    bindingAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNetFailed() {
                // Network and server failures show different error states; a tap on either calls
                // showMode again.
                statusLayout.showNetworkError();
                ToastUtil.showNetworkError();
            }

            @Override
            public void onFailure() {
                statusLayout.showServerError();
                ToastUtil.showServerError();
            }
        });
    }

    private void initViews() {
        titleView = (EmotionTitleView) findViewById(R.id.withdarawals_mode_title_etv);
        listView = (RecyclerView) findViewById(R.id.witharawals_modelist_rv);
        statusLayout = (StatusLayout) findViewById(R.id.statusLayout);
        statusLayout.setOnNetWorkClickListener(new NetWorkView.NetWorkClickListener() {
            @Override
            public void onErrorClick() {
                // Retry rebuilds the mode from the intent extra, which creates a fresh adapter and
                // reloads.
                showMode(getIntent().getBooleanExtra("type", false));
            }

            @Override
            public void onFailClick() {
                showMode(getIntent().getBooleanExtra("type", false));
            }

            @Override
            public void onExpandClick() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored, and so are unknown request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    // With the "Jumping" extra set, the add screen's result is passed straight to
                    // this screen's caller. Otherwise the new method from the "Binding" extra is
                    // appended locally without a new fetch.
                    if(getIntent().getBooleanExtra("Jumping",false)){
                        setResult(Activity.RESULT_OK,data);
                        finish();
                    }else {
                        modeInfos.add((WithdrawalsModeInfo) data.getParcelableExtra("Binding"));
                        bindingAdapter.notifyDataSetChanged();
                    }
                    break;
                case 202:
                    // After an unbind, the list is refetched because the local copy may no longer
                    // match the server.
                    loadModes(false);
                    break;

            }
        }
    }
}
