// Stand-in for the ad service's configuration builder: keeps nothing, no ad is ever loaded.
package com.lanrilor.ads;

import com.lanrilor.ads.config.AdUnitsBuilder;

public class AdConfigBuilder {

    public AdConfigBuilder setBannerEnabled(boolean enabled) {
        return this;
    }

    public AdConfigBuilder setInterstitialEnabled(boolean enabled) {
        return this;
    }

    public AdConfigBuilder setNativeEnabled(boolean enabled) {
        return this;
    }

    public AdConfigBuilder setRectEnabled(boolean enabled) {
        return this;
    }

    public AdConfigBuilder setGiftEnabled(boolean enabled) {
        return this;
    }

    public AdConfigBuilder setTestMode(boolean testMode) {
        return this;
    }

    public AdConfigBuilder setExitDialogEnabled(boolean enabled) {
        return this;
    }

    public AdConfigBuilder setPreloadEnabled(boolean enabled) {
        return this;
    }

    public AdConfigBuilder setSplashEnabled(boolean enabled) {
        return this;
    }

    public AdConfigBuilder setAdUnits(AdUnitsBuilder units) {
        return this;
    }

    public AdConfigBuilder setDebug(boolean debug) {
        return this;
    }
}
