// Stand-in for the NetEase NIM SDK (not the real one): makes new outgoing messages (a fresh uuid,
// the given conversation, the current time, direction Out, status sending, sender = the signed-in
// account). Nothing is stored until MsgService sends or saves the message.
package com.netease.nimlib.sdk.msg;

import android.graphics.BitmapFactory;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.UUID;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return create(sessionId, sessionType, MsgTypeEnum.text, text, System.currentTimeMillis(), null);
    }

    /** Width and height are read from the file's header; displayName is not kept. */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        ImageAttachment attachment = new ImageAttachment(file.getPath(), file.length(),
                Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
        return create(sessionId, sessionType, MsgTypeEnum.image, null, System.currentTimeMillis(), attachment);
    }

    /** duration is the recording's length in milliseconds. */
    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment attachment = new AudioAttachment(file.getPath(), duration);
        return create(sessionId, sessionType, MsgTypeEnum.audio, null, System.currentTimeMillis(), attachment);
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return create(sessionId, sessionType, MsgTypeEnum.tip, null, System.currentTimeMillis(), null);
    }

    /**
     * An anchor for MsgService.queryMessageListEx: time 0 stands for "after the newest message".
     */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        return create(sessionId, sessionType, MsgTypeEnum.undef, null, time, null);
    }

    private static IMMessage create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                    String content, long time, MsgAttachment attachment) {
        MessageImpl message = new MessageImpl(UUID.randomUUID().toString(), sessionId, sessionType, type,
                content, time, attachment);
        message.fromAccount = NIMClient.getService(AuthService.class).getAccount();
        return message;
    }
}
