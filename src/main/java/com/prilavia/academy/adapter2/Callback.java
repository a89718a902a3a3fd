/*
 * A single no-argument hook, invoked through onAction.
 */
package com.prilavia.academy.adapter2;

public interface Callback {
    void onAction();
}
