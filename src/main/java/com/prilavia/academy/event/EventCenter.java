/*
 * One shared Observable; observers register on getInstance() and run inside notifyEvent, on the
 * caller's thread.
 */
package com.prilavia.academy.event;

import java.util.Observable;

/**
 * Tells every service list tab that a service changed (evaluated, or its chat ended). Observers
 * get the service as the argument and read the kind of change from getEventType().
 */
public class EventCenter extends Observable {

    public enum EventType {
        ServiceChat, ServiceEvaluate
    }

    private static EventCenter instance;

    /**
     * Static, and overwritten by each event; it is null before the first event and reliable only
     * inside a notification.
     */
    private static EventType eventType;

    private EventCenter() {

    }

    public static EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    /**
     * The type of the latest event.
     */
    public static EventType getEventType() {
        return eventType;
    }

    public void notifyEvent(Object data, EventType type) {
        eventType = type;
        // Without setChanged, the Observable skips notifyObservers; eventType is set first so that
        // observers see this event's type.
        setChanged();
        notifyObservers(data);
    }
}
