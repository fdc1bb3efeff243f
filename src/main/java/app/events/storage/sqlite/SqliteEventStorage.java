/*
 * Stores pending analytics events in the TrackerEvent table through one shared instance and a
 * writable database opened when that instance is built. Events are added through addEvent. An
 * app-start event first deletes earlier app starts, and any other event is dropped if it equals
 * one already stored. Rows are read through EventMapper and removed by their _id.
 */
package app.events.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sdk.AppSdk;
import app.sdk.config.DefaultApiConfig;
import app.sdk.util.DebugLogger;
import app.utils.Logger;
import tracking.AnalyticsEvent;
import app.events.storage.EventStorage;
import app.events.storage.model.EventMapper;
import com.google.gson.Gson;

import java.util.List;

public class SqliteEventStorage implements EventStorage {

  public static SqliteEventStorage instance;

  public final Gson gson;

  public final SQLiteDatabase database;

  public static EventStorage getInstance() {
    if (instance == null) {
      instance = new SqliteEventStorage();
    }
    return instance;
  }

  public SqliteEventStorage() {
    gson = DefaultApiConfig.getInstance().getGson();
    database = new EventDatabaseHelper().getWritableDatabase();
  }

  public List<StoredEvent> getEvents(int limit) {
    // With no ORDER BY, rows come back in whatever order SQLite returns them, capped at limit.
    Cursor cursor = database.query("TrackerEvent", null, null, null, null, null, null, Integer.toString(limit));

    return EventMapper.fromCursor(cursor, gson);
  }

  public long getCount() {
    Cursor c = null;

    try {
      // Counts by opening a cursor over every row.
      c = database.query("TrackerEvent", null, null, null, null, null, null);
      c.moveToNext();
      return c.getCount();
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }
  
  public void removeEvents(List<StoredEvent> events) {
    // All deletes share one transaction. If any delete throws, endTransaction runs without success
    // and none of the deletes are kept.
    database.beginTransaction();
    try {
      for (StoredEvent event : events) {
        database.delete("TrackerEvent", "_id = " + event.getRowId(), null);
      }
      database.setTransactionSuccessful();
      Logger.debug(this, "Removing events succeeded");
    } finally {
      database.endTransaction();
      Logger.debug(this, "Removing events finished.");
    }
  }

  public boolean addEvent(AnalyticsEvent event) {
    // An app start skips the duplicate check, because clearPreviousAppStarts returns true for it
    // and isUnique is never called. Adding a second app start deletes the stored one and inserts
    // the new one, which leaves exactly one.
    boolean unique = clearPreviousAppStarts(event) || isUnique(event);
    if (!unique) {
      return false;
    }

    ContentValues values = EventMapper.toContentValues(event, gson);
    long result = database.insert("TrackerEvent", null, values);

    DebugLogger.log("Event:\n"
        + event
        + "\nwas added successfully!");
    Logger.debug(this, "Event with id " + result + " was added: " + event);
    // Returns false when the event was a duplicate or when insert failed and returned -1.
    return result != -1;
  }

  public void removeEvent(StoredEvent event) {
    int result = database.delete("TrackerEvent", "_id = " + event.getRowId(), null);
    if(result>0) {
      Logger.debug(this, "Removing event with id: " + event.getRowId() + " succeeded");
    } else {
      Logger.warn(this, "Removing event with id: " + event.getRowId() + " failed");
    }
  }

  private static final String START = "client.applicationStarted";
  /**
   * Returns true for any app-start event even when nothing was removed, and deletes each stored
   * app start one row at a time.
   */
  public final boolean clearPreviousAppStarts(AnalyticsEvent event) {
    if (event.getAction() != null && event.getAction().equals(START)) {
      List<StoredEvent> events = getAllEvents();
      for (final StoredEvent storedEvent : events) {
        final AnalyticsEvent analyticsEvent = storedEvent.getEvent();
        if(analyticsEvent != null && analyticsEvent.getAction() != null && analyticsEvent.getAction().equals(START)) {
          removeEvent(storedEvent);
        }
      }
      return true;
    }
    return false;
  }


  public List<StoredEvent> getAllEvents() {
    final Cursor cursor = database.query("TrackerEvent", null, null, null, null, null, null);
    return EventMapper.fromCursor(cursor, gson);
  }

  public final boolean isUnique(AnalyticsEvent event) {
    // The copy goes through the same JSON round trip as stored rows, so an event can compare equal
    // to its stored twin.
    AnalyticsEvent copy = EventMapper.deepCopy(gson, event);
    // Only the first eventLimit rows are checked, so a match further down the table is not found.
    List<StoredEvent> events = getEvents(AppSdk.settings.tracker.eventLimit);

    for (StoredEvent storedEvent : events) {
      if (copy.equals(storedEvent.getEvent())) {
        Logger.debug(this, "Event is duplicated");
        return false;
      }
    }
    Logger.debug(this, "Event is unique");
    return true;
  }

  public void clear() {
    database.beginTransaction();
    try {
      database.delete("TrackerEvent", null, null);
      database.setTransactionSuccessful();
      Logger.debug(this, "Removing events succeeded.");
    } finally {
      database.endTransaction();
      Logger.debug(this, "Removing events finished.");
    }
  }
}
