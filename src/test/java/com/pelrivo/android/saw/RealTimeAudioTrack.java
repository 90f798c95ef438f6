package com.pelrivo.android.saw;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;

/**
 * The device's audio output for the listening tests: an AudioTrack with a buffer of its own size
 * that plays in real time. Robolectric's ShadowAudioTrack takes every byte at once and counts it as
 * played; ExoPlayer's audio sink then never finds the output full and one render call would drain
 * the whole loaded stream. Here a write takes only what fits in the buffer, and the playback head
 * moves at the track's sample rate while the track is playing (it stops where the written data ends).
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {

    /**
     * Robolectric sets this to the AudioTrack this shadow stands behind; the format, channels,
     * rate, play state and buffer size all come from it.
     */
    @RealObject
    private AudioTrack track;

    private long writtenBytes;
    /** bytes played up to playingSince (or in all, while not playing) */
    private long playedBytes;
    /** System.nanoTime() since when the track plays, -1 while it does not */
    private long playingSince = -1;

    /**
     * Bytes per frame: 8-bit PCM is 1 byte per sample, float is 4, anything else is 2. At least
     * one channel counts, so the result is never 0 for the divisions below. For example, 16-bit
     * stereo is 2 × 2 = 4.
     */
    private int frameSize() {
        int bytesPerSample = track.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1
                : track.getAudioFormat() == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
        return Math.max(1, track.getChannelCount()) * bytesPerSample;
    }

    /**
     * The clock starts on the first call that sees the track playing, not at play() itself. The
     * method is synchronized with the write counter, so played never passes writtenBytes.
     */
    private synchronized long played() {
        boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        long now = System.nanoTime();
        if (playing && playingSince < 0) {
            playingSince = now;
        }
        long played = playedBytes;
        if (playingSince >= 0) {
            // Whole frames first, then bytes. For example, 0.5 s at 44100 Hz gives 22050 frames;
            // in 16-bit stereo that is 88200 bytes.
            played += (now - playingSince) * track.getSampleRate() / 1_000_000_000L * frameSize();
        }
        played = Math.min(played, writtenBytes);
        if (!playing || played == writtenBytes) {
            // paused, or ran out of data: the head stays here until playback goes on
            playedBytes = played;
            // Anchoring to now while out of data keeps the empty time from counting once more data
            // is written.
            playingSince = playing ? now : -1;
        }
        return played;
    }

    @Implementation
    protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
        // For example, 4096 frames of 16-bit stereo give 16384 bytes.
        long capacity = (long) track.getBufferSizeInFrames() * frameSize();
        long free = capacity - (writtenBytes - played());
        // Clamped to 0 when the unplayed data fills the buffer or more.
        int accepted = (int) Math.max(0, Math.min(size, free));
        // Only whole frames are taken, so the head position in frames stays exact.
        accepted -= accepted % frameSize();
        synchronized (this) {
            writtenBytes += accepted;
        }
        return accepted;
    }

    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) (played() / frameSize());
    }

    @Implementation
    protected synchronized void flush() {
        super.flush();
        // Flushing drops the unplayed data: the head and the written count start again at 0.
        writtenBytes = 0;
        playedBytes = 0;
        playingSince = -1;
    }
}
