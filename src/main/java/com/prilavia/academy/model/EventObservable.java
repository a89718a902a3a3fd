/*
 * A single process-wide holder of the wait-pay order count that pushes each new count to its
 * java.util.Observable observers as the notify argument.
 */
package com.prilavia.academy.model;

import java.util.Observable;

/**
 * The count of orders waiting for payment. The order list sets it from the server's count (or
 * clears it once paid); the "my" tabs and the order screen's wait-pay tab show it.
 */
public class EventObservable extends Observable {

    private static EventObservable instance;

    private int waitPayCount;

    private EventObservable() {

    }

    public static EventObservable getInstance() {
        if (instance == null) {
            instance = new EventObservable();
        }
        return instance;
    }

    public void setWaitPayCount(int count) {
        waitPayCount = count;
        // Every set notifies, even when the count is unchanged, because setChanged is called
        // unconditionally.
        setChanged();
        notifyObservers(count);
    }

    public void clearWaitPayCount() {
        setWaitPayCount(0);
    }

    public int getOrderCount() {
        return waitPayCount;
    }
}
