package app.sync;

import java.util.HashMap;
import java.util.Map;

import app.sync.model.VersionRecord;

/**
 * In-memory cache of the content schema versions, keyed by path; emptied when the SDK starts.
 */
public final class SchemaCache {

    public static final Map<String, VersionRecord> records = new HashMap<>();

    public static void init() {
        records.clear();
    }
}
