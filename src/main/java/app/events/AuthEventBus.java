/*
 * Process-wide singleton bus that calls each registered listener with itself as source and an
 * empty parameter map. getInstance builds the instance and listener list on first use, so it must
 * run before addListener or dispatchEvent.
 */
package app.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthEventBus implements EventSource {
    public static volatile AuthEventBus instance;
    public static List<EventListener> listeners;

    public AuthEventBus() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static AuthEventBus getInstance() {
        if (instance == null) {
            synchronized (AuthEventBus.class) {
                if (instance == null) {
                    instance = new AuthEventBus();
                }
            }
            listeners = new ArrayList<>();
        }

        return instance;
    }

    public void addListener(EventListener listener) {
        // A listener equal to one already held is skipped, so it is called once per dispatch.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatchEvent() {
        for (EventListener listener : listeners) {
            // A new map for each listener keeps one listener's changes from reaching the next.
            HashMap<String, Object> params = new HashMap<>();
            listener.onEvent(AuthEventBus.getInstance(), params);
        }
    }
}
