// Stand-in for Google Mobile Ads' AdManagerAdView (play-services-ads is not served); no load ever hands one out.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdManagerAdView extends FrameLayout {

    public AdManagerAdView(Context context) {
        super(context);
    }
}
