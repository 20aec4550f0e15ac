// Stand-in for the ad service's placement type: where an ad would go; no ad is ever loaded.
package com.lanrilor.ads.core.request;

public class AdPlacement {
}
