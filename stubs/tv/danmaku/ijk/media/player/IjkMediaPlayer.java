// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer (ijkplayer, not served by any registry;
// the real one plays through native FFmpeg): delegates to android.media.MediaPlayer and forwards
// its callbacks. Like ijkplayer it accepts start(), pause() and seekTo() before preparation has
// ended and applies them once prepared; position and duration read 0 until then. After an error
// the position stays the last one read (ijkplayer keeps its clock; MediaPlayer refuses). setOption
// values are stored (FFmpeg options have no MediaPlayer counterpart).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls made before MediaPlayer has prepared are held in flags (startWhenPrepared,
 * seekWhenPrepared) that the prepared callback replays, seek before start, ahead of the caller's
 * own listener; stop, reset, release and errors clear prepared, so later calls are held again or
 * ignored.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";

    private final MediaPlayer player = new MediaPlayer();
    private final Map<String, Long> options = new HashMap<>();

    private OnInfoListener onInfoListener;
    private OnPreparedListener onPreparedListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    private boolean prepared;
    private boolean startWhenPrepared;
    private long seekWhenPrepared = -1;
    private long lastPosition;
    private boolean released;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekWhenPrepared >= 0) {
                player.seekTo((int) seekWhenPrepared);
                seekWhenPrepared = -1;
            }
            if (startWhenPrepared) {
                startWhenPrepared = false;
                player.start();
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
        player.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(this, what, extra));
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (onVideoSizeChangedListener != null) {
                // The sample aspect ratio is fixed at 1:1 here, while ijkplayer reports the
                // stream's own sarNum and sarDen.
                onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            return onErrorListener != null && onErrorListener.onError(this, what, extra);
        });
    }

    /** category: 1 = format, 4 = player (as ijkplayer numbers them). */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void start() {
        if (prepared) {
            quietly(player::start);
        } else {
            startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        if (prepared) {
            quietly(player::pause);
        } else {
            startWhenPrepared = false;
        }
    }

    @Override
    public void stop() {
        startWhenPrepared = false;
        if (prepared) {
            quietly(player::stop);
        }
        prepared = false;
    }

    @Override
    public void reset() {
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = -1;
        lastPosition = 0;
        if (!released) {
            player.reset();
        }
    }

    @Override
    public void release() {
        prepared = false;
        startWhenPrepared = false;
        if (!released) {
            released = true;
            player.release();
        }
    }

    @Override
    public void seekTo(long msec) {
        if (prepared) {
            quietly(() -> player.seekTo((int) msec));
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (prepared) {
            lastPosition = player.getCurrentPosition();
        }
        return lastPosition;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return released ? 0 : player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return released ? 0 : player.getVideoHeight();
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** MediaPlayer throws for calls its state does not allow; ijkplayer ignores them. */
    private static void quietly(Runnable call) {
        try {
            call.run();
        } catch (IllegalStateException e) {
            Log.w(TAG, "ignored in this state", e);
        }
    }
}
