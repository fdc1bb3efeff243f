/* Stand-in for Reanimated's JSI module package: it installs into the JS runtime, and none runs here. */
package com.swmansion.reanimated;

import com.facebook.react.bridge.JSIModulePackage;

/**
 * This installs no JSI modules, unlike Reanimated's package.
 */
public class ReanimatedJSIModulePackage implements JSIModulePackage {
}
