/*
 * Session switches and timeout. Enabling or disabling also broadcasts the new flag on the event
 * bus as general_settings_enabled.
 */
package app.settings;

import app.events.GenericEventBus;

import java.util.ArrayList;
import java.util.List;

public class SessionSettings {

  /**
   * Static, so every SessionSettings instance returns the same list from getEntries.
   */
  public static volatile List<String> entries = new ArrayList<>();

  public boolean enabled = true;
  public int sessionTimeout = 1800;
  public boolean analyticsEnabled = true;


  public SessionSettings() {
    super();
  }

  public int getSessionTimeout() {
    return sessionTimeout;
  }

  public List<String> getEntries() {
    return entries;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setSessionTimeout(int lifetime) {
    // Sets a floor of 1800: 600 becomes 1800 and 3600 stays 3600.
    this.sessionTimeout = Math.max(lifetime, 1800);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    GenericEventBus.getInstance().dispatchEvent("general_settings_enabled", enabled);
  }
}
