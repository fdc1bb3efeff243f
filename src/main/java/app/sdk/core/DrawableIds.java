package app.sdk.core;

import lib.engage.sdk.R;

/**
 * The page indicator's dot, as the generated R names it.
 */
public final class DrawableIds {
    public static final int ixlera_indicator = R.drawable.ixlera_indicator;
}
