package com.lorvavik.mediaplayersdk.player;

/** State changes of {@link AudioPlayerServer}; each callback gets the url it is about. */
public interface IPlayerStateListener {
    void onError(String url, String message, int code);

    void onPause(String url);

    void onStart(String url);

    void onBufferStart(String url);

    void onBufferEnd(String url);

    void onPrepared(String url);

    void onCompletion(String url);

    void onStop(String url);
}
