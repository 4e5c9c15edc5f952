package com.brabebex;

import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * Handed to the ad's WebView as "JSInterface": the ad's close control calls closeAd().
 */
public class BrabebexJSInterface {
    private final AdView adView;

    public BrabebexJSInterface(AdView adView) {
        this.adView = adView;
    }

    @JavascriptInterface
    public void closeAd() {
        adView.post(new Runnable() {
            public void run() {
                adView.stopLoadingAds();
                adView.setVisibility(View.GONE);
            }
        });
    }
}
