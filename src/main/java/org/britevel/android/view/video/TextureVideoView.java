/*
 * A TextureView that plays the stream at path with an IjkMediaPlayer drawing into the view's
 * surface. Callers set path, mediacodec and the listener, then call load, which replaces any
 * existing player and starts asynchronous preparation that ends with onPrepared. If the texture is
 * already there, load attaches it; otherwise the surface callbacks attach it when it appears, and
 * detach it when it goes away. release frees the player, and start, stop and isPlaying do nothing
 * while there is none.
 */
package org.britevel.android.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A TextureView that plays a stream (RTSP path) through an ijk player drawing on its surface.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private String path;
    /**
     * Passed as the player's mediacodec option when load builds a player; a change takes effect
     * only at the next load.
     */
    private int mediacodec;
    private VideoListener videoListener;
    private IjkMediaPlayer mediaPlayer;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Drops a player left from an earlier stream; load() opens the next one.
     */
    public void init(Context context) {
        release();
    }

    /**
     * (Re)opens the path: a new player, with hardware decoding when mediacodec is 1.
     */
    public void load() throws IOException {
        // Checked before release, so a call with no path leaves a running player playing.
        if (path == null || path.isEmpty()) throw new IOException("no video path");
        // The old player is released before a new one is built, so two players never draw to the
        // same surface.
        release();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediacodec);
        mediaPlayer.setOnPreparedListener(mp -> {
            if (videoListener != null) videoListener.onPrepared(mp);
        });
        // Returns false when no listener is set, which tells the player the error was not handled.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> videoListener != null && videoListener.onError(mp, what, extra));
        mediaPlayer.setOnCompletionListener(mp -> {
            if (videoListener != null) videoListener.onCompletion(mp);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> videoListener != null && videoListener.onInfo(mp, what, extra));
        // If the texture does not exist yet, onSurfaceTextureAvailable attaches it later.
        if (isAvailable()) mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
        mediaPlayer.setDataSource(path);
        // prepareAsync returns at once; the listener's onPrepared marks when start can take
        // effect.
        mediaPlayer.prepareAsync();
    }

    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public void stop() {
        if (mediaPlayer != null) mediaPlayer.stop();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so later calls do nothing and the next load builds a fresh player.
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Attaches the new texture to a player built before the view was laid out or after the
        // texture was recreated.
        if (mediaPlayer != null) mediaPlayer.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaches the player before the texture goes away; returning true lets the view release
        // the SurfaceTexture itself.
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMediacodec() {
        return mediacodec;
    }

    public void setMediacodec(int mediacodec) {
        this.mediacodec = mediacodec;
    }

    public VideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }
}
