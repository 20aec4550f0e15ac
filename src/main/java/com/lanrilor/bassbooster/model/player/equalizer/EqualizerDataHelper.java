/*
 * Holds one shared instance that pushes stored sound-effect settings into the static effect
 * classes and writes user changes back to an EqualizerPreferences store. Most methods read or
 * write `settings`, which stays null until initialize() runs, so initialize() must come first.
 * initialize() replays each stored value through the matching setter, mostly with the save flag
 * off. The current equalizer and tempo presets live in fields; editing a band or the tempo turns
 * the preset into id 1 and writes it to the database on BackgroundRunner. For the index-based
 * effects, -1 means off, and the sound-changer flag gates the compressor, auto-wah and distortion.
 */
package com.lanrilor.bassbooster.model.player.equalizer;

import android.content.Context;
import android.util.Log;

import com.lb.library.LibraryConfig;
import com.lb.library.LibraryContext;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.EqualizerEffect;
import com.lanrilor.bassbooster.entity.TempoEffect;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.effects.AutoWahEffect;
import com.lanrilor.bassbooster.model.player.effects.BalanceEffect;
import com.lanrilor.bassbooster.model.player.effects.BassEqualizer;
import com.lanrilor.bassbooster.model.player.effects.BassPhaser;
import com.lanrilor.bassbooster.model.player.effects.BassReverb;
import com.lanrilor.bassbooster.model.player.effects.BassRotate;
import com.lanrilor.bassbooster.model.player.effects.BassTempo;
import com.lanrilor.bassbooster.model.player.effects.BassTempoPitch;
import com.lanrilor.bassbooster.model.player.effects.BassVolumeController;
import com.lanrilor.bassbooster.model.player.effects.ChorusEffect;
import com.lanrilor.bassbooster.model.player.effects.CompressorEffect;
import com.lanrilor.bassbooster.model.player.effects.DistortionEffect;
import com.lanrilor.bassbooster.model.player.effects.EchoEffect;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.AudioHelper;
import com.lanrilor.bassbooster.model.player.preset.EffectPreset;

/**
 * Applies the sound effect settings to the player and keeps them in the preferences.
 */

public class EqualizerDataHelper {

    /**
     * Created eagerly when the class loads, so getInstance() never returns null, but the fields
     * stay unset until initialize().
     */
    private static final EqualizerDataHelper sInstance = new EqualizerDataHelper();
    private final EqualizerCallbacks listeners = new EqualizerCallbacks();
    /**
     * Current equalizer preset, replaced by setEqualizerEffect() and changed in place by
     * setEqualizerBand(); null before initialize().
     */
    private EqualizerEffect equalizerEffect;
    /**
     * Null until initialize(), which also uses it as its run-once guard.
     */
    private EqualizerPreferences settings;
    private TempoEffect tempoEffect;

    private EqualizerDataHelper() {
    }

    public static EqualizerDataHelper getInstance() {
        return sInstance;
    }

    public boolean isSoundChangerOn() {
        return settings.getBoolean("sound_changer", false);
    }

    public String getBandName(int band) {
        return BassEqualizer.formatFrequency(band);
    }

    /**
     * The boost is always applied; the flag only decides whether it is saved.
     */
    public void setVolume(float boost, boolean notify) {
        if (notify)
            settings.putFloat("volume", boost);
        BassVolumeController.setBoost(boost);
    }

    /**
     * -1 turns the compressor off but is still handed to applyPreset(); with notify true, -1 is
     * saved as well.
     */
    public void setCompressIndex(int visibleIndex, boolean notify) {
        if (LibraryConfig.DEBUG)
            Log.i("EqualizerDataHelper", "setCompressIndex-->index:" + visibleIndex + " save:" + notify);

        CompressorEffect.setEnabled(visibleIndex != -1);
        CompressorEffect.applyPreset(visibleIndex);

        if (notify)
            settings.putInt("compress", visibleIndex);
    }

