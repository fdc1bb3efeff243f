/*
 * Sets up what playback needs under Robolectric and takes it down again. Construction starts the
 * local media server, creates the main thread's Choreographer first and registers pass-through
 * decoders. uri builds addresses on that server, and waitUntil drives the main looper until a
 * condition holds. close stops the server and clears the registered codecs. The codec
 * registrations are global, so every instance must be closed before the next one adds them again.
 */
package com.ixdador.player.lib

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.view.Choreographer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import standin.QosRoutes
import standin.StandInServer
import java.nio.file.Paths
import java.time.Duration

/**
 * Playback under Robolectric: the stand-in server with the test media on loopback, decoders for the
 * stream's codecs (Robolectric's MediaCodec passes the samples through), and time that passes.
 */
class PlayerTestSupport(audio: Boolean = true) : AutoCloseable {
    val server = StandInServer()
    /**
     * The media directory is resolved relative to the test's working directory.
     */
    val routes = QosRoutes(server, Paths.get("src/test/resources/media"))

    init {
        // Robolectric hands each vsync to the first display receiver made, and ExoPlayer's
        // frame-release Choreographer (one per process, on its own thread) outlives the test: the main
        // thread's comes first, or a later test that pauses frames never gets one on the main thread
        // (nor the traversals that hold up its fragment transactions).
        Choreographer.getInstance()
        installDecoders(audio)
    }

    /**
     * Joins the server's base URL and the path directly, so callers pass paths with no leading
     * slash.
     */
    fun uri(path: String): Uri = Uri.parse(server.baseUrl() + path)

    /** Lets time pass on the main looper, and so on the player's clock, until the condition holds. */
    fun waitUntil(seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            // The deadline is wall-clock time, so with the default 20 s a stalled player fails
            // with "timed out" rather than hanging.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The short real sleep lets the player's other threads make progress between looper
            // steps.
            Thread.sleep(2)
        }
    }

    override fun close() {
        server.stop()
        // Both resets undo installDecoders, so the next instance registers its decoders on empty
        // lists.
        ShadowMediaCodecList.reset()
        ShadowMediaCodec.clearCodecs()
    }

    companion object {
        /**
         * Decoders for the test stream's codecs, as a device has them. The start takes the video one
         * alone: with no audio output to follow here, the player's own clock then runs the position.
         */
        @JvmStatic
        fun installDecoders(audio: Boolean = true) {
            decoder("video/avc", "test.avc", CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCLevel52)
            if (audio) decoder("audio/mp4a-latm", "test.aac", CodecProfileLevel.AACObjectLC, 0)
        }

        private fun decoder(mime: String, name: String, profile: Int, level: Int) {
            val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }
            val profileLevel = CodecProfileLevel().also { it.profile = profile; it.level = level }
            // Video decoders also advertise the flexible YUV 4:2:0 colour format; audio ones get
            // none.
            ShadowMediaCodecList.addCodec(
                MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                    CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setProfileLevels(arrayOf(profileLevel))
                        .apply { if (mime.startsWith("video")) setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)) }
                        .build()
                ).build()
            )
            // The codec copies each input buffer unchanged to the output, with buffers of 100,000
            // bytes for input and output.
            ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
        }
    }
}
