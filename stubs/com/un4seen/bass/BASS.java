// Stand-in for the audio engine (BASS): plays no sound; opens what javax.sound.sampled reads (WAV) and keeps time.
package com.un4seen.bass;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Channels are plain records: a length in bytes of the file's own sample format and a position
 * that moves with wall-clock time while playing. A timer fires the END syncs when it runs out.
 * The error code, as in the engine, belongs to the calling thread.
 */
public class BASS {

    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_MEM = 1;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_DRIVER = 3;
    public static final int BASS_ERROR_BUFLOST = 4;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_FORMAT = 6;
    public static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_START = 9;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_NOCHAN = 18;
    public static final int BASS_ERROR_ILLTYPE = 19;
    public static final int BASS_ERROR_ILLPARAM = 20;
    public static final int BASS_ERROR_NO3D = 21;
    public static final int BASS_ERROR_NOEAX = 22;
    public static final int BASS_ERROR_DEVICE = 23;
    public static final int BASS_ERROR_NOPLAY = 24;
    public static final int BASS_ERROR_FREQ = 25;
    public static final int BASS_ERROR_NOTFILE = 27;
    public static final int BASS_ERROR_NOHW = 29;
    public static final int BASS_ERROR_EMPTY = 31;
    public static final int BASS_ERROR_NONET = 32;
    public static final int BASS_ERROR_CREATE = 33;
    public static final int BASS_ERROR_NOFX = 34;
    public static final int BASS_ERROR_NOTAVAIL = 37;
    public static final int BASS_ERROR_DECODE = 38;
    public static final int BASS_ERROR_DX = 39;
    public static final int BASS_ERROR_TIMEOUT = 40;
    public static final int BASS_ERROR_FILEFORM = 41;
    public static final int BASS_ERROR_SPEAKER = 42;
    public static final int BASS_ERROR_VERSION = 43;
    public static final int BASS_ERROR_CODEC = 44;
    public static final int BASS_ERROR_ENDED = 45;
    public static final int BASS_ERROR_BUSY = 46;
    public static final int BASS_ERROR_UNKNOWN = -1;
    public static final int BASS_ERROR_JAVA_CLASS = 500;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_ATTRIB_PAN = 3;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_SAMPLE_LOOP = 4;
    public static final int BASS_SAMPLE_FX = 0x80;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_SYNC_END = 2;

    /**
     * Holds no fields here, unlike the engine's device info, which carries a name, driver and
     * flags.
     */
    public static class BASS_DEVICEINFO {
    }

    /**
     * Only freq exists here, and BASS_ChannelGetInfo fills only it. The engine's channel info also
     * carries chans, flags, ctype, origres, plugin, sample and filename.
     */
    public static class BASS_CHANNELINFO {
        public int freq;
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    /** One open stream. A tempo stream shares its source's file and timing. */
    static final class Channel {
        final int handle;
        final long length;
        final int frameSize;
        final double bytesPerSecond;
        boolean decode;
        int source;
        boolean freeSource;
        int flags;
        int state = BASS_ACTIVE_STOPPED;
        /** Position when playback last started or was set. */
        long basePosition;
        long startedAt;
        ScheduledFuture<?> endTask;
        final Map<Integer, Sync> syncs = new HashMap<>();
        final Map<Integer, Float> attributes = new HashMap<>();

        Channel(int handle, long length, int frameSize, double bytesPerSecond) {
            this.handle = handle;
            this.length = length;
            this.frameSize = frameSize;
            this.bytesPerSecond = bytesPerSecond;
        }

        long position() {
            if (state != BASS_ACTIVE_PLAYING) return basePosition;
            long elapsed = (long) ((System.nanoTime() - startedAt) / 1e9 * bytesPerSecond);
            return Math.min(length, basePosition + elapsed);
        }
    }

    static final class Sync {
        final int type;
        final SYNCPROC proc;
        final Object user;

        Sync(int type, SYNCPROC proc, Object user) {
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }

    /** An effect on a channel and the last parameters given to it. */
    static final class Fx {
        final int channel;
        final int type;
        Object params;

        Fx(int channel, int type) {
            this.channel = channel;
            this.type = type;
        }
    }

    private static final Object lock = new Object();
    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Map<Integer, Fx> effects = new HashMap<>();
    private static final ThreadLocal<Integer> error = new ThreadLocal<>();
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BASS stand-in timer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static int nextHandle = 1;
    private static boolean initialized;
    private static float volume = 1f;

    private static boolean fail(int code) {
        error.set(code);
        return false;
    }

    private static void ok() {
        error.set(BASS_OK);
    }

