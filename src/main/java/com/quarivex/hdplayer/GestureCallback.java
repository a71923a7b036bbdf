/*
 * Receives the player commands that touch gestures are translated into.
 */
package com.quarivex.hdplayer;

interface GestureCallback {
    void togglePlayback();

    void seek(boolean backwards);

    void adjustLevel(float percent, int zone);

    void toggleControls();
}
