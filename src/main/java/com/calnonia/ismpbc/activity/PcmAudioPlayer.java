/*
 * Plays 16-bit PCM samples held in memory through a streaming AudioTrack and tracks position in
 * frames. play starts a writer thread that copies samples from startFrame to frameCount into the
 * track in fixed-size chunks. stop ends that thread by clearing playing and stopping the track,
 * then joins it. seekTo stops playback, moves startFrame and resets the end marker, and resumes
 * play if playback was running. When the marker is reached, playback stops and the completion
 * listener runs.
 */
package com.calnonia.ismpbc.activity;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.audio.crop.soundfile.SoundFile;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * 封装AudioTrack，播放内存中的16位pcm数据
 */
class PcmAudioPlayer {

    private AudioTrack track;
    private Thread playThread;
    private boolean playing;

    /**
     * Interleaved samples: a frame holds channels samples, so frame n starts at sample n *
     * channels.
     */
    private ShortBuffer sampleBuffer;
    private int sampleRate;
    private int channels;// 1 or 2
    private short[] buffer;
    private int startFrame;// 一帧代表一个时间切片，里面的数据依次为左声道和右声道的数据
    private int frameCount;// 待播放的总帧数

    private CompletionListener listener;

    public PcmAudioPlayer(ShortBuffer sampleBuffer, int sampleRate,
                          int channels, int frameCount) {
        this.sampleBuffer = sampleBuffer;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.frameCount = frameCount;
        startFrame = 0;

        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channels == 1 ? AudioFormat.CHANNEL_OUT_MONO
                : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // channels * sampleRate * 2 is one second of 16-bit audio in bytes, and halving it gives a
        // count of shorts. For stereo at 44100 Hz that is 176400 bytes, so 88200 shorts or one
        // second per write, unless the platform minimum is larger.
        buffer = new short[Math.max(minBufferSize, channels * sampleRate * 2) / 2];

        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels == 1 ? AudioFormat.CHANNEL_OUT_MONO
                : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, buffer.length * 2,
                AudioTrack.MODE_STREAM);
        // Marks the last frame so that onMarkerReached fires at the end of the data.
        track.setNotificationMarkerPosition(frameCount - 1);
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

            @Override
            public void onPeriodicNotification(AudioTrack track) {
            }

            @Override
            public void onMarkerReached(AudioTrack track) {
                // Stops the track before notifying, so the listener sees a stopped player.
                stop();
                if (listener != null)
                    listener.onCompletion();
            }
        });
        playThread = null;
        playing = true;
        listener = null;
    }

    public PcmAudioPlayer(SoundFile sf) {
        this(sf.getSamples(), sf.getSampleRate(), sf.getChannels(),
                sf.getNumFrames());
    }

    public int getPosition() {
        double value = 1000.0 / sampleRate;
        // Milliseconds are frames times 1000 / sampleRate, counted from startFrame. For example,
        // startFrame 22050 plus head 22050 at 44100 Hz gives 1000.
        return (int) ((startFrame + track.getPlaybackHeadPosition()) * value);
    }

    public boolean isPaused() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public boolean isPlaying() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public void pause() {
        // Pausing keeps the writer thread and the buffer position, so play resumes where it left
        // off.
        if (isPlaying())
            track.pause();
    }

    public void release() {
        stop();
        track.release();
    }

    public void seekTo(int position) {
        // Saves the play state before stop changes it, so playback resumes only if it was running.
        boolean isPlaying = isPlaying();
        stop();
        // For example, 1500 ms at 44100 Hz gives frame 66150; values past the end are clamped to
        // frameCount.
        startFrame = (int) (position * (sampleRate / 1000.0));
        if (startFrame > this.frameCount)
            startFrame = this.frameCount;
        // The marker counts from the new start, matching getPosition, which adds startFrame to the
        // head position.
        track.setNotificationMarkerPosition(frameCount - 1 - startFrame);
        if (isPlaying)
            play();
    }

    public void setCompletionListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (isPlaying())
            return;
        // Resuming from pause only restarts the track; the existing writer thread is still alive
        // and keeps feeding it.
        if (isPaused()) {
            track.play();
            return;
        }

        playing = true;
        // Flush drops any leftover queued data before a fresh run from startFrame.
        track.flush();
        track.play();
        playThread = new Thread() {

            @Override
            public void run() {
                ((Buffer) sampleBuffer).position(startFrame * channels);
                int endSample = frameCount * channels;
                // The loop ends at the last sample or when stop clears playing. A write already in
                // progress still finishes before the loop rechecks the flag.
                while (sampleBuffer.position() < endSample && playing) {
                    int remaining = endSample - sampleBuffer.position();
                    if (remaining >= buffer.length)
                        sampleBuffer.get(buffer);
                    else {
                        // For the last partial chunk, the tail is zero-filled and the whole buffer
                        // is written. For example, with a 40-short buffer and 20 samples left,
                        // indices 20 to 39 become silence.
                        for (int i = remaining; i < buffer.length; i++)
                            buffer[i] = 0;
                        sampleBuffer.get(buffer, 0, remaining);
                    }
                    // The blocking stream write paces this thread to the playback rate.
                    track.write(buffer, 0, buffer.length);
                }
            }
        };
        playThread.start();
    }

    public void stop() {
        // A stopped player is left untouched, so calling stop again does nothing.
        if (isPlaying() || isPaused()) {
            playing = false;
            // Pausing and stopping the track lets a write blocked in the thread return, so the
            // join below can complete.
            track.pause();
            track.stop();
            if (playThread != null) {
                try {
                    playThread.join();
                } catch (InterruptedException e) {
                }
                playThread = null;
            }
            // Discards data written after the stop so the next play starts from startFrame.
            track.flush();
        }
    }

    public interface CompletionListener {
        void onCompletion();
    }
}
