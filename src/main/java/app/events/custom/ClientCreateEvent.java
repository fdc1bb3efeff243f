/*
 * Custom event with action "client.createOrUpdate" and label "client", built from the caller's
 * params.
 */
package app.events.custom;

import tracking.AnalyticsEvent;

import java.util.HashMap;

public class ClientCreateEvent extends AnalyticsEvent {
  public ClientCreateEvent(HashMap<String, Object> params) {
    super("custom", "client.createOrUpdate", "client", params);
  }
}
