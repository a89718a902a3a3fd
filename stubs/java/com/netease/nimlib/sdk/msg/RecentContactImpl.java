// Stand-in for the NetEase NIM SDK (not the real one): a recent contact as MsgService keeps it,
// updated from the latest message stored in its conversation.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

class RecentContactImpl implements RecentContact {
    final String contactId;
    final SessionTypeEnum sessionType;
    MsgTypeEnum msgType;
    String content;
    long time;
    int unreadCount;
    String recentMessageId;
    MsgStatusEnum msgStatus;

    RecentContactImpl(String contactId, SessionTypeEnum sessionType) {
        this.contactId = contactId;
        this.sessionType = sessionType;
    }

    /** The contact as it is now, for observers told later on the main Looper. */
    RecentContactImpl snapshot() {
        RecentContactImpl copy = new RecentContactImpl(contactId, sessionType);
        copy.msgType = msgType;
        copy.content = content;
        copy.time = time;
        copy.unreadCount = unreadCount;
        copy.recentMessageId = recentMessageId;
        copy.msgStatus = msgStatus;
        return copy;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getRecentMessageId() {
        return recentMessageId;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }
}
