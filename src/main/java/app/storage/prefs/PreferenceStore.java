/*
 * Saves or deletes CustomerInfo as JSON in shared preferences when notified through
 * PersistenceListener, and ignores every other type.
 */
package app.storage.prefs;

import app.account.model.CustomerInfo;
import app.cache.settings.SettingsHolder;

/**
 * Persists {@link CustomerInfo} objects in shared preferences, keyed by class name.
 */
public final class PreferenceStore<T> extends SettingsHolder implements PersistenceListener<T> {
  public static PersistenceListener instance;

  public static <T> PersistenceListener getInstance(){

    if (instance == null){
      instance = new PreferenceStore<>();
    }

    return instance;
  }

  @Override
  public void onRemove(T data) {
    // Compares the exact class, so a subclass of CustomerInfo is neither saved nor removed. A null
    // argument throws NullPointerException.
    if (data.getClass() == CustomerInfo.class) {
      removeStored();
    }
  }

  @Override
  public void onSave(T data) {
    if (data.getClass() == CustomerInfo.class) {
      storeSession((CustomerInfo) data);
    }
  }

  public final void storeSession(CustomerInfo data) {
    String json = gson.toJson(data);
    // The key is the runtime class name, which equals CustomerInfo's name here, so removeStored
    // clears this same entry. apply writes asynchronously.
    prefs.edit().putString(data.getClass().getName(), json).apply();
  }

  public final void removeStored() {
    prefs.edit().remove(CustomerInfo.class.getName()).apply();
  }
}
