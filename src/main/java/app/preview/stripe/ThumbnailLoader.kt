/*
 * Serves video preview thumbnails cut from stripe images. setStripes indexes every frame
 * timestamp, and loadThumbnail snaps a requested time to the nearest indexed one. A cached frame
 * is returned at once. Otherwise the stripe image is fetched through Coil, and its listener cuts
 * out the wanted frame for the callback and caches the stripe's other frames. Two loads are
 * tracked, an older and a newer one, so scrubbing across stripes keeps the first load alive while
 * later ones replace each other. setStripes must run first, since every request before it gets an
 * error; clear undoes it.
 */
package app.preview.stripe

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.collection.LruCache
import coil.Coil
import coil.request.Disposable
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import java.util.TreeMap
import kotlin.math.abs

class ThumbnailLoader {
    /**
     * The older of two concurrent loads; the newer load's onSuccess disposes it.
     */
    private var previousRequest: StripeLoadListener? = null
    private var currentRequest: StripeLoadListener? = null

    /**
     * Changed only by setStripes and clear; loadThumbnail treats a value equal to EMPTY as not
     * ready.
     */
    var config = StripesConfig.EMPTY
        private set
    /**
     * Cut frames keyed by timestamp, dropping the least recently used past 24 entries.
     */
    private val cache = LruCache<Long, Bitmap>(24)
    /**
     * Maps each frame timestamp to its stripe and row index; TreeMap keeps keys ascending, which
     * the binary search in findNearestTimestamp relies on.
     */
    private val flattenTimestamps = TreeMap<Long, Pair<Stripe, Int>>()

    /**
     * Frames are stacked vertically at full stripe width, so row i spans y from stripeHeight*i to
     * stripeHeight*(i+1); with height 90, row 2 copies y 180 to 270 into toRect of a new bitmap.
     * Any failure is logged and returns null, so the caller skips that frame.
     */
    private fun cutOutFrame(
        i: Int,
        source: Bitmap,
        toRect: Rect,
    ): Bitmap? {
        return try {
            val bitmap =
                Bitmap.createBitmap(
                    config.stripeWidth,
                    config.stripeHeight,
                    Bitmap.Config.ARGB_8888
                )
            with(Canvas(bitmap)) {
                Log.d(TAG, "cutOutBitmap ${toRect.width()} ${toRect.height()} ")
                drawBitmap(
                    source,
                    Rect(
                        0,
                        config.stripeHeight * i,
                        config.stripeWidth,
                        config.stripeHeight * (i + 1)
                    ),
                    toRect,
                    null
                )
            }
            bitmap
        } catch (tr: Throwable) {
            Log.d(TAG, "onFailure: $tr")
            null
        }
    }

    /**
     * Disposing both loads stops them from delivering or caching frames later; used when a cached
     * frame already answers the request.
     */
    private fun cancelRequests() {
        previousRequest?.disposable?.dispose()
        previousRequest = null
        currentRequest?.disposable?.dispose()
        currentRequest = null
    }

    /**
     * Listener for one stripe load; thumbTime and posInStripe are vars so a repeated request for
     * the same stripe can change which frame reaches successCallback.
     */
    inner class StripeLoadListener(
        val stripe: Stripe,
        var thumbTime: Long,
        var posInStripe: Int,
        val successCallback: (Bitmap) -> Unit,
        private val errorCallback: () -> Unit,
        private val previousDisposable: Disposable?,
    ) : ImageRequest.Listener {
        var disposable: Disposable? = null
        override fun onCancel(request: ImageRequest) {
            super.onCancel(request)
            Log.d(TAG, "onCancel")
        }

        override fun onError(request: ImageRequest, result: ErrorResult) {
            super.onError(request, result)
            Log.d(TAG, "onError ${result.throwable.message}")
            errorCallback()
        }

        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
            super.onSuccess(request, result)
            // Once this newer stripe arrives, the older concurrent load is no longer needed.
            if (previousDisposable != null && !previousDisposable.isDisposed) {
                previousDisposable.dispose()
            }
            // The requested frame is cut first so the callback fires before the rest of the stripe
            // is processed; posInStripe is read at its latest value here.
            val rect = Rect(0, 0, config.stripeWidth, config.stripeHeight)

            // iterate over each image in the stripe and cut out each

            cutOutFrame(posInStripe, result.drawable.toBitmap(), rect)?.also { frame ->
                cache.put(thumbTime, frame)
                successCallback(frame)
            }

            // The other rows are cached so later times in this stripe hit the cache without
            // another load.
            for (i in 0..stripe.timestamps.size - 1) {
                if (i != posInStripe)
                    cutOutFrame(i, result.drawable.toBitmap(), rect)?.also { frame ->
                        cache.put(this.stripe.timestamps[i], frame)
                    }
            }
        }