    /** Must be called holding lock; sets BASS_ERROR_HANDLE when the handle is unknown. */
    private static Channel channel(int handle) {
        Channel c = channels.get(handle);
        if (c == null) fail(BASS_ERROR_HANDLE);
        return c;
    }

    public static int BASS_ErrorGetCode() {
        Integer code = error.get();
        return code == null ? BASS_OK : code;
    }

    /**
     * Device, freq and flags are ignored and no output device is opened. The engine initializes
     * the device it is given.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        synchronized (lock) {
            if (initialized) return fail(BASS_ERROR_ALREADY);
            initialized = true;
            ok();
            return true;
        }
    }

    /**
     * Works before BASS_Init and stores a level that changes nothing. The engine sets the output
     * device's volume and fails with BASS_ERROR_INIT before initialization.
     */
    public static boolean BASS_SetVolume(float value) {
        if (value < 0 || value > 1) return fail(BASS_ERROR_ILLPARAM);
        volume = value;
        ok();
        return true;
    }

    /**
     * Opens a file that javax.sound.sampled reads with a known length. offset/length are not
     * supported (the callers pass 0, 0).
     */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        // The engine decodes MP3, MP2, MP1, OGG, WAV and AIFF itself. Here a file
        // javax.sound.sampled can't read fails with BASS_ERROR_FILEFORM even when the engine would
        // open it. Of the flags, only BASS_STREAM_DECODE changes behaviour.
        synchronized (lock) {
            if (!initialized) {
                fail(BASS_ERROR_INIT);
                return 0;
            }
        }
        File f = new File(file);
        if (!f.isFile() || !f.canRead()) {
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        AudioFileFormat fileFormat;
        try {
            fileFormat = AudioSystem.getAudioFileFormat(f);
        } catch (UnsupportedAudioFileException e) {
            fail(BASS_ERROR_FILEFORM);
            return 0;
        } catch (IOException e) {
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        AudioFormat format = fileFormat.getFormat();
        long frames = fileFormat.getFrameLength();
        if (frames == AudioSystem.NOT_SPECIFIED || format.getFrameSize() == AudioSystem.NOT_SPECIFIED
                || format.getFrameRate() == AudioSystem.NOT_SPECIFIED) {
            fail(BASS_ERROR_FILEFORM);
            return 0;
        }
        synchronized (lock) {
            Channel c = new Channel(nextHandle++, frames * format.getFrameSize(), format.getFrameSize(),
                    format.getFrameRate() * format.getFrameSize());
            c.decode = (flags & BASS_STREAM_DECODE) != 0;
            c.flags = flags;
            channels.put(c.handle, c);
            ok();
            return c.handle;
        }
    }

    /** Also frees a tempo stream's source when it was created with BASS_FX_FREESOURCE. */
    public static boolean BASS_StreamFree(int handle) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return false;
            free(c);
            ok();
            return true;
        }
    }

    private static void free(Channel c) {
        cancelEnd(c);
        c.state = BASS_ACTIVE_STOPPED;
        c.syncs.clear();
        channels.remove(c.handle);
        Iterator<Fx> it = effects.values().iterator();
        while (it.hasNext()) {
            if (it.next().channel == c.handle) it.remove();
        }
        if (c.freeSource && channels.containsKey(c.source)) {
            free(channels.get(c.source));
        }
    }

