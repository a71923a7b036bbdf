/*
 * Plays one channel full screen. onCreate sets up the overlay readouts and the banner, then passes
 * the intent's "data" Channel, "quality" and "type" extras to StreamLinkLoader. Its callback
 * either starts HDPlayerView or shows the error and finishes. A main-thread Handler reruns the
 * ticker every second while the clock or the data readout is enabled, and onDestroy stops it
 * before releasing the view. Releasing the view fires onRelease, which finishes the activity; the
 * other listener callbacks are left empty.
 */
package com.callevex.tv;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quarivex.hdplayer.HDPlayerView;
import com.quarivex.hdplayer.PlayerListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The built-in full-screen player: looks up the channel's stream and plays it in HDPlayerView,
 * with the player banner and, when the settings say so, the clock and the data used.
 */
public class HDPlayer extends AppCompatActivity implements PlayerListener {
    private HDPlayerView playerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The app's received-byte count when the screen opened, so the data readout shows only what
     * was received since then.
     */
    private long startBytes;
    private TextView clockView, dataView;

    /**
     * Each run refreshes both views, even a hidden one, and reposts itself one second later; it
     * keeps going until onDestroy removes it. Example: 5,000,000 bytes at start and 7,500,000 now
     * passes 2,500,000 to Utils.formatBytes.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Locale.US keeps the digits Western-Arabic whatever the device locale is.
            clockView.setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
            dataView.setText(Utils.formatBytes(HDPlayer.this, TrafficStats.getUidRxBytes(Process.myUid()) - startBytes));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hd_player);
        playerView = findViewById(R.id.player);
        playerView.setListener(this);
        clockView = findViewById(R.id.clock);
        dataView = findViewById(R.id.dataUsage);
        boolean clock = PlayerPrefs.isClockEnabled(this), data = PlayerPrefs.isDataUsageEnabled(this);
        clockView.setVisibility(clock ? View.VISIBLE : View.GONE);
        dataView.setVisibility(data ? View.VISIBLE : View.GONE);
        // Read before the first tick, so the first reading starts near zero.
        startBytes = TrafficStats.getUidRxBytes(Process.myUid());
        // The ticker is posted only when at least one readout is shown, so a screen with both
        // hidden does no per-second work.
        if (clock || data) handler.post(ticker);
        showPlayerBanner((RelativeLayout) findViewById(R.id.meView));

        Channel channel = (Channel) getIntent().getSerializableExtra("data");
        StreamLinkLoader.load(this, channel, getIntent().getIntExtra("quality", 0), getIntent().getIntExtra("type", 0), new StreamLinkLoader.Callback() {
            @Override
            public void onLink(Uri link, String userAgent, Map<String, String> headers) {
                // The lookup answers asynchronously, and onDestroy nulls playerView, so a reply
                // that arrives after the screen closed is dropped instead of playing into a
                // released view.
                if (playerView != null) playerView.play(link, userAgent, headers);
            }

            @Override
            public void onFailure(int message) {
                // message is a string resource id, so the int overload of makeText resolves the
                // text.
                Toast.makeText(HDPlayer.this, message, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /** The player banner, as the cached banner_p settings say. */
    private void showPlayerBanner(final RelativeLayout container) {
        // When the cached settings hide the banner, nothing is added to the container.
        if (AdManager.isBannerShown(this)) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(AdManager.getBannerPlacementId(this));
            adView.setAdSize(AdSize.m);
            container.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (AdManager.isBannerEnabled(HDPlayer.this) && errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR
                            && Utils.isConnectedWithoutVpn(HDPlayer.this)) {
                        Process.killProcess(Process.myPid());
                        System.exit(1);
                    }
                }

                @Override
                public void d() {
                    container.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(new AdRequest.Builder().a());
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first so the ticker cannot touch the views after the activity is gone.
        handler.removeCallbacks(ticker);
        // release fires onRelease, which calls finish on the activity that is already closing.
        // playerView is then nulled so that late stream-link replies are ignored.
        playerView.release();
        playerView = null;
        super.onDestroy();
    }

    @Override
    public void onRelease(HDPlayerView hdPlayerView) {
        // Fires when HDPlayerView releases a player it had created, which ties the screen's
        // lifetime to the player's.
        finish();
    }

    @Override
    public void onError(HDPlayerView hdPlayerView, Exception e) {
        // Errors only toast; the view shows the error text itself and the activity stays open.
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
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
