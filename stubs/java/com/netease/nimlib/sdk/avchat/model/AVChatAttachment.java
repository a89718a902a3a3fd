// Stand-in for the NetEase NIM SDK (not the real one): the attachment of the call-record messages
// the real service adds to a conversation; this stand-in makes none.
package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public class AVChatAttachment implements MsgAttachment {
}
