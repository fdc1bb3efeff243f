/*
 * Persistent store of analytics events: add, read up to a limit, count, and remove by stored row
 * or all at once.
 */
package app.events.storage;

import tracking.AnalyticsEvent;
import app.events.storage.sqlite.StoredEvent;

import java.util.List;

public interface EventStorage {

  public abstract List<StoredEvent> getEvents(int limit);

  public abstract long getCount();

  public abstract void removeEvents(List<StoredEvent> events);

  public abstract boolean addEvent(AnalyticsEvent event);

  void removeEvent(StoredEvent event);

  void clear();
}
