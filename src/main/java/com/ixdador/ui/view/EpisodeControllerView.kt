/*
 * Player overlay with skip-intro, next-episode, watch-till-end and close buttons. Each show call
 * hides the action buttons, fades its own in, cancels its earlier job and starts a timed
 * main-dispatcher job that fades out and runs the caller's callback. The cancel methods stop and
 * clear those jobs.
 */
package com.ixdador.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import app.ui.res.R
import com.google.android.material.button.MaterialButton
import com.ixdador.ui.widget.RippleImageButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EpisodeControllerView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs) {

  internal lateinit var skipIntroButton : MaterialButton
  internal lateinit var watchTillEndButton : MaterialButton

  internal lateinit var nextEpisodeButton : MaterialButton

  lateinit var closeButton : RippleImageButton

  var nextEpisodeJob : Job? = null
  var skipIntroJob : Job? = null
  var onCloseButtonClickCallback : (() -> Unit)? = null
  get() = field ?: { visibility = View.GONE }

  val contentView = LayoutInflater.from(context).inflate(R.layout.episode_controller, this)


  init {
    bindViews()
  }

  private fun bindViews() {
    skipIntroButton = contentView.findViewById(R.id.skip_intro)
    watchTillEndButton = contentView.findViewById(R.id.watch_till_end)
    nextEpisodeButton = contentView.findViewById(R.id.next_episode)
    closeButton = contentView.findViewById(R.id.closeController)
    closeButton.setOnClickListener(::onCloseButtonClick)
  }

  fun hideButtons() {
    skipIntroButton.visibility = View.GONE
    watchTillEndButton.visibility = View.GONE
    nextEpisodeButton.visibility = View.GONE
  }

  /**
   * False when no job was started or a cancel method cleared it.
   */
  val isNextEpisodeJobActive : Boolean get() = nextEpisodeJob?.isActive ?: false
  val isSkipIntroJobActive : Boolean get() = skipIntroJob?.isActive ?: false

  private fun onCloseButtonClick(view : View) {
    onCloseButtonClickCallback?.invoke()
  }

  private fun MaterialButton.fade(visible: Boolean, duration: Long = 300) {
    if (visible) {
      // Fade-in starts from transparent. Fade-out only animates alpha to 0 and leaves the button
      // VISIBLE until hideButtons runs.
      alpha = 0f
      visibility = View.VISIBLE
    }
    animate()?.alpha(if (visible) 1f else 0f)?.setDuration(duration)?.start()
  }

  internal fun setCloseIconColor(@ColorInt color : Int) {
    closeButton.setTintColor(color)
  }

  suspend fun showSkipIntroButton(timeInSeconds: Int, text: String, callback : () -> Unit) {
    hideButtons()
    skipIntroButton.text = text
    skipIntroButton.fade(true)

    // Cancelling first keeps one skip-intro timer. The job runs in a fresh scope, so only this
    // reference can stop it.
    skipIntroJob?.cancel()
    skipIntroJob = CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
      // For timeInSeconds 5 this waits 5_000 ms; cancelling during the wait skips the fade-out and
      // the callback.
      delay(timeInSeconds * 1_000L)
      skipIntroButton.fade(false)
      callback()
    }
  }

  suspend fun startNextEpisodeCountDown(
    counter: Int,
    endOfStream : Boolean,
    nextEpisodeText: String,
    nextEpisodeTextPlaceHolder: String,
    watchTillEndText : String,
    callback: () -> Unit
  ) {
    hideButtons()
    watchTillEndButton.text = watchTillEndText
    // Shown until the job's first step replaces it with the placeholder-substituted text.
    nextEpisodeButton.text = "$nextEpisodeText ${counter}s"
    if (endOfStream.not()) watchTillEndButton.fade(true)
    nextEpisodeButton.fade(true)

    nextEpisodeJob?.cancel()
    nextEpisodeJob = CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
      // For counter 3 the text shows 3, 2, 1, each followed by a one-second wait; after the third
      // wait the buttons fade and the callback runs. With counter 0 neither happens.
      repeat(counter) { seconds ->
        nextEpisodeButton.text = nextEpisodeText.replace(
          nextEpisodeTextPlaceHolder,
          (counter - seconds).toString()
        )
        delay(1000L)
        if (seconds == (counter - 1)) {
          if (endOfStream.not()) watchTillEndButton.fade(false)
          nextEpisodeButton.fade(false)
          callback()
        }
      }
    }
  }

  fun cancelNextEpisodeCountDown() {
    nextEpisodeJob?.cancel()
    nextEpisodeJob = null
  }

  fun cancelSkipIntroCountdown() {
    skipIntroJob?.cancel()
    skipIntroJob = null
  }

}
