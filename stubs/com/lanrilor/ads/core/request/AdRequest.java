// Stand-in for the ad service's request: names an ad unit and its fallbacks, which no ad ever uses.
package com.lanrilor.ads.core.request;

public class AdRequest extends AdPlacement {

    public AdRequest setUnit(String unit) {
        return this;
    }

    public AdRequest addFallback(String unit, int priority) {
        return this;
    }
}
