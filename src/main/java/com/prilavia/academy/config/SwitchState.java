/*
 * One shared object holds three booleans, all false at start; the call screens set them and read
 * isBusy and isCallEventsBlocked.
 */
package com.prilavia.academy.config;

/**
 * Voice call flags. The incoming call screen raises flag one (a call is in progress) and flag two
 * (the call dialog must ignore AV events, which belong to that screen's call) while it is open;
 * the call dialog raises the outgoing flag while its own call rings or runs. A busy app rejects
 * further incoming calls.
 */
public class SwitchState {

    private static SwitchState instance;

    private boolean flagOne;
    private boolean flagTwo;
    private boolean outgoingCall;

    private SwitchState() {

    }

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static SwitchState getInstance() {
        if (instance == null) {
            instance = new SwitchState();
        }
        return instance;
    }

    /**
     * True while flag one or the outgoing flag is up; flag two does not count, so flagTwo alone
     * leaves this false.
     */
    public boolean isBusy() {
        return flagOne || outgoingCall;
    }

    public boolean isCallEventsBlocked() {
        return flagTwo;
    }

    public void setFlagOne(boolean flagOne) {
        this.flagOne = flagOne;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public void setOutgoingCall(boolean outgoingCall) {
        this.outgoingCall = outgoingCall;
    }
}
