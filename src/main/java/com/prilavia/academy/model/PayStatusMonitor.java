/*
 * Merges three integer states into one observable result and tells observers once each of them has
 * been set again after disableUpdates. Each setter marks its own state ready and, when the other
 * two are ready too, counts a success if all three are 0 and then notifies. getInstance gives the
 * shared monitor; reset clears only the success count.
 */
package com.prilavia.academy.model;

import java.util.Observable;

public class PayStatusMonitor extends Observable {

    private static PayStatusMonitor instance;

    private int firstState;
    /**
     * The ready flags start true, so before disableUpdates every setter call notifies at once.
     */
    private boolean firstReady = true;

    private int secondState;
    private boolean secondReady = true;

    private int thirdState;
    private boolean thirdReady = true;

    private int successCount;

    private PayStatusMonitor() {

    }

    // 单例模式
    public static PayStatusMonitor getInstance() {
        if (instance == null) {
            instance = new PayStatusMonitor();
        }
        return instance;
    }

    /**
     * 重置
     */
    public PayStatusMonitor reset() {
        successCount = 0;
        return this;
    }

    /**
     * 获取状态：全部为0返回0，任一为1返回1，否则返回2
     */
    public int getState() {
        int resultState = 0;
        // Example: states 0,2,0 give 2, while 2,1,0 give 1, because any 1 outranks 2.
        if (firstState == 0 && secondState == 0 && thirdState == 0) {
            resultState = 0;
        } else {
            if (firstState == 1 || secondState == 1 || thirdState == 1) {
                resultState = 1;
            } else {
                resultState = 2;
            }
        }
        return resultState;
    }

    /**
     * 取消更新状态，直到三个状态都重新设置后才通知观察者
     */
    public void disableUpdates() {
        // Afterwards the first two setter calls only store their value and the last of the three
        // notifies, in any order; the flags are not cleared again, so later setter calls each
        // notify.
        firstReady = false;
        secondReady = false;
        thirdReady = false;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setFirstState(int _state) {
        firstReady = true;
        firstState = _state;
        if (secondReady && thirdReady) {
            if (getState() == 0) {
                // Counts notifications in which all three states were 0, not distinct rounds.
                successCount++;
            }
            setChanged();
            notifyObservers();
        }
    }

    public void setSecondState(int _state) {
        secondReady = true;
        secondState = _state;
        if (firstReady && thirdReady) {
            if (getState() == 0) {
                successCount++;
            }
            setChanged();
            notifyObservers();
        }
    }

    public void setThirdState(int _state) {
        thirdReady = true;
        thirdState = _state;
        if (firstReady && secondReady) {
            if (getState() == 0) {
                successCount++;
            }
            setChanged();
            notifyObservers();
        }
    }
}
