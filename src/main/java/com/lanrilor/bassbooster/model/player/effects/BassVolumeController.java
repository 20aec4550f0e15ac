/*
 * Keeps one BASS volume effect on the current playback channel in step with an enabled flag and a
 * boost level. setBoost, setChannel and setEnabled all go through updateFx. updateFx attaches the
 * effect on demand, pushes parameters only when they differ from what BASS reports, or removes the
 * effect when the flag is off. All state is static and shared: the holder keeps the effect handle
 * and the wanted parameters, alongside a single channel handle and flag.
 */
package com.lanrilor.bassbooster.model.player.effects;

import android.util.Log;

import com.lb.library.LibraryConfig;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

public class BassVolumeController {

    /**
     * The handle is 0 while no effect is attached, and the value always holds the parameters to
     * apply next.
     */
    private static final FxHolder<BASS_FX.BASS_BFX_VOLUME> holder = new FxHolder<BASS_FX.BASS_BFX_VOLUME>(new BASS_FX.BASS_BFX_VOLUME());

    private static boolean enabled;
    private static int channel;

    static {
        holder.value.lChannel = -1;
        // Unity volume, so nothing is boosted until setBoost is called.
        holder.value.fVolume = 1f;
    }

    public static void setBoost(float boost) {
        // Maps boost linearly to volume. For example, 0 gives 1.0, 0.5 gives 2.5 and 1 gives 4.0.
        // It is applied right away only when enabled.
        holder.value.fVolume = 1f + boost * 3f;
        updateFx(enabled);
    }

    public static void setChannel(int handle) {
        // The handle belongs to the old channel, so the effect is removed before the channel
        // changes. Without this it would stay on the old channel.
        updateFx(false);
        channel = handle;
        if (enabled && handle != 0) {
            updateFx(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        // Skipping an unchanged flag avoids a needless remove or re-attach.
        if (BassVolumeController.enabled != enabled) {
            BassVolumeController.enabled = enabled;
            updateFx(enabled);
        }
    }

    /**
     * Compares volume and channel field by field, so a parameter set read back from BASS can match
     * the holder's copy.
     */
    private static boolean sameParams(BASS_FX.BASS_BFX_VOLUME volume, Object other) {
        if (volume == other) {
            return true;
        }
        if (other != null) {
            if (volume.getClass() != other.getClass()) {
                return false;
            }
            BASS_FX.BASS_BFX_VOLUME otherVolume = (BASS_FX.BASS_BFX_VOLUME) other;
            if (Float.compare(otherVolume.fVolume, volume.fVolume) != 0) {
                return false;
            }
            return volume.lChannel == otherVolume.lChannel;
        }
        return false;
    }

    private static void updateFx(boolean enabled) {
        if (enabled) {
            // With no channel there is nothing to attach to, and the handle stays 0.
            if (channel == 0) {
                return;
            }
            if (holder.handle == 0) {
                holder.handle = BASS.BASS_ChannelSetFX(channel, BASS_FX.BASS_FX_BFX_VOLUME, 0);
                ErrorReporter.checkError("BVolume setFX");
            }
            if (holder.handle != 0) {
                BASS_FX.BASS_BFX_VOLUME volume = new BASS_FX.BASS_BFX_VOLUME();
                // Reads the live parameters so the set call is skipped when nothing changed.
                BASS.BASS_FXGetParameters(holder.handle, volume);
                if (LibraryConfig.DEBUG) {
                    Log.i("BVolume", "old volume = " + volume.fVolume);
                    Log.i("BVolume", "Now volume = " + holder.value.fVolume);
                }

                ErrorReporter.checkError("BVolume getVolumeBoost");
                if (!sameParams(volume, holder.value)) {
                    BASS.BASS_FXSetParameters(holder.handle, holder.value);
                    ErrorReporter.checkError("BVolume setVolumeBoost");
                    return;
                }
                return;
            }
            return;
        }
        if (holder.handle != 0) {
            BASS.BASS_ChannelRemoveFX(channel, holder.handle);
            ErrorReporter.checkError("BVolume removeFx");
            // Clearing the handle makes the next enable attach a fresh effect.
            holder.handle = 0;
        }
    }
}
