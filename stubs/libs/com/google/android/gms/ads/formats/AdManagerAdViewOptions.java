// Stand-in for Google Mobile Ads' AdManagerAdViewOptions (play-services-ads is not served).
package com.google.android.gms.ads.formats;

public final class AdManagerAdViewOptions {

    private AdManagerAdViewOptions() {
    }

    public static final class Builder {
        public AdManagerAdViewOptions build() {
            return new AdManagerAdViewOptions();
        }
    }
}
