/*
 * Keeps four tab fragments in one container and shows one while hiding the rest. A RadioGroup's
 * child order matches the fragment indexes. Each intent, on create or when delivered again, may
 * select a tab, open a chat for a notified message, and store account and upgrade state.
 * showStartupDialogs later turns that state into at most one dialog or toast. The IM connection
 * callback and permission results are passed on to the tab fragments.
 */
package com.prilavia.academy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.UpdateAdapter;
import com.prilavia.academy.adapter2.DualCallback;
import com.prilavia.academy.bean.GlobalDialogType;
import com.prilavia.academy.bean.UpgradeInfo;
import com.prilavia.academy.fragment.MainCoursFragment;
import com.prilavia.academy.fragment.MainMessageFragment;
import com.prilavia.academy.fragment.MainMyFragment;
import com.prilavia.academy.fragment.MainServerMyFragment;
import com.prilavia.academy.fragment.MainTalkFragment;
import com.prilavia.academy.service.UpdateIntentService;
import com.prilavia.academy.util.ToastUtil;
import com.prilavia.academy.view.DialogBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab host: talk, lessons, messages and "my" (the user's or the counsellor's). It reads what
 * SplashActivity hands on, and shows the account and upgrade dialogs once the talk tab has loaded.
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * Session id of the system-notice account; its messages open SystemMessageActivity instead of
     * a chat.
     */
    private static final String SYSTEM_ACCOUNT = "1000000";

    private RadioGroup tabGroup;
    private Fragment[] fragments;
    /**
     * -1 until a tab is shown; showTab treats an index equal to it as already shown.
     */
    private int currentTab = -1;

    private boolean accountLoadFail;
    private int accountStatus = -1;
    private UpgradeInfo upgradeInfo;
    /**
     * Set on the first showStartupDialogs call, so later calls and later intents never show the
     * dialogs again.
     */
    private boolean startupDialogsShown;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        fragments = new Fragment[4];
        for (int i = 0; i < fragments.length; i++) {
            // After a recreation the fragment manager still holds the tabs added under these tags;
            // reusing them keeps showTab from adding duplicates.
            fragments[i] = fragmentManager.findFragmentByTag("tab" + i);
        }

        tabGroup = findViewById(R.id.main_tab_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The fragment index is the checked button's position among the group's children.
                showTab(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        // The messages tab's banner follows the IM connection.
        setConnectionHandler(new DualCallback() {
            @Override
            public void onStart() {
                // Null until the messages tab is first shown, in which case the banner change is
                // dropped.
                if (fragments[2] != null) {
                    ((MainMessageFragment) fragments[2]).setConnectionFailVisible(true);
                }
            }

            @Override
            public void onEnd() {
                if (fragments[2] != null) {
                    ((MainMessageFragment) fragments[2]).setConnectionFailVisible(false);
                }
            }
        });
        readExtras(getIntent());
        // Tab 0 is the default when the intent named no tab.
        if (currentTab == -1) {
            selectTab(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the first one.
        setIntent(intent);
        readExtras(intent);
    }

    /**
     * Splash's extras, and SystemMessageActivity's tab (1 = the first tab, 4 = "my").
     */
    private void readExtras(Intent intent) {
        // Every call overwrites the account fields, using the defaults when an extra is missing;
        // an upgrade offer is only ever replaced, never cleared.
        accountLoadFail = intent.getBooleanExtra("account_loadfail", false);
        accountStatus = intent.getIntExtra("account_status", -1);
        Object upgrade = intent.getSerializableExtra("upgrade_info");
        if (upgrade instanceof UpgradeInfo) {
            upgradeInfo = (UpgradeInfo) upgrade;
        }
        int tab = intent.getIntExtra("tab", 0);
        // Extra values start at 1, so 0 or a missing extra leaves the current tab, and 4 selects
        // index 3.
        if (tab > 0) {
            selectTab(tab - 1);
        }
        ArrayList messages = (ArrayList) intent.getSerializableExtra("message_info");
        // Only the first message is used; its session id chooses the screen to open.
        if (messages != null && !messages.isEmpty() && messages.get(0) instanceof IMMessage) {
            openSession(((IMMessage) messages.get(0)).getSessionId());
        }
    }

    private void openSession(String sessionId) {
        Intent intent;
        if (SYSTEM_ACCOUNT.equals(sessionId)) {
            intent = new Intent(this, SystemMessageActivity.class);
            intent.putExtra("system_id", sessionId);
        } else {
            intent = new Intent(this, ChatActivity.class);
            intent.putExtra("chat_other_user_id", sessionId);
        }
        startActivity(intent);
    }

    private void selectTab(int index) {
        // check fires the group listener, which already shows the tab, so the following showTab
        // returns at once; that call still matters when the button was already checked and no
        // listener ran.
        tabGroup.check(tabGroup.getChildAt(index).getId());
        showTab(index);
    }

    private void showTab(int index) {
        if (index == currentTab || index < 0 || index >= fragments.length) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // Each tab is made when it is first shown; "my" depends on the user's type then.
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            transaction.add(R.id.main_fragment_container, fragments[index], "tab" + index);
        }
        // commitNow applies the change at once, so the tab is in place when this returns;
        // AllowingStateLoss lets it run after the state has been saved.
        transaction.show(fragments[index]).commitNowAllowingStateLoss();
        currentTab = index;
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new MainTalkFragment();
            case 1:
                return new MainCoursFragment();
            case 2:
                return new MainMessageFragment();
            default:
                // User type "1" gets the user's page; every other type gets the counsellor's.
                return "1".equals(app.getUserDetailInfo().getType()) ? new MainMyFragment() : new MainServerMyFragment();
        }
    }

    /**
     * The tabs ask for permissions through this activity (PermissionUtils), so the answer goes on
     * to the tab in front.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // currentTab is only set after its fragment exists, so fragments[currentTab] is non-null
        // here.
        if (currentTab != -1) {
            fragments[currentTab].onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called by MainTalkFragment once its first load has ended. An account state from the login
     * comes first; otherwise an upgrade offer; a failed login only says so.
     */
    public void showStartupDialogs() {
        if (startupDialogsShown) {
            return;
        }
        startupDialogsShown = true;
        // Status 1 maps to the frozen dialog, 2 to closed and 3 to logged out; any other value
        // falls through to the upgrade offer.
        if (accountStatus == 1) {
            showGlobalDialog(GlobalDialogType.ACCOUNT_FREEZE_TYPE);
        } else if (accountStatus == 2) {
            showGlobalDialog(GlobalDialogType.ACCOUNT_CLOSED_TYPE);
        } else if (accountStatus == 3) {
            showGlobalDialog(GlobalDialogType.ACCOUNT_LOGOUT_TYPE);
        } else if (upgradeInfo != null) {
            showUpgradeDialog(upgradeInfo);
        } else if (accountLoadFail) {
            ToastUtil.showNetworkError();
        }
    }

    private void showUpgradeDialog(final UpgradeInfo info) {
        View view = View.inflate(this, R.layout.dialog_upgrade, null);
        ((TextView) view.findViewById(R.id.upgrade_version_tv)).setText(info.getVersion());
        RecyclerView changes = view.findViewById(R.id.upgrade_content_rv);
        changes.setLayoutManager(new LinearLayoutManager(this));
        // A null change list is shown as an empty one.
        List<String> content = info.getContent() == null ? new ArrayList<String>() : info.getContent();
        changes.setAdapter(new UpdateAdapter(this, content));

        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(context);
        builder.setCustomView(view);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The download runs in UpdateIntentService, which gets the package URL from the
                // offer.
                Intent intent = new Intent(MainActivity.this, UpdateIntentService.class);
                intent.putExtra("download_url", info.getUrl());
                startService(intent);
            }
        });
        // A forced upgrade has no second button, and with setCancelable(false) the dialog can only
        // be left by updating.
        if (!info.isForce()) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.setCancelable(false);
        builder.show();
    }
}
