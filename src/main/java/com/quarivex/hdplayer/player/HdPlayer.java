/*
 * Wraps an ExoPlayer so callers can load a media URI with optional HTTP headers and user agent,
 * control play, pause and seeking, and get prepare, ready and error callbacks through a
 * PlayerListener. The constructor builds the player and asks it to play as soon as it is ready,
 * but nothing loads until setSource builds a data source factory, picks a DASH, Smooth Streaming,
 * HLS or progressive source from the URI, and prepares the player. The class registers itself as
 * the player's listener. State changes drive the ready callback and the rewind at the end, while
 * errors become messages and update a saved window and position that the next prepare seeks to.
 * After release the player field is null, and only isPlaying and release check for that.
 */
package com.quarivex.hdplayer.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.quarivex.hdplayer.NetworkUtils;
import com.quarivex.hdplayer.StringIds;

import java.util.Map;

/**
 * Serves as the video and event listener for its own player. Most callbacks are empty or defer to
 * the interface defaults; only state changes and errors do work.
 */
public class HdPlayer implements VideoListener, Player.EventListener {
    private Context context;
    private DefaultTrackSelector trackSelector;
    private ExoTrackSelection.Factory trackSelectionFactory;
    private SimpleExoPlayer player;
    private PlayerListener listener;

    private Uri videoUri;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;

    /**
     * Saved resume point used by the next prepare. These fields start at 0, not C.INDEX_UNSET, so
     * until resetResumePosition runs, the first prepare seeks to window 0 at 0 ms instead of using
     * the default position.
     */
    private int resumeWindowIndex;
    private long resumePosition;

    public HdPlayer(Context context) {
        this.context = context;
        initialize(context);
    }

    private void initialize(Context context) {
        // Create the player
        // Bandwidth Meter
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Adaptive selection lets the track selector switch between renditions as the bandwidth
        // meter's estimate changes.
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        // These registrations route player events into onPlayerStateChanged and onPlayerError
        // below.
        player.addVideoListener(this);
        player.addListener(this);
        // play as soon as the player is ready
        player.setPlayWhenReady(true);
        // mediaSource is still null here, so this returns at once; real preparation happens in
        // setSource.
        preparePlayer();
    }

