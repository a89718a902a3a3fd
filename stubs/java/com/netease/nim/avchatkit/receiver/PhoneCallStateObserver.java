// Stand-in for the NetEase NIM AV chat kit (not the real one): the phone's own call state, which
// decides whether an incoming IM call may ring. No phone calls are tracked here, so the state is
// always IDLE.
package com.netease.nim.avchatkit.receiver;

public class PhoneCallStateObserver {
    private static final PhoneCallStateObserver instance = new PhoneCallStateObserver();

    public enum PhoneCallStateEnum {
        IDLE
    }

    public static PhoneCallStateObserver getInstance() {
        return instance;
    }

    public PhoneCallStateEnum getPhoneCallState() {
        return PhoneCallStateEnum.IDLE;
    }
}
