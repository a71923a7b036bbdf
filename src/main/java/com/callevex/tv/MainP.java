/*
 * Plays one URI in HDPlayerView and closes when the player is released. onCreate passes the
 * intent's data, the "ua" extra as user agent and a Referer header built from the "ref" extra.
 * Errors only toast, and onDestroy releases the player, which fires onRelease and so finish.
 */
package com.callevex.tv;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarivex.hdplayer.HDPlayerView;
import com.quarivex.hdplayer.PlayerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the intent's data URI, a typed stream link or a recording, with the "ua" extra as user
 * agent and the "ref" extra as Referer.
 */
public class MainP extends AppCompatActivity implements PlayerListener {
    private HDPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_p);
        playerView = findViewById(R.id.player);
        playerView.setListener(this);
        // The map stays empty when "ref" is missing or empty, so no blank Referer is sent.
        Map<String, String> headers = new HashMap<>();
        String referer = getIntent().getStringExtra("ref");
        if (!TextUtils.isEmpty(referer)) headers.put("Referer", referer);
        // A missing "ua" extra is passed as null, which the view takes as the default user agent.
        playerView.play(getIntent().getData(), getIntent().getStringExtra("ua"), headers);
    }

    @Override
    protected void onDestroy() {
        // release triggers onRelease and so finish, even though the activity is already being
        // destroyed.
        playerView.release();
        super.onDestroy();
    }

    @Override
    public void onError(HDPlayerView hdPlayerView, Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRelease(HDPlayerView hdPlayerView) {
        // Closes the screen whenever its player is released.
        finish();
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onVolumeChanged(float volume) {
    }

    @Override
    public void onSizeChanged(int sizeType, int ratio) {
    }

    @Override
    public void onPrepared(HDPlayerView hdPlayerView) {
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onCompletion(HDPlayerView hdPlayerView) {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onAttached(HDPlayerView hdPlayerView) {
    }

    @Override
    public void onDetached(HDPlayerView hdPlayerView) {
    }
}
