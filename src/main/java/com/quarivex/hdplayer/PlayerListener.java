/*
 * Declares callbacks for playback state, volume, size, errors, and attach, detach and release
 * events; several of them receive the HDPlayerView concerned, so one implementation can serve more
 * than one view.
 */
package com.quarivex.hdplayer;

public interface PlayerListener {
    void onPlay();

    void onVolumeChanged(float volume);

    void onSizeChanged(int sizeType, int ratio);

    void onPrepared(HDPlayerView hdPlayerView);

    void onError(HDPlayerView hdPlayerView, Exception e);

    void onPlayingChanged(boolean isPlaying);

    void onPaused();

    void onCompletion(HDPlayerView hdPlayerView);

    void onStopped();

    void onRelease(HDPlayerView hdPlayerView);

    void onAttached(HDPlayerView hdPlayerView);

    void onDetached(HDPlayerView hdPlayerView);
}
