/*
 * One shared instance keeps two maps keyed by event code: the listeners for that code and the
 * arguments of the last post. register adds a listener and, if arguments were already posted,
 * calls it with them at once while still holding the lock. post stores the arguments and copies
 * the listener list under the lock, then calls each listener outside it. Because post works on
 * that copy, a listener that registers or unregisters while being called does not change the loop
 * in progress.
 */
package dm.audiostreamer;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Hands player events to registered listeners. The last arguments posted for each code are kept
 * and given to a listener that registers later (the service starts after the player has posted).
 */
public class EventManager {
    public static final int EVENT_STATE_CHANGED = 1;
    public static final int EVENT_CONTENT_INTENT = 2;
    public static final int EVENT_TRACK_CHANGED = 3;
    private static final EventManager instance = new EventManager();
    private final SparseArray<ArrayList<EventListener>> listeners = new SparseArray<ArrayList<EventListener>>();
    private final SparseArray<Object[]> lastArgs = new SparseArray<Object[]>();

    public interface EventListener {
        void onEvent(Object... args);

        void onEvent(int eventCode, Object... args);
    }

    public static EventManager getInstance() {
        return instance;
    }

    public synchronized void register(EventListener listener, int eventCode) {
        if (listeners.get(eventCode) == null)
            listeners.put(eventCode, new ArrayList<EventListener>());
        // The contains check keeps a listener from being added twice, so registering the same
        // listener again only replays the stored arguments.
        if (!listeners.get(eventCode).contains(listener))
            listeners.get(eventCode).add(listener);
        if (lastArgs.get(eventCode) != null)
            listener.onEvent(eventCode, lastArgs.get(eventCode));
    }

    public synchronized void unregister(EventListener listener, int eventCode) {
        if (listeners.get(eventCode) != null)
            listeners.get(eventCode).remove(listener);
    }

    public void post(int eventCode, Object... args) {
        ArrayList<EventListener> targets;
        synchronized (this) {
            lastArgs.put(eventCode, args);
            targets = listeners.get(eventCode) == null ? null : new ArrayList<EventListener>(listeners.get(eventCode));
        }
        if (targets != null)
            for (EventListener listener : targets)
                listener.onEvent(eventCode, args);
    }
}
