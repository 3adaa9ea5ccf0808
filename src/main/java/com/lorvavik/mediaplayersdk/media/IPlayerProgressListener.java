package com.lorvavik.mediaplayersdk.media;

/** Told the playback position (ms) about once a second while a player plays. */
public interface IPlayerProgressListener {
    void onProgress(int position);
}
