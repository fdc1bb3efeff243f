package app.settings;

/**
 * Debug output stays off unless debugMode is set to true explicitly.
 */
public class DebugSettings {

  public boolean debugMode = false;

  public DebugSettings() {super();}

}
