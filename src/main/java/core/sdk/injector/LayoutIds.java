package core.sdk.injector;

import lib.engage.sdk.R;

/**
 * The walkthrough's layout, as the generated R names it.
 */
public final class LayoutIds {
    public static final int ixlera_activity_walkthrough = R.layout.ixlera_activity_walkthrough;
}
