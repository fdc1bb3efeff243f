/*
 * Describes stripe geometry, timing and image url; EMPTY, all zeros, means no stripes are set.
 */
package app.preview.stripe

data class StripesConfig(
    val stripeHeight: Int,
    val stripeWidth: Int,
    val interval: Int,
    val count: Int,
    val url: String
) {
    companion object {
        val EMPTY = StripesConfig(0, 0, 0, 0, "")
    }
}
