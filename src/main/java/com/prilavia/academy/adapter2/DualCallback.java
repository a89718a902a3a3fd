/*
 * Two no-argument hooks, onStart and onEnd, that an implementer fills in.
 */
package com.prilavia.academy.adapter2;

public interface DualCallback {

    void onStart();

    void onEnd();
}