    private void resetResumePosition() {
        // unset window index and unset time
        resumeWindowIndex = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private void preparePlayer() {
        if (mediaSource == null) {
            return;
        }

        // Fires on every prepare, including the re-prepare after falling behind a live window.
        if (listener != null) {
            listener.onPrepare(this);
        }

        // An unset window index means no saved position, so the player starts from the default
        // position.
        boolean haveResumePosition = resumeWindowIndex != C.INDEX_UNSET;
        if (haveResumePosition) {
            // The seek has to come before prepare so that the saved position is used when the
            // source loads; prepare then keeps that position instead of resetting it.
            player.seekTo(resumeWindowIndex, resumePosition);
        }
        // The second argument is resetPosition, true only without a saved point; the third,
        // resetState, always discards the old timeline. Example: if an error saved window 0 at
        // 42000 ms, the seek above goes there, false is passed here, and playback resumes at 42 s.
        player.prepare(mediaSource, !haveResumePosition, true);
        logDebug("prepare()");
    }

    private void saveResumePosition() {
        resumeWindowIndex = player.getCurrentWindowIndex();
        // Clamped so that a negative reading is stored as 0.
        resumePosition = Math.max(0, player.getCurrentPosition());
    }

    public void release() {
        if (player != null) {
            player.release();
            // isPlaying returns false after this. setSurfaceView, setPlaying, seekBy and setSource
            // use player without a null check, so they must only be called before release.
            player = null;
            trackSelector = null;
        }
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // only source errors can be caused by falling behind the live window
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walks the whole cause chain, since the live-window exception may be wrapped rather than
        // be the direct source error.
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type is inferred from the URI alone, with no extension override. DASH, Smooth
        // Streaming, HLS and other (progressive) are handled and anything else throws.
        int type = Util.inferContentType(uri, null);
        // Example: a path ending in .m3u8 infers C.TYPE_HLS, .mpd infers C.TYPE_DASH, and .mp4
        // infers C.TYPE_OTHER. Each branch reads through dataSourceFactory, which setSource
        // assigns before calling this.
        switch (type) {
            case C.TYPE_DASH:
                logDebug("Source Type DASH");
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                logDebug("Source Type Smooth Streaming");
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                logDebug("Source Type HLS");
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                logDebug("Source Type Other");
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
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

        // A null or empty user agent falls back to one built by Util.getUserAgent from the context
        // and the HDPlayer name.
        HttpDataSource.BaseFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                TextUtils.isEmpty(userAgent) ? Util.getUserAgent(context, "HDPlayer") : userAgent
        );

        // These headers go out as default properties on each HTTP request the factory opens, for
        // manifests and segments alike.
        httpDataSourceFactory.getDefaultRequestProperties().set(headers);
        // DefaultDataSourceFactory reads local file, asset and content URIs itself and passes http
        // and https URIs to the HTTP factory. The null means no transfer listener.
        dataSourceFactory = new DefaultDataSourceFactory(context, null, httpDataSourceFactory);
        // If this throws for an unsupported type, videoUri and dataSourceFactory are already
        // replaced, but mediaSource keeps its old value and nothing is prepared.
        mediaSource = buildMediaSource(uri);
        // The saved resume point is not cleared here, so a new source is prepared at whatever
        // point was stored last.
        preparePlayer();
    }

    private void notifyError(Exception exception) {
        if (listener == null) {
            // Without a listener the error is rethrown from the player callback, and in
            // onPlayerError that also skips the resume step that follows.
            throw new RuntimeException(exception);
        }
        listener.onError(this, exception);
    }

    @CheckResult
    public boolean isPlaying() {
        // Reports playWhenReady, the request to play, so it can be true while still buffering.
        return player != null && player.getPlayWhenReady();
    }

    /** Shows the video on the given surface view. */
    public void setSurfaceView(SurfaceView surfaceView) {
        player.setVideoSurfaceView(surfaceView);
    }

    public void setPlaying(boolean playing) {
        player.setPlayWhenReady(playing);
    }

    /** Seeks by the given milliseconds from the current position, never before the start. */
    public void seekBy(long deltaMs) {
        // Example: at 3000 ms, seekBy(-5000) seeks to 0 and seekBy(10000) seeks to 13000; the end
        // is not clamped.
        player.seekTo(Math.max(0, player.getCurrentPosition() + deltaMs));
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // ExoPlayer calls this when either playWhenReady or the state changes, so onReady can fire
        // repeatedly, for example on pause or resume while ready, or after buffering.
        switch (playbackState) {
            case Player.STATE_READY: {
                if (listener != null) {
                    listener.onReady(this);
                }

                break;
            }
            case Player.STATE_ENDED: {
                // Rewinding and clearing playWhenReady leaves the player paused at the start, so
                // isPlaying turns false and setPlaying(true) replays from the beginning.
                player.seekTo(0L);
                player.setPlayWhenReady(false);
                break;
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String errorString = null;
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                logDebug("Error: TYPE_SOURCE: " + error.getSourceException().getMessage());
                // A source error on a non-local URI reads as a connection problem when
                // NetworkUtils finds no network. Local files always get the generic string
                // resource.
                if (!Util.isLocalFileUri(videoUri)) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        errorString = "No connection";
                    } else {
                        errorString = context.getString(StringIds.errors_occurred);
                    }
                } else {
                    errorString = context.getString(StringIds.errors_occurred);
                }
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                logDebug("Error: TYPE_RENDERER: " + error.getRendererException().getMessage());
                Exception cause = error.getRendererException();
                // Only decoder initialization failures produce a message. Any other renderer error
                // leaves errorString null, so the listener is not told.
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // With codecInfo null the message says why no decoder was available. Example:
                    // a secure video/avc stream gives "This device does not provide a secure
                    // decoder for video/avc". Otherwise the message names the decoder that failed
                    // to start.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = "Unable to query device decoders";
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = String.format("This device does not provide a secure decoder for %1$s", decoderInitializationException.mimeType);
                        } else {
                            errorString = String.format("This device does not provide a decoder for %1$s", decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = String.format("Unable to instantiate decoder %1$s", decoderInitializationException.codecInfo.name);
                    }
                }
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                logDebug("Error: TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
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
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        VideoListener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }
}
