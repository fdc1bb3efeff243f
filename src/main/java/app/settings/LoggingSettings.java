/*
 * Console output is on and file output is off by default. Only the file flag has accessors, while
 * the console flag is a public field.
 */
package app.settings;

public class LoggingSettings {

  public boolean consoleLoggingEnabled = true;
  public boolean fileLoggingEnabled = false;

  public LoggingSettings() {
    super();
  }

  public boolean isFileLoggingEnabled() {
    return fileLoggingEnabled;
  }

  public void setFileLoggingEnabled(boolean fileLoggingEnabled) {
    this.fileLoggingEnabled = fileLoggingEnabled;
  }
}
