// Stand-in for PAL's NonceLoader (play-services-pal is not served): hands out a manager with no nonce.
package com.google.ads.interactivemedia.pal;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class NonceLoader {

    public NonceLoader(Context context, ConsentSettings consentSettings) {
    }

    public Task<NonceManager> loadNonceManager(NonceRequest nonceRequest) {
        return Tasks.forResult(new NonceManager());
    }
}
