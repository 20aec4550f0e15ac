/*
 * Parses a RIFF/WAVE file chunk by chunk until it reaches the data chunk. It records the PCM
 * format, where the samples begin and how many bytes they span, then scans the samples once to
 * build a per-frame peak table. Frame numbers tie the rest together: frame and millisecond
 * conversions use the stored format, and writeFile copies a range of frames from the source behind
 * a new 44-byte header.
 */
package com.lanrilor.bassbooster.model.soundclip;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A PCM WAV song split into frames of SAMPLES_PER_FRAME samples. Each frame keeps its loudest
 * sample for the wave; the sound itself stays in the file and is copied from there on save.
 */
public class SoundFile {

    public static final int SAMPLES_PER_FRAME = 1024;

    private final File file;
    private int channels;
    private int sampleRate;
    private int bitsPerSample;
    private long dataOffset;
    private long dataLength;
    private int[] frameGains;

    private SoundFile(File file) {
        this.file = file;
    }

    /**
     * Reads the file's format and frame gains. Null when it is missing or not a PCM WAV file.
     */
    public static SoundFile create(String path) {
        SoundFile soundFile = new SoundFile(new File(path));
        try {
            soundFile.read();
            return soundFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void read() throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) throw new IOException("not RIFF");
            // The RIFF size is read and ignored.
            readIntLE(in);
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) throw new IOException("not WAVE");
            // offset tracks the file position. It starts at 12 bytes, for RIFF, its size and WAVE,
            // then adds 8 for each chunk header and the padded size of each chunk passed.
            long offset = 12;
            while (true) {
                in.readFully(id);
                // Chunk sizes are unsigned 32-bit, and chunk bodies are padded to an even length,
                // hence the size & 1 added whenever a chunk is passed.
                long size = readIntLE(in) & 0xFFFFFFFFL;
                offset += 8;
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    int format = readShortLE(in);
                    channels = readShortLE(in);
                    sampleRate = readIntLE(in);
                    // The byte rate and block align are skipped; writeFile recomputes them from
                    // the other fields.
                    readIntLE(in);
                    readShortLE(in);
                    bitsPerSample = readShortLE(in);
                    if (format != 1 || (bitsPerSample != 8 && bitsPerSample != 16) || channels < 1 || sampleRate < 1) {
                        throw new IOException("unsupported WAV format");
                    }
                    // Skips any fmt bytes beyond the 16 read here, plus the pad byte.
                    skipFully(in, size - 16 + (size & 1));
                } else if ("data".equals(chunk)) {
                    if (sampleRate == 0) throw new IOException("data before fmt");
                    dataOffset = offset;
                    // A declared size larger than what remains in the file is cut to what remains.
                    dataLength = Math.min(size, file.length() - offset);
                    // Reading stops at the data chunk. A file with no data chunk ends in an
                    // EOFException from readFully, so create returns null.
                    readGains(in);
                    return;
                } else {
                    skipFully(in, size + (size & 1));
                }
                offset += size + (size & 1);
            }
        } finally {
            in.close();
        }
    }

    private void readGains(InputStream in) throws IOException {
        // Bytes per sample across all channels: 4 for 16-bit stereo, which makes a frame 4096
        // bytes.
        int bytesPerSample = bitsPerSample / 8 * channels;
        int frameBytes = SAMPLES_PER_FRAME * bytesPerSample;
        // Rounds up so a partial last frame counts. 10000 data bytes give 3 frames, and the last
        // one holds 1808 bytes.
        int numFrames = (int) ((dataLength + frameBytes - 1) / frameBytes);
        frameGains = new int[numFrames];
        byte[] buffer = new byte[frameBytes];
        long left = dataLength;
        for (int frame = 0; frame < numFrames; frame++) {
            int length = (int) Math.min(frameBytes, left);
            int read = 0;
            while (read < length) {
                int n = in.read(buffer, read, length - read);
                if (n < 0) throw new IOException("file ends early");
                read += n;
            }
            left -= length;
            int max = 0;
            // Steps one channel sample at a time, so the peak covers every channel. A trailing
            // partial sample is dropped.
            for (int i = 0; i + bitsPerSample / 8 <= length; i += bitsPerSample / 8) {
                // 16-bit samples are signed little-endian. 8-bit samples are unsigned around 128
                // and are shifted onto the same scale, so byte 0 gives 32768 and byte 255 gives
                // 32512.
                int value = bitsPerSample == 16
                        ? Math.abs((short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8)))
                        : Math.abs(((buffer[i] & 0xFF) - 128) << 8);
                max = Math.max(max, value);
            }
            frameGains[frame] = max;
        }
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    /**
     * Loudest sample of each frame, 0..32768.
     */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /**
     * Length in ms of the given number of frames, the last one counted only as far as the data
     * goes.
     */
    public int framesToMillis(int startFrame, int numFrames) {
        // Divides bytes by the byte rate and truncates. At 44100 Hz, 16-bit stereo, one full frame
        // is 4096 bytes, and 4096000 / 176400 = 23 ms.
        return (int) (getClipBytes(startFrame, numFrames) * 1000L / (sampleRate * (long) channels * (bitsPerSample / 8)));
    }

    public int millisToFrame(int millis) {
        // Rounds to the nearest frame: 1000 ms at 44100 Hz is 43.07 frames, so frame 43.
        return (int) Math.round((double) millis * sampleRate / 1000 / SAMPLES_PER_FRAME);
    }

    private long getClipBytes(int startFrame, int numFrames) {
        long frameBytes = (long) SAMPLES_PER_FRAME * channels * (bitsPerSample / 8);
        // The start is clamped to 0..dataLength and the length to what follows it, so out-of-range
        // or negative frame counts give 0 bytes instead of an error.
        long start = Math.min(dataLength, Math.max(0, startFrame) * frameBytes);
        return Math.max(0, Math.min(dataLength - start, numFrames * frameBytes));
    }

    /**
     * Writes numFrames frames from startFrame as a WAV file of the same format.
     */
    public void writeFile(File out, int startFrame, int numFrames) throws IOException {
        long frameBytes = (long) SAMPLES_PER_FRAME * channels * (bitsPerSample / 8);
        long length = getClipBytes(startFrame, numFrames);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream os = new FileOutputStream(out);
        try {
            int blockAlign = channels * bitsPerSample / 8;
            os.write("RIFF".getBytes("US-ASCII"));
            // 36 covers WAVE, the 24-byte fmt chunk and the data chunk header, so the RIFF size is
            // the 44-byte header minus 8, plus the data.
            writeIntLE(os, (int) (36 + length));
            os.write("WAVEfmt ".getBytes("US-ASCII"));
            writeIntLE(os, 16);
            writeShortLE(os, 1);
            writeShortLE(os, channels);
            writeIntLE(os, sampleRate);
            writeIntLE(os, sampleRate * blockAlign);
            writeShortLE(os, blockAlign);
            writeShortLE(os, bitsPerSample);
            os.write("data".getBytes("US-ASCII"));
            writeIntLE(os, (int) length);
            // Copies the source bytes from the first selected frame onward. Both files are closed
            // in finally, even when the copy fails.
            in.seek(dataOffset + Math.max(0, startFrame) * frameBytes);
            byte[] buffer = new byte[8192];
            long left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) throw new IOException("file ends early");
                os.write(buffer, 0, n);
                left -= n;
            }
        } finally {
            in.close();
            os.close();
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        // DataInputStream reads big-endian, so the bytes are reversed to get the WAV's
        // little-endian value.
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        return Short.reverseBytes(in.readShort()) & 0xFFFF;
    }

    private static void skipFully(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) throw new IOException("file ends early");
            n -= skipped;
        }
    }

    private static void writeIntLE(OutputStream os, int value) throws IOException {
        writeShortLE(os, value);
        writeShortLE(os, value >>> 16);
    }

    private static void writeShortLE(OutputStream os, int value) throws IOException {
        os.write(value & 0xFF);
        os.write((value >> 8) & 0xFF);
    }
}
