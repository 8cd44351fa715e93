/*
 * Callbacks for player events. TextureVideoView wires only prepared, error, completion and info;
 * the boolean methods return whether the event was handled.
 */
package org.britevel.android.view.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Player events of TextureVideoView.
 */
public interface VideoListener {
    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onCompletion(IMediaPlayer mp);

    void onPrepared(IMediaPlayer mp);

    void onSeekComplete(IMediaPlayer mp);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);

    boolean onError(IMediaPlayer mp, int what, int extra);

    boolean onInfo(IMediaPlayer mp, int what, int extra);
}
