// Stand-in for the NetEase NIM SDK (not the real one): the other side hung up a call. With no
// peer, only a test sends one (AVChatManager.peerHangsUp).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCommonEvent {
}
