package core.sdk.injector;

import lib.engage.sdk.R;

/**
 * The walkthrough's view ids, as the generated R names them.
 */
public final class ViewIds {
    public static final int pager = R.id.pager;
    public static final int indicators = R.id.indicators;
}
