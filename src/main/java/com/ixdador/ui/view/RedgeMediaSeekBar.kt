/*
 * Keeps a seek bar in step with a player's position and buffer, switches between on-demand and
 * live tracking, and while the user drags shows a floating time label and a preview thumbnail,
 * then seeks when the drag ends. A caller sets the player first and then calls
 * observePlaybackState, which registers a state listener. Once the player reaches PLAYING or
 * PAUSED with no tracker running, updateProgressSource starts one of three trackers, each polled
 * every 250 ms to write max, progress and secondaryProgress. isDragging is shared between the
 * trackers and the touch listener installed in init, and live progress is stored relative to a
 * start time that is added back for display and seeking.
 */
package com.ixdador.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import app.player.callbacks.PlayerStateCallback
import app.preview.stripe.PreviewThumbnailSizer
import app.preview.stripe.StripesConfig
import app.preview.stripe.ThumbnailLoader
import com.ixdador.player.lib.IxdaDorPlayer
import player.core.VideoPlayer
import player.controls.formatDuration
import player.controls.millisToSeconds
import player.progress.PlaybackProgressTracker
import player.progress.PositionTracker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Invoked with true when a drag starts and false when it ends.
 */
typealias ProgressTouchCallback = (isSeeking: Boolean) -> Unit

