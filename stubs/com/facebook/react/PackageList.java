/*
 * Stand-in for the PackageList that React Native's autolinking generates from node_modules. The
 * autolinked libraries that the app's code names (Reanimated, react-native-google-cast, the splash
 * screen) register only modules that the JS bundle calls, and no JS runs here: the list is empty.
 */
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
