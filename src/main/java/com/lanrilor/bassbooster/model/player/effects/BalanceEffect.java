/*
 * Drives the pan attribute of one channel from a stored span, using static state shared by every
 * caller. When disabled, the target is a centred pan of 0, so enabling applies the span and
 * disabling centres the channel.
 */
package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

public class BalanceEffect {
    private static boolean enabled;
    private static int channel;
    private static float span;

    public static void setSpan(float span) {
        BalanceEffect.span = span;
        applyEffect(enabled);
    }

    public static void setChannel(int channel) {
        // Remove the effect on the old channel before switching
        applyEffect(false);
        // The old channel is centred before this assignment, and the new channel's pan is only
        // written while enabled.
        BalanceEffect.channel = channel;
        // Apply the effect on the new channel if needed
        if (enabled && channel != 0) {
            applyEffect(true);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (BalanceEffect.enabled != enabled) {
            BalanceEffect.enabled = enabled;
            applyEffect(enabled);
        }
    }

    private static void applyEffect(boolean enabled) {
        // With no channel yet, setSpan and setEnabled only store their values.
        if (channel == 0) {
            return;
        }

        // Pan is centred (0) when disabled
        float targetSpan = enabled ? span : 0f;

        Float liveSpan = 2f;
        BASS.BASS_ChannelGetAttribute(channel, BASS.BASS_ATTRIB_PAN, liveSpan);
        ErrorReporter.checkError("BBalance->getSpan");
        if (liveSpan != targetSpan) {
            BASS.BASS_ChannelSetAttribute(channel, BASS.BASS_ATTRIB_PAN, targetSpan);
            ErrorReporter.checkError("BBalance->setSpan");
        }
    }
}
