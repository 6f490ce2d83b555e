/*
 * Plays video from a MediaPlayer onto this TextureView and scales the picture with a transform
 * matrix. The texture callbacks create and drop the Surface, while setDataSource creates or resets
 * the player; whichever comes second joins them, so a source can be set before or after the view
 * is shown. The playback methods other than isPlaying pass straight to the player and need
 * setDataSource to have run since the last release. applyScale runs whenever the video size or the
 * view size changes, and acts only once both are known.
 */
package com.dramevik.app.vtool;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A TextureView that plays a video with a MediaPlayer and scales the picture by a
 * {@link ScalableType} (FIT_CENTER here) through the texture's transform.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Read by applyScale; a subclass sets it in its constructors.
     */
    protected ScalableType scalableType = ScalableType.FIT_CENTER;
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the current SurfaceTexture; null while no texture is available.
     */
    private Surface surface;
    /**
     * Video size from the player's last size callback; 0 until it arrives for the current source.
     */
    private int videoWidth;
    private int videoHeight;

    public ScalableVideoView(Context context) {
        super(context);
        // The view listens to its own texture, so the Surface follows the texture's lifetime.
        setSurfaceTextureListener(this);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    /** A fresh player for a new source: the old one is reset, or a new one made after release. */
    private void initializeMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnVideoSizeChangedListener(this);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        } else {
            // reset puts the existing player back in the idle state that setDataSource requires.
            mediaPlayer.reset();
        }
        // Sizes from the previous source are cleared so applyScale waits for the new video's size.
        videoWidth = 0;
        videoHeight = 0;
    }

    public void setDataSource(String path) throws IOException {
        initializeMediaPlayer();
        mediaPlayer.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        initializeMediaPlayer();
        mediaPlayer.setDataSource(context, uri);
    }

    /**
     * Prepares synchronously on the calling thread, with the listener registered before prepare
     * runs.
     */
    public void prepare(MediaPlayer.OnPreparedListener listener) throws IOException {
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.prepare();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        // The field becomes null, so the next setDataSource builds a new player.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player created before the texture was ready gets its output here.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached before the Surface is released; returning true lets
            // TextureView release the SurfaceTexture itself.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // The transform is recomputed for the new video size against the current view size.
        applyScale();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize of the view needs a new transform for the same video.
        applyScale();
    }

    /**
     * The texture fills the view, stretched; the matrix undoes the stretch and scales the video
     * to fit inside the view (FIT_CENTER) or to cover it (CENTER_CROP), about the centre.
     */
    private void applyScale() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Example: a 1920x1080 video in a 1080x1080 view gives fit = min(0.5625, 1) = 0.5625 and
        // cover = 1; with FIT_CENTER the matrix scales x by 1920 * 0.5625 / 1080 = 1 and y by
        // 0.5625, a strip about 608 px high.
        float fit = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
        float cover = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        float scale = scalableType == ScalableType.CENTER_CROP ? cover : fit;
        Matrix matrix = new Matrix();
        // Pivoting at the view's centre keeps the scaled picture centred, so the crop or the empty
        // bands are split evenly on both sides.
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }
}
