/*
 * Sending and batching limits, with setters that clamp each value into its allowed range.
 */
package app.settings;

public class NetworkSettings {
  public boolean enabled = true;
  public int sendThreshold = 10;
  public int batchLimit = 100;
  public int autoFlushTimeout = 5000;
  public LogSettings autoTracking;
  public FeatureSettings events;
  public int eventLimit = 100;
  public boolean requireServerTime = true;

  public NetworkSettings() {
    super();
    this.autoTracking = new LogSettings();
    this.events = new FeatureSettings();
  }

  public void setTimeoutMillis(int timeoutMillis) {
    // Sets a lower bound only: 20 becomes 50, and any large value is kept.
    this.autoFlushTimeout = Math.max(timeoutMillis, 50);
  }

  public void setMaxEvents(int maxEvents) {
    // Clamps into 1..100: 0 becomes 1, 250 becomes 100 and 40 stays 40.
    this.batchLimit = Math.max(maxEvents, 1);
    this.batchLimit = Math.min(this.batchLimit, 100);
  }

  public void setSendThreshold(int sendThreshold) {
    // Applies the same 1..100 clamp as setMaxEvents. eventLimit has no setter and keeps 100.
    this.sendThreshold = Math.max(sendThreshold, 1);
    this.sendThreshold = Math.min(this.sendThreshold, 100);
  }
}
