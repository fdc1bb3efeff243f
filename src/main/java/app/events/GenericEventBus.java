/*
 * Process-wide singleton bus that sends one key and value pair to each registered listener, with
 * itself as source. getInstance creates the instance and listener list on first use and must come
 * before addListener or dispatchEvent.
 */
package app.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenericEventBus implements EventSource {
    public static volatile GenericEventBus instance;
    public static List<EventListener> listeners;

    public GenericEventBus() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static GenericEventBus getInstance() {
        if (instance == null) {
            synchronized (GenericEventBus.class) {
                if (instance == null) {
                    instance = new GenericEventBus();
                }
            }
            listeners = new ArrayList<>();
        }

        return instance;
    }

    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatchEvent(String key, Object value) {
        for (EventListener listener : listeners) {
            // Each listener gets its own map. For example, dispatchEvent("k", 5) gives every
            // listener {k=5}, which it may change without affecting the others.
            HashMap<String, Object> params = new HashMap<>();
            params.put(key, value);

            listener.onEvent(this, params);
        }
    }
}
