package app.settings;

import app.model.types.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Defaults to enabled, FINE level and an empty list of excluded classes.
 */
public class LogSettings {

  public boolean enabled = true;
  public List<Object> excludedClasses = new ArrayList<>();
  public LogLevel logLevel = LogLevel.FINE;

  public LogSettings() {
    super();
  }

  public LogLevel getTrackMode() {
    return logLevel;
  }
}
