/*
 * Stand-in for the ad client's AdManager (an ad service, not rebuilt here): no ad is ever loaded,
 * so there is never an exit ad or an interstitial to show.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    public static boolean hasExitAd(Application application) {
        return false;
    }

    public static void showExitAd(Activity activity) {
    }

    public static boolean isInterstitialLoaded(Application application) {
        return false;
    }

    public static void showInterstitial() {
    }
}
