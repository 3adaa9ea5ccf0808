package com.lorvavik.mediaplayersdk.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lorvavik.mediaplayersdk.media.IPlayerProgressListener;

/**
 * The app's one audio player, on android.media.MediaPlayer. play() of the url in hand resumes it;
 * any other url stops the old one and prepares the new one, which starts once prepared. A seek
 * asked before that is kept and applied on preparation. Callbacks and progress run on the main
 * thread.
 */
public class AudioPlayerServer {

    private static final long PROGRESS_INTERVAL_MS = 1000;
    private static AudioPlayerServer instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared || !player.isPlaying()) {
                return;
            }
            if (progressListener != null) {
                progressListener.onProgress(player.getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private MediaPlayer player;
    private String url;
    private boolean prepared;
    private boolean playWhenPrepared;
    private int seekWhenPrepared = -1;
    private IPlayerStateListener stateListener;
    private IPlayerProgressListener progressListener;

    public static synchronized AudioPlayerServer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayerServer(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private AudioPlayerServer(Context context) {
        this.context = context;
    }

    public void setPlayStatelistener(IPlayerStateListener listener) {
        stateListener = listener;
    }

    public void setProgressListener(IPlayerProgressListener listener) {
        progressListener = listener;
    }

    public void play(String url) {
        if (player != null && url != null && url.equals(this.url)) {
            if (!prepared) {
                playWhenPrepared = true;
            } else if (!player.isPlaying()) {
                startPlayback();
            }
            return;
        }
        stop();
        this.url = url;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mp.setOnPreparedListener(p -> onPrepared());
        mp.setOnInfoListener((p, what, extra) -> onInfo(what));
        mp.setOnCompletionListener(p -> {
            handler.removeCallbacks(progressTick);
            if (stateListener != null) stateListener.onCompletion(this.url);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra, what);
            return true;
        });
        playWhenPrepared = true;
        try {
            mp.setDataSource(context, Uri.parse(url));
            mp.prepareAsync();
        } catch (Exception e) {
            // told after play() returns, as a player's own errors are
            handler.post(() -> {
                if (player == mp) fail(String.valueOf(e.getMessage()), -1);
            });
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (player == null) {
            return;
        }
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(progressTick);
        if (stateListener != null) stateListener.onPause(url);
    }

    /** Stops and frees the player; says onStop only when there was one. */
    public void stop() {
        if (player == null) {
            return;
        }
        handler.removeCallbacks(progressTick);
        MediaPlayer mp = player;
        String stopped = url;
        player = null;
        url = null;
        prepared = false;
        playWhenPrepared = false;
        seekWhenPrepared = -1;
        mp.release();
        if (stateListener != null) stateListener.onStop(stopped);
    }

    public void seekTo(int position) {
        if (player == null) {
            return;
        }
        if (prepared) {
            player.seekTo(position);
        } else {
            seekWhenPrepared = position;
        }
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    private void onPrepared() {
        prepared = true;
        if (seekWhenPrepared >= 0) {
            player.seekTo(seekWhenPrepared);
            seekWhenPrepared = -1;
        }
        if (stateListener != null) stateListener.onPrepared(url);
        if (playWhenPrepared && player != null) {
            startPlayback();
        }
    }

    private boolean onInfo(int what) {
        if (stateListener == null) {
            return false;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            stateListener.onBufferStart(url);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            stateListener.onBufferEnd(url);
        }
        return true;
    }

    private void startPlayback() {
        player.start();
        if (stateListener != null) stateListener.onStart(url);
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    /** A failed player is freed, so the next play() of the same url prepares it afresh. */
    private void fail(String message, int code) {
        handler.removeCallbacks(progressTick);
        String failed = url;
        if (player != null) {
            player.release();
        }
        player = null;
        prepared = false;
        playWhenPrepared = false;
        seekWhenPrepared = -1;
        if (stateListener != null) stateListener.onError(failed, message, code);
    }
}
