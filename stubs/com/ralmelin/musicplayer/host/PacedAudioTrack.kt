/*
 * Stand-in for a device's audio output. Robolectric's own AudioTrack shadow takes every write at
 * once, so a song would "play" in no time; this one plays at the track's sample rate on
 * Robolectric's clock: the playback head moves while the track runs, stops on pause, and a write
 * only fills the free part of the buffer. Used with @Config(shadows = [PacedAudioTrack::class]).
 */
package com.ralmelin.musicplayer.host

import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import kotlin.math.min
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack

    private var writtenFrames = 0L
    private var startFrames = 0L
    private var startNs = 0L
    private var running = false

    private fun frameBytes(): Int = track.channelCount * when (track.audioFormat) {
        AudioFormat.ENCODING_PCM_8BIT -> 1
        AudioFormat.ENCODING_PCM_FLOAT, AudioFormat.ENCODING_PCM_32BIT -> 4
        else -> 2
    }

    @Synchronized
    private fun head(): Long = if (!running) startFrames else
        min(writtenFrames, startFrames + (SystemClock.elapsedRealtimeNanos() - startNs) * track.sampleRate / 1_000_000_000L)

    @Synchronized
    private fun restart(run: Boolean) {
        startFrames = head()
        startNs = SystemClock.elapsedRealtimeNanos()
        running = run
    }

    @Synchronized
    private fun accept(size: Int): Int {
        restart(running)
        val frame = frameBytes()
        val free = track.bufferSizeInFrames - (writtenFrames - startFrames)
        val frames = min(size / frame.toLong(), maxOf(0L, free))
        writtenFrames += frames
        return (frames * frame).toInt()
    }

    @Implementation
    protected override fun native_write_native_bytes(buffer: ByteBuffer, offset: Int, size: Int, format: Int, blocking: Boolean): Int =
        accept(size)

    @Implementation
    protected override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int =
        accept(size)

    @Implementation
    protected override fun getPlaybackHeadPosition(): Int = head().toInt()

    @Implementation
    protected fun native_start() = restart(true)

    @Implementation
    protected fun native_pause() = restart(false)

    /** A stopped track still plays out what it holds. */
    @Implementation
    protected fun native_stop() = Unit

    @Implementation
    protected override fun flush() = synchronized(this) {
        writtenFrames = 0
        startFrames = 0
        startNs = SystemClock.elapsedRealtimeNanos()
    }

    /** No timestamps: ExoPlayer then samples the playback head. */
    @Implementation
    protected fun native_get_timestamp(longArray: LongArray): Int = AudioTrack.ERROR
}
