// Stand-in (stubs/): ijkplayer's IMediaPlayer interface (tv.danmaku.ijk.media.player), the members TextureVideoView uses.
package tv.danmaku.ijk.media.player;

import android.view.Surface;

public interface IMediaPlayer {

    /**
     * This stub declares no checked exception, unlike ijkplayer, whose setDataSource(String)
     * throws IOException, so callers compiled against it need no try/catch.
     */
    void setDataSource(String path);

    void prepareAsync();

    void start();

    void stop();

    void release();

    boolean isPlaying();

    String getDataSource();

    void setSurface(Surface surface);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
