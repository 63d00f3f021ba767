package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener. The stand-in ads never call it.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
