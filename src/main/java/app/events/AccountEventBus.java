/*
 * Process-wide singleton bus that calls every registered listener with itself as source and an
 * empty map. getInstance creates the instance under a class lock together with the listener list,
 * so it must run before addListener or dispatchEvent.
 */
package app.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountEventBus implements EventSource {
    public static volatile AccountEventBus instance;
    public static List<EventListener> listeners;

    public AccountEventBus() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static AccountEventBus getInstance() {
        if (instance == null) {
            synchronized (AccountEventBus.class) {
                if (instance == null) {
                    instance = new AccountEventBus();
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

    public void dispatchEvent() {
        // The ArrayList is iterated directly, so a listener that adds a new listener during
        // onEvent makes this loop throw ConcurrentModificationException.
        for (EventListener listener : listeners) {
            listener.onEvent(this, new HashMap<>());
        }
    }
}
