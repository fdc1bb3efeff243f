/*
 * Sizes a preview thumbnail view to a fraction of the window width, with its height following the
 * video's aspect ratio.
 */
package app.preview.stripe

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView

object PreviewThumbnailSizer {
    fun applyThumbnailSize(
        context: Context,
        videoWidth: Int,
        videoHeight: Int,
        previewThumbnail: AppCompatImageView,
        ratio: Float
    ) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = if (Build.VERSION.SDK_INT > 30) context.display else wm.defaultDisplay
        val displaySize = Point()
        // Above API 30 the size comes from the current window metrics bounds; older versions read
        // the default display's size.
        if (Build.VERSION.SDK_INT > 30) {
            val windowMetrics = wm.currentWindowMetrics
            val rect = windowMetrics.bounds
            displaySize.x = rect.width()
            displaySize.y = rect.height()
        } else {
            defaultDisplay?.getSize(displaySize)
        }
        val displayWidth = (displaySize.x / ratio).toInt()
        val layoutParams = previewThumbnail.layoutParams
        layoutParams.width = displayWidth
        // Example: a 1080 px wide window with ratio 3 gives width 360; a 1920x1080 video then
        // gives height 1080/1920*360 = 202.5, truncated to 202.
        layoutParams.height = (videoHeight.toFloat() / videoWidth * layoutParams.width).toInt()
        // Reassigning the params makes the view pick up the new size.
        previewThumbnail.layoutParams = layoutParams
    }
}
