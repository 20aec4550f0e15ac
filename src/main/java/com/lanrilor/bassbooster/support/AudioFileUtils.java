package com.lanrilor.bassbooster.support;

import com.lb.library.FileUtils;
import com.lb.library.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * What the folder scan does with the files it finds: audio files by extension, and lyric files,
 * which go to the lyrics folder where the lyric lookup finds them by file name.
 */
public class AudioFileUtils {

    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "wav", "ogg", "flac", "m4a", "aac", "wma", "ape", "amr", "aif", "aiff");

    public static boolean isAudioFile(String path) {
        return AUDIO_EXTENSIONS.contains(FileUtils.getExtension(path, false).toLowerCase(Locale.US));
    }

    /** Copies a .lrc file into the lyrics folder unless one of that name is there already. */
    public static void handleLyricFile(File lrc) {
        File target = new File(StoragePaths.lyricsDir, lrc.getName());
        if (target.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            FileUtils.createFile(target.getAbsolutePath(), true);
            in = new FileInputStream(lrc);
            out = new FileOutputStream(target);
            StreamUtil.copyStream(in, out, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(in);
            StreamUtil.close(out);
        }
    }
}
