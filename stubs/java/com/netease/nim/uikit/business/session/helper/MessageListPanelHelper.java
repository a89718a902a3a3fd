// Stand-in for the NetEase NIM UI kit (not the real one): tells open message lists about messages
// added locally. MsgService.saveMessageToLocal(message, true) calls notifyAddMessage; the
// registered LocalMessageObserver instances get onAddMessage on the main Looper.
package com.netease.nim.uikit.business.session.helper;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageListPanelHelper {
    private static final MessageListPanelHelper instance = new MessageListPanelHelper();

    private final List<LocalMessageObserver> observers = new ArrayList<>();

    public interface LocalMessageObserver {
        void onAddMessage(IMMessage message);

        void onClearMessages(String account);
    }

    public static MessageListPanelHelper getInstance() {
        return instance;
    }

    public synchronized void registerObserver(LocalMessageObserver observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    public void notifyAddMessage(final IMMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<LocalMessageObserver> copy;
                synchronized (MessageListPanelHelper.this) {
                    copy = new ArrayList<>(observers);
                }
                for (LocalMessageObserver observer : copy) {
                    observer.onAddMessage(message);
                }
            }
        });
    }

    /** Called by NimUIKitImpl.init, so observers of an earlier app instance are not kept. */
    public synchronized void clearObservers() {
        observers.clear();
    }
}
