// Stand-in for the NetEase NIM SDK (not the real one): the message store, in memory. Sent and
// locally saved messages are kept in the order they arrive; history queries and the
// recent-contact list answer from them through InvocationFuture callbacks on the main Looper.
// Sending needs no server: the message is stored with status success and reported to the
// msg-status observers. Saving with notify reports the message to the UI kit's
// MessageListPanelHelper observers, the way a locally added message reaches an open chat.
// Messages from other accounts arrive only through receive (the IM server's stand-in, or a test).
package com.netease.nimlib.sdk.msg;

import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * MsgService is an interface in the real NIM SDK; this stub is a concrete class that keeps
 * everything in plain in-memory collections, so every stored message and recent contact is lost
 * when the process ends.
 */
public class MsgService {
    /** Given to setChattingAccount when no conversation is on screen. */
    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    private final List<IMMessage> messages = new ArrayList<>();
    private final Map<String, RecentContactImpl> recentContacts = new LinkedHashMap<>();
    private IMMessageFilter messageFilter;
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;

    /** Stores the message (once, by uuid) as sent; its file counts as uploaded. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // Unlike the real SDK, which sends the message to the IM server and reports the outcome
        // later, this marks it success at once with no network, so a send here never fails; resend
        // is ignored.
        message.setStatus(MsgStatusEnum.success);
        if (message instanceof MessageImpl && message.getAttachment() != null) {
            ((MessageImpl) message).attachStatus = AttachStatusEnum.transferred;
        }
        store(message);
        observe().notifyMsgStatus(message);
        return new InvocationFuture<>(null);
    }

    /** Stores the message as it is; with notify, open message lists are told of it. */
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        store(message);
        if (notify) {
            MessageListPanelHelper.getInstance().notifyAddMessage(message);
        }
        return new InvocationFuture<>(null);
    }

    /** Replaces the stored message with the same uuid; an unknown message is ignored. */
    public void updateIMMessage(IMMessage message) {
        synchronized (messages) {
            int index = messages.indexOf(message);
            if (index >= 0) {
                messages.set(index, message);
            }
        }
    }

    /**
     * Up to limit messages of the anchor's conversation stored before the anchor (all of them
     * when the anchor is not stored and its time is 0), oldest first when asc is true.
     */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        // The direction argument is ignored: whichever direction is asked for, the result is
        // always taken from the messages stored before the anchor.
        List<IMMessage> result = new ArrayList<>();
        synchronized (messages) {
            List<IMMessage> session = new ArrayList<>();
            int end = -1;
            for (IMMessage item : messages) {
                if (sameSession(item, anchor.getSessionId(), anchor.getSessionType())) {
                    if (item.equals(anchor)) {
                        end = session.size();
                    }
                    session.add(item);
                }
            }
            if (end < 0) {
                end = 0;
                while (end < session.size()
                        && (anchor.getTime() == 0 || session.get(end).getTime() < anchor.getTime())) {
                    end++;
                }
            }
            result.addAll(session.subList(Math.max(0, end - limit), end));
        }
        if (!asc) {
            Collections.reverse(result);
        }
        return new InvocationFuture<>(result);
    }

    /** Conversations with a stored message, newest first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> result;
        synchronized (messages) {
            result = new ArrayList<RecentContact>(recentContacts.values());
        }
        Collections.sort(result, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return new InvocationFuture<>(result);
    }

    /** Tells the peer the message was read; with no peer nothing changes here. */
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
        return new InvocationFuture<>(null);
    }

    /**
     * Files are local here: a message whose file exists counts as transferred, any other as
     * failed. A change is reported to the msg-status observers.
     */
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        // The real SDK downloads the file from the server; here nothing is fetched, only whether
        // the local path exists decides the status, and the thumb flag is ignored.
        if (message instanceof MessageImpl) {
            MessageImpl impl = (MessageImpl) message;
            String path = pathOf(impl.getAttachment());
            AttachStatusEnum status = path != null && new File(path).exists()
                    ? AttachStatusEnum.transferred : AttachStatusEnum.fail;
            if (impl.attachStatus != status) {
                impl.attachStatus = status;
                observe().notifyMsgStatus(message);
            }
        }
        return new AbortableFuture<>(null);
    }

    /** The conversation on screen: its unread count is cleared and stays 0 while it is open. */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        RecentContactImpl contact;
        synchronized (messages) {
            chattingAccount = account;
            chattingType = sessionType;
            contact = recentContacts.get(key(account, sessionType));
            if (contact == null || contact.unreadCount == 0) {
                return;
            }
            contact.unreadCount = 0;
            contact = contact.snapshot();
        }
        observe().notifyRecentContacts(Collections.<RecentContact>singletonList(contact));
    }

    /** Deletes the conversation's stored messages; its recent contact stays. */
    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (sameSession(messages.get(i), account, sessionType)) {
                    messages.remove(i);
                }
            }
        }
    }

    /** Applied to each message that arrives through receive. */
    public void registerIMMessageFilter(IMMessageFilter filter) {
        this.messageFilter = filter;
    }

    /**
     * For the IM server's stand-in (standin.backend) and tests: a text from another account
     * arrives in their P2P conversation. Unless the registered filter ignores it, it is kept
     * (unread while that conversation is not on screen) and reported to the receive observers.
     */
    public void receive(String fromAccount, String text) {
        IMMessage message = MessageBuilder.createTextMessage(fromAccount, SessionTypeEnum.P2P, text);
        message.setFromAccount(fromAccount);
        message.setDirect(MsgDirectionEnum.In);
        message.setStatus(MsgStatusEnum.success);
        if (messageFilter != null && messageFilter.shouldIgnore(message)) {
            return;
        }
        store(message);
        observe().notifyReceive(Collections.singletonList(message));
    }

    private void store(IMMessage message) {
        RecentContactImpl contact;
        synchronized (messages) {
            int index = messages.indexOf(message);
            if (index >= 0) {
                messages.set(index, message);
            } else {
                messages.add(message);
            }
            String key = key(message.getSessionId(), message.getSessionType());
            contact = recentContacts.get(key);
            if (contact == null) {
                contact = new RecentContactImpl(message.getSessionId(), message.getSessionType());
                recentContacts.put(key, contact);
            }
            contact.msgType = message.getMsgType();
            contact.content = message.getContent();
            contact.time = message.getTime();
            contact.recentMessageId = message.getUuid();
            contact.msgStatus = message.getStatus();
            if (index < 0 && countsAsUnread(message)) {
                contact.unreadCount++;
            }
            contact = contact.snapshot();
        }
        observe().notifyRecentContacts(Collections.<RecentContact>singletonList(contact));
    }

    private boolean countsAsUnread(IMMessage message) {
        boolean enabled = !(message instanceof MessageImpl) || ((MessageImpl) message).config == null
                || ((MessageImpl) message).config.enableUnreadCount;
        return enabled && message.getDirect() == MsgDirectionEnum.In && message.getStatus() != MsgStatusEnum.read
                && !sameSession(message, chattingAccount, chattingType);
    }

    private static boolean sameSession(IMMessage message, String sessionId, SessionTypeEnum sessionType) {
        return message.getSessionType() == sessionType
                && (sessionId == null ? message.getSessionId() == null : sessionId.equals(message.getSessionId()));
    }

    private static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + "/" + sessionId;
    }

    private static String pathOf(MsgAttachment attachment) {
        if (attachment instanceof ImageAttachment) {
            return ((ImageAttachment) attachment).getPath();
        }
        if (attachment instanceof AudioAttachment) {
            return ((AudioAttachment) attachment).getPath();
        }
        return null;
    }

    private static MsgServiceObserve observe() {
        return NIMClient.getService(MsgServiceObserve.class);
    }
}
