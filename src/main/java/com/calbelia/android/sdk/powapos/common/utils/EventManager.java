package com.calbelia.android.sdk.powapos.common.utils;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide registry mapping event names to receiver lists. Events are created on first
 * addReceiver and are only dropped by reset.
 */
public final class EventManager {
    public interface EventReceiver {
        public void onEvent(String eventName, Dictionary eventParams);
    }

    public static class Event {
        public final EventManager manager;
        public List receivers;
        public String eventName;

        /**
         * Constructor of Event class
         * @param manager associated EventManager object
         * @param name name of this object
         */
        public Event(EventManager manager, String name) {
            this.manager = manager;
            eventName = name;
            receivers = new ArrayList();
        }

        /**
         * Add Event receiver
         * @param receiver object
         */
        public void addReceiver(EventReceiver receiver) {
            receivers.add(receiver);
        }

        /**
         * Notify Event to all receivers with some params, which are send in a hash list
         * @param eventParams parameters
         */
        public void notifyEvent(Dictionary eventParams) {
            // Receivers must not add or remove receivers of this event from inside onEvent, or the
            // ArrayList iterator throws ConcurrentModificationException.
            for (Iterator iter = receivers.iterator(); iter.hasNext(); ) {
                EventReceiver eventReceiver = (EventReceiver) iter.next();
                eventReceiver.onEvent(eventName, eventParams);
            }
        }

        /**
         * Remove event receiver from this object
         * @param receiver object
         */
        public void removeReceiver(EventReceiver receiver) {
            // Removes only the first matching entry, so a receiver added twice stays registered
            // once.
            receivers.remove(receiver);
        }
    }

    private static EventManager instance;

    static {
        instance = null;
    }

    /**
     * Constructor of EventManager class
     */
    private EventManager() {
        events = null;
        reset();
    }

    /**
     * Find event object by its event name
     */
    private Event findEvent(String eventName) {
        // Hashtable rejects null keys, so a null eventName throws NullPointerException in every
        // public method.
        return (Event) events.get(eventName);
    }

    /**
     * Get the singleton instance, creating it on first use
     * @return instance
     */
    public static EventManager getInstance() {
        if (instance == null)
            instance = new EventManager();

        return instance;
    }

    /**
     * Add event receiver by its related event name
     * @param eventName name of the event
     * @param receiver object
     */
    public void addReceiver(String eventName, EventReceiver receiver) {
        Event event = findEvent(eventName);
        if (event == null) {
            event = new Event(this, eventName);
            events.put(eventName, event);
        }
        // The same receiver can be added more than once, and it is then notified once per
        // registration.
        event.addReceiver(receiver);
    }

    /**
     * Notify some event (by name) to receivers
     * @param eventName name of the event
     * @param eventParams parameters
     * @return always false
     */
    public boolean notifyEvent(String eventName, Dictionary eventParams) {
        Event event = findEvent(eventName);
        if (event != null)
            event.notifyEvent(eventParams);
        // The return value never reports whether any receiver was notified.
        return false;
    }

    /**
     * Remove an receiver from event (in its event name)
     * @param eventName name of the event
     * @param receiver object receiver
     * @return true/false
     */
    public boolean removeReceiver(String eventName, EventReceiver receiver) {
        Event event = findEvent(eventName);
        if (event != null) {
            event.removeReceiver(receiver);
            // True means the event exists, even if this receiver was never registered for it.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hash list object of the events object
     */
    private Dictionary events;

    /**
     * Reset hash list of events
     */
    public void reset() {
        // Replacing the table discards every event and all of its receivers at once.
        events = new Hashtable();
    }
}
