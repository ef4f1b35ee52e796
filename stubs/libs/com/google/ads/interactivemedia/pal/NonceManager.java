// Stand-in for PAL's NonceManager (play-services-pal is not served): an empty nonce, and no signals are sent.
package com.google.ads.interactivemedia.pal;

import android.view.MotionEvent;

public final class NonceManager {

    NonceManager() {
    }

    public String getNonce() {
        return "";
    }

    public void sendAdClick() {
    }

    public void sendAdTouch(MotionEvent event) {
    }

    public void sendPlaybackStart() {
    }

    public void sendPlaybackEnd() {
    }
}
