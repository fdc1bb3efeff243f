package core.sdk.injector;

import lib.engage.sdk.R;

/**
 * The page indicator's default colours, as the generated R names them.
 */
public final class ColorIds {
    public static final int ixleraWhite = R.color.ixleraWhite;
    public static final int ixleraTranslucent = R.color.ixleraTranslucent;
}