    /**
     * Any change makes the current tempo preset the custom one (id 1) before the new values are
     * applied. The database write runs later and reads the tempoEffect field at that moment, not
     * when it was queued.
     */
    public void setTempoAndPitch(final Context context, final float tempo, final float pitch) {
        // Id 1 is the custom preset
        if (tempoEffect.getId() != 1) {
            tempoEffect.setId(1);
            tempoEffect.setName(context.getString(R.string.equalizer_custom));
            // The preference is written only on the switch to custom; later calls find id 1 and
            // skip it.
            settings.putInt("tempo", tempoEffect.getId());
        }
        tempoEffect.setTempo(tempo);
        tempoEffect.setRate(pitch);
        BassTempoPitch.setTempoPitch(tempoEffect.getTempo(), tempoEffect.getRate());

        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance().updateTempo(tempoEffect);
            }
        });
    }

    /**
     * The gain reaches BassEqualizer at once, while the row update waits on BackgroundRunner. That
     * runnable reads the equalizerEffect field when it runs.
     */
    public void setEqualizerBand(final Context context, int band, float value) {
        // Id 1 is the custom preset
        if (equalizerEffect.getId() != 1) {
            equalizerEffect.setId(1);
            equalizerEffect.name = context.getString(R.string.equalizer_custom);
            settings.putInt("equalizer", equalizerEffect.getId());
        }
        equalizerEffect.setBandValue(band, value);
        BassEqualizer.setBandGain(band, value);

        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance().updateEffect(equalizerEffect);
            }
        });
    }

    /**
     * A null preset falls back to createDefault(); otherwise the field holds what copy() returns,
     * and later band edits change that object.
     */
    public void setEqualizerEffect(EqualizerEffect equalizerEffect, boolean save) {
        if (equalizerEffect == null)
            equalizerEffect = EqualizerEffect.createDefault();
        else
            equalizerEffect = equalizerEffect.copy();

        this.equalizerEffect = equalizerEffect;
        // All bands are applied together from the preset's bandValues array.
        BassEqualizer.setBandValues(equalizerEffect.bandValues);

        if (save)
            settings.putInt("equalizer", equalizerEffect.getId());
    }

    /**
     * Same pattern as setEqualizerEffect(): the default on null, otherwise copy(), then apply
     * tempo and rate together.
     */
    public void setTempoEffect(TempoEffect tempoEffect, boolean save) {
        if (tempoEffect == null)
            tempoEffect = TempoEffect.createDefault();
        else
            tempoEffect = tempoEffect.copy();

        this.tempoEffect = tempoEffect;
        BassTempoPitch.setTempoPitch(tempoEffect.getTempo(), tempoEffect.getRate());

        if (save) {
            settings.putInt("tempo", tempoEffect.getId());
        }
    }

    public void addListener(EqualizerCallbacks.EqualizerListener listener) {
        listeners.addListener(listener);
    }

    /**
     * The "volume_raised" flag makes the volume adjust only on a real change. Two calls with true
     * raise the volume once, and false undoes it only if a raise was recorded.
     */
    public void setAutoChangeVolume(boolean userEnable) {
        if (LibraryConfig.DEBUG)
            Log.i("EqualizerDataHelper", "autoChangeVolume:" + userEnable);
        if (userEnable && !settings.getBoolean("volume_raised", false)) {
            settings.putBoolean("volume_raised", true);
            AudioHelper.getInstance().adjustVolumeForEffect(true);

        } else if (!userEnable && settings.getBoolean("volume_raised", false)) {
            settings.putBoolean("volume_raised", false);
            AudioHelper.getInstance().adjustVolumeForEffect(false);
        }
    }

    public void setEqualizerEnabled(boolean enabled, boolean notify) {
        // Turning the equalizer on or off also raises or restores the system volume through
        // setAutoChangeVolume().
        setAutoChangeVolume(enabled);
        BassEqualizer.setEnabled(enabled);

        if (notify)
            settings.putBoolean("equalizer", enabled);
    }

    /**
     * A second call returns at once because settings is already set.
     */
    public void initialize() {
        if (this.settings != null)
            return;

        if (LibraryConfig.DEBUG)
            Log.i("EqualizerDataHelper", "initialize");

        settings = new EqualizerPreferences(LibraryContext.getInstance().getContext());

        // Each effect gets its stored value first and its enabled state second; false keeps the
        // replay from writing the same values back.
        setVolume(getVolume(), false);
        setVolumeEnabled(isVolumeEnabled(), false);

        // With no stored id, preset 1 is loaded.
        setEqualizerEffect(DBManager.getInstance().queryEffect(settings.getInt("equalizer", 1)), false);
        setEqualizerEnabled(isEqualizerEnabled(), false);

        setVerbIndex(getVerbIndex(), false);

        setRotate(getRotate(), false);
        setRotateEnabled(isRotateEnabled(), false);

        setReverse(getReverse(), false);
        setReverseEnabled(isReverseEnabled(), false);

        // The tempo preset is read first, but enabling happens before setTempoEffect() applies its
        // values.
        TempoEffect tempo = DBManager.getInstance().queryTempo(settings.getInt("tempo", 1));
        setTempoEnabled(isTempoEnabled(), false);
        setTempoEffect(tempo, false);

        // Passing true re-saves balance, and the value comes out unchanged. For example, a stored
        // 0.2 gives getBalance() 0.6, and setBalance() maps it back to 2*0.6-1 = 0.2.
        setBalance(getBalance(), true);
        setBalanceEnabled(isBalanceEnabled(), false);

        setPitch(getPitch(), false);
        setPitchEnabled(isPitchEnabled(), false);

        boolean soundChangerOn = isSoundChangerOn();
        // With the sound changer off, -1 switches these three off. Because save is false, their
        // stored indexes remain for when it is turned back on.
        setCompressIndex(soundChangerOn ? getCompressIndex() : -1, false);
        setAutoWahIndex(soundChangerOn ? getAutoWahIndex() : -1, false);
        setDistortionIndex(soundChangerOn ? getDistortionIndex() : -1, false);

        // setPhaserIndex() and setChorusIndex() read the stored enabled flags, so the order of
        // each pair does not change the result.
        setPhaserEnabled(isPhaserEnabled(), false);
        setPhaserIndex(getPhaserIndex(), false);

        setChorusEnabled(isChorusEnabled(), false);
        setChorusIndex(getChorusIndex(), false);

        // Listeners get the current play state once every effect is set up.
        listeners.notifyPlayStateChanged(AudioController.getInstance().isPlaying());
    }

    public void setReverse(float delay, boolean save) {
        EchoEffect.setDelay(delay);
        if (save)
            settings.putFloat("reverse", delay);
    }

    /**
     * Every effect is given the same channel. Listeners are told only after all effects have
     * switched.
     */
    public void setChannel(int channel) {
        BassEqualizer.setChannel(channel);
        BassRotate.setChannel(channel);
        AutoWahEffect.setChannel(channel);
        BassVolumeController.setChannel(channel);
        BassReverb.setChannel(channel);
        ChorusEffect.setChannel(channel);
        BalanceEffect.setChannel(channel);
        BassPhaser.setChannel(channel);
        BassTempoPitch.setChannel(channel);
        CompressorEffect.setChannel(channel);
        DistortionEffect.setChannel(channel);
        EchoEffect.setChannel(channel);
        BassTempo.setChannel(channel);
        listeners.notifyChannelChanged(channel);
    }

    /**
     * Same -1-means-off rule as setCompressIndex().
     */
    public void setAutoWahIndex(int visibleIndex, boolean save) {
        if (LibraryConfig.DEBUG)
            Log.i("EqualizerDataHelper", "setAutoWahIndex-->index:" + visibleIndex + " save:" + save);

        AutoWahEffect.setEnabled(visibleIndex != -1);
        AutoWahEffect.applyPreset(visibleIndex);

        if (save)
            settings.putInt("auto_wah", visibleIndex);
    }

    /**
     * The flag is saved, but setSoundEffectIndex() with notify false writes nothing. The preset is
     * built from the stored index when enabled, or from -1 when disabled, and then applied.
     */
    public void setSoundEffectEnabled(boolean enabled) {
        settings.putBoolean("sound_effect", enabled);

        int value = enabled ? getSoundEffectIndex() : -1;
        setSoundEffectIndex(value, false);
        EffectPreset preset = EffectPreset.create(value);
        preset.apply();
    }

    public void setRotateEnabled(boolean enabled, boolean notify) {
        BassRotate.setEnabled(enabled);
        if (notify)
            settings.putBoolean("rotate", enabled);
    }

    public EqualizerEffect getEqualizerEffect() {
        return equalizerEffect;
    }

    public void setRotate(float rotate, boolean notify) {
        BassRotate.setRate(rotate);
        if (notify)
            settings.putFloat("rotate", rotate);
    }

    /**
     * The phaser runs only if its stored enabled flag is true and the index is not -1. The preset
     * is set either way.
     */
    public void setPhaserIndex(int visibleIndex, boolean save) {
        BassPhaser.setEnabled(isPhaserEnabled() && visibleIndex != -1);
        BassPhaser.setPreset(visibleIndex);
        if (save)
            settings.putInt("phaser", visibleIndex);
    }

    /**
     * Only tells play-state listeners; no effect changes here.
     */
    public void setListenerEnabled(boolean enabled) {
        listeners.notifyPlayStateChanged(enabled);
    }

    public void setBalanceEnabled(boolean enabled, boolean notify) {
        BalanceEffect.setEnabled(enabled);
        if (notify)
            settings.putBoolean("balance", enabled);
    }

    public TempoEffect getTempoEffect() {
        return tempoEffect;
    }

    /**
     * The input runs 0 to 1, and the saved value is already mapped. For example, 0.75 becomes 0.5
     * and 0 becomes -1.
     */
    public void setBalance(float balance, boolean notify) {
        // Maps the [0, 1] value to the [-1, 1] span
        balance = (2 * balance) - 1;
        BalanceEffect.setSpan(balance);
        if (notify)
            settings.putFloat("balance", balance);
    }

    /**
     * Chorus follows the phaser rule: the stored enabled flag and a non-(-1) index are both
     * needed.
     */
    public void setChorusIndex(int visibleIndex, boolean save) {
        ChorusEffect.setEnabled(isChorusEnabled() && visibleIndex != -1);
        ChorusEffect.applyPreset(visibleIndex);
        if (save)
            settings.putInt("chorus", visibleIndex);
    }

    public void setPitchEnabled(boolean enabled, boolean notify) {
        BassTempo.setEnabled(enabled);
        if (notify)
            settings.putBoolean("pitch", enabled);
    }

    /**
     * The value goes to BassTempo.setTempo(); getPitch() defaults to 0.5.
     */
    public void setPitch(float value, boolean notify) {
        if (notify)
            settings.putFloat("pitch", value);
        BassTempo.setTempo(value);
    }

    public void setDistortionIndex(int visibleIndex, boolean save) {
        if (LibraryConfig.DEBUG)
            Log.i("EqualizerDataHelper", "setDistortionIndex-->index:" + visibleIndex + " save:" + save);

        DistortionEffect.setEnabled(visibleIndex != -1);
        DistortionEffect.applyPreset(visibleIndex);
        if (save)
            settings.putInt("distortion", visibleIndex);
    }

    public void setVolumeEnabled(boolean enabled, boolean notify) {
        BassVolumeController.setEnabled(enabled);
        if (notify)
            settings.putBoolean("volume", enabled);
    }


    public boolean isEqualizerEnabled() {
        return settings.getBoolean("equalizer", false);
    }

    /**
     * The index, including -1, goes straight to BassReverb; EqualizerDialogs maps list row 0 to
     * -1.
     */
    public void setVerbIndex(int visibleIndex, boolean save) {
        BassReverb.setPreset(visibleIndex);
        if (save)
            settings.putInt("verb", visibleIndex);
    }

    public void setTempoEnabled(boolean enabled, boolean notify) {
        BassTempoPitch.setEnabled(enabled);

        if (notify)
            settings.putBoolean("tempo", enabled);
    }

    public boolean isRotateEnabled() {
        return settings.getBoolean("rotate", false);
    }

    /**
     * Touches no effect; it only stores the index when notify is true.
     */
    public void setSoundEffectIndex(int index, boolean notify) {
        if (notify)
            settings.putInt("sound_effect", index);
    }

    /**
     * Enabling has no audible effect until a phaser index other than -1 has been stored.
     */
    public void setPhaserEnabled(boolean enabled, boolean notify) {
        BassPhaser.setEnabled(enabled && getPhaserIndex() != -1);
        if (notify)
            settings.putBoolean("phaser", enabled);
    }

    public boolean isBalanceEnabled() {
        return settings.getBoolean("balance", false);
    }

    public void setChorusEnabled(boolean enabled, boolean notify) {
        ChorusEffect.setEnabled(enabled && getChorusIndex() != -1);
        if (notify)
            settings.putBoolean("chorus", enabled);
    }

    public boolean isPitchEnabled() {
        return settings.getBoolean("pitch", false);
    }

    public void setReverseEnabled(boolean enabled, boolean notify) {
        EchoEffect.setEnabled(enabled);
        if (notify)
            settings.putBoolean("reverse", enabled);
    }

    public boolean isVolumeEnabled() {
        return settings.getBoolean("volume", false);
    }

    public float getVolume() {
        return settings.getFloat("volume", 0.0f);
    }

    /**
     * The three effects are re-applied from their stored indexes, or -1 when disabled. Their
     * indexes are not overwritten, since save is false.
     */
    public void setSoundChangerEnabled(boolean enabled, boolean notify) {
        if (notify) {
            settings.putBoolean("sound_changer", enabled);
        }

        setCompressIndex(enabled ? getCompressIndex() : -1, false);
        setAutoWahIndex(enabled ? getAutoWahIndex() : -1, false);
        setDistortionIndex(enabled ? getDistortionIndex() : -1, false);
    }

    public boolean isTempoEnabled() {
        return settings.getBoolean("tempo", false);
    }

    /**
     * -1 is the default, meaning off for these index getters.
     */
    public int getCompressIndex() {
        return settings.getInt("compress", -1);
    }

    public int getAutoWahIndex() {
        return settings.getInt("auto_wah", -1);
    }

    public int getPhaserIndex() {
        return settings.getInt("phaser", -1);
    }

    public boolean isPhaserEnabled() {
        return settings.getBoolean("phaser", false);
    }

    public int getChorusIndex() {
        return settings.getInt("chorus", -1);
    }

    public boolean isChorusEnabled() {
        return settings.getBoolean("chorus", false);
    }

    public int getDistortionIndex() {
        return settings.getInt("distortion", -1);
    }

    public int getVerbIndex() {
        return settings.getInt("verb", -1);
    }

    public float getReverse() {
        return settings.getFloat("reverse", 0.0f);
    }

    public boolean isReverseEnabled() {
        return settings.getBoolean("reverse", false);

    }

    public float getRotate() {
        return settings.getFloat("rotate", 0.0f);
    }

    /**
     * Undoes setBalance()'s mapping. For example, the default stored 0 returns 0.5, the centre.
     */
    public float getBalance() {
        float value = settings.getFloat("balance", 0.00f);
        return (value + 1.0f) / 2;
    }

    public float getPitch() {
        return settings.getFloat("pitch", 0.5f);
    }

    public boolean isSoundEffectEnabled() {
        return settings.getBoolean("sound_effect", false);
    }

    public int getSoundEffectIndex() {
        return settings.getInt("sound_effect", -1);
    }

}
