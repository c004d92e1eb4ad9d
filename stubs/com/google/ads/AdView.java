// Stand-in for the old AdMob library (com.google.ads, not served by any registry): a plain banner
// of the requested size that shows nothing; loadAd fetches no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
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
