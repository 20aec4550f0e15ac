// Stand-in for the ad service's interstitial request builder; no ad is ever loaded.
package com.lanrilor.ads.core.request;

public class InterstitialRequestBuilder extends AdRequest {
}
