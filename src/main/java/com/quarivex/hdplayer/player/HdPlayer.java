package com.quarivex.hdplayer.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.a1.c;
import com.google.android.exoplayer2.a1.g_2;
import com.google.android.exoplayer2.a1.h_2;
import com.google.android.exoplayer2.i0;
import com.google.android.exoplayer2.j0;
import com.google.android.exoplayer2.k0;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.t;
import com.google.android.exoplayer2.source.w;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.u0;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.j_2;
import com.google.android.exoplayer2.upstream.n;
import com.google.android.exoplayer2.upstream.p;
import com.google.android.exoplayer2.upstream.r;
import com.google.android.exoplayer2.util.e0;
import com.google.android.exoplayer2.video.q;
import com.google.android.exoplayer2.x;
import com.quarivex.hdplayer.NetworkUtils;
import com.quarivex.hdplayer.StringIds;

import java.util.Map;

/**
 * Wraps one player instance. It listens to its own player for video and state events, reports them
 * to a PlayerListener, and tries to resume after errors.
 */
public class HdPlayer implements q, k0.a {
    private Context context;
    private c trackSelector;
    private g_2.b trackSelectionFactory;
    private t0 player;
    private PlayerListener listener;

    private Uri videoUri;
    private j_2.a dataSourceFactory;
    private t mediaSource;

    private int resumeWindowIndex;
    private long resumePosition;

    public HdPlayer(Context context) {
        this.context = context;
        initialize(context);
    }

    private void initialize(Context context) {
        // Create the player
        // Bandwidth Meter
        n bandwidthMeter = new n();
        trackSelectionFactory = new com.google.android.exoplayer2.a1.a.d(bandwidthMeter);
        trackSelector = new c(trackSelectionFactory);
        // Listeners are attached and play-when-ready is set before any source exists, so playback
        // starts by itself once setSource prepares it.
        player = x.a(context, trackSelector);

        player.a((q) this);
        player.a((k0.a) this);
        // play as soon as the player is ready
        player.a(true);
        // No source is set yet at construction, so this call returns at once.
        preparePlayer();
    }

    private void resetResumePosition() {
        // unset window index and unset time
        resumeWindowIndex = -1;
        // The same sentinel as Long.MIN_VALUE + 1, used to mean "no time set".
        resumePosition = -9223372036854775807L;
    }

    private void preparePlayer() {
        // Callers may reach this before setSource, so there is nothing to prepare yet.
        if (mediaSource == null) {
            return;
        }

        if (listener != null) {
            listener.onPrepare(this);
        }

        // A window index of -1 means no saved position, so the player starts from the default
        // position.
        boolean haveResumePosition = resumeWindowIndex != -1;
        if (haveResumePosition) {
            // The seek has to come before prepare so that the saved position is used when the
            // source loads.
            player.a(resumeWindowIndex, resumePosition);
        }
        player.a(mediaSource, true, true);
        logDebug("prepare()");
    }

    private void saveResumePosition() {
        resumeWindowIndex = player.d();
        // Clamped so a negative position is stored as 0.
        resumePosition = Math.max(0, player.e());
    }

