package org.britevel.android.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A TextureView that plays a stream (RTSP path) through an ijk player.
 */
public class TextureVideoView extends TextureView {

    private String path;
    private int mediacodec;
    private VideoListener videoListener;
    private IjkMediaPlayer mediaPlayer;

    public TextureVideoView(Context context) {
        super(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        if (path == null || path.isEmpty()) throw new IOException("no video path");
        release();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediacodec);
        mediaPlayer.setOnPreparedListener(mp -> {
            if (videoListener != null) videoListener.onPrepared(mp);
        });
        mediaPlayer.setDataSource(path);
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
            mediaPlayer = null;
        }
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
