package app.sdk.core;

import lib.engage.sdk.R;

/**
 * The page templates' text and image view ids, as the generated R names them.
 */
public final class ViewIds {
    public static final int header = R.id.header;
    public static final int description = R.id.description;
    public static final int image = R.id.image;
}
