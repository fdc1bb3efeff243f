/*
 * Stateless helpers for colour strings and dp sizes.
 */
package lib.engage.sdk.core.util;

import android.content.Context;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Colour and size helpers for the in-app message views.
 */
public final class ViewUtils {

    /**
     * "#RRGGBB" with an alpha of 0..1 gives "#AARRGGBB", the form Color.parseColor reads.
     */
    public static String withAlpha(String color, float alpha) {
        // For example, "#FF0000" with alpha 0.5 gives 127.5, which rounds to 128 (hex 80), so the
        // result is "#80FF0000". The first character is dropped whatever it is.
        return String.format(Locale.US, "#%02X%s", Math.round(alpha * 255), color.substring(1));
    }

    /**
     * Uses the display density: 16 dp at density 2.0 gives 32 px.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
