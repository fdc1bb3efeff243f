package app.settings;

/**
 * Holds a single feature flag that defaults to enabled.
 */
public class FeatureSettings {
  public boolean featureEnabled = true;

  public FeatureSettings() {
    super();
  }
}
