/*
 * Callbacks HdPlayer raises when preparing, on becoming ready, and on errors.
 */
package com.quarivex.hdplayer.player;

public interface PlayerListener {

    void onReady(HdPlayer instance);

    void onError(HdPlayer instance, Exception e);

    void onPrepare(HdPlayer instance);

}
