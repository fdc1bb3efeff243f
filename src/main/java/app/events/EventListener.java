/*
 * Callback for every bus; it receives the sending bus and a parameter map.
 */
package app.events;

import java.util.HashMap;

public interface EventListener {

    void onEvent(EventSource source, HashMap<String, Object> params);
}
