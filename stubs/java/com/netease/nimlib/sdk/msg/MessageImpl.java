// Stand-in for the NetEase NIM SDK (not the real one): the IMMessage that MessageBuilder makes.
// Two instances with the same uuid are the same message.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

class MessageImpl implements IMMessage {
    final String uuid;
    final String sessionId;
    final SessionTypeEnum sessionType;
    final MsgTypeEnum msgType;
    final String content;
    final long time;
    final MsgAttachment attachment;
    MsgDirectionEnum direct = MsgDirectionEnum.Out;
    MsgStatusEnum status = MsgStatusEnum.sending;
    AttachStatusEnum attachStatus = AttachStatusEnum.def;
    String fromAccount;
    CustomMessageConfig config;
    Map<String, Object> localExtension;
    Map<String, Object> remoteExtension;

    MessageImpl(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                String content, long time, MsgAttachment attachment) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.time = time;
        this.attachment = attachment;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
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
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public void setDirect(MsgDirectionEnum direct) {
        this.direct = direct;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setFromAccount(String account) {
        this.fromAccount = account;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> extension) {
        this.localExtension = extension;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> extension) {
        this.remoteExtension = extension;
    }

    /**
     * Always false, because no read receipts ever arrive in this stub; in the real NIM SDK this
     * reports whether the peer has sent a read receipt for the message.
     */
    @Override
    public boolean isRemoteRead() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IMMessage && uuid.equals(((IMMessage) o).getUuid());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
