/*
 * A single shared holder of the latest payment result, which observers read back through getResult
 * when they are notified.
 */
package com.prilavia.academy.model;

import java.util.Observable;

/**
 * The outcome of the latest payment. Setting it notifies observers (the payment manager) with the
 * message that came with it, or null.
 */
public class OperationState extends Observable {

    public enum OperationResult {
        SUCCESS, ERROR, COINSHORT, GOODSOFFLINE, CANCEL, NETERROR, NETFAIL
    }

    private static OperationState instance;

    private OperationResult result;

    private OperationState() {

    }

    public static OperationState getInstance() {
        if (instance == null) {
            instance = new OperationState();
        }
        return instance;
    }

    public void setResult(OperationResult result) {
        setResult(result, null);
    }

    public void setResult(OperationResult result, String msg) {
        this.result = result;
        setChanged();
        // Observers get the message, not the result, as the argument, and the one-argument
        // setResult passes null. Every call notifies, even for a repeated result.
        notifyObservers(msg);
    }

    public OperationResult getResult() {
        return result;
    }
}
