package app.settings;

/**
 * Debug output stays off unless debugEnabled is set to true explicitly.
 */
public class DebugSettings {

  public boolean debugEnabled = false;

  public DebugSettings() {super();}

}
