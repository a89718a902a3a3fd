/*
 * Holds the service state of one chat; it has a public constructor, unlike the singletons of this
 * package. Each setter stores one part and announces which part changed. The service-info path
 * resets all three counters and then reads what the backend's info carries. The readers turn the
 * counters into yes/no answers, where any positive count of seconds means the service can be used.
 */
package com.prilavia.academy.model;

import com.prilavia.academy.bean.DepleteServiceInfo;
import com.prilavia.academy.bean.UserInfo;

import java.util.Observable;

/**
 * What one chat may use: who the other side is, the seconds left of a bought word service and
 * call service, the free messages left today and where the chat came from. Every change notifies
 * observers with the ObserverEvent naming the part that changed.
 */
public class ServiceState extends Observable {

    /**
     * ALL follows setAll, and each other value names the single part a setter changed; free
     * messages are reported as WORDSERVICE.
     */
    public enum ObserverEvent {
        ALL, OTHER_USERINFO, DEPLETE_SERVICEINFO, FROMSOURCE, WORDSERVICE, CALLSERVICE
    }

    private final boolean selfServer;
    private UserInfo otherUserInfo;
    private String fromSource;
    private int wordRemainTime;
    private int callLeft;
    private int freeCount;

    /**
     * @param selfServer whether the logged-in user is the serving side (not a client)
     */
    public ServiceState(boolean selfServer) {
        this.selfServer = selfServer;
    }

    /**
     * Any of the three may be null (nothing known yet).
     */
    public void setAll(UserInfo otherUserInfo, DepleteServiceInfo serviceInfo, String fromSource) {
        // The service info is applied before the final notify, so observers of ALL already see the
        // new counters.
        this.otherUserInfo = otherUserInfo;
        applyServiceInfo(serviceInfo);
        this.fromSource = fromSource;
        notifyEvent(ObserverEvent.ALL);
    }

    public void setOtherUserInfo(UserInfo otherUserInfo) {
        this.otherUserInfo = otherUserInfo;
        notifyEvent(ObserverEvent.OTHER_USERINFO);
    }

    public void setServiceInfo(DepleteServiceInfo serviceInfo) {
        applyServiceInfo(serviceInfo);
        notifyEvent(ObserverEvent.DEPLETE_SERVICEINFO);
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
        notifyEvent(ObserverEvent.FROMSOURCE);
    }

    /**
     * With notify false the new value is stored silently, and observers see it only on a later
     * change that does notify.
     */
    public void setWordRemainTime(int seconds, boolean notify) {
        wordRemainTime = seconds;
        if (notify) {
            notifyEvent(ObserverEvent.WORDSERVICE);
        }
    }

    public void setCallLeft(int seconds, boolean notify) {
        callLeft = seconds;
        if (notify) {
            notifyEvent(ObserverEvent.CALLSERVICE);
        }
    }

    /**
     * One free message is used (never below zero); observers hear it as a WORDSERVICE change, the
     * event that redraws the input hint with the count.
     */
    public void consumeFreeCount() {
        if (freeCount > 0) {
            freeCount--;
        }
        notifyEvent(ObserverEvent.WORDSERVICE);
    }

    public boolean isSelfServer() {
        return selfServer;
    }

    /**
     * True when the other side is known and is a counsellor (type other than "1").
     */
    public boolean isOtherTalker() {
        return otherUserInfo != null && !"1".equals(otherUserInfo.getType());
    }

    public UserInfo getOtherUserInfo() {
        return otherUserInfo;
    }

    /**
     * Zero and negative seconds both mean there is no word service.
     */
    public boolean hasWordService() {
        return wordRemainTime > 0;
    }

    public int getWordRemainTime() {
        return wordRemainTime;
    }

    public boolean hasCallService() {
        return callLeft > 0;
    }

    public int getCallLeft() {
        return callLeft;
    }

    public int getFreeCount() {
        return freeCount;
    }

    /**
     * The free messages left, as the backend's count is reported.
     */
    public String getYwCount() {
        return String.valueOf(freeCount);
    }

    public boolean hasFromSource() {
        // Null and empty both count as no source.
        return fromSource != null && fromSource.length() > 0;
    }

    public String getFromSource() {
        return fromSource;
    }

    /**
     * No service info means nothing bought and no free messages; consumeNum is the count of free
     * messages left today.
     */
    private void applyServiceInfo(DepleteServiceInfo serviceInfo) {
        // All three are reset first, so a service info that lacks a part leaves that part at zero
        // rather than at its old value.
        wordRemainTime = 0;
        callLeft = 0;
        freeCount = 0;
        if (serviceInfo != null) {
            if (serviceInfo.getWords() != null) {
                wordRemainTime = serviceInfo.getWords().getOverplusTime();
            }
            if (serviceInfo.getCall() != null) {
                callLeft = serviceInfo.getCall().getOverplusTime();
            }
            // For example, consumeNum "3" gives 3 free messages. A null or non-numeric value such
            // as "abc" throws NumberFormatException and gives 0.
            try {
                freeCount = Integer.parseInt(serviceInfo.getConsumeNum());
            } catch (NumberFormatException e) {
                freeCount = 0;
            }
        }
    }

    /**
     * setChanged must come before each notifyObservers; otherwise java.util.Observable sends
     * nothing.
     */
    private void notifyEvent(ObserverEvent event) {
        setChanged();
        notifyObservers(event);
    }
}
