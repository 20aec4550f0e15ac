package com.lanrilor.bassbooster.model.player.effects;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lanrilor.bassbooster.model.player.bass.ErrorReporter;

/**
 * The pitch dial: plays the tempo stream faster or slower, key included, as a turntable's pitch
 * control does. 0..1 gives 0.5x..1.5x of the stream's own rate; 0.5 or disabled is unchanged.
 */
public class BassTempo {
    private static final BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
    private static boolean enabled;
    private static int channel;
    private static float tempo = 0.5f;

    public static void setTempo(float tempo) {
        BassTempo.tempo = tempo;
        applyEffect();
    }

    public static void setEnabled(boolean enabled) {
        if (BassTempo.enabled != enabled) {
            BassTempo.enabled = enabled;
            applyEffect();
        }
    }

    public static void setChannel(int channel) {
        BassTempo.channel = channel;
        applyEffect();
    }

    private static void applyEffect() {
        if (channel == 0) return;
        if (!BASS.BASS_ChannelGetInfo(channel, info)) {
            ErrorReporter.checkError("BTempo getInfo");
            return;
        }
        BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, enabled ? info.freq * (0.5f + tempo) : info.freq);
        ErrorReporter.checkError("BTempo setRate");
    }
}
