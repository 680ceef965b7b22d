/*
 * Loads one full-screen interstitial ad through the Mobile Ads SDK and keeps it in mInterstitialAd
 * until it is dismissed or a load fails. LoadIntAd must run first, because CheckIfLoaded and
 * ShowAd only read the field that its asynchronous callbacks set.
 */
package com.beldaTec;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstital {
    static String adId="ca-app-pub-0000000000000000/1111111111";
    /**
     * Null means no ad is ready. The load callback sets it, and dismissal or a failed load clears
     * it again.
     */
    public InterstitialAd mInterstitialAd = null;
    public void LoadIntAd(Context c){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(c,adId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i("Ad", "onAdLoaded");
                        // Clearing the field on dismissal makes each loaded ad show at most once.
                        // Another LoadIntAd call is needed before ShowAd does anything again.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd = null;
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("Ad", loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
    }

    public boolean CheckIfLoaded() {
        return mInterstitialAd==null ? false : true;
    }

    public void ShowAd(Activity act) {
        if(mInterstitialAd!=null)
            mInterstitialAd.show(act);
    }

}
