/* Stand-in for React Native's JSIModulePackage: modules installed into the JS runtime (none runs here). */
package com.facebook.react.bridge;

public interface JSIModulePackage {
}
