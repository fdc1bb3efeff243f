package app.settings;

public class NetworkSettings {
  public boolean retryEnabled = true;
  public int maxRetries = 10;
  public int maxEvents = 100;
  public int timeoutMillis = 5000;
  public LogSettings logSettings;
  public FeatureSettings featureSettings;

  public NetworkSettings() {
    super();
    this.logSettings = new LogSettings();
    this.featureSettings = new FeatureSettings();
  }

  public void setTimeoutMillis(int timeoutMillis) {
    // Floor of 50 ms, e.g. 20 becomes 50; larger values are kept.
    this.timeoutMillis = Math.max(timeoutMillis, 50);
  }

  public void setMaxEvents(int maxEvents) {
    // Clamped to 1..100, e.g. 0 becomes 1 and 250 becomes 100.
    this.maxEvents = Math.max(maxEvents, 1);
    this.maxEvents = Math.min(this.maxEvents, 100);
  }

  public void setMaxRetries(int maxRetries) {
    // Same 1..100 clamp as maxEvents; the default of 10 is within range.
    this.maxRetries = Math.max(maxRetries, 1);
    this.maxRetries = Math.min(this.maxRetries, 100);
  }
}
