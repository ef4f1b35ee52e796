// Stand-in for media3's HlsMediaSource (androidx.media3:media3-exoplayer-hls is not served): a small working
// replacement with what DefaultMediaSourceFactory calls. It reads the media playlist at the item's URI once and
// plays its segments in order through media3's own progressive and concatenating sources.
package androidx.media3.exoplayer.hls;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UriUtil;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.ParsingLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class HlsMediaSource extends CompositeMediaSource<Void> {

    public static final class Factory implements MediaSource.Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The provider is dropped, unlike media3's factory, which passes it on to the sources it
         * creates.
         */
        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            return this;
        }

        /**
         * Also dropped; media3 consults this policy to decide retries, while this source never
         * retries (see onLoadError).
         */
        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return new int[] {C.CONTENT_TYPE_HLS};
        }

        @Override
        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem, dataSourceFactory);
        }
    }

    /** A segment line of the playlist, resolved against the playlist's URI, with its #EXTINF duration. */
    private static final class Segment {
        final Uri uri;
        final long durationMs;

        Segment(Uri uri, long durationMs) {
            this.uri = uri;
            this.durationMs = durationMs;
        }
    }

    private final MediaItem mediaItem;
    private final DataSource.Factory dataSourceFactory;
    @Nullable private Loader loader;
    @Nullable private MediaSource segments;

    private HlsMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        Uri playlist = mediaItem.localConfiguration.uri;
        loader = new Loader("HlsPlaylist");
        // Only one media playlist is read, once: media3 would pick a variant from a multivariant
        // playlist and reload live playlists, while here every non-tag line, a variant URI
        // included, becomes a segment.
        loader.startLoading(new ParsingLoadable<>(dataSourceFactory.createDataSource(), playlist, C.DATA_TYPE_MANIFEST,
                (uri, in) -> {
                    List<Segment> list = new ArrayList<>();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    long durationMs = C.TIME_UNSET;
                    for (String line; (line = reader.readLine()) != null; ) {
                        line = line.trim();
                        // Only #EXTINF is read; for example "#EXTINF:6.006,title" gives 6006 ms
                        // for the next segment line. Key and byte-range tags are ignored, unlike
                        // media3.
                        if (line.startsWith("#EXTINF:")) {
                            String seconds = line.substring("#EXTINF:".length()).split(",")[0];
                            durationMs = (long) (Double.parseDouble(seconds) * 1000);
                        } else if (!line.isEmpty() && !line.startsWith("#")) {
                            list.add(new Segment(UriUtil.resolveToUri(uri.toString(), line), durationMs));
                            durationMs = C.TIME_UNSET;
                        }
                    }
                    return list;
                }), new Loader.Callback<ParsingLoadable<List<Segment>>>() {
            @Override
            public void onLoadCompleted(ParsingLoadable<List<Segment>> loadable, long elapsedRealtimeMs, long loadDurationMs) {
                ProgressiveMediaSource.Factory progressive = new ProgressiveMediaSource.Factory(dataSourceFactory);
                ConcatenatingMediaSource2.Builder builder = new ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem);
                for (Segment segment : loadable.getResult()) {
                    builder.add(progressive.createMediaSource(MediaItem.fromUri(segment.uri)), segment.durationMs);
                }
                segments = builder.build();
                prepareChildSource(null, segments);
            }

            @Override
            public void onLoadCanceled(ParsingLoadable<List<Segment>> loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
            }

            @Override
            public Loader.LoadErrorAction onLoadError(ParsingLoadable<List<Segment>> loadable, long elapsedRealtimeMs, long loadDurationMs,
                    IOException error, int errorCount) {
                // maybeThrowSourceInfoRefreshError hands the error to the player.
                return Loader.DONT_RETRY;
            }
        }, 0);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (loader != null) {
            loader.maybeThrowError();
        }
        super.maybeThrowSourceInfoRefreshError();
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void childSourceId, MediaSource mediaSource, Timeline timeline) {
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return segments.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        segments.releasePeriod(mediaPeriod);
    }

    @Override
    protected void releaseSourceInternal() {
        super.releaseSourceInternal();
        if (loader != null) {
            loader.release();
            loader = null;
        }
        segments = null;
    }
}
