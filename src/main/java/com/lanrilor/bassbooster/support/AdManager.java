/*
 * Static helpers around AdsManager that set up ad units once, show banners, and decide when to
 * show interstitials and the gift dialog. initAds guards itself with a flag so that repeated calls
 * configure the library only once. The interstitial methods share interstitialAllowed: a shown ad
 * clears it, and in non-limited mode a random roll can set it again. showInterstitialThen and
 * showGiftDisplayDialog share giftPending and a counter kept in AppSettings. The first sets the
 * flag from the counter and skips the interstitial; the second acts on the flag and then clears
 * it.
 */
package com.lanrilor.bassbooster.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lb.library.LibraryConfig;
import com.lanrilor.ads.AdConfigBuilder;
import com.lanrilor.ads.AdsManager;
import com.lanrilor.ads.config.AdUnitsBuilder;
import com.lanrilor.ads.core.request.AdRequest;
import com.lanrilor.ads.core.request.BannerRequestBuilder;
import com.lanrilor.ads.core.request.InterstitialRequestBuilder;

import java.util.Random;

public class AdManager {
    /**
     * Cleared after any interstitial shown here. It is set true again only in the non-limited
     * branches of the after-play and after-equalizer methods.
     */
    private static boolean interstitialAllowed = true;
    private static boolean otherAdsAllowed = true;
    /**
     * Only showInterstitialAfterPlay writes this. It resets the flag at the start of each call and
     * sets it when an ad is shown.
     */
    public static boolean interstitialShown = false;
    /**
     * Set by showInterstitialThen and cleared at the end of every showGiftDisplayDialog call.
     */
    private static boolean giftPending = false;
    private static final Random random = new Random();

    private static boolean initAds = false;

    public static View getPlaceholderView(int p0, int p1) {
        // Always returns null, whatever the arguments.
        return null;
    }

    public static void preloadOtherInterstitial() {
        if (LibraryConfig.DEBUG) {
            Log.e("MusicAdManager", "preloadOtherInterstitialAd");
        }

        // Preloads the extra main unit and both exit units so that later fallback and exit
        // requests can use them.
        AdsManager.with(null).preloadInterstitials(
                "ADMOB_INTERSTITIAL_MAINEXTRA",
                "ADMOB_INTERSTITIAL_EXIT",
                "ADMOB_INTERSTITIAL_EXITEXTRA");

        if (LibraryConfig.DEBUG) {
            Log.e("MusicAdManager", "preloadOtherInterstitialAd end");
        }
    }

    public static void showGiftDisplayDialog(Activity activity) {
        Log.e("MusicAdManager", "showGiftDisplayDialog");
        if (giftPending) {
            // A pending gift from showInterstitialThen is shown without checking limited mode or
            // gift availability again.
            AdsManager.with(null).showGiftDialog(activity, false);
        } else if (!AdsManager.with(null).isLimitedMode() && AdsManager.with(null).isGiftAvailable()) {
            int currentCount = AppSettings.getInstance().getAdCounter();
            // Advance the counter to the next value of the form 3n + 1
            int nextThreshold = ((currentCount - 1) / 3 + 1) * 3 + 1;
            // Raises the counter to the next value of the form 3n+1 above it. For example, 5 gives
            // (4/3+1)×3+1 = 7, 7 gives 10, and 0 gives 4 because -1/3 truncates to 0 in Java.
            AppSettings.getInstance().setAdCounter(nextThreshold);
            AdsManager.with(null).showGiftDialog(activity, false);
        }
        giftPending = false;
    }

    public static void showInterstitialThen(final Activity activity, final Runnable onDismiss) {
        int currentCount = AppSettings.getInstance().getAdCounter();
        // The gift is due when the counter is 1, 4, 7 and so on. For example, 4 gives 3 % 3 == 0.
        // A counter of 0 gives -1 % 3 = -1, so no gift is due.
        giftPending = (currentCount - 1) % 3 == 0;
        giftPending = giftPending && AdsManager.with(null).isGiftAvailable();

        if (!giftPending) {
            AdsManager.with(new InterstitialRequestBuilder().setUnit("ADMOB_INTERSTITIAL_MAIN")).showInterstitial(activity, onDismiss);
        } else {
            // When a gift is due the interstitial is skipped and onDismiss runs at once.
            // giftPending stays set for showGiftDisplayDialog.
            onDismiss.run();
        }
        // The counter advances on every call, whether or not an ad was shown.
        AppSettings.getInstance().setAdCounter(currentCount + 1);
    }

    public static void initAds(final Context context) {
        // The static flag makes later calls no-ops for the life of the process.
        if (!initAds) {
            AdsManager.with(null).init(context,
            new AdConfigBuilder().setBannerEnabled(true).setInterstitialEnabled(true).setNativeEnabled(true).setRectEnabled(true).setGiftEnabled(true).setTestMode(false).setExitDialogEnabled(true).setPreloadEnabled(true).setSplashEnabled(true).setAdUnits(
                    new AdUnitsBuilder()
                    .addBanner("ADMOB_BANNER_MAIN", "YOUR_ADMOB_BANNER_MAIN_UNIT_ID")
                    .addBanner("ADMOB_BANNER_EXTRA", "YOUR_ADMOB_BANNER_EXTRA_UNIT_ID")

                    .addInterstitial("ADMOB_INTERSTITIAL_MAIN", "YOUR_ADMOB_INTERSTITIAL_MAIN_UNIT_ID")
                    .addInterstitial("ADMOB_INTERSTITIAL_MAINEXTRA", "YOUR_ADMOB_INTERSTITIAL_MAINEXTRA_UNIT_ID")
                    .addInterstitial("ADMOB_INTERSTITIAL_EXIT", "YOUR_ADMOB_INTERSTITIAL_EXIT_UNIT_ID")
                    .addInterstitial("ADMOB_INTERSTITIAL_EXITEXTRA", "YOUR_ADMOB_INTERSTITIAL_EXITEXTRA_UNIT_ID")

                    .addRect("ADMOB_RECT_MAIN", "YOUR_ADMOB_RECT_MAIN_UNIT_ID")

                    .addNative("ADMOB_NATIVE_MAIN", "YOUR_ADMOB_NATIVE_MAIN_UNIT_ID"))
                    .setDebug(LibraryConfig.DEBUG));
            initAds = true;
        }
    }

