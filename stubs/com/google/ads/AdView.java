// Stand-in for the old AdMob library (com.google.ads, not served by any registry): a plain banner
// that stays empty, taking no room: loadAd fetches no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    final AdSize adSize;
    final String adUnitId;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }
}
