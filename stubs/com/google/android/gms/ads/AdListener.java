// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the ad callbacks, never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
