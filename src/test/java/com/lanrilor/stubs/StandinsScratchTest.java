package com.lanrilor.stubs;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_APE;
import com.un4seen.bass.BASS_FX;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandinsScratchTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    File wav(File dir, String name, int ms) throws Exception {
        File f = new File(dir, name);
        int frames = 8 * ms;
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), new AudioFormat(8000, 16, 1, true, false), frames), AudioFileFormat.Type.WAVE, f);
        return f;
    }

    @Test
    public void engine() throws Exception {
        File dir = tmp.newFolder("m");
        File w = wav(dir, "a.wav", 500);
        File txt = new File(dir, "b.mp3");
        FileOutputStream o = new FileOutputStream(txt); o.write("not audio at all".getBytes()); o.close();
        BASS.BASS_Init(-1, 44100, 0);
        assertEquals(0, BASS.BASS_StreamCreateFile(txt.getPath(), 0, 0, BASS.BASS_STREAM_DECODE));
        assertEquals(41, BASS.BASS_ErrorGetCode());
        assertEquals(0, BASS_APE.BASS_APE_StreamCreateFile(txt.getPath(), 0, 0, 0));
        assertEquals(41, BASS.BASS_ErrorGetCode());
        assertEquals(0, BASS.BASS_StreamCreateFile(dir + "/none.wav", 0, 0, BASS.BASS_STREAM_DECODE));
        assertEquals(2, BASS.BASS_ErrorGetCode());
        int d = BASS.BASS_StreamCreateFile(w.getPath(), 0, 0, BASS.BASS_STREAM_DECODE);
        assertTrue(d != 0);
        assertEquals(0, BASS.BASS_ErrorGetCode());
        assertFalse(BASS.BASS_ChannelPlay(d, false));
        int ch = BASS_FX.BASS_FX_TempoCreate(d, BASS_FX.BASS_FX_FREESOURCE);
        assertTrue(ch != 0);
        long len = BASS.BASS_ChannelGetLength(ch, BASS.BASS_POS_BYTE);
        assertEquals(8000, len);
        assertEquals(0.5, BASS.BASS_ChannelBytes2Seconds(ch, len), 1e-9);
        final AtomicInteger ends = new AtomicInteger();
        final AtomicInteger seen = new AtomicInteger();
        int sync = BASS.BASS_ChannelSetSync(ch, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
            public void SYNCPROC(int h, int c, int data, Object user) { ends.incrementAndGet(); seen.set(c); assertEquals(0, user); }
        }, 0);
        assertTrue(sync != 0);
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(ch));
        assertTrue(BASS.BASS_ChannelPlay(ch, false));
        assertEquals(1, BASS.BASS_ChannelIsActive(ch));
        Thread.sleep(100);
        long p = BASS.BASS_ChannelGetPosition(ch, 0);
        assertTrue("" + p, p > 1000 && p < 4000);
        assertTrue(BASS.BASS_ChannelPause(ch));
        assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(ch));
        long pp = BASS.BASS_ChannelGetPosition(ch, 0);
        Thread.sleep(50);
        assertEquals(pp, BASS.BASS_ChannelGetPosition(ch, 0));
        assertTrue(BASS.BASS_ChannelSetPosition(ch, BASS.BASS_ChannelSeconds2Bytes(ch, 0.4f), 0));
        assertEquals(6400, BASS.BASS_ChannelGetPosition(ch, 0));
        assertTrue(BASS.BASS_ChannelPlay(ch, false));
        Thread.sleep(250);
        assertEquals(1, ends.get());
        assertEquals(ch, seen.get());
        assertEquals(0, BASS.BASS_ChannelIsActive(ch));
        assertEquals(len, BASS.BASS_ChannelGetPosition(ch, 0));
        // restart ended channel
        assertTrue(BASS.BASS_ChannelPlay(ch, false));
        assertEquals(1, BASS.BASS_ChannelIsActive(ch));
        assertTrue(BASS.BASS_ChannelGetPosition(ch, 0) < 1000);
        assertTrue(BASS.BASS_ChannelRemoveSync(ch, sync));
        BASS.BASS_ChannelSetPosition(ch, 7000, 0);
        Thread.sleep(200);
        assertEquals(1, ends.get());
        // fx
        int fx = BASS.BASS_ChannelSetFX(ch, BASS_FX.BASS_FX_BFX_CHORUS, 0);
        BASS_FX.BASS_BFX_CHORUS c = new BASS_FX.BASS_BFX_CHORUS();
        c.fRate = 3f; c.lChannel = -1;
        assertTrue(BASS.BASS_FXSetParameters(fx, c));
        c.fRate = 9f;
        BASS_FX.BASS_BFX_CHORUS back = new BASS_FX.BASS_BFX_CHORUS();
        assertTrue(BASS.BASS_FXGetParameters(fx, back));
        assertEquals(3f, back.fRate, 0); assertEquals(-1, back.lChannel);
        assertFalse(BASS.BASS_FXGetParameters(fx, new BASS_FX.BASS_BFX_VOLUME()));
        assertTrue(BASS.BASS_ChannelGetAttribute(ch, BASS.BASS_ATTRIB_PAN, Float.valueOf(2f)));
        assertTrue(BASS.BASS_ChannelSetAttribute(ch, BASS.BASS_ATTRIB_PAN, -0.5f));
        // free
        final int[] ends2 = {0};
        BASS.BASS_ChannelSetSync(ch, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
            public void SYNCPROC(int h, int c2, int data, Object user) { ends2[0]++; }
        }, 0);
        BASS.BASS_ChannelPlay(ch, true);
        BASS.BASS_ChannelSetPosition(ch, 7900, 0);
        assertTrue(BASS.BASS_StreamFree(ch));
        Thread.sleep(100);
        assertEquals(0, ends2[0]);
        assertEquals(0, BASS.BASS_ChannelIsActive(ch));
        assertEquals(5, BASS.BASS_ErrorGetCode());
        assertFalse(BASS.BASS_StreamFree(d));
        assertFalse(BASS.BASS_FXGetParameters(fx, back));
    }

    @Test
    public void provider() throws Exception {
        File dir = tmp.newFolder("Music");
        File w = wav(dir, "Song One.wav", 1234);
        new File(dir, "notes.txt").createNewFile();
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        MediaStoreStub.setFolder(dir);
        Context ctx = RuntimeEnvironment.getApplication();
        Cursor c = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "title", "_data", "_size", "duration", "album", "album_id", "artist", "date_modified", "year", "is_ringtone", "is_music", "track", "mime_type"},
                " _size > 0", null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Song One", c.getString(1));
        assertEquals(w.getAbsolutePath(), c.getString(2));
        assertEquals(w.length(), c.getLong(3));
        assertEquals(1234, c.getInt(4));
        assertEquals("Music", c.getString(5));
        assertEquals("<unknown>", c.getString(7));
        assertEquals(1, c.getInt(11));
        assertEquals("audio/x-wav", c.getString(13));
        long id = c.getLong(0);
        c.close();
        Uri item = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        assertEquals(1, ctx.getContentResolver().update(item, v, null, null));
        c = ctx.getContentResolver().query(item, new String[]{"is_ringtone"}, null, null, null);
        c.moveToFirst(); assertEquals(1, c.getInt(0)); c.close();
        // insert a clip like MusicUtils.saveToMediaStore
        File clip = wav(tmp.newFolder("clips"), "clip.wav", 300);
        ContentValues ins = new ContentValues();
        ins.put(MediaStore.Audio.AudioColumns.TITLE, "clip");
        ins.put(MediaStore.Audio.AudioColumns.DATA, clip.getAbsolutePath());
        ins.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        ins.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED, 5L);
        assertEquals(0, ctx.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{clip.getAbsolutePath()}));
        Uri u = ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ins);
        assertNotNull(u);
        c = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null);
        assertEquals(2, c.getCount()); c.close();
        assertEquals(1, ctx.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{clip.getAbsolutePath()}));
        // playlists
        ContentValues pl = new ContentValues();
        pl.put(MediaStore.Audio.Playlists.NAME, "Mine");
        Uri plu = ctx.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, pl);
        ContentValues mem = new ContentValues();
        mem.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
        mem.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 0);
        assertNotNull(ctx.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(plu)), mem));
        c = ctx.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id", "name", "date_added"}, "date_added>0", null, null);
        assertEquals(1, c.getCount()); c.close();
        c = ctx.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(plu)), new String[]{"audio_id"}, null, null, null);
        c.moveToFirst(); assertEquals(id, c.getLong(0)); c.close();
        c = ctx.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"_id","name"}, null, null, null);
        assertEquals(0, c.getCount()); c.close();
        ContentValues g = new ContentValues(); g.put("name", "Rock");
        Uri gu = ctx.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, g);
        ContentValues gm = new ContentValues(); gm.put("audio_id", id);
        ctx.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", ContentUris.parseId(gu)), gm);
        c = ctx.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", ContentUris.parseId(gu)), new String[]{"audio_id"}, null, null, null);
        c.moveToFirst(); assertEquals(id, c.getLong(0)); c.close();
        // file removed
        w.delete();
        c = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount()); c.close();
    }
}
