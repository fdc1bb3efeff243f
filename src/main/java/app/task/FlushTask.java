/*
 * Empties the shared SQLite event storage every time execute runs, with no version check.
 */
package app.task;

import app.events.storage.EventStorage;
import app.events.storage.sqlite.SqliteEventStorage;

 public class FlushTask extends Task {

    public final EventStorage eventStorage = SqliteEventStorage.getInstance();

    public FlushTask(int version) {

    }

    @Override
    public void execute() {
        eventStorage.clear();
    }
}
