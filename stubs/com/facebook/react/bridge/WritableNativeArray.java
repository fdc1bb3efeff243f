/* Stand-in for React Native's WritableNativeArray (held in native memory there; a Java list here). */
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {
}
