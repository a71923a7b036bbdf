/*
 * Receives audio broadcasts and compares each action with the audio-becoming-noisy action, which
 * headphones being unplugged can trigger; the matching branch currently runs no code.
 */
package com.callevex.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class NoisyAudioReceiver extends BroadcastReceiver {

    public NoisyAudioReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The noisy-audio broadcast is checked but triggers no action
        if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

        }
    }
}
