// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a request that no one answers.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
