/*
 * Builds one instance eagerly. hostType is read from VersionPrefs once, when the class
 * initializes, so later changes to the stored value go unseen.
 */
package app.analytics.sdk.core.util;

import app.model.types.HostType;
import app.sdk.state.VersionPrefs;

/**
 * What hosts the SDK, as stored by SdkState from SdkConfig.setHostApplicationType.
 */
public final class RuntimeInfo {

    public static final RuntimeInfo instance = new RuntimeInfo();

    public final HostType hostType = HostType.fromValue(VersionPrefs.getInstance().getHostApplicationType());
}
