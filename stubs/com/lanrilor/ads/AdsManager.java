// Stand-in for the ad service: no ad is ever ready, no gift shows, and a callback waiting for an ad to close runs at once.
package com.lanrilor.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lanrilor.ads.core.InterstitialListener;
import com.lanrilor.ads.core.request.AdPlacement;

public class AdsManager {

    private static final AdsManager instance = new AdsManager();

    public static AdsManager with(AdPlacement placement) {
        return instance;
    }

    public void init(Context context, AdConfigBuilder config) {
    }

    public void preloadInterstitials(String... units) {
    }

    public boolean isLimitedMode() {
        return false;
    }

    public boolean isGiftAvailable() {
        return false;
    }

    public void showGiftDialog(Activity activity, boolean force) {
    }

    public boolean isInterstitialReady() {
        return false;
    }

    /** No ad to show: onDismiss runs at once. */
    public void showInterstitial(Activity activity, Runnable onDismiss) {
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    public void showInterstitial(Activity activity, boolean force, InterstitialListener listener) {
    }

    /** No ad to show: onDismiss runs at once. */
    public void showExitInterstitial(Activity activity, Runnable onDismiss) {
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    public void showBanner(ViewGroup container) {
    }

    public void destroy() {
    }
}
