package com.prilavia.academy.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.activity.ChatActivity;
import com.prilavia.academy.activity.MyClientActivity;
import com.prilavia.academy.activity.MyServiceActivity;
import com.prilavia.academy.activity.SystemMessageActivity;
import com.prilavia.academy.adapter.MessageListAdapter;
import com.prilavia.academy.model.DraftManager;
import com.prilavia.academy.model.ImStatusManager;
import com.prilavia.academy.model.UnreadCounter;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StatusBarUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Message list. It shows fixed entry rows for services and clients, then recent P2P and system
 * sessions, and reacts to IM message status and to draft changes.
 */
public class MainMessageFragment extends BaseFragment implements Observer {
    public static final String TAG = MainMessageFragment.class.getSimpleName();

    private View statusBarView;
    private RecyclerView messageRecycler;
    private View connectFailView;

    public MessageListAdapter messageAdapter;

    /**
     * Updates the status of a message already listed; null events are ignored.
     */
    private com.netease.nimlib.sdk.Observer<IMMessage> messageObserver = new com.netease.nimlib.sdk.Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage imMessage) {
            if (imMessage != null) {
                messageAdapter.updateMsgStatus(imMessage.getUuid(), imMessage.getStatus());
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_message, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initStatusBar(getView());
        bindViews(getView());
        setupAdapter();
        loadRecentContacts();
        // Registered after setupAdapter, because both observers write into messageAdapter. They
        // are removed again in onDestroyView.
        registerMessageObserver(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app.isMessageNeedRefresh()) {
            // The flag is cleared before reloading, so one request causes one rebuild.
            app.setMessageNeedRefresh(false);
            setupAdapter();
            loadRecentContacts();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        registerMessageObserver(false);
    }

    private void bindViews(View view) {
        messageRecycler = view.findViewById(R.id.main_message_rv);
        connectFailView = view.findViewById(R.id.im_connect_fail_view);
        // The banner ends up visible only while the IM state is CONNECTING.
        setConnectionFailVisible(app.getLoginStateManager().getState() != ImStatusManager.ConnectionState.CONNECTING);
    }

    private void initStatusBar(View view) {
        statusBarView = view.findViewById(R.id.main_message_status_bar_view);
        int barHeight = StatusBarUtil.getStatusBarHeight(context);
        statusBarView.getLayoutParams().height = barHeight;
        statusBarView.setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int osType = UserConfigStore.getPhonePrefs(context).getInt("local_os_type", 0);
            if (osType == 1) {
                statusBarView.setVisibility(View.VISIBLE);
            } else if (osType == 3) {
                statusBarView.setVisibility(View.VISIBLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupAdapter() {
        messageAdapter = new MessageListAdapter(activity);
        // Users of type "1" get only the service row at position 0. Other users get the client row
        // at 0 and the service row at 1. Contacts follow these fixed rows.
        if ("1".equals(app.getUserDetailInfo().getType())) {
            messageAdapter.addServiceItem();
        } else {
            messageAdapter.addClientItem();
            messageAdapter.addServiceItem();
        }
        messageRecycler.setAdapter(messageAdapter);
        messageRecycler.setLayoutManager(new LinearLayoutManager(context));

        int dividerHeight = AppUtils.dpToPx(context, 0.5f);
        // Dividers start 78 dp from the left and run to each child's right edge.
        final float lineStart = AppUtils.dpToPxFloat(context, 78.0f);
        final Paint dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#EEEEEE"));
        messageRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item reserves dividerHeight below it, and onDraw paints the line into that
                // gap.
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    float top = child.getBottom();
                    float bottom = top + dividerHeight;
                    c.drawRect(lineStart, top, child.getRight(), bottom, dividerPaint);
                }
            }
        });
        messageAdapter.setItemOnClickListener(new MessageListAdapter.ItemClickListener() {
            @Override
            public void onClick(int pos, int fromType, RecentContact item) {
                int viewType;
                // viewType here must follow the same rule as the rows added in setupAdapter, or
                // positions map to the wrong screen.
                if ("1".equals(app.getUserDetailInfo().getType())) {
                    viewType = 0;
                } else {
                    viewType = 1;
                }

                if ((pos == 0 || pos == 1) && viewType != 0) {
                    switch (pos) {
                        case 0:
                            // Each entry screen opens only when showBindPhoneDialog returns false.
                            if (!AppUtils.showBindPhoneDialog(context, false)) {
                                Intent intent = new Intent(context, MyClientActivity.class);
                                startActivity(intent);
                            }
                            break;
                        case 1:
                            if (!AppUtils.showBindPhoneDialog(context, false)) {
                                Intent intent = new Intent(context, MyServiceActivity.class);
                                startActivity(intent);
                            }
                            break;
                    }
                } else if (pos == 0 && viewType == 0) {
                    if (!AppUtils.showBindPhoneDialog(context, false)) {
                        Intent intent = new Intent(context, MyServiceActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Rows past the fixed entries are sessions: fromType 1 opens the system
                    // message screen, anything else opens a chat, both keyed by contact id.
                    if (fromType == 1) {
                        Intent intent = new Intent(context, SystemMessageActivity.class);
                        intent.putExtra("system_id", item.getContactId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("chat_other_user_id", item.getContactId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                handleRecentContacts(code, result, exception);
            }

            public void handleRecentContacts(int code, List<RecentContact> result, Throwable exception) {
                // A failed query or a null list leaves the list and the stored count untouched.
                // Only P2P and System sessions are listed and counted.
                if (code == ResponseCode.RES_SUCCESS && result != null) {
                    int unreadCount = 0;
                    for (RecentContact r : result) {
                        SessionTypeEnum type = r.getSessionType();
                        if (SessionTypeEnum.P2P.equals(type) || SessionTypeEnum.System.equals(type)) {
                            unreadCount += r.getUnreadCount();
                            messageAdapter.addContact(r);
                        }
                    }
                    // The stored count for this user is the sum of unread messages over the listed
                    // sessions only.
                    UnreadCounter.getInstance(context, app.getUserDetailInfo().getUserID()).setCount(unreadCount);
                    // Sorted once after all adds, then refreshed in a single pass.
                    messageAdapter.sortContacts();
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void registerMessageObserver(boolean register) {
        // The same call adds or removes the IM observer depending on the flag.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageObserver, register);
        if (register) {
            DraftManager.getInstance().addObserver(this);
        } else {
            DraftManager.getInstance().deleteObserver(this);
        }
    }

    /**
     * true hides connectFailView and false shows it.
     */
    public void setConnectionFailVisible(boolean visible) {
        if (visible) {
            connectFailView.setVisibility(View.GONE);
        } else {
            connectFailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only draft changes are handled, and only the session whose draft changed is refreshed.
        if (o instanceof DraftManager) {
            DraftManager draftManager = (DraftManager) o;
            String sessionId = draftManager.getContactId();
            if (messageAdapter != null) {
                messageAdapter.refreshContact(sessionId);
            }
        }
    }
}
