// Stand-in for the ad service's ad-unit list builder: keeps nothing, no ad is ever loaded.
package com.lanrilor.ads.config;

public class AdUnitsBuilder {

    public AdUnitsBuilder addBanner(String name, String unitId) {
        return this;
    }

    public AdUnitsBuilder addInterstitial(String name, String unitId) {
        return this;
    }

    public AdUnitsBuilder addRect(String name, String unitId) {
        return this;
    }

    public AdUnitsBuilder addNative(String name, String unitId) {
        return this;
    }
}
