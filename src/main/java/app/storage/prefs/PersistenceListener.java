package app.storage.prefs;

/**
 * Interface to implement for objects that need to be notified on change in store
 * @param <T> object type whose state's been changed
 */
public interface PersistenceListener<T> {
  /**
   * Implementations may ignore data types they do not handle, as PreferenceStore does.
   */
  void onSave(T data);
  void onRemove(T data);
}
