package vendor.mobile.sdk;

import lib.engage.sdk.R;

/**
 * The banner's layout, as the generated R names it.
 */
public final class LayoutIds {
    public static final int ixlera_activity_banner_template = R.layout.ixlera_activity_banner_template;
}
