package vendor.mobile.sdk;

import lib.engage.sdk.R;

/**
 * The banner's view ids, as the generated R names them.
 */
public final class ViewIds {
    public static final int container = R.id.container;
}
