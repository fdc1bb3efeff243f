package core.sdk.injector;

import lib.engage.sdk.R;

/**
 * The page indicator's attributes, as the generated R names them.
 */
public final class StyleableIds {
    public static final int[] IxleraIndicatorDot = R.styleable.IxleraIndicatorDot;
    public static final int IxleraIndicatorDot_active_color = R.styleable.IxleraIndicatorDot_active_color;
    public static final int IxleraIndicatorDot_inactive_color = R.styleable.IxleraIndicatorDot_inactive_color;
    public static final int IxleraIndicatorDot_size = R.styleable.IxleraIndicatorDot_size;
}
