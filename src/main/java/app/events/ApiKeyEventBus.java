/*
 * Process-wide singleton bus that hands a new API key string to each registered listener one
 * second after dispatch. getInstance creates the instance and listener list on first use and must
 * precede the other calls.
 */
package app.events;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiKeyEventBus implements EventSource {
    public static volatile ApiKeyEventBus instance;
    public static List<EventListener> listeners;
    public static String apiKeyName = "NEW_API_KEY";

    public ApiKeyEventBus() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static ApiKeyEventBus getInstance() {
        if (instance == null) {
            synchronized (ApiKeyEventBus.class) {
                if (instance == null) {
                    instance = new ApiKeyEventBus();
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

    /**
     * Passes the new api key to all listeners after a delay of one second.
     */
    public void dispatchApiKeyDelayed(String newApiKey) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, and the listeners then run on that thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list is read when the delay ends, so listeners added in the meantime also
                // get the key.
                for (EventListener listener : (List<EventListener>) getListeners()) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put(apiKeyName, newApiKey);
                    listener.onEvent(ApiKeyEventBus.getInstance(), params);
                }
            }
        }, 1000L);
    }

    public static List getListeners() {
        return listeners;
    }
}
