package core.sdk.injector;

import lib.engage.sdk.R;

/**
 * The page indicator's default dot size, as the generated R names it.
 */
public final class DimenIds {
    public static final int ixlera_space_small = R.dimen.ixlera_space_small;
}
