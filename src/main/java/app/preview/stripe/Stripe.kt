/*
 * Holds one stripe image's path and its frame timestamps, in row order.
 */
package app.preview.stripe

data class Stripe(val timestamps: List<Long>, val path: String)
