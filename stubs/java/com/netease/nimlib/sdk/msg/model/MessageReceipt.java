// Stand-in for the NetEase NIM SDK (not the real one): a read receipt from the peer. No peer
// exists here, so none is ever reported to MsgServiceObserve.observeMessageReceipt.
package com.netease.nimlib.sdk.msg.model;

/**
 * Has no members in this stub, unlike the SDK's MessageReceipt, which gives the receipt's session
 * id and time.
 */
public class MessageReceipt {
}
