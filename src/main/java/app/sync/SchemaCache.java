/*
 * init has an empty body, so calling it once or repeatedly changes nothing.
 */
package app.sync;

/**
 * The content schema versions' cache, which AppSdk starts; nothing in the app reads schema versions
 * yet, so starting it keeps nothing.
 */
public final class SchemaCache {

    public static void init() {
    }
}
