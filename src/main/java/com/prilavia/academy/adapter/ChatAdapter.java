/*
 * RecyclerView adapter for a one-to-one chat list built from NIM IMMessage objects. When a
 * talker-info header row is shown, it sits at adapter position 0 and every message's list index is
 * shifted by one, so each notify call and bind adds or subtracts that offset. addMessage decides
 * whether each new message shows a timestamp and stores that choice in the message's local
 * extension; bindHolder later reads it back. Voice bubbles share VoicePlayer instances cached by
 * message UUID, so playback state survives view recycling. Read-receipt updates arrive as a
 * Boolean payload and take the lighter bindPayload path.
 */
package com.prilavia.academy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.academy.EmotionApp;
import com.prilavia.academy.GlideUtils;
import com.prilavia.academy.R;
import com.prilavia.academy.UserConfigStore;
import com.prilavia.academy.activity.BigImageBrowserActivity;
import com.prilavia.academy.bean.BigImageInfo;
import com.prilavia.academy.bean.UserInfo;
import com.prilavia.academy.transform.MessageBubbleTransform;
import com.prilavia.academy.transform.RoundedCornersTransform;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.DateUtil;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is declared without a ViewHolder type argument, so the framework overrides below
 * cast to Holder before delegating to the public bind and create methods.
 */
public class ChatAdapter extends RecyclerView.Adapter {

    private Activity activity;      //上下文
    private String accountId;       //对方账号ID
    /**
     * Only markHistoryLoaded sets this and isHistoryLoaded reads it; nothing in the adapter clears
     * it.
     */
    private boolean historyLoaded;  //历史消息是否已获取

    private int avatarRadius;       //头像圆角半径
    /**
     * Set in the constructor to the screen width minus 133dp. The voice bubble width ranges
     * between minBubbleWidth and this value.
     */
    private int maxBubbleWidth;     //语音消息气泡最大宽度
    private int minBubbleWidth;     //语音消息气泡最小宽度
    /**
     * Two thirds of maxBubbleWidth. Every image bubble gets exactly this width, and its height is
     * derived from it.
     */
    private int maxImageWidth;      //图片消息最大宽度

