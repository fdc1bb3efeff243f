package app.ui

object IntRangeChecks {
    /**
     * The range is half-open, and a null bound gives false: 5 is inside [0, 6) but not inside [0,
     * 5).
     */
    fun isWithinRange(current: Int, min: Int?, max: Int?): Boolean {
        return min != null && max != null && current >= min && current < max
    }

    fun reachesMinimum(current: Int, min: Int?): Boolean {
        // A missing minimum, or one at or below zero, gives false.
        return min != null && current >= min && min > 0
    }
}
