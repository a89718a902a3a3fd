/*
 * A single shared holder of the latest share result; unlike OperationState, it passes the result
 * itself to observers.
 */
package com.prilavia.academy.model;

import java.util.Observable;

/**
 * The outcome of the latest share (success, failure or cancel); setting it notifies observers.
 */
public class PayState extends Observable {

    public enum PayResult {
        SUCCESS, FAIL, CANCEL
    }

    private static PayState instance;

    /**
     * Null until the first setResult.
     */
    private PayResult result;

    private PayState() {

    }

    public static PayState getInstance() {
        if (instance == null) {
            instance = new PayState();
        }
        return instance;
    }

    public void setResult(PayResult result) {
        this.result = result;
        setChanged();
        // Notifies on every call, repeated results included.
        notifyObservers(result);
    }

    public PayResult getResult() {
        return result;
    }
}
