/*
 * Inclusive integer interval. The constructor rejects a bottom above upper, and equal bounds form
 * a single value, so 404 to 404 contains only 404.
 */
package api.error.range;

public class IntRange {

    public final int bottom, upper;

    public IntRange(int bottom, int upper) {
        if (bottom > upper) {
            throw new IllegalArgumentException("Bottom boundary can not be higher than upper boundary");
        }
        this.bottom = bottom;
        this.upper = upper;
    }

    public boolean contains(int value) {
        return value >= bottom && value <= upper;
    }

}
