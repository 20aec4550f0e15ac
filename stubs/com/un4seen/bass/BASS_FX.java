// Stand-in for the audio engine's effects add-on (BASS_FX): tempo streams and effect parameter structures, no sound.
package com.un4seen.bass;

public class BASS_FX {

    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_FX_BFX_AUTOWAH = 0x10009;
    public static final int BASS_FX_BFX_CHORUS = 0x1000d;
    public static final int BASS_FX_BFX_DISTORTION = 0x10010;
    public static final int BASS_FX_BFX_COMPRESSOR2 = 0x10011;
    public static final int BASS_FX_BFX_ECHO4 = 0x10014;
    public static final int BASS_FX_BFX_ROTATE = 0x10000;
    public static final int BASS_FX_BFX_VOLUME = 0x10003;
    public static final int BASS_FX_BFX_PEAKEQ = 0x10004;
    public static final int BASS_FX_BFX_PHASER = 0x1000b;
    public static final int BASS_FX_BFX_FREEVERB = 0x10016;
    public static final int BASS_ATTRIB_TEMPO = 0x10000;
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_ATTRIB_TEMPO_FREQ = 0x10002;

    public static class BASS_BFX_AUTOWAH {
        public float fDryMix, fWetMix, fFeedback, fRate, fRange, fFreq;
        public int lChannel;
    }

    public static class BASS_BFX_CHORUS {
        public float fDryMix, fWetMix, fFeedback, fMinSweep, fMaxSweep, fRate;
        public int lChannel;
    }

    public static class BASS_BFX_COMPRESSOR2 {
        public float fGain, fThreshold, fAttack, fRelease, fRatio;
        public int lChannel;
    }

    public static class BASS_BFX_DISTORTION {
        public float fDrive, fDryMix, fWetMix, fFeedback, fVolume;
        public int lChannel;
    }

    public static class BASS_BFX_ECHO4 {
        public float fDryMix, fWetMix, fFeedback, fDelay;
        public boolean bStereo;
        public int lChannel;
    }

    public static class BASS_BFX_ROTATE {
        public float fRate;
        public int lChannel;
    }

    public static class BASS_BFX_PEAKEQ {
        public int lBand;
        public float fBandwidth, fQ, fCenter, fGain;
        public int lChannel;
    }

    public static class BASS_BFX_PHASER {
        public float fDryMix, fWetMix, fFeedback, fRate, fRange, fFreq;
        public int lChannel;
    }

    public static class BASS_BFX_FREEVERB {
        public float fDryMix, fWetMix, fRoomSize, fDamp, fWidth;
        public int lMode;
        public int lChannel;
    }

    public static class BASS_BFX_VOLUME {
        public float fVolume;
        public int lChannel;
    }

    /** A playable stream over the decoding channel chan, sharing its length and timing. */
    public static int BASS_FX_TempoCreate(int chan, int flags) {
        return BASS.createTempo(chan, flags);
    }

    /**
     * Gives a fixed number in this stub, whereas the real BASS_FX_GetVersion reports the version
     * of the add-on library actually loaded.
     */
    public static int BASS_FX_GetVersion() {
        return 0x02040c01;
    }
}
