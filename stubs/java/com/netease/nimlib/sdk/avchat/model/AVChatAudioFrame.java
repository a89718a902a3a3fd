// Stand-in for the NetEase NIM SDK (not the real one): a captured audio frame handed to AVChatStateObserverLite.
// No media flows here, so none is ever made.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
