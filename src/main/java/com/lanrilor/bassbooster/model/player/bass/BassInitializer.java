/*
 * Starts the BASS audio engine once per process and remembers whether it succeeded.
 */
package com.lanrilor.bassbooster.model.player.bass;

import com.un4seen.bass.BASS;

/**
 * 初始化播放引擎
 */
public class BassInitializer {

    private static BASS.BASS_DEVICEINFO deviceInfo = new BASS.BASS_DEVICEINFO();
    private static boolean initialized;

    /**
     * 初始化成功后不再重复初始化
     *
     * @return 初始化完毕
     */
    public static boolean init() {
        if (!initialized) {
            // Device -1 picks the default output at 44100 Hz. On failure initialized stays false,
            // so the next call retries.
            initialized = BASS.BASS_Init(-1, 44100, 0);
            ErrorReporter.checkError("init");
        }
        return initialized;
    }

}
