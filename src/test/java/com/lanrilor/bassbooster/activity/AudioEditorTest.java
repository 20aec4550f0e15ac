/*
 * Tests the audio cutter from start to finish. It writes a 6 s sine WAV into a temporary music
 * folder, starts the main program on it and opens the cutter from the song's popup menu. The
 * cutter is then driven by drags on the wave view, step buttons, typed times and the toolbar save.
 * openEditor must run first in every test, because it sets the main, editor and wave fields that
 * type, click, player and x read. Checks cover the clip bounds, the time fields, the preview
 * player reached by reflection, the saved file's size, its media store row and its playback from
 * the library.
 */
package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.activity.EqualizerScreenTest.answer;
import static com.lanrilor.bassbooster.activity.EqualizerScreenTest.find;
import static com.lanrilor.bassbooster.activity.EqualizerScreenTest.field;
import static com.lanrilor.bassbooster.activity.EqualizerScreenTest.shown;
import static com.lanrilor.bassbooster.activity.EqualizerScreenTest.tap;
import static com.lanrilor.bassbooster.activity.EqualizerScreenTest.text;
import static com.lanrilor.bassbooster.activity.EqualizerScreenTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilor.bassbooster.model.player.effects.BassTempoPitch;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.soundclip.AudioPlayer;
import com.lanrilor.bassbooster.model.soundclip.SoundWaveView;
import com.lanrilor.bassbooster.support.StoragePaths;
import com.lanrilor.bassbooster.support.TimeUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The audio cutter on a 6 s WAV song of the media folder, opened from the song's menu in the
 * library.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEditorTest {

    /**
     * JUnit gives each test a fresh temporary folder and deletes it afterwards, so songs and clips
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openEditor: the library's activity, the cutter built from the intent it started, and
     * the cutter's wave view.
     */
    private MainActivity main;
    private ActivityAudioEditor editor;
    private SoundWaveView wave;

    /** Writes "Aria", 6 s of a 440 Hz tone at 8 kHz, starts the program and cuts it from its menu. */
    private void openEditor() throws Exception {
        // The WAV is written into the folder that musicFolder returns for the new temporary
        // folder.
        File folder = musicFolder(tmp.newFolder("Music"));
        // 8000 samples per second, times 2 bytes per 16-bit sample, times 6 s, gives 96000 bytes.
        byte[] pcm = new byte[8000 * 2 * 6];
        for (int i = 0; i < pcm.length / 2; i++) {
            // Sample i falls at i/8000 s; an amplitude of 8000 stays well inside the short range
            // of ±32767.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            // The low byte goes first, which matches the little-endian format (bigEndian false)
            // declared on the next statement.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        // The frame count is pcm.length / 2 = 48000 one-sample frames, which at 8000 Hz is the 6 s
        // the assertions expect.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false), pcm.length / 2),
                AudioFileFormat.Type.WAVE, new File(folder, "Aria.wav"));
        // The device's decoder would read the 6 s; Robolectric's player is told so.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        main = open(folder, null);
        // The title text alone has no menu button, so the loop climbs its parents until one holds
        // the row's menu button.
        View row = find(shown(main, "Aria"), "Aria");
        while (row.findViewById(R.id.music_item_menu) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.music_item_menu).performClick();
        // The menu button shows a popup window whose content is a ListView of the song's actions.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each row view is built fresh from the adapter only to read its text; the row titled with
        // the cutter's title is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (main.getString(R.string.audio_editor_title).contentEquals(((TextView) item).getText())) {
                menu.performItemClick(item, i, i);
            }
        }
        // The menu click only recorded an intent; the cutter is built from it. visible() attaches
        // the window so views get real sizes, which x() needs.
        editor = Robolectric.buildActivity(ActivityAudioEditor.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        wave = editor.findViewById(R.id.audio_editor_wave);
        // The wave's sound file is loaded off the main thread, so this waits up to 300 rounds of
        // 10 ms, running posted main tasks each time.
        for (int i = 0; i < 300 && wave.getSoundFile() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        settle(editor);
    }

    /**
     * Mimics typing: the field gains focus, gets the text and receives the Done action, then the
     * idle runs whatever the editor posted.
     */
    private void type(int field, String seconds) {
        TextView view = editor.findViewById(field);
        view.requestFocus();
        view.setText(seconds);
        view.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AudioPlayer player() throws Exception {
        // The cutter's player is private, so it is read by reflection through the shared field
        // helper.
        return (AudioPlayer) field(ActivityAudioEditor.class, "mAudioPlayer").get(editor);
    }

    private float x(int millis) {
        // Maps milliseconds to a pixel across the wave's full width; for example 2000 of 6000 ms
        // on a 600 px view gives x = 200.
        return (float) millis / wave.getDuration() * wave.getWidth();
    }

    /** The app's singletons outlive each test: drop them so that the next test starts afresh. */
    @After
    public void quit() throws Exception {
        NowPlayingTest.reset();
    }

    @Test
    public void waveShowsAndTheBoundsMove() throws Exception {
        openEditor();
        assertTrue(wave.isShown());
        // On opening, the selection covers the whole song, from 0.00 to 6.00 s.
        assertEquals(6000, wave.getDuration());
        assertEquals("0.00", text(editor.getWindow().getDecorView(), R.id.audio_editor_start_time));
        assertEquals("6.00", text(editor.getWindow().getDecorView(), R.id.audio_editor_end_time));

        // Dragging the left bound.
        touch(wave, 1, wave.getHeight() / 2f, MotionEvent.ACTION_DOWN);
        touch(wave, x(2000), wave.getHeight() / 2f, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        int left = wave.getClipLeftMilliseconds();
        // A tolerance of 20 ms allows for the rounding of one pixel back into time.
        assertEquals(2000, left, 20);
        assertEquals(TimeUtil.formatSeconds(left), text(editor.getWindow().getDecorView(), R.id.audio_editor_start_time));
        // The step buttons.
        click(R.id.audio_editor_start_plus);
        click(R.id.audio_editor_end_minus);
        assertEquals(left + 10, wave.getClipLeftMilliseconds());
        assertEquals("5.99", text(editor.getWindow().getDecorView(), R.id.audio_editor_end_time));
        // A typed time.
        type(R.id.audio_editor_end_time, "4.5");
        assertEquals(4500, wave.getClipRightMilliseconds());
        assertEquals("4.50", text(editor.getWindow().getDecorView(), R.id.audio_editor_end_time));
        // The play position.
        click(R.id.audio_editor_play);
        // idleFor advances the main looper's clock by 1 s, so the preview runs about a second from
        // the clip start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int position = player().getCurrentPosition();
        // The end button sets the right bound to the player's current position, which was read
        // just before.
        click(R.id.audio_editor_end);
        assertEquals(position, wave.getClipRightMilliseconds());
        // The preview started at the clip start, left + 10, so one second later it is near left +
        // 1010; 60 ms covers timer granularity.
        assertEquals(left + 10 + 1000, position, 60);
        // Zoom in and back out.
        click(R.id.audio_editor_zoom_in);
        assertTrue(editor.findViewById(R.id.audio_editor_zoom_out).isEnabled());
        click(R.id.audio_editor_zoom_out);
        assertFalse(editor.findViewById(R.id.audio_editor_zoom_out).isEnabled());
    }

    @Test
    public void badTimesAreRefused() throws Exception {
        openEditor();
        type(R.id.audio_editor_end_time, "4.5");
        // A start typed past the end is pulled back to it.
        type(R.id.audio_editor_start_time, "5");
        // The typed 5 s exceeds the 4.5 s end, so the start is clamped to 4500 ms and the field is
        // reformatted as 4.50.
        assertEquals(4500, wave.getClipLeftMilliseconds());
        assertEquals("4.50", text(editor.getWindow().getDecorView(), R.id.audio_editor_start_time));
        // Setting the start to 1 s gives a known start to check after the refused press below.
        type(R.id.audio_editor_start_time, "1");

        // The start from the play position needs the preview playing, before the end.
        click(R.id.audio_editor_start);
        // Without the preview playing, the start button only shows the no-playing toast.
        assertEquals(editor.getString(R.string.audio_editor_no_playing), ShadowToast.getTextOfLatestToast());
        // The tap lies at 5.5 s, past the 4.5 s end; after play and 100 ms, the start button is
        // refused with the start error.
        touch(wave, x(5500), wave.getHeight() / 2f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        click(R.id.audio_editor_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(R.id.audio_editor_start);
        assertEquals(editor.getString(R.string.audio_editor_start_error), ShadowToast.getTextOfLatestToast());
        // The refused press leaves the start at the 1 s typed earlier.
        assertEquals(1000, wave.getClipLeftMilliseconds());
    }

    @Test
    public void previewPlaysOnlyTheSelection() throws Exception {
        openEditor();
        type(R.id.audio_editor_start_time, "1");
        type(R.id.audio_editor_end_time, "3");
        click(R.id.audio_editor_play);
        // Playing the preview seeks to the selection start, 1000 ms.
        assertEquals(1000, player().getCurrentPosition());
        // After 1.5 s of a 2 s selection the preview is still playing; after 2.5 s in total it has
        // passed the 3 s end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player().isPlaying());
        assertTrue(editor.findViewById(R.id.audio_editor_play).isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(player().isPlaying());
        assertFalse(editor.findViewById(R.id.audio_editor_play).isSelected());
        // Once stopped, the play button is deselected and the player sits back at the selection
        // start.
        assertEquals(1000, player().getCurrentPosition());
    }

    @Test
    public void saveNamesWritesAndLibraryPlaysTheClip() throws Exception {
        openEditor();
        type(R.id.audio_editor_start_time, "1");
        type(R.id.audio_editor_end_time, "3");
        // The selection length in milliseconds, here 3000 - 1000 = 2000.
        int duration = wave.getClipDuration();
        // An existing Taken.wav in the clip folder makes the name Taken hit the name-exists check.
        new File(StoragePaths.clipDir).mkdirs();
        new File(StoragePaths.clipDir, "Taken.wav").createNewFile();

        click(R.id.menu_save);
        // The short-clip warning comes first.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), editor.getString(android.R.string.yes).toUpperCase());
        // A name containing a slash is refused with the input error and the dialog stays for
        // another answer.
        answer("a/b", R.string.dlg_save);
        assertEquals(editor.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        answer("Taken", R.string.dlg_save);
        assertEquals(editor.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        answer("Aria cut", R.string.dlg_save);
        // Saving runs in the background, so this waits up to about 3 s for the cutter to finish
        // itself.
        for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(editor.getString(R.string.audio_editor_succeed), ShadowToast.getTextOfLatestToast());
        File clip = new File(StoragePaths.clipDir, "Aria cut.wav");
        // A 44-byte WAV header plus 16 bytes per ms (8000 samples/s × 2 bytes); 2000 ms gives
        // 32044 bytes.
        assertEquals(44 + duration * 16, clip.length());

        // The media store is asked for the duration of the row whose DATA column is the clip's
        // path.
        Cursor row = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.DATA + "=?", new String[]{clip.getAbsolutePath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(duration, row.getInt(0));
        row.close();

        // After settling, the library lists the new clip, and a tap on its title starts playback.
        settle(main);
        tap(shown(main, "Aria cut"), "Aria cut");
        // Playback starts asynchronously, so this waits up to about 1 s for the controller to
        // report playing.
        for (int i = 0; i < 100 && !AudioController.getInstance().isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(clip.getAbsolutePath(), AudioController.getInstance().getCurrentMusic().getPath());
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals(duration, AudioController.getInstance().getCurrentMusic().getDuration());
        // The engine opened the clip: its channel is the one the effects were moved to.
        int channel = (Integer) field(BassTempoPitch.class, "channel").get(null);
        // The channel's length in bytes, converted to seconds and then to milliseconds, must match
        // the selection within 1 ms.
        assertEquals(duration, BASS.BASS_ChannelBytes2Seconds(channel, BASS.BASS_ChannelGetLength(channel, BASS.BASS_POS_BYTE)) * 1000, 1);
    }

    @Test
    public void saveTakesTheTimeStillBeingTyped() throws Exception {
        openEditor();
        type(R.id.audio_editor_start_time, "1");
        TextView end = editor.findViewById(R.id.audio_editor_end_time);
        // The end time is typed but the Done action is never sent, so the field keeps focus with
        // the pending text.
        end.requestFocus();
        end.setText("2");
        // Save is pressed while the end field still holds the unconfirmed 2.
        click(R.id.menu_save);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), editor.getString(android.R.string.yes).toUpperCase());
        answer("Aria second", R.string.dlg_save);
        for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The pending 2 was applied before saving, so the clip ends at 2000 ms and the file size
        // follows the same formula.
        assertEquals(2000, wave.getClipRightMilliseconds());
        assertEquals(44 + wave.getClipDuration() * 16, new File(StoragePaths.clipDir, "Aria second.wav").length());
        // The library reloads the new clip in the background before the test ends.
        settle(main);
    }
}
