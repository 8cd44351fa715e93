// Stand-in (stubs/): ijkplayer's IMediaPlayer interface (tv.danmaku.ijk.media.player), the members TextureVideoView uses.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    void setDataSource(String path);

    void prepareAsync();

    void start();

    void stop();

    void release();

    boolean isPlaying();

    String getDataSource();

    void setOnPreparedListener(OnPreparedListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
