/*
 * Wraps one MediaPlayer, created on the first prepare and reset on later ones. It keeps its own
 * copy of position, play-when-ready, surface and mute, so settings made before preparation take
 * effect once onPrepared fires. MediaPlayer callbacks change playbackState through setState, which
 * posts the listener calls to the main Handler. release removes every post still waiting on that
 * Handler, which is how a released player stays silent. A source that fails to open is reported
 * after a 3 s delay held in pendingFailure, and a new prepare cancels that report.
 */
package com.dramevik.app.PlayerSupport;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.DebugTextViewHelper;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video player of the login screens and the feeds, played by the platform's MediaPlayer.
 * Playback states are told to the listeners in ExoPlayer's numbering (ExoPlayer.STATE_*), each
 * time the state changes. Like ExoPlayer, it tells them on the main thread after the call that
 * caused the change has returned, and tells them nothing once released.
 */
public class PlayerListener implements DebugTextViewHelper.Provider, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /** Gives the player's MediaPlayer its data source. */
    public interface RendererBuilder {
        void buildRenderers(MediaPlayer mediaPlayer) throws IOException;
    }

    /** Told of state changes, errors and the video's size. */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    /** Told of the MediaPlayer's info events (MediaPlayer.MEDIA_INFO_*). */
    public interface InfoListener {
        void onInfo(int what, int extra);
    }

    /** Told of the MediaPlayer's own error codes (MediaPlayer.MEDIA_ERROR_*). */
    public interface InternalErrorListener {
        void onMediaPlayerError(int what, int extra);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * Copy-on-write, so listeners can be added while a posted runnable is going through the list.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Changed only through setState, except in release, which resets it without telling the
     * listeners.
     */
    private int playbackState = ExoPlayer.STATE_IDLE;
    /**
     * True from onPrepared until the next prepare, error or release; MediaPlayer calls that need a
     * prepared player are guarded by it.
     */
    private boolean prepared;
    private boolean playWhenReady;
    private boolean backgrounded;
    private boolean mute;
    /**
     * Last known position in ms. It is refreshed from the MediaPlayer while prepared and kept
     * across reset and release, so the next prepare can seek back to it.
     */
    private long position;
    private int bufferedPercentage;
    /**
     * The delayed failure report of the last prepare whose source did not open; null when none is
     * waiting.
     */
    private Runnable pendingFailure;

    public PlayerListener(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /** Loads the source again from the current position; errors go to the listeners' onError. */
    public void prepare() {
        // Cancelled so that a failure from an earlier prepare is not reported after this one
        // starts.
        if (pendingFailure != null) {
            mainHandler.removeCallbacks(pendingFailure);
            pendingFailure = null;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
        } else {
            // Saves the position before reset clears it in the MediaPlayer.
            getCurrentPosition();
            mediaPlayer.reset();
        }
        prepared = false;
        bufferedPercentage = 0;
        try {
            rendererBuilder.buildRenderers(mediaPlayer);
        } catch (final Exception e) {
            // Like ExoPlayer, whose loader retries a source it can't open (after 0, 1 and 2 s) before it
            // gives up: preparing, then the error and idle.
            setState(ExoPlayer.STATE_PREPARING);
            pendingFailure = new Runnable() {
                @Override
                public void run() {
                    pendingFailure = null;
                    reportError(e);
                    setState(ExoPlayer.STATE_IDLE);
                }
            };
            // Example: a prepare at t=0 with an unreadable file reports preparing now, then
            // onError and idle about 3 s later, unless prepare or release comes first.
            mainHandler.postDelayed(pendingFailure, 3000);
            return;
        }
        // Surface and volume are pushed again because reset clears them from the MediaPlayer.
        pushSurface();
        pushVolume();
        // Preparation finishes later in onPrepared, so the state stays preparing until then.
        mediaPlayer.prepareAsync();
        setState(ExoPlayer.STATE_PREPARING);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface();
    }

    public void blockingClearSurface() {
        surface = null;
        pushSurface();
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        if (prepared) {
            // Before preparation only the field is set, and onPrepared seeks to it.
            mediaPlayer.seekTo((int) positionMs);
            // Completion has stopped the MediaPlayer, so a seek from ended brings the state back
            // to ready and starts playback again if it should be playing.
            if (playbackState == ExoPlayer.STATE_ENDED) {
                if (playWhenReady) {
                    mediaPlayer.start();
                }
                setState(ExoPlayer.STATE_READY);
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        if (prepared) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // While ended, restarting is left to seekTo, so a finished video does not start again just
        // because play is set.
        if (prepared && playbackState != ExoPlayer.STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** A backgrounded player keeps playing its sound but draws no picture. */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
        pushSurface();
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        pushVolume();
    }

    /** Frees the MediaPlayer. The position stays readable; the listeners hear nothing more. */
    public void release() {
        if (mediaPlayer != null) {
            // Reads the position before the MediaPlayer is freed, so getCurrentPosition still
            // answers after release.
            getCurrentPosition();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Drops every state, error and size report still waiting, and the pending failure, so the
        // listeners hear nothing after this.
        mainHandler.removeCallbacksAndMessages(null);
        prepared = false;
        surface = null;
        playbackState = ExoPlayer.STATE_IDLE;
    }

    private void pushSurface() {
        if (mediaPlayer != null) {
            // MediaPlayer refuses a surface whose SurfaceView has not created it yet.
            boolean usable = !backgrounded && surface != null && surface.isValid();
            // A null surface lets the sound play with no picture; a backgrounded player and a
            // missing or invalid surface both get it.
            mediaPlayer.setSurface(usable ? surface : null);
        }
    }

    private void pushVolume() {
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void setState(final int state) {
        // A state equal to the current one is not reported again, so listeners hear only changes.
        if (state == playbackState) {
            return;
        }
        playbackState = state;
        // playWhenReady is captured now, so the post reports the value from the moment of the
        // change.
        final boolean reportedPlayWhenReady = playWhenReady;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onStateChanged(reportedPlayWhenReady, state);
                }
            }
        });
    }

    /**
     * Posted like setState, so errors reach the listeners in order with the state changes.
     */
    private void reportError(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onError(e);
                }
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Restores a position saved before a reset, or one set by seekTo before preparation.
        if (position > 0) {
            mp.seekTo((int) position);
        }
        if (playWhenReady) {
            mp.start();
        }
        setState(ExoPlayer.STATE_READY);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(what, extra);
        }
        // Buffering end goes back to ready only when prepared, so a buffering end during
        // preparation does not get ahead of onPrepared.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(ExoPlayer.STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && prepared) {
            setState(ExoPlayer.STATE_READY);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percent of the source buffered, 0 to 100 as MediaPlayer reports it; each prepare resets
        // it to 0.
        bufferedPercentage = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(ExoPlayer.STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (internalErrorListener != null) {
            internalErrorListener.onMediaPlayerError(what, extra);
        }
        // After an error the MediaPlayer needs a new prepare; with prepared false, start, seek and
        // position reads no longer touch it.
        prepared = false;
        reportError(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
        setState(ExoPlayer.STATE_IDLE);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // for it.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // MediaPlayer applies the rotation and the pixel shape itself.
                for (Listener listener : listeners) {
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
    }
}
