/*
 * Shows the message history of one instant-messaging P2P session, named by the system_id extra, as
 * a list of notifications, and opens a screen chosen by a notification's type when it is tapped.
 * onCreate loads up to 10 messages. Pulling the list header loads up to 10 older ones, anchored on
 * the first listed message, and a rotating LoadingDrawable follows the pull. Each time
 * loadRecentMessages gets a result it registers a receive observer that appends new messages of
 * the same session, and onDestroy unregisters it. From onResume to onPause the session is set as
 * the SDK's chatting account.
 */
package com.prilavia.academy.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.prilavia.academy.R;
import com.prilavia.academy.adapter.SystemMessageAdapter;
import com.prilavia.academy.bean.SystemMessageInfo;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.view.LoadingDrawable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.k;
import com.scwang.smartrefresh.layout.d.b;

import java.util.List;

public class SystemMessageActivity extends BaseActivity{
    private ImageView backImage;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView loadMoreImage;
    /**
     * Shared by initViews, which installs it in loadMoreImage, and by the header callbacks, which
     * set its progress and start and stop it.
     */
    private LoadingDrawable loadingDrawable;
    private SystemMessageAdapter adapter;
    /**
     * Read once in onCreate and then used as the session account for both queries, the observer
     * filter and setChattingAccount.
     */
    private String systemId;//系统通知ID
    /**
     * Created when the activity instance is constructed, so it posts to that thread's looper; only
     * loadMoreMessages uses it, for the delayed b(false).
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        systemId = getIntent().getStringExtra("system_id");
        // findViews must run before initViews and setListeners, which use the views it assigns;
        // loadRecentMessages comes last because its callback touches adapter, refreshLayout and
        // recyclerView.
        findViews();
        initViews();
        setListeners();
        loadRecentMessages();
    }

    private void findViews(){
        backImage = (ImageView) findViewById(R.id.system_message_title_back_iv);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.system_message_srl);
        recyclerView = (RecyclerView) findViewById(R.id.system_message_rv);
        loadMoreImage = (ImageView) findViewById(R.id.system_message_loadmore_iv);
    }

    private void initViews(){
        adapter = new SystemMessageAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets 20 dp above it, and only the last adapter position also gets 20
                // dp below; with 5 items, position 4 gets both gaps and positions 0 to 3 only the
                // top one.
                int position = parent.getChildAdapterPosition(view);
                outRect.top = AppUtils.dpToPx(context, 20.0F);
                if (position == adapter.getItemCount() - 1){
                    outRect.bottom = AppUtils.dpToPx(context, 20.0F);
                }else {
                    outRect.bottom = 0;
                }
            }
        });
        loadMoreImage.animate().setInterpolator(new LinearInterpolator());//均匀旋转
        loadingDrawable = new LoadingDrawable();
        loadMoreImage.setImageDrawable(loadingDrawable);
    }

    private void setListeners(){
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Of this listener's methods, those taking h and doing work drive loadingDrawable, b(k)
        // fetches messages, and the rest, including b(h, float, ...), have empty bodies.
        refreshLayout.a(new b() {
            @Override
            public void a(h refreshHeader, float v, int i, int i1, int i2) {
                // Scales the float v onto the drawable's 0 to 360 range: v = 0.5 gives 180 and v =
                // 1 gives 360, while values above 1 give more than 360.
                loadingDrawable.setProgress((int) (360 * v));
            }

            @Override
            public void a(h refreshHeader, int i, int i1) {
                loadingDrawable.setProgress(360);//进度
            }

            @Override
            public void b(h refreshHeader, float v, int i, int i1, int i2) {

            }

            @Override
            public void b(h refreshHeader, int i, int i1) {
                // The isRunning check keeps start from being called on a running drawable; the
                // matching stop in a(h, boolean) only runs when its boolean is true.
                if (loadingDrawable != null && !loadingDrawable.isRunning()){
                    loadingDrawable.start();//开始
                }
            }

            @Override
            public void a(h refreshHeader, boolean b) {
                if (b && loadingDrawable != null && loadingDrawable.isRunning()){
                    loadingDrawable.stop();//结束
                }
            }

            @Override
            public void a(g refreshFooter, float v, int i, int i1, int i2) {

            }

            @Override
            public void a(g refreshFooter, int i, int i1) {

            }

            @Override
            public void b(g refreshFooter, float v, int i, int i1, int i2) {

            }

            @Override
            public void b(g refreshFooter, int i, int i1) {

            }

            @Override
            public void a(g refreshFooter, boolean b) {

            }

            @Override
            public void a(k refreshLayout) {

            }

            @Override
            public void b(k refreshLayout) {
                // Index 0 is where addMessagesToFront puts each older page, so that message is the
                // anchor for the next query; with no messages at all the pull falls back to
                // loadRecentMessages.
                List<IMMessage> messageList = adapter.getMessages();
                if (messageList != null && messageList.size() > 0) {
                    IMMessage message = messageList.get(0);
                    loadMoreMessages(message);
                }else {
                    loadRecentMessages();
                }
            }

            @Override
            public void a(k refreshLayout, com.scwang.smartrefresh.layout.b.b oldState, com.scwang.smartrefresh.layout.b.b newState) {

            }
        });
        adapter.setItemOnClickListener(new SystemMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SystemMessageInfo info) {
                // Dispatches on the type string, with each branch starting at most one activity; a
                // type that matches no branch opens nothing, and getType() must not be null since
                // equals is called on it.
                if (info.getType().equals("1")){
                    String id = info.getId();
                    if (StringUtil2.isEmpty(id)) {
                        return;
                    }
                    // For type "1" the id holds two parts joined by an underscore: "123_2" splits
                    // into ["123", "2"] and opens VipProductOrderActivity with product_orderid
                    // "123". Ids without an underscore, and second parts other than "1" to "4",
                    // open nothing.
                    if (id.contains("_")) {
                        String[] member = id.split("_");
                        switch (member[1]) {
                            case "1":
                                Intent intent = new Intent(context, ProductOrderActivity.class);
                                intent.putExtra("product_orderid", member[0]);
                                intent.putExtra("order_source", true);
                                startActivity(intent);
                                break;
                            case "2":
                                Intent extra = new Intent(context, VipProductOrderActivity.class);
                                extra.putExtra("product_orderid", member[0]);
                                extra.putExtra("order_source", true);
                                startActivity(extra);
                                break;
                            case "3":
                                // Kinds "3" and "4" send member[0] under the key orderID, while
                                // kinds "1" and "2" use product_orderid.
                                Intent t = new Intent(context, StayPaymentOrderActivity.class);
                                t.putExtra("orderID", member[0]);
                                t.putExtra("order_source", true);
                                startActivity(t);
                                break;
                            case "4":
                                Intent o = new Intent(context, LessonOrderActivity.class);
                                o.putExtra("orderID", member[0]);
                                o.putExtra("order_source", true);
                                startActivity(o);
                                break;
                        }
                    }
                }else if (info.getType().equals("2")){
                    // Type "2" passes the whole id as orderID, with no underscore split as in type
                    // "1".
                    startActivity(new Intent(context, ServiceDetailActivity.class).putExtra("orderID", info.getId()));
                }else if (info.getType().equals("3")){
                    startActivity(new Intent(context, MyWalletActivity.class));
                }else if (info.getType().equals("4")){
                    // Calling equals on the literal makes a null status count as not "1", which
                    // opens BindMobilePhoneActivity.
                    if (!"1".equals(app.getUserDetailInfo().getMobileAuthStatus())) {
                        startActivity(new Intent(context, BindMobilePhoneActivity.class).putExtra("type", "1"));
                    }else {
                        startActivity(new Intent(context, BindSuccessActivity.class));
                    }
                }else if (info.getType().equals("5")){
                    // Id "1" opens MainActivity on tab 4 directly; otherwise a user whose detail
                    // type is "1" goes to ApplyToServantActivity, and any other user also lands on
                    // tab 4.
                    if("1".equals(info.getId())){
                        Intent intent=new Intent(context, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP clears the activities above an existing
                        // MainActivity and hands this intent to that instance through onNewIntent
                        // instead of creating a new one, so the tab extra reaches it there.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("tab",4);
                        startActivity(intent);
                    }else if("1".equals(app.getUserDetailInfo().getType())){
                        Intent intent=new Intent(context, ApplyToServantActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent=new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("tab",4);
                        startActivity(intent);
                    }
                }else if (info.getType().equals("6")){
                    Intent intent = new Intent(context, QualificationCertificationActivity.class);
                    startActivity(intent);
                }else if (info.getType().equals("7")){
                    startActivity(new Intent(context, ServerPersonalProfileActivity.class));
                }else if (info.getType().equals("8")){
                    Uri uri = Uri.parse("market://details?id=com.example.academy");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Opens the market URI with ACTION_VIEW, started in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else if (info.getType().equals("9")){
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("chat_other_user_id", info.getId());
                    startActivity(intent);
                }else if (info.getType().equals("10")){
                    // The id goes along as the yearmonth extra.
                    startActivity(new Intent(context, ApplyWithdrawalsProcessActivity.class).putExtra("yearmonth", info.getId()));
                }else if (info.getType().equals("11")) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("tab",4);
                    startActivity(intent);
                }else if (info.getType().equals("12")) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Same MainActivity reuse as type "11", but on tab 1.
                    intent.putExtra("tab",1);
                    startActivity(intent);
                }else if (info.getType().equals("14")){
                    Intent intent = new Intent(context,TalkVipActivity.class);
                    startActivity(intent);
                }else if (info.getType().equals("15")){
                    Intent intent = new Intent(context,ServerSayHelloSettingActivity.class);
                    startActivity(intent);
                }

            }
        });

    }

    //初始化加载消息历史，10条
    private void loadRecentMessages(){
        // An empty message for systemId's P2P session with time 0L is the anchor, and the query
        // asks for up to 10 messages in the QUERY_OLD direction from it.
        IMMessage anchor = MessageBuilder.createEmptyMessage(systemId, SessionTypeEnum.P2P, 0L);
        //加载10条消息
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 10, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // A pull on an empty list ends here, so its refresh finishes first.
                        refreshLayout.g();
                        if (code == ResponseCode.RES_SUCCESS && result != null && result.size() > 0){
                            adapter.addMessages(result);
                            // A page shorter than 10 leads to b(false); a full page of 10 leaves
                            // it alone even when nothing older remains, so the next pull then
                            // comes back empty.
                            if (result.size() < 10){
                                refreshLayout.b(false);//加载完全部消息
                            }
                            // Scrolls to the last adapter position so the end of the loaded list
                            // is in view.
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                        // Registers the receive observer after every result, whether the query
                        // succeeded, failed or came back empty.
                        observeMessages(true);
                    }
                });
    }

    /**
     * anchor is the first message in the adapter; up to 10 messages in the QUERY_OLD direction
     * from it are prepended to the list.
     */
    private void loadMoreMessages(IMMessage anchor){
        //加载10条消息
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 10, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        // The pull's refresh finishes whatever the outcome; on failure or an empty
                        // result nothing else here runs.
                        refreshLayout.g();
                        if (code == ResponseCode.RES_SUCCESS && result != null && result.size() > 0){
                            adapter.addMessagesToFront(result);
                            if (result.size() < 10){
                                // b(false) is posted 1000 ms later on handler instead of being
                                // called at once, so it runs a second after g() above.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.b(false);//加载完全部消息
                                    }
                                }, 1000);
                            }

                        }
                    }
                });
    }

    /**
     * true adds messageObserver and false removes it; passing the same field instance both times
     * lets onDestroy remove what loadRecentMessages added.
     */
    private void observeMessages(boolean register){
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, register);
    }

    private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messageList) {
            // Keeps only messages whose session id equals systemId and whose session type is P2P,
            // appending each with addMessage in list order; a null or empty list does nothing.
            if (messageList != null && messageList.size() != 0){
                for (IMMessage message : messageList){
                    String account = message.getSessionId();
                    if (account != null && account.equals(systemId)){
                        if (message.getSessionType() == SessionTypeEnum.P2P){//是P2P聊天
                            adapter.addMessage(message);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Marks systemId's P2P session as the current chat while the screen is in the foreground.
        NIMClient.getService(MsgService.class).setChattingAccount(systemId, SessionTypeEnum.P2P);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the current chat with the SDK's none values, so the mark lasts only from onResume
        // to onPause.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer that loadRecentMessages registered.
        observeMessages(false);
    }
}
