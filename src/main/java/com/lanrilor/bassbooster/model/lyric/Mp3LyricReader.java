package com.lanrilor.bassbooster.model.lyric;

import com.lb.library.IOUtils;
import com.lb.library.LibraryConfig;
import com.lanrilor.bassbooster.entity.Lyric;

import java.io.FileInputStream;
import java.io.InputStream;

public class Mp3LyricReader {
    private static final String[] encodings = {"GBK", "UTF-16", "UTF-16BE", "UTF-8"};

    // Read the size of ID3 tag from the provided byte array
    private static int readId3Size(byte[] bs) {
        int size = 0;
        if (bs[0] == 'I' && bs[1] == 'D' && bs[2] == '3') {
            size = bs[6] & 0x7f;
            size = size * 128 + (bs[7] & 0x7f);
            size = size * 128 + (bs[8] & 0x7f);
            size = size * 128 + (bs[9] & 0x7f);
        }
        return size;
    }

    // Read the embedded lyric from the MP3 file
    public static Lyric readEmbeddedLyric(String mp3Path) {
        byte[] lyricBytes = readLyricBytes(mp3Path);
        if (lyricBytes != null) {
            if (lyricBytes.length <= 1) {
                return null;
            }
            int encodingIndex = lyricBytes[0];
            if (encodingIndex >= 0 && encodingIndex <= 3) {
                // The text follows the encoding byte, the 3-byte language and the descriptor with
                // its terminator (two zero bytes in UTF-16).
                int width = (encodingIndex == 1 || encodingIndex == 2) ? 2 : 1;
                int start = 4;
                while (start + width <= lyricBytes.length && (lyricBytes[start] != 0 || lyricBytes[start + width - 1] != 0)) {
                    start += width;
                }
                start = Math.min(start + width, lyricBytes.length);
                byte[] contentBytes = new byte[lyricBytes.length - start];
                System.arraycopy(lyricBytes, start, contentBytes, 0, contentBytes.length);
                return LyricParser.parseBytes(contentBytes, encodings[encodingIndex]);
            }
        }
        return null;
    }

    // Check if the given frame is a lyric frame
    private static boolean isLyricFrame(byte[] bs, int start) {
        return (bs[start] == 85 && bs[start + 1] == 83 && bs[start + 2] == 76 && bs[start + 3] == 84) ||
                (bs[start] == 83 && bs[start + 1] == 89 && bs[start + 2] == 76 && bs[start + 3] == 84);
    }

    // Convert 4 bytes to an integer value
    private static int readBigEndianInt(byte[] bs, int start) {
        return (bs[start] & 0xff) * 16777216 + (bs[start + 1] & 0xff) * 65536
                + (bs[start + 2] & 0xff) * 256 + (bs[start + 3] & 0xff);
    }

    // Read lyric bytes from the MP3 file
    private static byte[] readLyricBytes(String mp3Path) {
        byte[] lyricBytes = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(mp3Path);
            byte[] head = new byte[10];
            // Read the ID3 tag
            inputStream.read(head);
            // Read the ID3 tag size
            int id3Size = readId3Size(head);
            if (id3Size <= 0) {
                LibraryConfig.log("LrcMp3ReaderImpl", "Read ID3 failed");
            } else {
                byte[] tagBytes = new byte[id3Size];
                // Read the remaining ID3 tag data
                inputStream.read(tagBytes);
                for (int i = 0; i < tagBytes.length - 4; ) {
                    boolean isLyricFrame = isLyricFrame(tagBytes, i);

                    int sizeLocation = i + 4;
                    // Read the size of the frame
                    int size = readBigEndianInt(tagBytes, sizeLocation);
                    if (size < 1) {
                        break;
                    }

                    int contentLocation = sizeLocation + 6;
                    if (isLyricFrame) {
                        lyricBytes = new byte[size];
                        System.arraycopy(tagBytes, contentLocation, lyricBytes, 0, size);
                        break;
                    } else {
                        // Skip to the next frame
                        i = contentLocation + size;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lyricBytes = null;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return lyricBytes;
    }
}
