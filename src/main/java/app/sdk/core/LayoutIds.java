package app.sdk.core;

import lib.engage.sdk.R;

/**
 * The page templates' layouts, as the generated R names them.
 */
public final class LayoutIds {
    public static final int ixlera_fragment_color_as_background = R.layout.ixlera_fragment_color_as_background;
    public static final int ixlera_fragment_image_as_background = R.layout.ixlera_fragment_image_as_background;
    public static final int ixlera_fragment_image_text_atop = R.layout.ixlera_fragment_image_text_atop;
    public static final int ixlera_fragment_image_text_below = R.layout.ixlera_fragment_image_text_below;
}
