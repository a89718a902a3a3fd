// Stand-in for the NetEase NIM SDK (not the real one): keeps the app's message observers and
// calls them on the main Looper when MsgService changes its store: received messages (those
// MsgService.receive is given), status changes of sent messages and recent-contact changes. No
// peer reads anything, so read receipts are never reported.
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class MsgServiceObserve {
    private final List<Observer<List<RecentContact>>> recentContactObservers = new ArrayList<>();
    private final List<Observer<IMMessage>> msgStatusObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveMessageObservers = new ArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new ArrayList<>();

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(recentContactObservers, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        register(msgStatusObservers, observer, register);
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveMessageObservers, observer, register);
    }

    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        register(receiptObservers, observer, register);
    }

    void notifyMsgStatus(IMMessage message) {
        notify(msgStatusObservers, message);
    }

    void notifyReceive(List<IMMessage> received) {
        notify(receiveMessageObservers, received);
    }

    void notifyRecentContacts(List<RecentContact> changed) {
        notify(recentContactObservers, changed);
    }

    private static <T> void register(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        synchronized (observers) {
            observers.remove(observer);
            if (register) {
                observers.add(observer);
            }
        }
    }

    private static <T> void notify(final List<Observer<T>> observers, final T event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Observer<T>> copy;
                synchronized (observers) {
                    copy = new ArrayList<>(observers);
                }
                for (Observer<T> observer : copy) {
                    observer.onEvent(event);
                }
            }
        });
    }
}
