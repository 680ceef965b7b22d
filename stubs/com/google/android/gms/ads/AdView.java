// Stand-in for Google Mobile Ads (not served by any registry here): a banner that shows a plain
// grey placeholder of the banner's size and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.widthDp * density));
        setMinimumHeight((int) (adSize.heightDp * density));
    }

    /**
     * Unlike the library, this stub loads no ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