open class RedgeMediaSeekBar
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  AppCompatSeekBar(context, attrs, defStyleAttr) {

  companion object {}

  var progressTouchCallback: ProgressTouchCallback? = null

  // Used only for live times, which are epoch millis shown as wall-clock time in the default
  // locale.
  private val positionFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

  private val thumbPreviewManager = ThumbnailLoader()
  private var thumbPreviewView: AppCompatImageView? = null

  private var player: IxdaDorPlayer? = null

  private var liveProgressSubscription: PlaybackProgressTracker? = null
  private var nonLiveProgressSubscription: PositionTracker? = null
  private var playbackStateListener: PlayerStateCallback? = null
  // True between touch start and touch stop; setThumbPreview ignores bitmaps unless it is set.
  private var isDragging: Boolean = false
  // Start of the fixed live window set by observeLiveWindow; while non-null it replaces the stream
  // start as the base for displayed times and for toLivePosition.
  private var dvrWindowStartMs: Long? = null
  private var lastLivePositionMs: Long? = null
  // Grows by 250 ms, the tracker interval, on each tick where the live edge has not moved since
  // the previous tick, and resets to 0 once it moves.
  private var liveDriftMs: Long = 0L

  private var playWhenSeeking: Boolean = false
  // Records whether the player was already paused at touch start, so a drag does not resume
  // playback the user had paused.
  private var playerPaused: Boolean = false
  private var liveDefaultPositionMs: Long? = null

  private var previewDisabled = false
  fun isPreviewDisabled(): Boolean = previewDisabled

  // Falls back to 0 when there is no player or playback window.
  private fun getLiveStreamStartMs(): Long = player?.playbackWindow?.startPosition ?: 0L

  private var positionTextView: TextView? = null
  private var currentPositionTextView: TextView? = null
  private var durationTextView: TextView? = null
  private var durationCountdown: Boolean = false

  // Passes no end time, so this path never uses the fixed-window tracker; a null playWhenSeeking
  // keeps the previous setting.
  fun observePlaybackStateWithSeeking(hlsLiveDvrStartTime: Long?, playWhenSeeking: Boolean?) {
    observePlaybackState(hlsLiveDvrStartTime, null)

    playWhenSeeking?.let{
      this.playWhenSeeking = it
    }
  }

  // Releasing first stops an earlier listener and tracker from stacking with the new ones. It also
  // clears the text view references, so the text view setters must be called after this.
  fun observePlaybackState(hlsLiveDvrStartTime: Long?, hlsLiveDvrEndTime: Long?) {
    releaseProgressSubscriptions()

    val listener = PlayerStateCallback{ playbackState ->
      if (isPlayingOrPaused(playbackState) && !hasSubscriptions()) {
        updateProgressSource(hlsLiveDvrStartTime, hlsLiveDvrEndTime)
      }
      if (playbackState == VideoPlayer.PlayerState.BUFFERING || playbackState == VideoPlayer.PlayerState.PLAYING) {
        player?.currentPosition?.let {
          // A negative position while buffering or playing is moved back to the start.
          if (it < 0) {
            player?.seekTo(0)
          }
        }
      }
    }
    playbackStateListener = listener

    player?.addPlaybackStateListener(listener)
  }

  // Drops the listener, both trackers, the window start and the text views, but keeps the player
  // and the thumbnail view.
  fun releaseProgressSubscriptions() {
    removePlaybackStateListener()
    currentPositionTextView = null
    durationTextView = null
    positionTextView = null
    nonLiveProgressSubscription?.stop()
    nonLiveProgressSubscription = null
    liveProgressSubscription?.stop()
    liveProgressSubscription = null
    dvrWindowStartMs = null
  }

  fun hasSubscriptions(): Boolean = liveProgressSubscription != null || nonLiveProgressSubscription != null

  // Picks the tracker: with a live stream, start and end times give a fixed window, a start time
  // alone gives DVR tracking with a raised minimum, and neither gives DVR tracking over the whole
  // stream. Without a player nothing starts.
  fun updateProgressSource(hlsLiveDvrStartTime: Long?, hlsLiveDvrEndTime: Long?) {
    val player = player ?: return

    if (isLive()) {
      when {
        hlsLiveDvrStartTime != null && hlsLiveDvrEndTime != null -> observeLiveWindow(player, hlsLiveDvrStartTime, hlsLiveDvrEndTime)
        hlsLiveDvrStartTime != null -> setDvrWindowLiveProgress(player, hlsLiveDvrStartTime)
        else -> setDvrWindowLiveProgress(player)
      }
    } else {
      setupNonLiveProgress(player)
    }
  }

  private fun setupNonLiveProgress(player: IxdaDorPlayer) {
    nonLiveProgressSubscription = PositionTracker()
            .apply { this.player = player }
            .also {
              it.trackPosition({ progress, buffer ->

                max = player.duration!!.toInt()

                currentPositionTextView?.text = formatPosition(progress)
                durationTextView?.let {
                  it.text = if (durationCountdown)
                    // Countdown passes a negative value: at 30 s of a 90 s video this formats -60
                    // seconds.
                    formatDuration((progress - player.duration!!).millisToSeconds())
                  else
                    player.duration?.let { duration -> formatDuration(duration.millisToSeconds()) }
                }
                // The text keeps updating during a drag, but the bar is not moved under the user's
                // finger.
                if (!isDragging) {
                  setPlaybackProgress(progress)
                  secondaryProgress = buffer.toInt()
                }
              }, 250, TimeUnit.MILLISECONDS)
            }
  }

  fun removePlaybackStateListener() {
    playbackStateListener?.let {
      player?.removePlaybackStateListener(it)
    }
    // Cleared even when no player was set to remove it from.
    playbackStateListener = null
  }

  // region Configuration
  fun setPlayer(player: IxdaDorPlayer) {
    this.player = player
  }

  // The live default position until the live tracker extrapolates its own; null keeps the current
  // one. Live times always show hours, so showHours changes nothing here.
  fun setDefaultPosition(defaultPositionMs: Long?, showHours: Boolean?) {
    defaultPositionMs?.let { liveDefaultPositionMs = it }
  }

  fun setPreviewDisabled(disabled: Boolean) {
    this.previewDisabled = disabled
  }

  fun setCurrentPositionTextView(currentPositionTextView: TextView) {
    this.currentPositionTextView = currentPositionTextView
  }

  fun setDurationTextView(durationTextView: TextView, showCountdown: Boolean? = null) {
    this.durationTextView = durationTextView
    durationCountdown = showCountdown ?: false
  }

  fun setPositionTextView(positionTextView: TextView) {
    this.positionTextView = positionTextView
  }

  fun setThumbPreviewView(imageView: AppCompatImageView) {
    this.thumbPreviewView = imageView
  }

  internal fun setOnProgressTouchCallback(callback: ProgressTouchCallback) {
    progressTouchCallback = callback
  }
  // endregion

  // region Preview thumbnails
  fun loadThumbPreview(config: StripesConfig, videoDuration: Int?, ratio: Float) {
    // Old stripes are dropped before stripes for the new duration are built; the preview view is
    // then resized to the stripe size and given ratio.
    thumbPreviewManager.clear()

    val stripes = thumbPreviewManager.createStripes(config, videoDuration)
    thumbPreviewManager.setStripes(config = config, stripes = stripes)

    thumbPreviewView?.let {
      PreviewThumbnailSizer.applyThumbnailSize(
              context,
              config.stripeWidth,
              config.stripeHeight,
              it,
              ratio
      )
    }
  }

  fun clearThumbPreviews() = thumbPreviewManager.clear()

  fun errorThumbPreview() = hideThumbPreview()

  fun hideThumbPreview() {
    // Resource 0 clears the current image.
    thumbPreviewView?.setImageResource(0)
    thumbPreviewView?.visibility = View.GONE
  }
  // endregion

  // region Position rendering
  open fun formatPosition(position: Long): String =
          formatDuration(position.millisToSeconds())

  fun applyTint(progressColor: Int, bufferColor: Int, trackColor: Int) {
    progressTintList = ColorStateList.valueOf(progressColor)
    secondaryProgressTintList = ColorStateList.valueOf(bufferColor)
    backgroundTintList = ColorStateList.valueOf(trackColor)
    // The thumb takes the progress colour.
    thumb.setTint(progressColor)
  }

  open fun setPlaybackProgress(progress: Long) {
    setProgress(progress.toInt())
  }

  // For live streams the full length is the live edge minus the stream start, not max.
  internal fun getDistanceFromMaxPosition(): Int = (getDurationMs(isLive()) - progress).toInt()

  internal fun getDistanceFromMinPosition(): Int {
    // The min property exists only from API 26; below that the minimum is taken as 0, so progress
    // is already the distance.
    return if (Build.VERSION.SDK_INT >= 26) {
      progress - min
    } else {
      progress
    }
  }

  fun getLiveDefaultPositionEpochMillis(): Long? = liveDefaultPositionMs

  fun clampTextViewsToSlider(
          thumbCenterX: Float,
          sliderWidth: Float
  ) {
    // Keeps each view inside the slider: with a view 100 wide, a position of 20 gives -30 and is
    // clamped to 0, and on a 500-wide slider 480 gives 430, whose right edge 530 overflows, so it
    // becomes 400.
    val views = listOf(positionTextView, thumbPreviewView)
    views.filterNotNull().forEach { view ->
      var clampedX = thumbCenterX - view.width / 2

      if (clampedX < 0) {
        clampedX = 0f
      } else if (clampedX + view.width > sliderWidth) {
        clampedX = sliderWidth - view.width.toFloat()
      }

      view.translationX = clampedX
    }
  }

  // endregion

  // region Drag listener
  fun getDurationMs(isLive: Boolean): Long =
          if (isLive) {
            (player?.playbackWindow?.livePosition ?: 0L) - getLiveStreamStartMs()
          } else {
            // On-demand length is whatever max the tracker last set from the player's duration.
            max.toLong()
          }

  fun seekToPosition(durationMs: Long) {
    if (isLive()) {
      val targetPosition = durationMs.toLivePosition()
      // A target past the current live span makes the player prepare rather than seek.
      if (targetPosition > getDurationMs(isLive())) {
        player?.prepare()
      } else {
        player?.seekTo(targetPosition)
      }
    } else {
      player?.seekTo(durationMs)
    }
  }

  private val seekBarListener =
          object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
              var currentPosition = progress.toLong()
              val isLive = isLive()
              val timeTextForPosition = if (isLive) {
                // Live progress is relative to the fixed window's start, or else to the stream
                // start. Adding it back gives epoch millis, formatted as wall-clock HH:mm:ss.
                currentPosition += dvrWindowStartMs ?: getLiveStreamStartMs()
                // For example, progress 60000 with a window start at an epoch time shows that time
                // plus one minute.
                positionFormat.format(Date(currentPosition))
              } else {
                formatDuration(currentPosition.millisToSeconds())
              }

              // Only a user drag with previews enabled moves the label and requests a thumbnail.
              if (fromUser && !isPreviewDisabled()) {
                val sliderWidth = seekBar.width
                val thumbLeft = seekBar.thumb.bounds.left
                val xPos = thumbLeft.toFloat()


                positionTextView?.x = xPos
                positionTextView?.text = timeTextForPosition
                positionTextView?.visibility = View.VISIBLE

                // Time is passed in seconds; for live streams it is the epoch-based position, not
                // the offset on the bar.
                thumbPreviewManager.loadThumbnail(
                        context = context,
                        time = currentPosition / 1000,
                        successCallback = this@RedgeMediaSeekBar::setThumbPreview,
                        errorCallback = this@RedgeMediaSeekBar::errorThumbPreview
                )

                clampTextViewsToSlider(xPos, sliderWidth.toFloat(),)
              }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
              isDragging = true
              // Reset the image view in case it displays an old thumbnail
              thumbPreviewView?.setImageResource(0)
              // Captured before pausing, so it reflects the user's state rather than the drag's.
              playerPaused = player?.playWhenReady == false

              if (playWhenSeeking && !playerPaused) {
                player?.pause()
              }
              progressTouchCallback?.invoke(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
              // Resumes only what the drag itself paused.
              if (playWhenSeeking && !playerPaused ) {
                player?.play()
              }
              isDragging = false
              val progress = seekBar.progress.toLong()

              positionTextView?.visibility = View.GONE
              // Seeks to the bar's final value once, on release, not on every progress change.
              seekToPosition(progress)
              hideThumbPreview()
              progressTouchCallback?.invoke(false)
            }
          }
  // endregion

  // region Live progress
  fun isPlayingOrPaused(state: VideoPlayer.PlayerState): Boolean =
          state == VideoPlayer.PlayerState.PLAYING || state == VideoPlayer.PlayerState.PAUSED

  fun isLive(): Boolean = player?.isLive ?: false

  fun observeLiveWindow(player: IxdaDorPlayer, startTime: Long, endTime: Long) {
    dvrWindowStartMs = startTime
    liveProgressSubscription = PlaybackProgressTracker()
            .apply { this.player = player }
            .also {
              // The window length is fixed for the subscription; positions are offsets from
              // startTime.
              val windowDuration = (endTime - startTime).toInt()
              it.trackProgress({ livePositions ->
                val bufferPosition = (livePositions.livePosition - startTime).toInt()
                val currentPosition = (livePositions.currentPosition - startTime).toInt()

                max = windowDuration
                setProgress(currentPosition)
                secondaryProgress = bufferPosition
              }, 250, TimeUnit.MILLISECONDS)
            }
  }

  private fun setThumbPreview(bitmap: Bitmap) {
    // A thumbnail that finishes loading after the drag has ended is not shown.
    if (isDragging) {
      thumbPreviewView?.setImageBitmap(bitmap)
      thumbPreviewView?.visibility = View.VISIBLE
    }
  }

  fun setDvrWindowLiveProgress(player: IxdaDorPlayer, hlsLiveDvrStartTime: Long? = null) {
    liveProgressSubscription = PlaybackProgressTracker()
            .apply { this.player = player }
            .also { playbackProgressTracker ->
              playbackProgressTracker.trackProgress({ livePositions ->

                liveDriftMs = if (lastLivePositionMs == livePositions.livePosition) {
                  // The live edge did not move during the last interval, so the estimate is
                  // advanced by one tick.
                  liveDriftMs + 250
                } else {
                  0
                }
                if (hlsLiveDvrStartTime != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  // If the DVR start lies after the stream start, the bar's minimum becomes that
                  // offset: stream start 1000, DVR start 4000 and edge 10000 give 9000 > 6000, so
                  // min is 3000; otherwise min is 0.
                  min = if (livePositions.livePosition - livePositions.startPosition > livePositions.livePosition - hlsLiveDvrStartTime) {
                    (hlsLiveDvrStartTime - getLiveStreamStartMs()).toInt()
                  } else {
                    0
                  }
                }
                if (!isDragging) {
                  // Progress is measured from the stream start, minus the accumulated drift.
                  progress = (livePositions.currentPosition - (getLiveStreamStartMs() +liveDriftMs)).toInt()
                  secondaryProgress = (liveDriftMs + player.bufferedPosition!!).toInt()
                }

                currentPositionTextView?.text = positionFormat.format(Date(livePositions.currentPosition))
                max = (livePositions.livePosition - (getLiveStreamStartMs())).toInt()
                // The estimated live edge, stored for getLiveDefaultPositionEpochMillis and shown
                // in the duration text.
                liveDefaultPositionMs = livePositions.livePosition + liveDriftMs
                lastLivePositionMs = livePositions.livePosition
                durationTextView?.setText(positionFormat.format(Date(getLiveDefaultPositionEpochMillis() ?: livePositions.livePosition)))
              }, 250, TimeUnit.MILLISECONDS)
            }
  }

  // Maps bar progress to a player position: with a window start of 1000 and a stream start of 400,
  // progress 200 becomes 800, and results below 0 become 0. Without a window the value is
  // unchanged.
  fun Long.toLivePosition(): Long = dvrWindowStartMs?.let { maxOf(0L, it + this - getLiveStreamStartMs()) } ?: this
  // endregion

  // Initialise
  init {
    // Initialise seek bar callbacks
    setOnSeekBarChangeListener(seekBarListener)
  }
}
