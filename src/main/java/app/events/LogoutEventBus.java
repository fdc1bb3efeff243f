/*
 * Process-wide singleton bus that tells each registered listener about sign-out, passing the
 * SignOutReason in the map under reasonKey. getInstance creates the instance and listener list on
 * first use and must run before addListener or dispatchEvent.
 */
package app.events;

import app.model.types.SignOutReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogoutEventBus implements EventSource {
    public static volatile LogoutEventBus instance;
    public static List<EventListener> listeners;
    /**
     * Listeners look up the reason with this key and cast the value to SignOutReason. The key is a
     * mutable static, so changing it changes the key used by later dispatches.
     */
    public static String reasonKey = "REASON";

    public LogoutEventBus() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static LogoutEventBus getInstance() {
        if (instance == null) {
            synchronized (LogoutEventBus.class) {
                if (instance == null) {
                    instance = new LogoutEventBus();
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

    public void dispatchEvent(SignOutReason reason) {
        for (EventListener listener : listeners) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(reasonKey, reason);

            listener.onEvent(this, params);
        }
    }
}
