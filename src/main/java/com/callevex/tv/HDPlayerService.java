/*
 * Shows a floating player window over other apps and plays a channel in it. onStartCommand acts
 * only on the "stm" action. It builds the overlay on the first start and reuses it later, then
 * asks StreamLinkLoader for the link and plays it in the same HDPlayerView. The close button and a
 * failed lookup both call stopSelf, and onDestroy then releases the player and removes the window.
 * Each start returns START_NOT_STICKY, so the system does not recreate the service after killing
 * it.
 */
package com.callevex.tv;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quarivex.hdplayer.HDPlayerView;
import com.quarivex.hdplayer.PlayerListener;

import java.util.Map;

/**
 * The popup player: a small window over other apps that plays the channel's stream. Its close
 * button stops the service.
 */
public class HDPlayerService extends Service implements PlayerListener {
    private WindowManager windowManager;
    private View popup;
    private HDPlayerView playerView;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action is ignored, and no popup is created.
        if (intent == null || !"stm".equals(intent.getAction())) return START_NOT_STICKY;
        // A later start while the popup exists skips this block and only loads the new channel
        // into the existing player.
        if (popup == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            popup = LayoutInflater.from(this).inflate(R.layout.popup_player, null);
            // TYPE_APPLICATION_OVERLAY is required from Android O on, while older versions use
            // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Pins the window to the top corner on the end side, which is the right in
            // left-to-right layouts.
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(popup, params);
            playerView = popup.findViewById(R.id.player);
            playerView.setListener(this);
            popup.findViewById(R.id.btn_close).setOnClickListener(v -> stopSelf());
        }
        Channel channel = (Channel) intent.getSerializableExtra("data");
        StreamLinkLoader.load(this, channel, intent.getIntExtra("quality", 0), intent.getIntExtra("type", 0), new StreamLinkLoader.Callback() {
            @Override
            public void onLink(Uri link, String userAgent, Map<String, String> headers) {
                // playerView is null once onDestroy has run, so a reply after the popup closed is
                // dropped.
                if (playerView != null) playerView.play(link, userAgent, headers);
            }

            @Override
            public void onFailure(int message) {
                // Shows the string resource, then stops, which removes the popup through
                // onDestroy.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The guard keeps onDestroy from touching a window that was never added, as after an
        // ignored start. The player is released before its window is removed.
        if (popup != null) {
            playerView.release();
            windowManager.removeView(popup);
            popup = null;
            playerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(HDPlayerView hdPlayerView, Exception e) {
        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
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

    /**
     * Left empty: unlike in the activities, releasing the player here does not end the service.
     */
    @Override
    public void onRelease(HDPlayerView hdPlayerView) {
    }

    @Override
    public void onAttached(HDPlayerView hdPlayerView) {
    }

    @Override
    public void onDetached(HDPlayerView hdPlayerView) {
    }
}
