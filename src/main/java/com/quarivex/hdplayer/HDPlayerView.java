/*
 * Wraps HdPlayer in a view. play creates the player lazily, binds it to the surface and sets the
 * source; release frees it so the next play builds a new one. HdPlayer's prepare, ready and error
 * events drive the spinner and the error text. PlayerGestureListener calls back into
 * togglePlayback, seek, adjustLevel and toggleControls. Each event is passed on to the
 * PlayerListener when one is set, so setListener must come before play for onPlay to be seen.
 */
package com.quarivex.hdplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callevex.tv.R;
import com.quarivex.hdplayer.player.HdPlayer;

import java.util.Map;

/**
 * Plays a URI through HdPlayer on a surface, with a progress spinner, the error text and the
 * gestures of PlayerGestureListener. Events go to the PlayerListener that is set.
 */
public class HDPlayerView extends FrameLayout implements GestureCallback, com.quarivex.hdplayer.player.PlayerListener {
    /**
     * Step of each seek gesture: ten seconds forward or back.
     */
    private static final long SEEK_MS = 10000;
    private final SurfaceView surfaceView;
    private final ProgressBar progressView;
    private final TextView errorView;
    private final Button playPauseButton;
    private final GestureDetector gestureDetector;
    private HdPlayer player;
    private PlayerListener listener;

    public HDPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.hd_player_view, this);
        surfaceView = findViewById(R.id.surface);
        progressView = findViewById(R.id.progress);
        errorView = findViewById(R.id.error_text);
        playPauseButton = findViewById(R.id.btn_playPause);
        playPauseButton.setOnClickListener(v -> togglePlayback());
        gestureDetector = new GestureDetector(context, new PlayerGestureListener(context, this));
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Plays the URI with the given user agent (null for the default) and request headers. */
    public void play(Uri uri, String userAgent, Map<String, String> headers) {
        // The player is kept across calls, so a new URI reuses it and only the source changes.
        if (player == null) {
            player = new HdPlayer(getContext());
            player.setListener(this);
            player.setSurfaceView(surfaceView);
        }
        // Each play clears an old error and shows the spinner until onReady or onError hides it.
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        player.setSource(uri, userAgent, headers);
        if (listener != null) listener.onPlay();
    }

    /**
     * A second call finds player null and does nothing, so onRelease fires once per created
     * player.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
            if (listener != null) listener.onRelease(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures come first; a touch the detector does not consume goes to the default handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) listener.onAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) listener.onDetached(this);
    }

    @Override
    public void onPrepare(HdPlayer instance) {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReady(HdPlayer instance) {
        progressView.setVisibility(View.GONE);
        if (listener != null) listener.onPrepared(this);
    }

    @Override
    public void onError(HdPlayer instance, Exception e) {
        progressView.setVisibility(View.GONE);
        errorView.setText(e.getMessage());
        errorView.setVisibility(View.VISIBLE);
        if (listener != null) listener.onError(this, e);
    }

    @Override
    public void togglePlayback() {
        if (player == null) return;
        // The new state is the opposite of the player's current one. The button then names the
        // action now available: "Pause" while playing.
        boolean playing = !player.isPlaying();
        player.setPlaying(playing);
        playPauseButton.setText(playing ? "Pause" : "Play");
        if (listener != null) {
            listener.onPlayingChanged(playing);
            // onPaused follows onPlayingChanged only when playback stopped.
            if (!playing) listener.onPaused();
        }
    }

    @Override
    public void seek(boolean backwards) {
        if (player != null) player.seekBy(backwards ? -SEEK_MS : SEEK_MS);
    }

    /** Zone 1 (left edge) sets the window's brightness, zone 2 (right edge) the music volume. */
    @Override
    public void adjustLevel(float percent, int zone) {
        // Outside an Activity, as with the popup service's context, the left zone does nothing.
        if (zone == 1 && getContext() instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) getContext()).getWindow().getAttributes();
            // A negative screenBrightness means the window follows the system setting, so 0.5 is
            // taken as the start. Example: 0.5 plus a percent of 0.2 gives 0.7, and the result is
            // kept between 0.01 and 1.
            float current = params.screenBrightness < 0 ? 0.5f : params.screenBrightness;
            params.screenBrightness = Math.max(0.01f, Math.min(1f, current + percent));
            ((Activity) getContext()).getWindow().setAttributes(params);
        } else if (zone == 2) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // percent is a fraction of the full range. With max 15, current 7 and percent 0.2,
            // round(3.0) adds 3 to give 10, clamped to 0..max, and the listener gets 10/15.
            int volume = Math.max(0, Math.min(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + Math.round(percent * max)));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            if (listener != null) listener.onVolumeChanged((float) volume / max);
        }
    }

    @Override
    public void toggleControls() {
        // Only the play/pause button is shown or hidden.
        playPauseButton.setVisibility(playPauseButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
