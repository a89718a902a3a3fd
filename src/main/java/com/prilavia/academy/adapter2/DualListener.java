/*
 * Two separate no-argument actions, onActionOne and onActionTwo, on one listener.
 */
package com.prilavia.academy.adapter2;

public interface DualListener {

    void onActionOne();

    void onActionTwo();
}
