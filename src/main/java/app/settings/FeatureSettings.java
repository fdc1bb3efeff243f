/*
 * One on-off switch, on by default, reused for events in NetworkSettings and for serverTime in
 * SettingsHolder.
 */
package app.settings;

public class FeatureSettings {
  public boolean enabled = true;

  public FeatureSettings() {
    super();
  }
}
