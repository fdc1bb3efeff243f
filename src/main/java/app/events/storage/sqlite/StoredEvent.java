/*
 * Pairs a stored row's _id with its parsed event, so a removal targets exactly that row.
 */
package app.events.storage.sqlite;

import tracking.AnalyticsEvent;

public final class StoredEvent {
  public final long rowId;
  public final AnalyticsEvent event;

  public StoredEvent(long id, AnalyticsEvent event) {
    this.rowId = id;
    this.event = event;
  }

  public AnalyticsEvent getEvent() {
    return event;
  }

  public long getRowId() {
    return rowId;
  }
}
