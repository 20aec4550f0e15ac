// Stand-in for the audio engine's APE add-on (BASS_APE): no APE decoder here, so every file is refused as an unknown format.
package com.un4seen.bass;

public class BASS_APE {

    public static int BASS_APE_StreamCreateFile(String file, long offset, long length, int flags) {
        return BASS.refuse(file);
    }
}
