/*
 * Analytics event rebuilt with its client map and timestamp set, used when events are copied or
 * read back from storage.
 */
package app.events.storage.model;

import tracking.AnalyticsEvent;

import java.util.Date;
import java.util.HashMap;

public class DatedEvent extends AnalyticsEvent {
  public DatedEvent(String type, String action, String label, HashMap<String, Object> params, HashMap<String, Object> client, Date time) {
    super(type, action, label, params);
    setClient(client);
    setTime(time);
  }
}
