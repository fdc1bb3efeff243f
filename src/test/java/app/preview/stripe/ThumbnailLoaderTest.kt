/*
 * Loads thumbnail frames from sprite images served by a local test server, and sizes a preview
 * view from the screen width. createStripes works out which sprite holds which frame times.
 * setStripes hands those stripes to the loader. loadThumbnail then cuts the frame for a given time
 * out of the downloaded sprite, fetching each sprite once.
 */
package app.preview.stripe

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.ixdador.player.lib.PlayerTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThumbnailLoaderTest {

    @Test
    fun cutsSpriteFramesFromLoopbackAndSizesThePreview() = PlayerTestSupport().use { support ->
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val loader = ThumbnailLoader()
        // sprite-0.png holds two 16x9 frames, red above blue
        val config = StripesConfig(stripeHeight = 9, stripeWidth = 16, interval = 10, count = 2,
            url = support.server.baseUrl() + "files/sprite-{index}.png")
        // Frames every 10 up to 15 give times 0 and 10, both within the two frames of sprite-0, so
        // there is one stripe, with {index} replaced by 0.
        val stripes = loader.createStripes(config, 15)
        assertEquals(listOf(Stripe(listOf(0L, 10L), support.server.baseUrl() + "files/sprite-0.png")), stripes)
        loader.setStripes(config, stripes)

        var frame: Bitmap? = null
        // Time 12 falls in the frame starting at 10, the lower, blue frame of the sprite.
        loader.loadThumbnail(activity, 12, { frame = it }, { fail() })
        support.waitUntil { frame != null }
        assertEquals(listOf(16, 9, Color.BLUE), listOf(frame!!.width, frame!!.height, frame!!.getPixel(8, 4)))
        // Time 1 maps to frame 0; the sprite is already loaded, so the callback runs without
        // waiting and no second request is made.
        loader.loadThumbnail(activity, 1, { frame = it }, { fail() })
        assertEquals(Color.RED, frame!!.getPixel(8, 4))
        assertEquals(1, support.server.received().size)

        val preview = AppCompatImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(0, 0) }
        // Robolectric associates no display with an activity's context; a display context has one
        val displayContext = activity.createDisplayContext(activity.windowManager.defaultDisplay)
        // A 1600x900 source and a factor of 4 give a width of a quarter of the screen and a height
        // of 9/16 of that width, truncated at each integer step.
        PreviewThumbnailSizer.applyThumbnailSize(displayContext, 1600, 900, preview, 4f)
        val screenWidth = activity.windowManager.currentWindowMetrics.bounds.width()
        assertEquals(listOf(screenWidth / 4, screenWidth / 4 * 9 / 16), listOf(preview.layoutParams.width, preview.layoutParams.height))
    }
}
