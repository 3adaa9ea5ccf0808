// Stand-in for tv.danmaku.ijk.media.player.IMediaPlayer (ijkplayer, not served by any registry):
// the player interface and its listener interfaces (Java, so Kotlin can pass SAM lambdas).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

public interface IMediaPlayer {

    void setAudioStreamType(int streamType);

    void setSurface(Surface surface);

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    /** Prepares in the background; OnPreparedListener is told when done. */
    void prepareAsync();

    /** May be called before preparation ends: playback then starts once prepared. */
    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /** Returning true means handled: OnCompletionListener is then not called for the error. */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
