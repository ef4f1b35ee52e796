// Stand-in for media3's ImaAdsLoader (androidx.media3:media3-exoplayer-ima is not served): loads no ads;
// each ad request ends in the app's ad error listener with an empty response (no fill).
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {

    private final AdErrorEvent.AdErrorListener adErrorListener;

    private ImaAdsLoader(AdErrorEvent.AdErrorListener adErrorListener) {
        this.adErrorListener = adErrorListener;
    }

    @Override
    public void setPlayer(Player player) {
    }

    @Override
    public void release() {
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    /**
     * Unlike IMA, the ad tag is never requested and no ad group is ever scheduled; the no-fill
     * error is posted to the main looper after the empty state has been sent.
     */
    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        // A state without ad groups is what lets AdsMediaSource publish the content timeline.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
        if (adErrorListener != null) {
            AdError noFill = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ad to show");
            new Handler(Looper.getMainLooper()).post(() -> adErrorListener.onAdError(new AdErrorEvent() {
                @Override
                public AdError getError() {
                    return noFill;
                }

                @Override
                public Object getUserRequestContext() {
                    return null;
                }
            }));
        }
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   IOException exception) {
    }

    public static final class Builder {
        private AdErrorEvent.AdErrorListener adErrorListener;

        public Builder(Context context) {
        }

        /**
         * The ad event listener is dropped, so no AdEvent is ever delivered, whereas IMA reports
         * ad events through it.
         */
        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(adErrorListener);
        }
    }
}