    private List<IMMessage> messages;                   //消息列表
    /**
     * Keyed by message UUID. Entries are added while binding voice rows and never removed, so a
     * player and its playing flag outlive any one ViewHolder.
     */
    private Map<String, VoicePlayer> voicePlayers;      //语音播放器列表

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Full bind, used for new rows and as the fallback when a payload bind cannot handle its
        // payload.
        bindHolder((Holder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Partial bind. RecyclerView calls this overload for every bind, passing an empty payload
        // list when no payload was given.
        bindPayload((Holder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    //构造函数(传入Activity和对方账号ID)
    public ChatAdapter(Activity activity, String accountId) {
        // The inflater field is declared further down; it is set here before any holder can be
        // created.
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.accountId = accountId;
        this.avatarRadius = AppUtils.dpToPx(activity, 4);

        this.messages = new ArrayList<>();
        // Worked example at 1080px width and density 3: 133dp is 399px, so maxBubbleWidth is 681,
        // minBubbleWidth is 98dp = 294, and maxImageWidth is 681*2/3 = 454.
        this.maxBubbleWidth = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 66 + 66 + 1);
        this.minBubbleWidth = AppUtils.dpToPx(activity, 98);    //默认宽度
        this.maxImageWidth = maxBubbleWidth * 2 / 3;
        this.voicePlayers = new HashMap<>();
    }

    //插入列表首行-服务人员信息
    private boolean headerShown;        //是否已显示头部信息
    /**
     * Stays null until setTalkerInfo is called. Until then the header row binds its click
     * listeners but fills in no profile data.
     */
    private UserInfo talkerInfo;        //服务人员信息
    /**
     * These two flags only change how the header's consult button looks. Their setters refresh row
     * 0 and do nothing when the value is unchanged.
     */
    private boolean buttonVisible = true;
	private boolean serviceMode = false;

    //设置服务人员相关信息
    public void setTalkerInfo(UserInfo talkerInfo) {
        this.talkerInfo = talkerInfo;
        // The first call inserts the header at position 0. headerShown is set before
        // notifyItemInserted so that getItemCount already includes the new row when RecyclerView
        // checks it. Later calls only rebind row 0.
        if(hasHeader()) notifyItemChanged(0);
        else{
            this.headerShown = true;
            notifyItemInserted(0);
        }
    }

	public void setButtonVisible(boolean visible){
		boolean changed = buttonVisible != visible;
		buttonVisible = visible;
		if(changed) notifyItemChanged(0);
	}

	public void setServiceMode(boolean visible){
		boolean changed = serviceMode != visible;
		serviceMode = visible;
		if(changed) notifyItemChanged(0);
	}

    //是否已显示头部信息
    public boolean hasHeader(){
        return headerShown;
    }

    //标记历史消息已获取
    public void markHistoryLoaded(){
        this.historyLoaded = true;
    }

    //判断是否已获取过历史消息
    public boolean isHistoryLoaded(){
        return this.historyLoaded;
    }

    //添加一条新消息-更新到UI
    public void addMessage(IMMessage message) {
        // Taken before the message is appended. With a header and 5 messages this is 6, which is
        // exactly the adapter position the new message will occupy.
        int pos = getItemCount();
        int count = messages.size();
        long now = message.getTime();
        // The timestamp rule compares against a reference time carried forward through the
        // previous message's local extension, not against the previous message's own time. The
        // reference is the time of the last message that showed a timestamp.
        if(count > 0) {
            IMMessage re = messages.get(count - 1);
            Map<String,Object> ext = re.getLocalExtension();
            if(ext != null) {
                // Unboxed straight to long. The previous message's extension is expected to hold
                // this key, which addMessage itself sets on every message it adds.
                long refer = (long) ext.get("message_is_showtime_refer");

                Map<String,Object> ext2 = message.getLocalExtension();
                if(ext2 == null) {
                    Map<String,Object> map = new HashMap<>();
                    // Messages more than 180000 ms (3 minutes) after the reference show a time and
                    // become the new reference. Example with the reference at 0: a message at
                    // 150000 shows no time and keeps the reference at 0. A message at 210000 shows
                    // a time and sets the reference to 210000.
                    if(now - refer > 180 * 1000) {
                        map.put("message_is_showtime",true);
                        map.put("message_is_showtime_refer",now);
                    }
                    else {
                        map.put("message_is_showtime",false);
                        map.put("message_is_showtime_refer",refer);
                    }
                    message.setLocalExtension(map);
                }
                else {
                    // Same 3-minute rule, but it writes into the message's existing extension map
                    // so that other keys already in it are kept.
                    if (now - refer > 180 * 1000) {
                        ext2.put("message_is_showtime", true);
                        ext2.put("message_is_showtime_refer", now);
                    } else {
                        ext2.put("message_is_showtime", false);
                        ext2.put("message_is_showtime_refer", refer);
                    }
                }
            }
            else {
                // The previous message has no local extension, so there is no reference to compare
                // against. The new message always shows its time and starts a new reference.
                Map<String,Object> ext2 = message.getLocalExtension();
                if(ext2 == null) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("message_is_showtime",true);
                    map.put("message_is_showtime_refer",now);
                    message.setLocalExtension(map);
                }
                else {
                    ext2.put("message_is_showtime", true);
                    ext2.put("message_is_showtime_refer", now);
                }
            }

        }
        else {
            // First message in an empty list. Its time is saved in the current user's preferences
            // under a key suffixed with the peer account ID, and it always shows a timestamp.
            long start_refer_time = message.getTime();
            UserConfigStore.getUserPrefs(activity, EmotionApp.getInstance().getUserDetailInfo().getUserID()).edit().putLong("local_contact_refer_time" + accountId,start_refer_time).apply();

            Map<String,Object> map = new HashMap<>();
                map.put("message_is_showtime", true);
                map.put("message_is_showtime_refer", now);
                message.setLocalExtension(map);
            }

        // Runs after the extension is set so that the time decision made here is handed to the SDK
        // together with the message.
        NIMClient.getService(MsgService.class).updateIMMessage(message);
        messages.add(message);
        notifyItemInserted(pos);
    }

    //清空聊天记录数据列表
    public void clearMessages(){
        this.messages.clear();
        notifyDataSetChanged();
    }

    //添加历史消息
    public void addHistoryMessages(List<IMMessage> items) {
        // History is prepended in the given order. Its timestamp flags are not computed here, so
        // those rows show a time only if their local extensions already hold message_is_showtime.
        messages.addAll(0, items);
        // When the header occupies position 0, the inserted range starts at 1.
        if(hasHeader()) notifyItemRangeInserted(1, items.size());
        else notifyItemRangeInserted(0, items.size());
    }

    //刷新某条消息，如发送状态更新等
    public void refreshMessage(IMMessage message) {
        // Found with equals on IMMessage. The adapter position is the list index plus one when the
        // header is shown.
        if(!messages.contains(message)) return;
        int index = messages.indexOf(message);
        if(hasHeader()) notifyItemChanged(index+1);
        else notifyItemChanged(index);
    }
    //获取所有消息
    public List<IMMessage> getMessages(){
        return messages;
    }

    //刷新消息已读状态
    public void refreshReadStatus() {
        for (int i = 0; i < messages.size(); i++) {
            IMMessage message = messages.get(i);
            // Only outgoing P2P messages carry a read receipt worth showing. Tips and
            // notifications are skipped too, as are messages not yet read remotely.
            if (message.getSessionType() != SessionTypeEnum.P2P || message.getDirect() != MsgDirectionEnum.Out) continue;
            if (message.getMsgType() == MsgTypeEnum.tip || message.getMsgType() == MsgTypeEnum.notification) continue;
            if (!message.isRemoteRead()) continue;
            // The payload true routes these rows through bindPayload, which only swaps the status
            // views to "已读" instead of rebinding the whole row.
            if (hasHeader()) notifyItemChanged(i + 1, true);        //实际位置要加上首行位置
            else notifyItemChanged(i, true);
        }
    }

    //停止所有正在播放的语音
    public void stopAllVoice(){
        for(Map.Entry<String, VoicePlayer> entry : voicePlayers.entrySet()){
            // Stops only players whose callback-driven flag says they are playing. The voice click
            // handlers call this before starting a new clip so that one clip plays at a time.
            if(entry.getValue().isPlaying()) entry.getValue().stop();
        }
    }

    //item数目
    @Override
    public int getItemCount(){
        // One extra row for the header once setTalkerInfo has run.
        return headerShown ? messages.size()+1 : messages.size();
    }

    //获取item类型
    @Override
    public int getItemViewType(int position){
        // Type 0 is the header layout. Types 1/2, 3/4 and 5/6 are outgoing/incoming text, voice
        // and image, and 7 is a tip. Holder and bindHolder use the same numbers.
        if(headerShown && position == 0) return 0;
        // Converts the adapter position to a messages index. Without the header the two are equal.
        position = headerShown ? position - 1 : position;
        IMMessage message = messages.get(position);
        if (message.getMsgType() == MsgTypeEnum.text) {
            return message.getDirect() == MsgDirectionEnum.Out ? 1 : 2;         //text
        }
        else if(message.getMsgType() == MsgTypeEnum.audio){
            return message.getDirect() == MsgDirectionEnum.Out ? 3 : 4;         //audio
        }
        else if(message.getMsgType() == MsgTypeEnum.image){
            return message.getDirect() == MsgDirectionEnum.Out ? 5 : 6;         //image
        }
        else if(message.getMsgType() == MsgTypeEnum.tip) {
            return 7;
        }
        else return 0;
    }

    private LayoutInflater inflater;

    //创建ViewHolder
    public Holder createHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout, and Holder looks up only that layout's views. A type
        // outside 0–7 returns null.
        Holder holder = null;
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.layout_chat_message_item_talker_info, parent, false);
            holder = new Holder(v, viewType);
        }
        else if (viewType == 1) {
            View v = inflater.inflate(R.layout.layout_chat_message_item_send_text, parent, false);
            holder = new Holder(v, viewType);
        }
        else if (viewType == 2) {
            View v = inflater.inflate(R.layout.layout_chat_message_item_receive_text, parent, false);
            holder = new Holder(v, viewType);
        }
        else if (viewType == 3) {
            View v = inflater.inflate(R.layout.layout_chat_message_item_send_voice, parent, false);
            holder = new Holder(v, viewType);
        }
        else if (viewType == 4) {
            View v = inflater.inflate(R.layout.layout_chat_message_item_receive_voice, parent, false);
            holder = new Holder(v, viewType);
        }
        else if (viewType == 5) {
            View v = inflater.inflate(R.layout.layout_chat_message_item_send_image, parent, false);
            holder = new Holder(v, viewType);
        }
        else if (viewType == 6) {
            View v = inflater.inflate(R.layout.layout_chat_message_item_receive_image, parent, false);
            holder = new Holder(v, viewType);
        }
        else if (viewType == 7) {
            View v = inflater.inflate(R.layout.layout_chat_message_item_tip, parent, false);
            holder = new Holder(v, viewType);
        }
        return holder;
    }

    //局部刷新-已读状态
    public void bindPayload(final Holder holder, final int position, final List<Object> payloads) {
        // The index into messages, computed the same way as in bindHolder.
        final int pos = headerShown ? position - 1 : position;
        int viewType = getItemViewType(position);
        // RecyclerView.Adapter's three-argument onBindViewHolder calls the two-argument overload,
        // so every super call in this method falls back to a full bindHolder.
        if (payloads == null || payloads.size() <= 0 || viewType == 0) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        final IMMessage message = messages.get(pos);
        // Only the first payload is examined. refreshReadStatus is the only caller here that sends
        // a payload, and it sends Boolean true.
        Object payload = payloads.get(0);
        if (!(payload instanceof Boolean)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        boolean sended = (Boolean) payload;
        if (viewType == 1) {
            // Only sent text (1) and sent voice (3) rows have a read-status label. For them, a
            // read message switches the label without reloading the avatar or content; any other
            // case does a full bind.
            if (sended && message.isRemoteRead()) {
                holder.sendStatusText.setVisibility(View.VISIBLE);
                holder.sendStatusIcon.setVisibility(View.GONE);
                holder.sendStatusText.setText("已读");
                holder.sendStatusText.setTextColor(Color.parseColor("#BDC3C7"));
            } else super.onBindViewHolder(holder, position, payloads);
        } else if (viewType == 3) {
            if (sended && message.isRemoteRead()) {
                holder.sendVoiceStatusText.setVisibility(View.VISIBLE);
                holder.sendVoiceStatusIcon.setVisibility(View.GONE);
                holder.sendVoiceStatusText.setText("已读");
                holder.sendVoiceStatusText.setTextColor(Color.parseColor("#BDC3C7"));
            } else super.onBindViewHolder(holder, position, payloads);
        } else super.onBindViewHolder(holder, position, payloads);
    }

    //item布局绑定数据
    public void bindHolder(Holder holder, int position) {
        // The order of the branches below matches the view types from getItemViewType. Each branch
        // touches only the Holder fields that were looked up for its type, because the others are
        // null.
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            // The button's background comes from serviceMode, and its visibility comes from
            // buttonVisible.
            if (this.buttonVisible) {
				if (this.serviceMode){
					holder.consultButton.setBackgroundResource(R.drawable.chat_ycfw);
				}else {
					holder.consultButton.setBackgroundResource(R.drawable.chat_ljxd);
				}
				holder.consultButton.setVisibility(View.VISIBLE);
            } else {
                holder.consultButton.setVisibility(View.GONE);
            }
            // Listeners are attached before the talkerInfo null check, so the button and profile
            // area respond to taps even before profile data arrives. Each tap is a no-op while its
            // listener is unset.
            holder.consultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (consultListener != null) consultListener.onClick3();
                }
            });

            holder.talkerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (talkerInfoClickListener != null) talkerInfoClickListener.onClick4();
                }
            });
            // Without talker data the profile views keep whatever they showed before.
            if(this.talkerInfo == null) return;
            //显示服务人员相关信息
            GlideUtils.with(activity).load(talkerInfo.getHeadPicUrl()).transform(new RoundedCornersTransform(avatarRadius, 1f)).placeholder(R.drawable.round_placeholder).into(holder.talkerHead);
            holder.talkerName.setText(talkerInfo.getNickName());
            // A talker type of "3" gets the title "咨询师"; every other type, including null, gets
            // "陪伴者".
            if("3".equals(talkerInfo.getType())){
                holder.talkerTitle.setText("咨询师");
            }
            else{
                holder.talkerTitle.setText("陪伴者");
            }
            holder.talkerInquiries.setText(talkerInfo.getInquiries());
            String evaluation = talkerInfo.getEvaluation();
            // The score string is parsed as a float and truncated to choose a star image. For
            // example, "4.7" gives level 4 and evaluation_star4, while the label reads "4.7分".
            // Levels outside 0–5 match no case and leave the star image unchanged.
            int level = (int) Float.parseFloat(evaluation);
            switch (level){
                case 0:
                    holder.evaluationStar.setImageResource(R.drawable.evaluation_star0);
                    break;
                case 1:
                    holder.evaluationStar.setImageResource(R.drawable.evaluation_star1);
                    break;
                case 2:
                    holder.evaluationStar.setImageResource(R.drawable.evaluation_star2);
                    break;
                case 3:
                    holder.evaluationStar.setImageResource(R.drawable.evaluation_star3);
                    break;
                case 4:
                    holder.evaluationStar.setImageResource(R.drawable.evaluation_star4);
                    break;
                case 5:
                    holder.evaluationStar.setImageResource(R.drawable.evaluation_star5);
                    break;
            }
            holder.evaluationText.setText(evaluation + "分");
            holder.talkerIntroduction.setText(talkerInfo.getIntroduction());
        }
        else {
            // Same header offset as getItemViewType.
            int index = headerShown ? position - 1 : position;
            final IMMessage message = messages.get(index);

            Map<String,Object> ext = message.getLocalExtension();
            boolean isShowTime;
            // The flag comes from the local extension that addMessage wrote. Messages without the
            // key never show a time.
            if(ext != null && ext.containsKey("message_is_showtime")) {
                isShowTime = (boolean) ext.get("message_is_showtime");
            }
            else {
                isShowTime = false;
            }

            if (viewType == 1) {
                //发送文本消息
                //显示头像，用户自身发出so用户自身头像
                GlideUtils.with(activity).load(EmotionApp.getInstance().getUserDetailInfo().getHeadPicUrl())
                        .transform(new RoundedCornersTransform(avatarRadius, 1f))
                        .placeholder(R.drawable.round_placeholder).into(holder.sendTextHead);

                // Text content is passed through MoonUtil with the activity context; the emoji
                // handling is delegated to the NIM UI kit.
                String content = message.getContent();

                MoonUtil.identifyRecentVHFaceExpressionAndTags(activity, holder.sendText, content, -1,0.45f);

                //停止上一次的发送中动画
                Drawable drawable = holder.sendStatusIcon.getDrawable();
                // Holders are recycled, so this status icon may still hold a running drawable of
                // type a from an earlier bind. It is stopped here before the icon is reused.
                if (drawable instanceof com.scwang.smartrefresh.layout.internal.a) {
                    com.scwang.smartrefresh.layout.internal.a arrowDrawable = (com.scwang.smartrefresh.layout.internal.a) drawable;
                    boolean running = arrowDrawable.isRunning();
                    if (running) arrowDrawable.stop();
                }
                //已读状态
                if (message.isRemoteRead()) {
                    // The read state takes precedence over the send status: a remotely read
                    // message shows the grey "已读" label whatever getStatus returns.
                    holder.sendStatusText.setVisibility(View.VISIBLE);
                    holder.sendStatusIcon.setVisibility(View.GONE);
                    holder.sendStatusText.setText("已读");
                    holder.sendStatusText.setTextColor(Color.parseColor("#BDC3C7"));
                }
                else {
                    MsgStatusEnum msgStatus = message.getStatus();
                    // A successful send that is not yet read shows the blue "送达" label.
                    if (msgStatus == MsgStatusEnum.success) {
                        //发送成功
                        holder.sendStatusText.setVisibility(View.VISIBLE);
                        holder.sendStatusIcon.setVisibility(View.GONE);
                        holder.sendStatusText.setText("送达");
                        holder.sendStatusText.setTextColor(Color.parseColor("#1EA3FB"));
                    }
                    else if (msgStatus == MsgStatusEnum.fail) {
                        //发送失败
                        holder.sendStatusText.setVisibility(View.GONE);
                        holder.sendStatusIcon.setVisibility(View.VISIBLE);
                        holder.sendStatusIcon.setImageResource(R.drawable.message_status_sendfail);
                        // Tapping the failure icon marks the message as sending, rebinds this row
                        // so the animated icon appears, and resends through MsgService with true
                        // as the second argument.
                        holder.sendStatusIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.setStatus(MsgStatusEnum.sending);
                                notifyItemChanged(position);
                                NIMClient.getService(MsgService.class).sendMessage(message, true);
                            }
                        });
                    }
                    else {
                        //发送中
                        holder.sendStatusIcon.setOnClickListener(null);
                        // Any status other than success or fail lands here. The retry listener
                        // from a recycled failed row is cleared so that tapping the animated icon
                        // does nothing.
                        holder.sendStatusText.setVisibility(View.GONE);
                        holder.sendStatusIcon.setVisibility(View.VISIBLE);
                        holder.sendStatusIcon.animate().setInterpolator(new LinearInterpolator());
                        // A new drawable is created and started on each bind in this state, and
                        // the check above stops it on the next bind.
                        com.scwang.smartrefresh.layout.internal.a arrowDrawable = new com.scwang.smartrefresh.layout.internal.a();
                        arrowDrawable.a(Color.parseColor("#D8D8D8"));
                        holder.sendStatusIcon.setImageDrawable(arrowDrawable);
                        arrowDrawable.start();
                    }}
                //时间显示
                if (isShowTime) {
                    String time = DateUtil.formatRelativeTime(message.getTime());
                    holder.sendTime.setVisibility(View.VISIBLE);
                    holder.sendTime.setText(time);
                } else {
                    holder.sendTime.setVisibility(View.GONE);
                }
            }
            else if (viewType == 2) {
                //接收文本消息
                //显示头像，对方发出so对方头像
                NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(accountId);
                // The peer avatar comes from the SDK's local user cache. If that cache has no
                // entry, the placeholder is shown.
                if (user != null) {
                    GlideUtils.with(activity).load(user.getAvatar())
                            .transform(new RoundedCornersTransform(avatarRadius, 1f))
                            .placeholder(R.drawable.round_placeholder).into(holder.receiveTextHead);
                }
                else {
                    holder.receiveTextHead.setImageResource(R.drawable.round_placeholder);
                }

                String content = message.getContent();

                MoonUtil.identifyRecentVHFaceExpressionAndTags(activity, holder.receiveText, content, -1,0.45f);

                // 时间显示
                if (isShowTime) {
                    String time = DateUtil.formatRelativeTime(message.getTime());
                    holder.receiveTextTime.setVisibility(View.VISIBLE);
                    holder.receiveTextTime.setText(time);
                } else {
                    holder.receiveTextTime.setVisibility(View.GONE);
                }

                // Only incoming rows make the avatar clickable, and the tap is forwarded to
                // avatarClickListener.onClick2.
                holder.receiveTextHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (avatarClickListener != null) avatarClickListener.onClick2();

                    }
                });
            }
            else if (viewType == 3) {
                //发送语音消息
                //显示头像，用户自身发出so用户自身头像
                GlideUtils.with(activity).load(EmotionApp.getInstance().getUserDetailInfo().getHeadPicUrl())
                        .transform(new RoundedCornersTransform(avatarRadius, 1f))
                        .placeholder(R.drawable.round_placeholder).into(holder.sendVoiceHead);

                //语音条长度，根据秒数调整
                MsgAttachment attachment = message.getAttachment();
                if (attachment instanceof AudioAttachment) {
                    AudioAttachment audioAttachment = (AudioAttachment) attachment;
                    // The width grows linearly with duration; the 60000 divisor maps 60 seconds to
                    // the full range. With the numbers from the constructor comment, a 30000 ms
                    // clip gives 294 + 387*30000/60000 = 294 + 193 = 487px. The product is
                    // computed as a long before the division.
                    int widthDis = (this.maxBubbleWidth - this.minBubbleWidth);
                    long duration = audioAttachment.getDuration();
                    int width = minBubbleWidth + (int) (widthDis * duration / 60000L);
                    holder.sendVoiceLayout.getLayoutParams().width = (int) width;
                    //下载语音文件
                    if (audioAttachment.getPath() == null) {
                        // Starts a download when no local file path is known yet.
                        // VoicePlayer.start2 rebuilds its player once the path appears.
                        NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                    }
                    // The label rounds to whole seconds with a minimum of 1. For example, 400 ms
                    // is clamped to 1.0 and shows "1s", while 2600 ms becomes 3.1 and shows "3s".
                    float duration2 = audioAttachment.getDuration() / 1000f;        //毫秒转秒
                    duration2 = duration2 < 1 ? 1 : duration2;
                    int duration3 = (int) (duration2 + 0.5f);
                    holder.sendVoiceDuration.setText(duration3 + "s");
                }

                //停止上一次的发送中动画
                Drawable drawable = holder.sendVoiceStatusIcon.getDrawable();
                if (drawable instanceof com.scwang.smartrefresh.layout.internal.a) {
                    com.scwang.smartrefresh.layout.internal.a arrowDrawable = (com.scwang.smartrefresh.layout.internal.a) drawable;
                    boolean running = arrowDrawable.isRunning();
                    if (running) arrowDrawable.stop();
                }
                //已读状态
                if (message.isRemoteRead()) {
                    holder.sendVoiceStatusText.setVisibility(View.VISIBLE);
                    holder.sendVoiceStatusIcon.setVisibility(View.GONE);
                    holder.sendVoiceStatusText.setText("已读");
                    holder.sendVoiceStatusText.setTextColor(Color.parseColor("#BDC3C7"));
                }
                else {
                    MsgStatusEnum msgStatus = message.getStatus();
                    if (msgStatus == MsgStatusEnum.success) {
                        //发送成功
                        holder.sendVoiceStatusText.setVisibility(View.VISIBLE);
                        holder.sendVoiceStatusIcon.setVisibility(View.GONE);
                        holder.sendVoiceStatusText.setText("送达");
                        holder.sendVoiceStatusText.setTextColor(Color.parseColor("#1EA3FB"));
                    }
                    else if (msgStatus == MsgStatusEnum.fail) {
                        //发送失败
                        holder.sendVoiceStatusText.setVisibility(View.GONE);
                        holder.sendVoiceStatusIcon.setVisibility(View.VISIBLE);
                        holder.sendVoiceStatusIcon.setImageResource(R.drawable.message_status_sendfail);
                        // Retry for a failed voice message, wired the same way as for text: set
                        // the status to sending, rebind the row, then resend.
                        holder.sendVoiceStatusIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.setStatus(MsgStatusEnum.sending);
                                notifyItemChanged(position);
                                NIMClient.getService(MsgService.class).sendMessage(message, true);
                            }
                        });
                    }
                    else {
                        //发送中
                        holder.sendVoiceStatusIcon.setOnClickListener(null);
                        holder.sendVoiceStatusText.setVisibility(View.GONE);
                        holder.sendVoiceStatusIcon.setVisibility(View.VISIBLE);
                        holder.sendVoiceStatusIcon.animate().setInterpolator(new LinearInterpolator());
                        com.scwang.smartrefresh.layout.internal.a arrowDrawable = new com.scwang.smartrefresh.layout.internal.a();
                        arrowDrawable.a(Color.parseColor("#D8D8D8"));
                        holder.sendVoiceStatusIcon.setImageDrawable(arrowDrawable);
                        arrowDrawable.start();
                    }
                }

                //语音文件播放器
                VoicePlayer voicePlayer = voicePlayers.get(message.getUuid());
                // The first bind of a voice message creates and caches its player. Later binds
                // reuse it, so the playing flag persists after the row scrolls away and back.
                if (voicePlayer == null) {
                    voicePlayer = new VoicePlayer(message, holder.sendVoicePlayIcon, activity);
                    voicePlayers.put(message.getUuid(), voicePlayer);           //缓存语音播放器
                }
                else {
                    // The cached player still points at the ImageView of whichever holder last
                    // showed it. It is re-pointed to this holder's icon before start2 or showIdle
                    // changes any image.
                    voicePlayer.setIcon(holder.sendVoicePlayIcon);              //更新图标ImageView
                    if (voicePlayer.isPlaying()) voicePlayer.start2();
                    else voicePlayer.showIdle();
                }

                //点击语音气泡开始播放
                final VoicePlayer currentPlayer = voicePlayer;
                holder.sendVoiceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on a bubble that is playing stops it. Otherwise every other
                        // clip is stopped before this one starts.
                        if (currentPlayer.isPlaying()) {
                            currentPlayer.stop();   //再次点击停止播放
                        }
                        else {
                            stopAllVoice();
                            currentPlayer.start2();
                        }
                    }
                });

                //时间显示
                if (isShowTime) {
                    String time = DateUtil.formatRelativeTime(message.getTime());
                    holder.sendVoiceTime.setVisibility(View.VISIBLE);
                    holder.sendVoiceTime.setText(time);
                }
                else {
                    holder.sendVoiceTime.setVisibility(View.GONE);
                }
            }
            else if (viewType == 4) {
                //接收语音消息
                //消息状态，接收成功则消失，不需要指示器
                Drawable drawable = holder.receiveVoiceStatusIcon.getDrawable();
                // Stops any running drawable of type a left on this recycled download-status icon.
                if (drawable instanceof com.scwang.smartrefresh.layout.internal.a) {
                    com.scwang.smartrefresh.layout.internal.a arrowDrawable = (com.scwang.smartrefresh.layout.internal.a) drawable;
                    boolean running = arrowDrawable.isRunning();
                    if (running) arrowDrawable.stop();
                }
                //语音条长度
                MsgAttachment attachment = message.getAttachment();
                if (attachment instanceof AudioAttachment) {
                    AudioAttachment audioAttachment = (AudioAttachment) attachment;
                    int widthDis = (this.maxBubbleWidth - this.minBubbleWidth);
                    long duration = audioAttachment.getDuration();
                    int width = minBubbleWidth + (int) (widthDis * duration / 60000L);
                    holder.receiveVoiceLayout.getLayoutParams().width = (int) width;

                    // A transferred attachment hides the indicator with INVISIBLE, which keeps its
                    // space in the layout. A failed download shows the failure image with no retry
                    // handler. Any other state shows a newly started drawable of type a.
                    if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                        holder.receiveVoiceStatusIcon.setVisibility(View.INVISIBLE);
                    }
                    else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                        //下载失败
                        holder.receiveVoiceStatusIcon.setVisibility(View.VISIBLE);
                        holder.receiveVoiceStatusIcon.setImageResource(R.drawable.message_status_sendfail);
                    }
                    else {
                        //下载中
                        holder.receiveVoiceStatusIcon.setVisibility(View.VISIBLE);
                        holder.receiveVoiceStatusIcon.animate().setInterpolator(new LinearInterpolator());
                        com.scwang.smartrefresh.layout.internal.a arrowDrawable = new com.scwang.smartrefresh.layout.internal.a();
                        arrowDrawable.a(Color.parseColor("#D8D8D8"));
                        holder.receiveVoiceStatusIcon.setImageDrawable(arrowDrawable);
                        arrowDrawable.start();
                    }
                    //下载语音文件
                    if (audioAttachment.getPath() == null) {
                        NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                    }
                    float duration2 = audioAttachment.getDuration() / 1000f;        //毫秒转秒
                    duration2 = duration2 < 1 ? 1 : duration2;
                    int duration3 = (int) (duration2 + 0.5f);
                    holder.receiveVoiceDuration.setText(duration3 + "s");
                }

                //显示对方头像
                NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(accountId);
                if (user != null) {
                    GlideUtils.with(activity).load(user.getAvatar())
                            .transform(new RoundedCornersTransform(avatarRadius, 1f))
                            .placeholder(R.drawable.round_placeholder).into(holder.receiveVoiceHead);
                }
                else {
                    holder.receiveVoiceHead.setImageResource(R.drawable.round_placeholder);
                }

                //语音文件播放器
                VoicePlayer voicePlayer = voicePlayers.get(message.getUuid());
                // Same per-UUID player cache as for sent voice, with the receive-side icon.
                if (voicePlayer == null) {
                    voicePlayer = new VoicePlayer(message, holder.receiveVoicePlayIcon, activity);
                    voicePlayers.put(message.getUuid(), voicePlayer);       //缓存语音播放器
                }
                else {
                    voicePlayer.setIcon(holder.receiveVoicePlayIcon);       //更新图标ImageView
                    if (voicePlayer.isPlaying()) voicePlayer.start2();
                    else voicePlayer.showIdle();
                }

                //点击语音气泡开始播放
                final VoicePlayer currentPlayer = voicePlayer;
                // Same toggle as for sent voice: stop if playing, otherwise stop all other clips
                // and then start this one.
                holder.receiveVoiceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentPlayer.isPlaying()) {
                            currentPlayer.stop();   //再次点击停止播放
                        } else {
                            stopAllVoice();
                            currentPlayer.start2();
                        }
                    }
                });

                //时间显示
                if (isShowTime) {
                    String time = DateUtil.formatRelativeTime(message.getTime());
                    holder.receiveVoiceTime.setVisibility(View.VISIBLE);
                    holder.receiveVoiceTime.setText(time);
                }
                else {
                    holder.receiveVoiceTime.setVisibility(View.GONE);
                }

                holder.receiveVoiceHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (avatarClickListener != null) avatarClickListener.onClick2();

                    }
                });
            }
            else if (viewType == 5) {
                //发送图片消息
                //显示头像，用户自身发出so自身头像
                GlideUtils.with(activity).load(EmotionApp.getInstance().getUserDetailInfo().getHeadPicUrl())
                        .transform(new RoundedCornersTransform(avatarRadius, 1f))
                        .placeholder(R.drawable.round_placeholder).into(holder.sendImageHead);

                //显示图片
                MsgAttachment attachment = message.getAttachment();
                if (attachment instanceof ImageAttachment) {
                    ImageAttachment imageAttachment = (ImageAttachment) attachment;
                    //计算宽高比
                    float widthRatio = imageAttachment.getWidth();
                    int imgHeight = imageAttachment.getHeight();
                    float ratio = maxImageWidth / widthRatio;
                    int maxImageHeight = (int) (ratio * imgHeight);
                    //防止图片过长或过宽
                    if (maxImageWidth > maxImageHeight && (float) maxImageWidth / (float) maxImageHeight > 1.33f) {
                        maxImageHeight = maxImageWidth * 3 / 4;
                    }
                    else if (maxImageHeight > maxImageWidth && (float) maxImageHeight / (float) maxImageWidth > 1.33f) {
                        maxImageHeight = maxImageWidth * 4 / 3;
                    }
                    //更新图片ImageView宽高
                    holder.sendImageLayout.getLayoutParams().width = maxImageWidth;
                    // The outer layout and the ImageView get the same size, so the progress mask
                    // inside the layout covers the image exactly.
                    holder.sendImageLayout.getLayoutParams().height = maxImageHeight;
                    holder.sendImage.getLayoutParams().width = maxImageWidth;
                    holder.sendImage.getLayoutParams().height = maxImageHeight;

                    //消息状态
                    Drawable drawable = holder.sendImageProgress.getDrawable();
                    // Stops any running drawable of type a left on this recycled progress view
                    // before the status is applied.
                    if (drawable instanceof com.scwang.smartrefresh.layout.internal.a) {
                        com.scwang.smartrefresh.layout.internal.a arrowDrawable = (com.scwang.smartrefresh.layout.internal.a) drawable;
                        boolean running = arrowDrawable.isRunning();
                        if (running) arrowDrawable.stop();
                    }
                    // Image rows have no read label. Success hides all status views, failure shows
                    // a tappable failure icon, and any other status shows the mask and a white
                    // animated drawable.
                    MsgStatusEnum msgStatus = message.getStatus();
                    if (msgStatus == MsgStatusEnum.success) {
                        //发送成功
                        holder.sendImageFailIcon.setVisibility(View.GONE);
                        holder.sendImageProgressBg.setVisibility(View.GONE);
                        holder.sendImageProgress.setVisibility(View.GONE);
                    }
                    else if (msgStatus == MsgStatusEnum.fail) {
                        //发送失败
                        holder.sendImageFailIcon.setVisibility(View.VISIBLE);
                        holder.sendImageProgressBg.setVisibility(View.GONE);
                        holder.sendImageProgress.setVisibility(View.GONE);
                        // Retry works as for text and voice: set the status to sending, rebind the
                        // row, then resend with true as the second argument.
                        holder.sendImageFailIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.setStatus(MsgStatusEnum.sending);
                                notifyItemChanged(position);
                                NIMClient.getService(MsgService.class).sendMessage(message, true);
                            }
                        });
                    }
                    else {
                        //发送中
                        holder.sendImageFailIcon.setOnClickListener(null);
                        // Clears a retry listener left from a recycled failed row while the image
                        // is sending.
                        holder.sendImageFailIcon.setVisibility(View.GONE);
                        holder.sendImageProgressBg.setVisibility(View.VISIBLE);
                        holder.sendImageProgress.setVisibility(View.VISIBLE);
                        holder.sendImageProgress.animate().setInterpolator(new LinearInterpolator());
                        com.scwang.smartrefresh.layout.internal.a arrowDrawable = new com.scwang.smartrefresh.layout.internal.a();
                        arrowDrawable.a(Color.parseColor("#FFFFFF"));
                        holder.sendImageProgress.setImageDrawable(arrowDrawable);
                        arrowDrawable.start();
                    }

                    //设置显示效果
                    MessageBubbleTransform bubbleTransform = new MessageBubbleTransform(activity,MessageBubbleTransform.BubbleStyle.SEND);
                    // The local file is trusted only when it exists and its length equals the
                    // attachment's recorded size. A missing or partial file falls back to the
                    // thumbnail URL. The flag named sended is true when the thumbnail is used.
                    String originPicUrl = imageAttachment.getPath();
                    String picUrl = imageAttachment.getThumbUrl();
                    boolean sended = true;
                    if (originPicUrl != null) {
                        File originImageFile = new File(originPicUrl);
                        if (originImageFile.exists() && originImageFile.length() == imageAttachment.getSize()) {
                            sended = false;
                        }
                    }
                    if(sended){
                        //本地原图不可用，使用缩略图url显示图片
                        GlideUtils.with(activity).load(picUrl)
                                .transform(bubbleTransform)
                                .placeholder(R.drawable.message_item_send_default_bg).into(holder.sendImage);
                    }
                    else {
                        //本地原图可用，使用本地路径显示图片
                        GlideUtils.with(activity).load(originPicUrl)
                                .transform(bubbleTransform)
                                .placeholder(R.drawable.message_item_send_default_bg).into(holder.sendImage);
                    }


                    //打开大图查看
                    holder.sendImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The UUID lets openBigImage find this image's position among all
                            // image messages.
                            openBigImage(message.getUuid());

                        }
                    });
                }

                //时间显示
                if (isShowTime) {
                    String time = DateUtil.formatRelativeTime(message.getTime());
                    holder.sendImageTime.setVisibility(View.VISIBLE);
                    holder.sendImageTime.setText(time);
                }
                else {
                    holder.sendImageTime.setVisibility(View.GONE);
                }
            }
            else if (viewType == 6) {
                //接收图片消息
                //显示对方头像
                NimUserInfo user = NIMClient.getService(UserService.class).getUserInfo(accountId);
                if (user != null) {
                    GlideUtils.with(activity).load(user.getAvatar())
                            .transform(new RoundedCornersTransform(avatarRadius, 1f))
                            .placeholder(R.drawable.round_placeholder).into(holder.receiveImageHead);
                }
                else {
                    holder.receiveImageHead.setImageResource(R.drawable.round_placeholder);
                }

                //显示图片
                MsgAttachment attachment = message.getAttachment();
                // Incoming images are always drawn from the thumbnail URL, and only the ImageView
                // is resized; there is no outer layout or status view for this type.
                if (attachment instanceof ImageAttachment) {
                    ImageAttachment imageAttachment = (ImageAttachment) attachment;
                    //计算宽高比
                    float widthRatio = imageAttachment.getWidth();
                    int imgHeight = imageAttachment.getHeight();
                    float ratio = maxImageWidth / widthRatio;
                    int maxImageHeight = (int) (ratio * imgHeight);
                    //防止图片过长过宽
                    if (maxImageWidth > maxImageHeight && (float) maxImageWidth / (float) maxImageHeight > 1.33f) {
                        maxImageHeight = maxImageWidth * 3 / 4;
                    } else if (maxImageHeight > maxImageWidth && (float) maxImageHeight / (float) maxImageWidth > 1.33f) {
                        maxImageHeight = maxImageWidth * 4 / 3;
                    }
                    //更新图片ImageView宽高
                    holder.receiveImage.getLayoutParams().width = maxImageWidth;
                    holder.receiveImage.getLayoutParams().height = maxImageHeight;

                    //设置显示效果
                    MessageBubbleTransform bubbleTransform = new MessageBubbleTransform(activity,MessageBubbleTransform.BubbleStyle.RECEIVE);
                    GlideUtils.with(activity).load(imageAttachment.getThumbUrl())
                            .transform(bubbleTransform)
                            .placeholder(R.drawable.message_item_receive_default_bg).into(holder.receiveImage);

                    //打开大图查看
                    holder.receiveImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openBigImage(message.getUuid());
                        }
                    });
                }

                //时间显示
                if (isShowTime) {
                    String time = DateUtil.formatRelativeTime(message.getTime());
                    holder.receiveImageTime.setVisibility(View.VISIBLE);
                    holder.receiveImageTime.setText(time);
                }
                else {
                    holder.receiveImageTime.setVisibility(View.GONE);
                }

                holder.receiveImageHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (avatarClickListener != null) avatarClickListener.onClick2();

                    }
                });
            }
            else if(viewType == 7) {
                // Tip rows are driven by the remote extension. Nothing is updated unless
                // message_tip_call_type is present, and that includes the timestamp.
                Map<String,Object> map = message.getRemoteExtension();
                if(map.containsKey("message_tip_call_type")) {
                    // A call type of 1 is a remaining-time tip, read from
                    // message_tip_call_overplustime in seconds. Any other call type shows the call
                    // icon and the text stored under message_tip_call_notify.
                    int callType = (int) map.get("message_tip_call_type");
                    if(callType == 1) {
                        holder.tipCallIcon.setVisibility(View.GONE);
                        int overPlusTime = (int) map.get("message_tip_call_overplustime");
                        String type = EmotionApp.getInstance().getUserDetailInfo().getType();
                        if(overPlusTime > 0) {
                            // Formats the seconds as mm:ss with zero padding. For example, 125
                            // gives min 2 and sec 5, which shows as "02:05"; 600 gives "10:00".
                            int min = overPlusTime / 60;
                            int sec = overPlusTime - min * 60;
                            String smin = min >= 10 ? String.valueOf(min) : "0" + min;
                            String ssec = sec >= 10 ? String.valueOf(sec) : "0" + sec;
                            String time = smin + ":" + ssec;
                            // Both user-type branches set the same text.
                            if("1".equals(type)) {
                                holder.tipText.setText("通话咨询剩余时间  " + time);
                            }
                            else {
                                holder.tipText.setText("通话咨询剩余时间  " + time);
                            }
                        }
                        else {
                            // Once the time has run out, a user of type "1" gets a message whose
                            // last four characters, "继续下单", are a red tappable link to
                            // consultListener.onClick3. Other user types get plain text.
                            if("1".equals(type)) {
                                SpannableString spannableString = new SpannableString("您的通话咨询服务已结束，如需继续咨询，您可以 继续下单");
                                spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        if(consultListener != null) {
                                            consultListener.onClick3();
                                        }
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#FF6969"));
                                        ds.setUnderlineText(false);
                                    }
                                }, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                holder.tipText.setText(spannableString);
                                // A transparent highlight hides the tap flash. LinkMovementMethod
                                // is what makes the ClickableSpan respond to touches; without it
                                // the link would not react.
                                holder.tipText.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
                                holder.tipText.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                            else {
                                holder.tipText.setText("通话咨询服务已结束");
                            }
                        }
                    }
                    else {
                        holder.tipCallIcon.setVisibility(View.VISIBLE);
                        String notify = (String) map.get("message_tip_call_notify");
                        holder.tipText.setText(notify);
                    }

                    // Tip timestamps use the same local-extension flag as other rows.
                    if (isShowTime) {
                        String time = DateUtil.formatRelativeTime(message.getTime());
                        holder.tipTime.setVisibility(View.VISIBLE);
                        holder.tipTime.setText(time);
                    }
                    else {
                        holder.tipTime.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * item中的各个子布局
     * 根据type判断应该赋值给哪几个子布局
     * 其余子布局位空
     */
    public class Holder extends RecyclerView.ViewHolder{

        //服务人员信息
        public LinearLayout talkerLayout;
        public ImageView talkerHead;
        public TextView talkerName;
        public TextView talkerTitle;
        public TextView talkerInquiries;
        public ImageView evaluationStar;
        public TextView evaluationText;
        public TextView talkerIntroduction;
        public Button consultButton;

        //发送文本消息
        private ImageView sendTextHead;         //用户（自己）头像
        private TextView sendText;              //消息文本
        private ImageView sendStatusIcon;       //发送状态-动画
        private TextView sendStatusText;        //发送状态-送达/已读
        private TextView sendTime;              //发送时间-可见度控制

        //发送语音消息
        private ImageView sendVoiceHead;        //用户（自己）头像
        private LinearLayout sendVoiceLayout;   //语音条layout--控制宽度
        private RelativeLayout sendVoiceContainer;
        private ImageView sendVoicePlayIcon;    //语音播放状态-图标动画
        private ImageView sendVoiceStatusIcon;  //发送状态-动画
        private TextView sendVoiceStatusText;   //发送状态-送达/已读
        private TextView sendVoiceTime;         //发送时间-可见度控制
        private TextView sendVoiceDuration;     //语音时长

        //发送图片消息
        private ImageView sendImageHead;        //用户（自己）头像
        private ImageView sendImageFailIcon;    //发送状态-失败
        private RelativeLayout sendImageLayout; //图片图层--控制宽高
        private ImageView sendImage;            //图片
        private ImageView sendImageProgressBg;     //发送中状态-遮罩
        private ImageView sendImageProgress;    //发送中状态-动画
        private TextView sendImageTime;         //发送时间-可见度控制

        //接收文本消息
        private ImageView receiveTextHead;      //对方（客服）头像
        private TextView receiveText;           //消息文本
        private TextView receiveTextTime;       //发送时间-可见度控制

        //接收语音消息
        private ImageView receiveVoiceHead;        //对方（客服）头像
        private LinearLayout receiveVoiceLayout;   //语音条layout--控制宽度
        private RelativeLayout receiveVoiceContainer;
        private ImageView receiveVoicePlayIcon;    //语音播放状态-图标动画
        private ImageView receiveVoiceStatusIcon;  //下载状态-动画
        private TextView receiveVoiceTime;         //发送时间-可见度控制
        private TextView receiveVoiceDuration;     //语音时长

        //接收图片消息
        private ImageView receiveImageHead;     //对方（客服）头像
        private ImageView receiveImage;         //图片
        private TextView receiveImageTime;      //发送时间-可见度控制

        private TextView tipTime;
        private TextView tipText;
        private ImageView tipCallIcon;

        /**
         * findViewById runs only for the views of the given type's layout, and every field for
         * other types stays null. That is why every bind branch must access only the fields that
         * match its own view type.
         */
        public Holder(View view, int viewType) {
            super(view);
            // Header type 0 is handled separately from the message types 1–7.
            if(viewType == 0){
                this.talkerLayout = (LinearLayout) view.findViewById(R.id.message_item_talker_ll);
                this.talkerHead = (ImageView) view.findViewById(R.id.message_item_talker_head_iv);
                this.talkerName = (TextView) view.findViewById(R.id.message_item_talker_name_tv);
                this.talkerTitle = (TextView) view.findViewById(R.id.message_item_talker_jobtitle_tv);
                this.talkerInquiries = (TextView) view.findViewById(R.id.message_item_talker_inquiries_tv);
                this.evaluationStar = (ImageView) view.findViewById(R.id.message_item_talker_evaluation_star_iv);
                this.evaluationText = (TextView) view.findViewById(R.id.message_item_talker_evaluation_tv);
                this.talkerIntroduction = (TextView) view.findViewById(R.id.message_item_talker_introduction_tv);
                this.consultButton = (Button) view.findViewById(R.id.message_item_talker_ljxd_btn);
            }
            else {
                if (viewType == 1) {
                    this.sendTextHead = (ImageView) view.findViewById(R.id.message_item_send_text_head_iv);
                    this.sendText = (TextView) view.findViewById(R.id.message_item_send_text_tv);
                    this.sendStatusIcon = (ImageView) view.findViewById(R.id.message_item_send_text_status_iv);
                    this.sendStatusText = (TextView) view.findViewById(R.id.message_item_send_text_status_tv);
                    this.sendTime = (TextView) view.findViewById(R.id.message_item_send_text_time_tv);
                } else if (viewType == 3) {
                    this.sendVoiceHead = (ImageView) view.findViewById(R.id.message_item_send_voice_head_iv);
                    this.sendVoiceLayout = (LinearLayout) view.findViewById(R.id.message_item_send_voice_ll);
                    this.sendVoiceContainer = (RelativeLayout) view.findViewById(R.id.message_item_send_voice_rv);
                    this.sendVoicePlayIcon = (ImageView) view.findViewById(R.id.message_item_send_voice_play_iv);
                    this.sendVoiceStatusIcon = (ImageView) view.findViewById(R.id.message_item_send_voice_status_iv);
                    this.sendVoiceStatusText = (TextView) view.findViewById(R.id.message_item_send_voice_status_tv);
                    this.sendVoiceTime = (TextView) view.findViewById(R.id.message_item_send_voice_time_tv);
                    this.sendVoiceDuration = (TextView) view.findViewById(R.id.message_item_send_voice_voicetime_tv);
                } else if (viewType == 5) {
                    this.sendImageHead = (ImageView) view.findViewById(R.id.message_item_send_image_head_iv);
                    this.sendImageFailIcon = (ImageView) view.findViewById(R.id.message_item_send_image_fail_iv);
                    this.sendImageLayout = (RelativeLayout) view.findViewById(R.id.message_item_send_image_rl);
                    this.sendImage = (ImageView) view.findViewById(R.id.message_item_send_image_iv);
                    this.sendImageProgressBg = (ImageView) view.findViewById(R.id.message_item_send_image_progressBg_iv);
                    this.sendImageProgress = (ImageView) view.findViewById(R.id.message_item_send_image_progress_iv);
                    this.sendImageTime = (TextView) view.findViewById(R.id.message_item_send_image_time_tv);
                } else if (viewType == 2) {
                    this.receiveTextHead = (ImageView) view.findViewById(R.id.message_item_receive_text_head_iv);
                    this.receiveText = (TextView) view.findViewById(R.id.message_item_receive_text_tv);
                    this.receiveTextTime = (TextView) view.findViewById(R.id.message_item_receive_text_time_tv);
                } else if (viewType == 4) {
                    this.receiveVoiceHead = (ImageView) view.findViewById(R.id.message_item_receive_voice_head_iv);
                    this.receiveVoiceLayout = (LinearLayout) view.findViewById(R.id.message_item_receive_voice_ll);
                    this.receiveVoiceContainer = (RelativeLayout) view.findViewById(R.id.message_item_receive_voice_rv);
                    this.receiveVoicePlayIcon = (ImageView) view.findViewById(R.id.message_item_receive_voice_play_iv);
                    this.receiveVoiceStatusIcon = (ImageView) view.findViewById(R.id.message_item_receive_voice_status_iv);
                    this.receiveVoiceTime = (TextView) view.findViewById(R.id.message_item_receive_voice_time_tv);
                    this.receiveVoiceDuration = (TextView) view.findViewById(R.id.message_item_receive_voice_voicetime_tv);
                } else if (viewType == 6) {
                    this.receiveImageHead = (ImageView) view.findViewById(R.id.message_item_receive_image_head_iv);
                    this.receiveImage = (ImageView) view.findViewById(R.id.message_item_receive_image_iv);
                    this.receiveImageTime = (TextView) view.findViewById(R.id.message_item_receive_image_time_tv);
                } else if (viewType == 7) {
                    this.tipTime = (TextView) view.findViewById(R.id.message_item_tip_time_tv);
                    this.tipText = (TextView) view.findViewById(R.id.message_item_tip_tv);
                    this.tipCallIcon = (ImageView) view.findViewById(R.id.message_item_tip_call_iv);
                }
            }
        }
    }

    //语音播放器
    public class VoicePlayer{
        /**
         * Holds one message's AudioPlayer and reflects its state on whichever ImageView is
         * currently bound. playing is changed only by showPlaying and showIdle, which the
         * OnPlayListener callbacks call. isPlaying therefore follows those callbacks, not the
         * player itself.
         */
        private boolean playing;                //是否正在播放
        private IMMessage message;              //消息
        private ImageView icon;                 //play图标
        private AudioPlayer player;
        private Context context;
        /**
         * False when the attachment had no local path at construction time. start2 then rebuilds
         * the player once a path exists.
         */
        private boolean pathReady;              //播放器是否已使用语音文件路径

        /**
         * A single listener is shared by the player built in the constructor and any player
         * rebuilt in start2.
         */
        private OnPlayListener playListener = new OnPlayListener() {
            @Override
            public void onPrepared() {
                // onPrepared switches the icon to the animated playing state and sets the flag.
                showPlaying();                  //显示播放中状态
            }

            @Override
            public void onCompletion() {
                // Completion, interruption and error all return to the idle icon and clear the
                // flag, which is what lets the next tap start playback again.
                showIdle();                     //显示等待状态
            }

            @Override
            public void onInterrupt() {
                showIdle();
            }

            @Override
            public void onError(String s) {
                showIdle();
            }

            // Progress ticks are ignored; the icon animation does not depend on the position.
            @Override
            public void onPlaying(long l) {

            }
        };

        /**
         * The AudioPlayer is built with the attachment's path at construction time, and rebuilt
         * in start2 once a path that was missing becomes available. Without an audio attachment,
         * player stays null.
         */
        public VoicePlayer(IMMessage message, ImageView icon, Context context) {
            this.message = message;
            this.icon = icon;
            this.context = context;
            //播放器
            MsgAttachment attachment = message.getAttachment();
            if (attachment instanceof AudioAttachment) {
                AudioAttachment audioAttachment = (AudioAttachment) attachment;
                this.player = new AudioPlayer(context, audioAttachment.getPath(), playListener);
                this.pathReady = audioAttachment.getPath() != null;
            }
            // showIdle both sets the still icon on the bound view and clears playing, so the next
            // assignment only repeats that value.
            showIdle();
            this.playing = false;
        }

        //开始播放-语音条UI改变
        public void start2(){
            MsgAttachment attachment = message.getAttachment();
            // The rebuild happens at most once, because pathReady is set to true once a path has
            // been used.
            if (!pathReady && attachment instanceof AudioAttachment && ((AudioAttachment) attachment).getPath() != null) {
                player = new AudioPlayer(context, ((AudioAttachment) attachment).getPath(), playListener);
                pathReady = true;
            }
            // Playback starts only when the SDK reports the attachment as transferred. Otherwise
            // the call does nothing and the icon stays idle.
            if (player != null && message.getAttachStatus() == AttachStatusEnum.transferred) {
                // Plays on the music stream. UI changes wait for the onPrepared callback rather
                // than happening here.
                player.start(AudioManager.STREAM_MUSIC);
            }
        }

        //停止播放
        public void stop(){
            // Only the player is stopped here; the playing flag and the icon change when the
            // listener callbacks arrive.
            if (player != null) {
                player.stop();
            }
        }

        public boolean isPlaying(){
            return playing;
        }

        //显示正在播放-播放动画
        public void showPlaying(){
            // The animation resource is chosen by message direction, so outgoing and incoming
            // bubbles use different icons.
            playing = true;
            //播放动画
            if(message.getDirect() == MsgDirectionEnum.Out)  icon.setImageResource(R.drawable.chat_item_send_play_voice);
            else icon.setImageResource(R.drawable.chat_item_receive_play_voice);
            Drawable playIcon = icon.getDrawable();
            // The animation is started only when the resource loads as an AnimationDrawable.
            if(playIcon instanceof AnimationDrawable){
                AnimationDrawable anim = (AnimationDrawable) playIcon;
                anim.start();
            }
        }

        //显示等待期-静止
        public void showIdle(){
            // Any running animation on the current icon is stopped before the still third-frame
            // image replaces it.
            playing = false;
            //停止动画
            Drawable playIcon = icon.getDrawable();
            if(playIcon instanceof AnimationDrawable){
                AnimationDrawable anim = (AnimationDrawable) playIcon;
                boolean running = anim.isRunning();
                if(running) anim.stop();
            }
            if(message.getDirect() == MsgDirectionEnum.Out)  icon.setImageResource(R.drawable.message_item_send_voice_3_icon);
            else icon.setImageResource(R.drawable.message_item_receive_voice_3_icon);
        }

        //更新图标(ImageView)
        public void setIcon(ImageView icon){
            // Called on rebind so that later callbacks update the holder now on screen instead of
            // a recycled one.
            this.icon = icon;
        }
    }

    //打开大图查看-BigImageBrowserActivity
    private void openBigImage(String messageUUID){
        // Stays 0 when the UUID matches no image message, so the browser opens at the first image.
        int selectIndex = 0;
        //大图信息列表
        ArrayList<BigImageInfo> infos = new ArrayList<>();
        // index counts every message and is stored on each BigImageInfo. imageIndex counts only
        // the collected images and is used for the selected position. For example, with messages
        // [text, image, text, image] and the second image tapped, the indices are 1 and 3 and
        // selectIndex is 1.
        int index = 0;
        int imageIndex = 0;
        //收集所有图片消息
        for(IMMessage message : messages){
            if (message.getMsgType().equals(MsgTypeEnum.image)) {
                MsgAttachment attachment = message.getAttachment();
                if (attachment instanceof ImageAttachment) {
                    ImageAttachment imageAttachment = (ImageAttachment) attachment;
                    // Uses the same local-file check as sent image rows. The fallback here is the
                    // full remote URL, not the thumbnail.
                    boolean needDownload = true;
                    String originPicUrl = imageAttachment.getPath();
                    if (originPicUrl != null) {
                        File originImageFile = new File(originPicUrl);
                        if (originImageFile.exists() && originImageFile.length() == imageAttachment.getSize()) {
                            needDownload = false;
                        }
                    }
                    BigImageInfo info = new BigImageInfo();
                    if (needDownload) {
                        info.setUrl(imageAttachment.getUrl());
                    }
                    else {
                        info.setUrl(imageAttachment.getPath());
                    }
                    info.setIndex(index);
                    infos.add(info);
                    if (message.getUuid().equals(messageUUID)) {
                        selectIndex = imageIndex;
                    }
                    imageIndex++;
                }
            }
            index++;
        }
        //启动activity
        Intent intent = new Intent(activity, BigImageBrowserActivity.class);
        // The browser receives the list and the selected index under these extra keys, and it is
        // started with request code 3.
        intent.putParcelableArrayListExtra("BigImageInfos", infos);
        intent.putExtra("Select_Index", selectIndex);
        activity.startActivityForResult(intent, 3);
    }

    //点击咨询按钮响应事件-接口
    private OnConsultClickListener consultListener;

    /**
     * Fired both by the header's consult button and by the "继续下单" link in an expired call tip.
     */
    public interface OnConsultClickListener{
        void onClick3();
    }

    public void setConsultListener(OnConsultClickListener consultListener){
        this.consultListener = consultListener;
    }

    //点击对方头像响应事件-接口
    private OnAvatarClickListener avatarClickListener;

    /**
     * Fired when the peer's avatar is tapped on any incoming text, voice or image row.
     */
    public interface OnAvatarClickListener{
        void onClick2();
    }

    public void setAvatarClickListener(OnAvatarClickListener avatarClickListener){
        this.avatarClickListener = avatarClickListener;
    }

    //点击服务人员信息响应事件-接口
    private OnTalkerInfoClickListener talkerInfoClickListener;

    /**
     * Fired when the header's profile area is tapped.
     */
    public interface OnTalkerInfoClickListener{
        void onClick4();
    }

    public void setTalkerInfoClickListener(OnTalkerInfoClickListener talkerInfoClickListener){
        this.talkerInfoClickListener = talkerInfoClickListener;
    }

}
