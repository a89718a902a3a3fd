// Stand-in for the NetEase NIM SDK (not the real one): decides whether an incoming message is
// dropped before it is stored or reported.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IMMessageFilter {
    boolean shouldIgnore(IMMessage message);
}
