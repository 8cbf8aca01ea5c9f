// Stand-in for the ad service's banner listener: the events AdView reports.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
