/*
 * Stand-in for ijkplayer's IMediaPlayer: the real library is not served and its native decoder
 * cannot load on a JVM. It holds only the listener types that LiveWallpaperService uses.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
