// Stand-in for the ad service's banner request builder; no ad is ever loaded.
package com.lanrilor.ads.core.request;

public class BannerRequestBuilder extends AdRequest {
}
