/*
 * One shared Observable created on first use; during post, observers are called synchronously, one
 * by one, on the caller's thread.
 */
package com.prilavia.academy.event;

import java.util.Observable;

/**
 * Tells every order list tab what happened to an order; observers get the ResultHolder with the
 * order and the OrderEventType.
 */
public class OrderEventBus extends Observable {

    public enum OrderEventType {
        OrderCancel, OrderOffline, OrderReorder, OrderToPay
    }

    private static OrderEventBus instance;

    private OrderEventBus() {

    }

    public static OrderEventBus getInstance() {
        if (instance == null) {
            instance = new OrderEventBus();
        }
        return instance;
    }

    public void post(ResultHolder holder) {
        // notifyObservers does nothing unless setChanged was called just before it, and it clears
        // that flag again afterwards.
        setChanged();
        notifyObservers(holder);
    }
}
