/*
 * Opens a file by trying a fixed list of decoders in order, the general BASS file stream first and
 * the APE decoder second. It returns the first nonzero handle, or 0.
 */
package com.lanrilor.bassbooster.model.player.bass;

import android.util.Log;

import com.lb.library.LibraryConfig;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_APE;

public class ChainDecoder implements Decoder {

    /**
     * Static and stateless, so every instance shares the same decoders.
     */
    private final static Decoder[] decoders = {new StreamDecoder(), new ApeDecoder()};

    @Override
    public int createStream(String file, long offset, long length, int flags) {
        for (Decoder decoder : decoders) {
            int result = decoder.createStream(file, offset, length, flags);
            if (result != 0) {
                if (LibraryConfig.DEBUG) {
                    Log.i("BassDecoder", "BassDecoder->" + decoder.getClass().getSimpleName());
                }
                return result;
            }

            // 只有格式不支持时才尝试下一个解码器
            if (BASS.BASS_ErrorGetCode() != BASS.BASS_ERROR_FILEFORM) {
                break;
            }
        }
        return 0;
    }

    private static final class StreamDecoder implements Decoder {
        @Override
        public int createStream(String file, long offset, long length, int flags) {
            return BASS.BASS_StreamCreateFile(file, offset, length, flags);
        }
    }

    private static final class ApeDecoder implements Decoder {
        @Override
        public int createStream(String file, long offset, long length, int flags) {
            return BASS_APE.BASS_APE_StreamCreateFile(file, offset, length, flags);
        }
    }


}