    /** Starts or resumes; an ended channel (or restart) starts again from 0. */
    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return false;
            if (c.decode) return fail(BASS_ERROR_DECODE);
            long position = c.position();
            if (restart || position >= c.length) position = 0;
            start(c, position);
            ok();
            return true;
        }
    }

    private static void start(final Channel c, long position) {
        cancelEnd(c);
        c.basePosition = position;
        c.startedAt = System.nanoTime();
        c.state = BASS_ACTIVE_PLAYING;
        long remainingMs = (long) Math.ceil((c.length - position) * 1000d / c.bytesPerSecond);
        c.endTask = timer.schedule(new Runnable() {
            @Override
            public void run() {
                onEnd(c);
            }
        }, remainingMs, TimeUnit.MILLISECONDS);
    }

    private static void cancelEnd(Channel c) {
        if (c.endTask != null) {
            c.endTask.cancel(false);
            c.endTask = null;
        }
    }

    /** Runs on the timer: stops (or loops) the channel and calls its END syncs outside the lock. */
    private static void onEnd(Channel c) {
        List<Integer> ids = new ArrayList<>();
        synchronized (lock) {
            if (channels.get(c.handle) != c || c.state != BASS_ACTIVE_PLAYING || c.position() < c.length) return;
            c.endTask = null;
            if ((c.flags & BASS_SAMPLE_LOOP) != 0) {
                start(c, 0);
            } else {
                c.state = BASS_ACTIVE_STOPPED;
                c.basePosition = c.length;
            }
            for (Map.Entry<Integer, Sync> e : c.syncs.entrySet()) {
                if (e.getValue().type == BASS_SYNC_END) ids.add(e.getKey());
            }
        }
        for (Integer id : ids) {
            Sync sync;
            // A sync removed (or a stream freed) meanwhile is skipped.
            synchronized (lock) {
                sync = c.syncs.get(id);
            }
            if (sync != null) sync.proc.SYNCPROC(id, c.handle, 0, sync.user);
        }
    }

    public static boolean BASS_ChannelPause(int handle) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return false;
            if (c.decode) return fail(BASS_ERROR_DECODE);
            if (c.state != BASS_ACTIVE_PLAYING || c.position() >= c.length) return fail(BASS_ERROR_NOPLAY);
            c.basePosition = c.position();
            c.state = BASS_ACTIVE_PAUSED;
            cancelEnd(c);
            ok();
            return true;
        }
    }

    public static int BASS_ChannelIsActive(int handle) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return BASS_ACTIVE_STOPPED;
            ok();
            // A channel whose time ran out is stopped at once, before its END sync has run.
            if (c.state == BASS_ACTIVE_PLAYING && c.position() >= c.length) return BASS_ACTIVE_STOPPED;
            return c.state;
        }
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return -1;
            if (mode != BASS_POS_BYTE) {
                fail(BASS_ERROR_NOTAVAIL);
                return -1;
            }
            ok();
            return c.length;
        }
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return -1;
            if (mode != BASS_POS_BYTE) {
                fail(BASS_ERROR_NOTAVAIL);
                return -1;
            }
            ok();
            return c.position();
        }
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return false;
            if (mode != BASS_POS_BYTE) return fail(BASS_ERROR_NOTAVAIL);
            if (pos < 0 || pos > c.length) return fail(BASS_ERROR_POSITION);
            pos -= pos % c.frameSize;
            if (c.state == BASS_ACTIVE_PLAYING) {
                start(c, pos);
            } else {
                c.basePosition = pos;
            }
            ok();
            return true;
        }
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return -1;
            if (pos < 0) {
                fail(BASS_ERROR_ILLPARAM);
                return -1;
            }
            ok();
            return pos / c.bytesPerSecond;
        }
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return -1;
            if (pos < 0) {
                fail(BASS_ERROR_ILLPARAM);
                return -1;
            }
            ok();
            long bytes = (long) (pos * c.bytesPerSecond);
            return bytes - bytes % c.frameSize;
        }
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return false;
            info.freq = (int) (c.bytesPerSecond / c.frameSize);
            ok();
            return true;
        }
    }

    /** No sound is made here, so the data a playing channel gives is silence. */
    public static int BASS_ChannelGetData(int handle, java.nio.ByteBuffer buffer, int length) {
        // length is taken as a plain byte count and filled with zeros. The engine also reads
        // BASS_DATA_* flags, such as FFT requests, in its high bits and then returns that kind of
        // data instead of samples.
        synchronized (lock) {
            if (channel(handle) == null) return -1;
            for (int i = 0; i < length; i++) buffer.put(i, (byte) 0);
            ok();
            return length;
        }
    }

    /**
     * param is ignored. Only a sync whose type equals BASS_SYNC_END is ever called, so other types
     * and types carrying extra flag bits are stored but never fire. An END sync fires here only
     * when the timer runs out on a playing channel. The engine also fires it when a decoding
     * channel is read to its end.
     */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return 0;
            int sync = nextHandle++;
            c.syncs.put(sync, new Sync(type, proc, user));
            ok();
            return sync;
        }
    }

    public static boolean BASS_ChannelRemoveSync(int handle, int sync) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return false;
            if (c.syncs.remove(sync) == null) return fail(BASS_ERROR_HANDLE);
            ok();
            return true;
        }
    }

    /** Returns the channel's new flags, or -1 on error. */
    public static long BASS_ChannelFlags(int handle, int flags, int mask) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return -1;
            c.flags = (c.flags & ~mask) | (flags & mask);
            ok();
            return c.flags;
        }
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        synchronized (lock) {
            Channel c = channel(handle);
            if (c == null) return false;
            // Tempo values are stored, but the position still advances at the file's own rate. The
            // engine changes a tempo stream's speed. Attributes other than pan and the tempo ones
            // are refused with BASS_ERROR_ILLTYPE here, whereas the engine has further attributes
            // such as volume and frequency.
            boolean tempo = attrib == BASS_FX.BASS_ATTRIB_TEMPO || attrib == BASS_FX.BASS_ATTRIB_TEMPO_PITCH
                    || attrib == BASS_FX.BASS_ATTRIB_TEMPO_FREQ;
            if (attrib != BASS_ATTRIB_PAN && !tempo) return fail(BASS_ERROR_ILLTYPE);
            if (!tempo && (value < -1 || value > 1)) return fail(BASS_ERROR_ILLPARAM);
            c.attributes.put(attrib, value);
            ok();
            return true;
        }
    }

    /**
     * Takes whatever holder the caller passes; a java.lang.Float can't receive a value, so only
     * the handle and attribute are checked.
     */
    public static boolean BASS_ChannelGetAttribute(int handle, int attrib, Object value) {
        // value is never written. The engine writes the attribute's current value into the holder
        // it is given.
        synchronized (lock) {
            if (channel(handle) == null) return false;
            if (attrib != BASS_ATTRIB_PAN) return fail(BASS_ERROR_ILLTYPE);
            ok();
            return true;
        }
    }

    /**
     * The type and priority are ignored, so any type gets a handle and nothing changes the sound.
     * The engine applies the effect and refuses types it does not know.
     */
    public static int BASS_ChannelSetFX(int handle, int type, int priority) {
        synchronized (lock) {
            if (channel(handle) == null) return 0;
            int fx = nextHandle++;
            effects.put(fx, new Fx(handle, type));
            ok();
            return fx;
        }
    }

    public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
        synchronized (lock) {
            if (channel(handle) == null) return false;
            Fx effect = effects.get(fx);
            if (effect == null || effect.channel != handle) return fail(BASS_ERROR_HANDLE);
            effects.remove(fx);
            ok();
            return true;
        }
    }

    /** Keeps a copy of the parameter object, as the engine copies the structure. */
    public static boolean BASS_FXSetParameters(int handle, Object params) {
        synchronized (lock) {
            Fx effect = effects.get(handle);
            if (effect == null) return fail(BASS_ERROR_HANDLE);
            if (params == null || (effect.params != null && effect.params.getClass() != params.getClass())) {
                return fail(BASS_ERROR_ILLPARAM);
            }
            try {
                Object copy = params.getClass().newInstance();
                copyFields(params, copy);
                effect.params = copy;
            } catch (ReflectiveOperationException e) {
                return fail(BASS_ERROR_JAVA_CLASS);
            }
            ok();
            return true;
        }
    }

    /** Fills params with the values last set; leaves it as it is while none were set. */
    public static boolean BASS_FXGetParameters(int handle, Object params) {
        synchronized (lock) {
            Fx effect = effects.get(handle);
            if (effect == null) return fail(BASS_ERROR_HANDLE);
            if (params == null || (effect.params != null && effect.params.getClass() != params.getClass())) {
                return fail(BASS_ERROR_ILLPARAM);
            }
            if (effect.params != null) {
                try {
                    copyFields(effect.params, params);
                } catch (ReflectiveOperationException e) {
                    return fail(BASS_ERROR_JAVA_CLASS);
                }
            }
            ok();
            return true;
        }
    }

    /**
     * Clears an effect's (or all of a channel's effects') running state; no effect runs here, so
     * only the handle is checked. Parameters are kept, as in the engine.
     */
    public static boolean BASS_FXReset(int handle) {
        synchronized (lock) {
            if (effects.containsKey(handle) || channel(handle) != null) {
                ok();
                return true;
            }
            return false;
        }
    }

    private static void copyFields(Object from, Object to) throws IllegalAccessException {
        for (Field field : from.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.set(to, field.get(from));
            }
        }
    }

    /** Add-ons without a decoder here (BASS_APE): 0 with the error a real attempt would give. */
    static int refuse(String file) {
        synchronized (lock) {
            if (!initialized) {
                fail(BASS_ERROR_INIT);
                return 0;
            }
        }
        File f = new File(file);
        fail(f.isFile() && f.canRead() ? BASS_ERROR_FILEFORM : BASS_ERROR_FILEOPEN);
        return 0;
    }

    /** BASS_FX's tempo stream: a playable stream over a decoding one. */
    static int createTempo(int chan, int flags) {
        synchronized (lock) {
            Channel source = channel(chan);
            if (source == null) return 0;
            if (!source.decode) {
                fail(BASS_ERROR_DECODE);
                return 0;
            }
            // The tempo stream runs on its own clock, and the source's position stays where it
            // was. In the engine, playing a tempo stream decodes from its source and so moves the
            // source's position.
            Channel c = new Channel(nextHandle++, source.length, source.frameSize, source.bytesPerSecond);
            c.source = chan;
            c.freeSource = (flags & BASS_FX.BASS_FX_FREESOURCE) != 0;
            c.decode = (flags & BASS_STREAM_DECODE) != 0;
            channels.put(c.handle, c);
            ok();
            return c.handle;
        }
    }
}