        /**
         * A BitmapDrawable's own bitmap is returned as is; other drawables are drawn into a new
         * ARGB bitmap, 1x1 when they report no intrinsic size.
         */
        fun Drawable.toBitmap(): Bitmap {
            if (this is BitmapDrawable) {
                if (bitmap != null) {
                    return bitmap
                }
            }

            val bitmap: Bitmap = if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
            } else {
                Bitmap.createBitmap(
                    intrinsicWidth,
                    intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            }
            val canvas = Canvas(bitmap)
            setBounds(0, 0, canvas.width, canvas.height)
            draw(canvas)
            return bitmap
        }
    }

    /**
     * Example: keys 0, 1000, 2000 and time 1400 give insertion point 2; 1000 is 400 away against
     * 600 for 2000, so 1000 wins. Time 5000 gives point 3, equal to the size, so the last key 2000
     * is used. Ties pick the later key, and an empty map yields null.
     */
    private fun findNearestTimestamp(timeMs: Long): Long? {
        val targets = flattenTimestamps.keys.toTypedArray()
        return targets.binarySearch(timeMs)
            .insertionPoint()
            .let {
                if ((it == targets.size && targets.isNotEmpty()) ||
                    (it > 0 && abs(targets[it - 1] - timeMs) < abs(targets[it] - timeMs))
                )
                    it - 1
                else
                    it
            }
            .let {
                targets.getOrNull(it)
            }
    }

    /**
     * Example: duration 100000, interval 1000, count 10 gives 99999/1000 = 99 timestamps and 99/10
     * = 9, so stripes 0..9, ten in all. Stripe 3 holds 30000..39000 and its path has {index}
     * replaced by 3. Every stripe gets count timestamps, even past the duration. A null duration
     * or empty url yields no stripes.
     */
    fun createStripes(config: StripesConfig, videoDurationMs: Int?): List<Stripe> {
        if (videoDurationMs == null || config.url.isEmpty())
            return emptyList()
        // first compute the number of stripes required
        val numberOfTimestamps = (videoDurationMs - 1) / config.interval
        val numberOfStripes = numberOfTimestamps / config.count
        val result = mutableListOf<Stripe>()
        for (i in 0..numberOfStripes) {
            val startTime = i * config.count * config.interval
            val timestamps = mutableListOf<Long>()
            for (j in startTime until (startTime + (config.count * config.interval)) step (config.interval)) {
                timestamps.add(j.toLong())
            }
            result.add(Stripe(timestamps, config.url.replace("{index}", "$i")))
        }
        return result
    }

    fun setStripes(
        config: StripesConfig,
        stripes: List<Stripe>
    ) {
        // Old frames are dropped so they cannot answer timestamps of the new stripes.
        cache.evictAll()
        this.config = config
        // toMap keeps the last pair for a repeated timestamp, so a later stripe wins.
        val flatStripes =
            stripes.flatMap { stripe -> stripe.timestamps.mapIndexed { idx, t -> Pair(t, Pair(stripe, idx)) } }
                .toMap()
        flattenTimestamps.clear()
        flattenTimestamps.putAll(flatStripes)
    }

    fun loadThumbnail(
        context: Context?,
        time: Long,
        successCallback: (Bitmap) -> Unit,
        errorCallback: () -> Unit
    ) {
        if (context == null || config == StripesConfig.EMPTY) {
            errorCallback()
            return
        }
        val thumbTime = findNearestTimestamp(time) ?: run {
            errorCallback()
            return
        }
        val (stripe, posInStripe) = flattenTimestamps[thumbTime] ?: run {
            errorCallback()
            return
        }

        Log.d(TAG, "getThumbnail posInStripe=$posInStripe thumbTime=$thumbTime (time=$time)")

        // A cached frame is returned right away, and pending loads are cancelled so they cannot
        // later deliver another frame to their callbacks.
        cache.get(thumbTime)
            ?.let {
                cancelRequests()
                Log.d(TAG, "Success callback: $it $thumbTime")
                successCallback(it)
                return
            }

        // load stripe
        if ((currentRequest?.disposable?.isDisposed == false)) {
            // With the same stripe in flight, retargeting its listener makes onSuccess deliver
            // this newer frame without a second load; the listener keeps its original callbacks.
            if (stripe.path == currentRequest?.stripe?.path) {
                Log.d(TAG, "stripe is already being loaded - updating current target (thumbTime=$thumbTime). ${stripe.path}")
                // stripe is already being loaded - quick exit
                currentRequest?.apply {
                    this.thumbTime = thumbTime
                    this.posInStripe = posInStripe
                }
                return
            }
            // another stripe is being loaded
            if (previousRequest?.disposable?.isDisposed == false) {
                // there are already two stripes being loaded - cancel the one that was not started first.
                Log.d(TAG, "Two requests are already running. Replacing the newer one.")
                // dispose() goes to the newer one; previousRequest is kept and currentRequest is
                // overwritten below.
                currentRequest?.disposable?.dispose()
            } else {
                // The running load becomes the older one and keeps running.
                previousRequest = currentRequest
                Log.d(TAG, "One request is already running. Keeping it and starting a second one.")
                // do not cancel
            }
        }
        Log.d(TAG, "loading stripe: ${stripe.path}")
        // Given the older request's disposable, which onSuccess disposes once this stripe
        // arrives, unless it is already disposed.
        val listener = StripeLoadListener(
            stripe, thumbTime, posInStripe, successCallback, errorCallback,
            previousDisposable = previousRequest?.disposable,
        )
        // Hardware bitmaps are turned off because cutOutFrame draws the result on a software
        // Canvas, which cannot read them.
        val imageRequest =
            ImageRequest.Builder(context).data(stripe.path)
                .listener(listener)
                .scale(Scale.FILL)
                .allowHardware(false)
        // The disposable is stored on the listener so later calls can check whether this load is
        // still running and dispose it.
        listener.disposable = Coil.imageLoader(context).enqueue(imageRequest.build())
        currentRequest = listener
    }

    /**
     * Resets to the unloaded state; loadThumbnail errors until setStripes is called again.
     */
    fun clear() {
        cache.evictAll()
        cancelRequests()
        config = StripesConfig.EMPTY
        flattenTimestamps.clear()
    }

    companion object {
        private val TAG = ThumbnailLoader::class.java.simpleName
    }
}
