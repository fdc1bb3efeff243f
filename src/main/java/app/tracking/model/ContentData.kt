/*
 * Describes one content item: ids, title, duration, DRM type and source URL.
 */
package app.tracking.model

class ContentData(
        val productId: Int,
        val productType: String,
        val title: String? = null,
        val duration: Int = -1,
        val drmType: String? = null,
        val sourceUrl: String
)
