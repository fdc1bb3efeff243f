/*
 * hasResults must run before runAll, because only hasResults fills the task list. runAll then
 * executes the tasks from the most recent hasResults call, in list order.
 */
package app.security;

import app.task.ApiKeyMigrationTask;
import app.task.FlushTask;
import app.task.JsonTokenMigrationTask;
import app.task.Task;
import app.task.VersionedTokenTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and runs version migration tasks. Each task is given the stored version.
 */
public class CheckRunner {

    public List<Task> checks;
    public int storedVersion;

    public CheckRunner(int current, int stored) {
        this.storedVersion = stored;
    }

    /**
     * Rebuilds the list on every call. Because buildChecks always adds four tasks, the result is
     * always true.
     */
    public boolean hasResults() {
        checks = buildChecks();
        return !checks.isEmpty();
    }

    public void runAll() {
        for (Task next : checks) {
            next.execute();
        }
    }

    public final List<Task> buildChecks() {
        List<Task> checkList = new ArrayList<Task>();

        // Tasks run in the order added, with the flush task last.
        checkList.add(new ApiKeyMigrationTask(storedVersion));
        checkList.add(new JsonTokenMigrationTask(storedVersion));
        checkList.add(new VersionedTokenTask(storedVersion));

        checkList.add(new FlushTask(storedVersion));
        return checkList;
    }
}