    public static void loadBanner(final ViewGroup container) {
        // The banner request runs 1000 ms after this call, on the container's message queue. The
        // main banner falls back to the extra banner unit.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdsManager.with(new BannerRequestBuilder().setUnit("ADMOB_BANNER_MAIN").addFallback(
                        "ADMOB_BANNER_EXTRA", 0))
                        .showBanner(container);
            }
        }, 1000);
    }

    public static void release() {
        AdsManager.with(null).destroy();
    }

    public static void showInterstitialAfterPlay(Activity activity) {
        Log.e("MusicAdManager", "showInterstitialAfterPlay");
        interstitialShown = false;

        AdRequest mainRequest = new InterstitialRequestBuilder().setUnit("ADMOB_INTERSTITIAL_MAIN").addFallback("ADMOB_INTERSTITIAL_MAINEXTRA", 0);
        boolean randomShow = random.nextInt(3) == 0;
        boolean threeTimesShow = random.nextInt(4) == 0;

        // In limited mode the ad needs readiness, the allowed flag and a 1-in-3 roll, and nothing
        // here sets the flag again. In non-limited mode the ad shows whenever it is ready and
        // allowed. Otherwise a blocked flag has a 1-in-4 chance of being cleared for the next
        // call.
        if (AdsManager.with(mainRequest).isLimitedMode()) {
            if (AdsManager.with(mainRequest).isInterstitialReady()) {
                if (interstitialAllowed && randomShow) {
                    AdsManager.with(mainRequest).showInterstitial(activity, false, null);
                    interstitialShown = true;
                    interstitialAllowed = false;
                }
            }
        } else {
            if (AdsManager.with(mainRequest).isInterstitialReady() && interstitialAllowed) {
                AdsManager.with(mainRequest).showInterstitial(activity, false, null);
                interstitialAllowed = false;
                interstitialShown = true;
            } else if (!interstitialAllowed && threeTimesShow) {
                interstitialAllowed = true;
            }
        }
    }

    public static void showInterstitialBeforeExit(Activity activity, Runnable runnable) {
        Log.e("MusicAdManager", "showInterstitialBeforeExit");
        AdsManager.with(new BannerRequestBuilder().setUnit("ADMOB_INTERSTITIAL_EXIT")
                .addFallback("ADMOB_INTERSTITIAL_EXITEXTRA", 0)).showExitInterstitial(activity, runnable);
    }

    public static void showBanner(ViewGroup container) {
        AdManager.loadBanner(container);
    }

    public static void showInterstitialAfterEqualizer(Activity activity) {
        Log.e("MusicAdManager", "showInterstitialAfterEqualizer");

        AdRequest eqRequest = new InterstitialRequestBuilder().setUnit("ADMOB_INTERSTITIAL_MAIN").addFallback("ADMOB_INTERSTITIAL_MAINEXTRA", 0);
        // The same scheme as after play, with a 1-in-2 show roll in limited mode and a 1-in-3
        // re-enable roll. This method never touches interstitialShown.
        boolean randomShow = random.nextInt(2) == 0;
        boolean threeTimesShow = random.nextInt(3) == 0;

        if (AdsManager.with(eqRequest).isLimitedMode()) {
            if (AdsManager.with(eqRequest).isInterstitialReady() && interstitialAllowed && randomShow) {
                AdsManager.with(eqRequest).showInterstitial(activity, false, null);
                interstitialAllowed = false;
            }
        } else {
            if (AdsManager.with(eqRequest).isInterstitialReady() && interstitialAllowed) {
                AdsManager.with(eqRequest).showInterstitial(activity, false, null);
                interstitialAllowed = false;
            } else if (!interstitialAllowed && threeTimesShow) {
                interstitialAllowed = true;
            }
        }
    }

    public static void showInterstitialAfterScan(Activity activity) {
        Log.e("MusicAdManager", "showInterstitialAfterScan");

        AdRequest scanRequest = new InterstitialRequestBuilder().setUnit("ADMOB_INTERSTITIAL_MAIN").addFallback("ADMOB_INTERSTITIAL_MAINEXTRA", 0);
        boolean randomShow = random.nextInt(3) == 0;

        // The scan ad ignores interstitialAllowed when deciding to show, but still clears it
        // afterwards. This blocks the after-play and after-equalizer ads until a re-enable roll
        // succeeds.
        if (AdsManager.with(scanRequest).isLimitedMode()) {
            if (AdsManager.with(scanRequest).isInterstitialReady() && randomShow) {
                AdsManager.with(scanRequest).showInterstitial(activity, false, null);
                interstitialAllowed = false;
            }
        } else if (AdsManager.with(scanRequest).isInterstitialReady()) {
            AdsManager.with(scanRequest).showInterstitial(activity, false, null);
            interstitialAllowed = false;
        }
    }

}
