/*
 * Opens the TrackerEvents.db SQLite file at schema version 1 and creates the TrackerEvent table
 * whose column names EventMapper reads and writes.
 */
package app.events.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.sdk.AppSdk;

/**
 * Handles database creation and migrations
 */
public class EventDatabaseHelper extends SQLiteOpenHelper {

  public EventDatabaseHelper() {
    // AppSdk must already hold a context when this helper is built.
    super(AppSdk.getContext(), "TrackerEvents.db", null, 1);
  }

  @Override public void onCreate(final SQLiteDatabase db) {
    final String EVENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS TrackerEvent ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "Type TEXT NOT NULL, "
        + "Time INTEGER, "
        + "Label TEXT NULL, "
        + "Action TEXT NULL, "
        + "Client TEXT NULL, "
        + "Params TEXT NULL"
        + ");";
    final SQLiteStatement create = db.compileStatement(EVENT_TABLE_CREATE);
    create.execute();
  }

  @Override public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                                  final int newVersion) {
    // Any rise in the version number drops the table along with every stored event in it.
    db.compileStatement("DROP TABLE IF EXISTS TrackerEvent;").execute();
  }
}
