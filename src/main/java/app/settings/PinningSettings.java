/*
 * Holds a mutable list, and getPins returns that same list, so changes made through it are kept.
 */
package app.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Certificate pins ("sha256/..." entries) for a custom API host; empty means no pinning.
 */
public class PinningSettings {

  public List<String> pins = new ArrayList<>();

  public List<String> getPins() {
    return pins;
  }
}
