/*
 * Converts analytics events to and from rows of the TrackerEvent table. Params and client maps are
 * stored as JSON text and parsed back into string-keyed maps with the Gson instance passed in.
 * deepCopy puts an event through that same round trip so it can be compared with events read from
 * the table.
 */
package app.events.storage.model;

import android.content.ContentValues;
import android.database.Cursor;

import tracking.AnalyticsEvent;
import app.events.storage.sqlite.StoredEvent;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class EventMapper {
  public static ContentValues toContentValues(AnalyticsEvent event, com.google.gson.Gson gson) {
    ContentValues values = new ContentValues();
    values.put("Type", event.getType());
    values.put("Label", event.getLabel());
    values.put("Action", event.getAction());
    values.put("Params", gson.toJson(event.getParams()));
    values.put("Client", gson.toJson(event.getClient()));
    // When an event has no time the Time column is left out, so the row holds null there.
    if (event.getTime() != null) {
      values.put("Time", event.getTime().getTime());
    }
    return values;
  }

  /**
   * Only params and client are rebuilt. Type, action, label and the Date object are passed through
   * as they are.
   */
  public static AnalyticsEvent deepCopy(com.google.gson.Gson gson, final AnalyticsEvent event) {
    String paramsString = gson.toJson(event.getParams());
    String clientString = gson.toJson(event.getClient());

    HashMap<String, Object> params = gson.fromJson(paramsString, new TypeToken<HashMap<String, Object>>() {
    }.getType());
    HashMap<String, Object> client = gson.fromJson(clientString, new TypeToken<HashMap<String, Object>>() {
    }.getType());
    return new DatedEvent(event.getType(), event.getAction(), event.getLabel(), params, client, event.getTime());
  }

  public static List<StoredEvent> fromCursor(Cursor cursor, com.google.gson.Gson gson) {
    List<StoredEvent> items = new ArrayList<>();

    try {
      // Reads every remaining row, and each becomes a DatedEvent paired with its _id so it can
      // later be deleted by row.
      while (cursor.moveToNext()) {
        long rowIndex = cursor.getInt(cursor.getColumnIndex("_id"));
        String type = cursor.getString(cursor.getColumnIndex("Type"));
        String label = cursor.getString(cursor.getColumnIndex("Label"));
        String action = cursor.getString(cursor.getColumnIndex("Action"));
        Date time = new Date(cursor.getLong(cursor.getColumnIndex("Time")));
        String paramsString = cursor.getString(cursor.getColumnIndex("Params"));
        String clientString = cursor.getString(cursor.getColumnIndex("Client"));

        HashMap<String, Object> params = gson.fromJson(paramsString, new TypeToken<HashMap<String, Object>>() {}.getType());
        HashMap<String, Object> client = gson.fromJson(clientString, new TypeToken<HashMap<String, Object>>() {}.getType());

        AnalyticsEvent event = new DatedEvent(type, action, label, params, client, time);
        items.add(new StoredEvent(rowIndex, event));
      }
    } finally {
      // The cursor is closed here even when reading fails, so callers must not use it afterwards.
      cursor.close();
    }

    return items;
  }
}
