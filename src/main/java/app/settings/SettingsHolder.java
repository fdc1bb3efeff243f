package app.settings;

public class SettingsHolder {

  public static volatile SettingsHolder instance;

  public NetworkSettings networkSettings;
  public SessionSettings sessionSettings;
  public LoggingSettings loggingSettings;
  public DebugSettings debugSettings;

  public SettingsHolder() {
    if (instance != null) {
      // Once an instance exists, direct construction fails, so getInstance remains the single
      // source.
      throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
    } else {
      this.networkSettings = new NetworkSettings();
      this.sessionSettings = new SessionSettings();
      this.loggingSettings = new LoggingSettings();
      this.debugSettings = new DebugSettings();
    }
  }

  public static SettingsHolder getInstance() {
    if (instance == null) {
      // Double-checked locking; the volatile field makes the fully built instance visible to other
      // threads.
      synchronized (SettingsHolder.class) {
        if (instance == null) {
          instance = new SettingsHolder();
        }
      }
    }
    return instance;
  }
}
