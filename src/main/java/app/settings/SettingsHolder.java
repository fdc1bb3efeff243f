/*
 * Process-wide holder of the settings groups, created once through getInstance with double-checked
 * locking on the class.
 */
package app.settings;

public class SettingsHolder {

  public static volatile SettingsHolder instance;

  public NetworkSettings tracker;
  public SessionSettings general;
  public LoggingSettings loggingSettings;
  public DebugSettings debugSettings;
  public TokenSettings tokenSettings = new TokenSettings();
  public NotificationSettings notifications = new NotificationSettings();
  public PinningSettings pinning = new PinningSettings();
  public FeatureSettings serverTime = new FeatureSettings();

  /**
   * Direct construction throws once an instance exists. The first call, made by getInstance,
   * builds four groups here, and the other groups come from field initialisers.
   */
  public SettingsHolder() {
    if (instance != null) {
      throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    } else {
      this.tracker = new NetworkSettings();
      this.general = new SessionSettings();
      this.loggingSettings = new LoggingSettings();
      this.debugSettings = new DebugSettings();
    }
  }

  public static SettingsHolder getInstance() {
    // The volatile field lets this unlocked check see a fully built holder. The second check
    // inside the lock stops two threads from both constructing one.
    if (instance == null) {
      synchronized (SettingsHolder.class) {
        if (instance == null) {
          instance = new SettingsHolder();
        }
      }
    }
    return instance;
  }
}
