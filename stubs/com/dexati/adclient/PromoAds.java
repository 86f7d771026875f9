/*
 * Stand-in for the ad client's promo strip (an ad service, not rebuilt here): fills the strip with
 * one image per app, up to the count, titled for accessibility; it fetches and tracks nothing.
 */
package com.dexati.adclient;

import android.app.Application;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PromoAds {

    public static void show(Application application, LinearLayout strip, int count, String[] keys,
                            String[] titles, String[] packages, Integer[] images) {
        for (int i = 0; i < count && i < images.length; i++) {
            ImageView image = new ImageView(strip.getContext());
            image.setImageResource(images[i]);
            image.setContentDescription(titles[i]);
            strip.addView(image);
        }
    }
}
