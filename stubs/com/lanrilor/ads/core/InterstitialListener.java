// Stand-in for the ad service's interstitial listener: no ad is ever shown, so it is never called.
package com.lanrilor.ads.core;

public interface InterstitialListener {
}