    public void release() {
        // Calling this twice is harmless because player is set to null. Any method that touches
        // player afterwards will fail.
        if (player != null) {
            player.r();
            player = null;
            trackSelector = null;
        }
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // only source errors can be caused by falling behind the live window
        if (e.a != 0) {
            return false;
        }
        Throwable cause = e.b();
        // The whole cause chain is walked because the live-window exception may be wrapped.
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private t buildMediaSource(Uri uri) {
        // The type is inferred from the URI alone, with no extension override. Types 0 to 3 are
        // handled and anything else throws.
        int type = e0.a(uri, null);
        switch (type) {
            case 0:
                logDebug("Source Type DASH");
                return new DashMediaSource.Factory(dataSourceFactory).a(uri);
            case 1:
                logDebug("Source Type Smooth Streaming");
                return new SsMediaSource.Factory(dataSourceFactory).a(uri);
            case 2:
                logDebug("Source Type HLS");
                return new HlsMediaSource.Factory(dataSourceFactory).a(uri);
            case 3:
                logDebug("Source Type Other");
                return new w.a(dataSourceFactory).a(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    // Formats the message; the result is not written anywhere.
    private static void logDebug(String message, Object... args) {
        if (args != null) {
            try {
                String.format(message, args);
            } catch (Exception e) {

            }
        }
    }


    public void setListener(@NonNull PlayerListener listener) {
        this.listener = listener;
    }

    public void setSource(@NonNull Uri uri, String userAgent, @NonNull Map<String, String> headers) {
        this.videoUri = uri;

        // An empty or null user agent falls back to one built with the name "HDPlayer".
        HttpDataSource.a httpDataSourceFactory = new r(
                TextUtils.isEmpty(userAgent) ? e0.a(context, "HDPlayer") : userAgent
        );

        // The headers are applied to the default request properties, so every request from this
        // factory sends them.
        httpDataSourceFactory.b().a(headers);
        dataSourceFactory = new p(context, null, httpDataSourceFactory);
        mediaSource = buildMediaSource(uri);
        // Calling this again replaces the source and prepares from scratch, or from the saved
        // position if one was kept.
        preparePlayer();
    }

    private void notifyError(Exception exception) {
        if (listener == null) {
            // With no listener the error is rethrown unchecked inside the player callback, not
            // swallowed.
            throw new RuntimeException(exception);
        }
        listener.onError(this, exception);
    }

    @CheckResult
    public boolean isPlaying() {
        return player != null && player.b();
    }

    @Override
    public void a(u0 timeline, int reason) {
        j0.a(this, timeline, reason);
    }

    @Override
    public void a(d0 trackGroups, h_2 trackSelections) {
    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // ready
            case 3: {
                if (listener != null) {
                    listener.onReady(this);
                }

                break;
            }
            // ended
            case 4: {
                // At the end of playback the player rewinds to 0 and pauses instead of staying in
                // the ended state.
                player.a(0L);
                player.a(false);
                break;
            }
        }
    }

    @Override
    public void a(u0 timeline, Object manifest, int reason) {

    }

    @Override
    public void a(ExoPlaybackException error) {
        String errorString = null;
        switch (error.a) {
            // source error
            case 0:
                logDebug("Error: TYPE_SOURCE: " + error.b().getMessage());
                // The connection check runs only for non-local URIs. A local file gets the generic
                // message.
                if (!e0.b(videoUri)) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        errorString = "No connection";
                    } else {
                        errorString = context.getString(StringIds.errors_occurred);
                    }
                } else {
                    errorString = context.getString(StringIds.errors_occurred);
                }
                break;
            // renderer error
            case 1:
                logDebug("Error: TYPE_RENDERER: " + error.a().getMessage());
                Exception cause = error.a();
                // Other renderer errors leave errorString null, so no error is reported to the
                // listener for them.
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // With no decoder info, the cause decides which message is shown: a failed
                    // query, a missing secure decoder, or a missing decoder.
                    if (decoderInitializationException.c == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = "Unable to query device decoders";
                        } else if (decoderInitializationException.b) {
                            errorString = String.format("This device does not provide a secure decoder for %1$s", decoderInitializationException.a);
                        } else {
                            errorString = String.format("This device does not provide a decoder for %1$s", decoderInitializationException.a);
                        }
                    } else {
                        errorString = String.format("Unable to instantiate decoder %1$s", decoderInitializationException.c.a);
                    }
                }
                break;
            // unexpected error
            case 2:
                logDebug("Error: TYPE_UNEXPECTED: " + error.c().getMessage());
                errorString = context.getString(StringIds.errors_occurred);
                break;
            default:
                logDebug("Error: TYPE_Other");
                errorString = "Unknown error";
        }

        if (errorString != null) {
            logDebug(errorString);
            notifyError(new Exception(errorString));
        }

        // Track the last playback positions
        if (isBehindLiveWindow(error)) {
            resetResumePosition();
            preparePlayer();
            logDebug("isBehindLiveWindow, resumeWindow: " + resumeWindowIndex + ", resumePosition: " + resumePosition);
        } else {
            saveResumePosition();
            logDebug("resumeWindow: " + resumeWindowIndex + ", resumePosition: " + resumePosition);
        }
    }

    @Override
    public void a(i0 playbackParameters) {

    }

    @Override
    public void b(int repeatMode) {
        j0.a(this,repeatMode);
    }

    @Override
    public void c(boolean shuffleModeEnabled) {
        j0.a(this,shuffleModeEnabled);
    }

    @Override
    public void d() {

    }

    @Override
    public void c() {

    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void a(int width, int height) {
        com.google.android.exoplayer2.video.p.a(this,width,height);
    }

    @Override
    public void c(int reason) {

    }
}
