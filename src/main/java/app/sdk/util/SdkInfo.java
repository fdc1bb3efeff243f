/*
 * Reads the last SDK version from VersionPrefs once, when Info is first touched, and keeps it
 * fixed after that.
 */
package app.sdk.util;

import app.sdk.state.VersionPrefs;

/**
 * The SDK version that ran before the last version change (stored by SdkState's migration).
 */
public final class SdkInfo {

    public static final class Info {
        public static final String lastVersion = VersionPrefs.getInstance().getLastSdkVersion();
    }
}
