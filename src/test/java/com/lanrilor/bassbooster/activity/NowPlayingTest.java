/*
 * Robolectric tests of the now-playing screen, reached the way a user reaches it: openNowPlaying
 * writes three one-minute WAV songs, starts the program on them, taps Alpha in the library and
 * then in the mini player, and builds the MusicPlayActivity that the second tap started. Each test
 * calls openNowPlaying first, because the helpers click, text and touch all act on the play field
 * it sets. The tests then check both the screen and the AudioController singleton, passing to
 * await whatever player state must hold before the next step. tearDown runs the static reset,
 * which SettingScreensTest also calls.
 */
package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.StartProgram.shownTexts;
import static com.lanrilor.bassbooster.StartProgram.tap;
import static com.lanrilor.bassbooster.activity.EqualizerScreenTest.attribute;
import static com.lanrilor.bassbooster.activity.EqualizerScreenTest.fx;
import static com.lanrilor.bassbooster.service.PlayerSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrilor.bassbooster.activity.fragment.MusicListFragment;
import com.lanrilor.bassbooster.activity.fragment.PlayQueueFragment;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.database.MusicScanner;
import com.lanrilor.bassbooster.model.player.effects.BassEqualizer;
import com.lanrilor.bassbooster.model.player.effects.BassTempoPitch;
import com.lanrilor.bassbooster.model.player.effects.EchoEffect;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.model.player.mode.PlayMode;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.AudioHelper;
import com.lanrilor.bassbooster.model.player.module.EffectController;
import com.lanrilor.bassbooster.model.player.module.SleepTimer;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lb.library.LibraryContext;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.un4seen.bass.BASS_FX;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The now-playing screen's jobs, opened as the user does: a song of the library tapped, then the
 * mini player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class NowPlayingTest {

    /**
     * A new folder for each test, so the program sees only the three songs that test writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openNowPlaying and null until then, so the view helpers below need that call first.
     */
    private MusicPlayActivity play;

    @After
    public void tearDown() throws Exception {
        reset();
    }

    /**
     * Stops the music and drops the singletons, which outlive the test's application, so that the
     * next test starts them afresh.
     */
    public static void reset() throws Exception {
        // The music is cleared and the await waits until nothing plays, so the controller is idle
        // before the singletons below are cleared.
        AudioController.getInstance().clearMusic();
        await(() -> !AudioController.getInstance().isPlaying());
        LibraryContext.getInstance().release();
        // For each class the static field named "instance" is set to null, so no object built on
        // this test's application reaches the next test.
        for (Class<?> type : new Class<?>[]{AudioController.class, AudioHelper.class, SleepTimer.class, DBManager.class,
                AppSettings.class, MusicScanner.class, EffectController.class}) {
            EqualizerScreenTest.field(type, "instance").set(null, null);
        }
        // EqualizerDataHelper keeps its instance; only that instance's settings field is cleared.
        EqualizerScreenTest.field(EqualizerDataHelper.class, "settings").set(EqualizerDataHelper.getInstance(), null);
    }

    /** Writes one-minute songs, starts the program, plays Alpha and opens the now-playing screen. */
    private void openNowPlaying() throws Exception {
        File dir = tmp.newFolder("Music");
        // 4000 Hz, 8-bit, mono, signed, little-endian PCM: one byte per frame, so 4000 bytes make
        // one second.
        AudioFormat format = new AudioFormat(4000, 8, 1, true, false);
        for (String song : new String[]{"Alpha", "Bravo", "Charlie"}) {
            // 240000 frames at 4000 frames per second last 240000 / 4000 = 60 seconds, which the
            // screen shows as the total time "01:00".
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[240000]), format, 240000),
                    AudioFileFormat.Type.WAVE, new File(dir, song + ".wav"));
        }
        // No intent is given, so the program starts on the folder alone, with no file to open.
        MainActivity main = open(dir, null);
        // The library tap starts Alpha; the tap on Alpha's row in the mini player then starts the
        // now-playing activity.
        tap(main.findViewById(R.id.main_fragment_container), "Alpha");
        settle(main);
        tap(main.findViewById(R.id.main_control_container), "Alpha");
        // The intent queued by the mini-player tap is built into a real activity, so the screen
        // gets the same extras the program sent.
        play = Robolectric.buildActivity(MusicPlayActivity.class, started(MusicPlayActivity.class)).setup().visible().get();
        settle(play);
    }

    private static Intent started(Class<?> type) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // fetched once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void click(int id) throws Exception {
        // The decor view covers the whole window, so ids inside the activity's layout and its
        // action bar are all found.
        click(play.getWindow().getDecorView(), id);
    }

    /**
     * root lets a caller click inside a popup, whose views are outside the activity's window.
     */
    private void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        settle(play);
    }

    private String text(int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    /** A tap of the finger at x across the bar. */
    private void touch(View bar, float x) throws Exception {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and the same instant, at half the bar's height, make
        // a tap rather than a drag, so the bar jumps to x.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        settle(play);
    }

    private static String playing() {
        // Reads the controller, not the screen, so a test can await a song change before the
        // screen shows it.
        return AudioController.getInstance().getCurrentMusic().getTitle();
    }

    @Test
    public void titleArtistTimesAndSeekBar() throws Exception {
        openNowPlaying();
        assertEquals("Alpha", text(R.id.music_play_title));
        // The WAV files have no artist tag, so the screen shows "<unknown>".
        assertEquals("<unknown>", text(R.id.music_play_artist));
        assertEquals("01:00", text(R.id.music_play_total_time));
        View bar = play.findViewById(R.id.music_play_progress);
        // A tap at half the width of a one-minute song: 0.5 × 60000 ms = 30000 ms, checked within
        // 2000 ms, so the current time reads "00:3x".
        touch(bar, bar.getWidth() / 2f);
        assertEquals(30000, AudioController.getInstance().getCurrentPosition(), 2000);
        assertTrue(text(R.id.music_play_curr_time).startsWith("00:3"));
    }

    @Test
    public void playPausePreviousNext() throws Exception {
        openNowPlaying();
        // Alpha is playing after openNowPlaying, so this first click pauses it and the button
        // loses its selected state.
        click(R.id.control_play_pause);
        await(() -> !AudioController.getInstance().isPlaying());
        assertFalse(play.findViewById(R.id.control_play_pause).isSelected());
        // Next from a paused Alpha moves to Bravo and starts it, which selects the button again.
        click(R.id.control_next);
        await(() -> playing().equals("Bravo") && AudioController.getInstance().isPlaying());
        // The await ends on the player's state; this settle lets the screen show Bravo before its
        // title is read.
        settle(play);
        assertEquals("Bravo", text(R.id.music_play_title));
        assertTrue(play.findViewById(R.id.control_play_pause).isSelected());
        click(R.id.control_previous);
        await(() -> playing().equals("Alpha"));
    }

    @Test
    public void shuffleRepeatAndFavourite() throws Exception {
        openNowPlaying();
        // The shuffle state is read first rather than assumed, so the check holds whatever it
        // starts as.
        boolean shuffle = AudioController.getInstance().getAudioMode().isShuffle();
        click(R.id.control_mode_random);
        PlayMode mode = AudioController.getInstance().getAudioMode();
        assertEquals(!shuffle, mode.isShuffle());
        assertEquals(mode.isShuffle(), play.findViewById(R.id.control_mode_random).isSelected());
        int loop = mode.getLoopMode();
        click(R.id.control_mode_loop);
        mode = AudioController.getInstance().getAudioMode();
        // The loop mode cycles through three values: from 0 a click gives (0 + 1) % 3 = 1, and
        // from 2 it wraps to 0; the button is selected for every value but 2.
        assertEquals((loop + 1) % 3, mode.getLoopMode());
        assertEquals(mode.getLoopMode() != 2, play.findViewById(R.id.control_mode_loop).isSelected());

        // Favourite is an item of the activity's options menu, so it is clicked through the shadow
        // activity rather than as a view.
        shadowOf(play).clickMenuItem(R.id.menu_favorite);
        settle(play);
        assertTrue(AudioController.getInstance().getCurrentMusic().isFavorite());
        // Set 1 holds the favourites here: after the click its first song is Alpha.
        assertEquals("Alpha", DBManager.getInstance().queryMusics(new MusicSet(1)).get(0).getTitle());
    }

    @Test
    public void tempoPopupAndSoundEffectsSetTheEngine() throws Exception {
        openNowPlaying();
        click(R.id.music_play_tempo);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View tempo = popup.findViewById(R.id.popup_seek_tempo);
        // The popup's content is measured and laid out 460 pixels wide by hand, so the tempo bar
        // has a width for touch to aim at.
        popup.measure(View.MeasureSpec.makeMeasureSpec(460, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        popup.layout(0, 0, 460, popup.getMeasuredHeight());
        // A tap at 90% of the bar raises the tempo attribute above 10; the refresh button then
        // brings it back to 0 within 0.01.
        touch(tempo, tempo.getWidth() * 0.9f);
        assertTrue(attribute(BassTempoPitch.class, BASS_FX.BASS_ATTRIB_TEMPO) > 10);
        click(popup, R.id.popup_refresh_tempo);
        assertEquals(0, attribute(BassTempoPitch.class, BASS_FX.BASS_ATTRIB_TEMPO), 0.01);

        click(R.id.music_play_sound_effect);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.sound_effect_grid);
        // Mega bass (2) sets the equalizer; 3D reverse (0) turns it off for the echo.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertNotNull(fx(BassEqualizer.class, new BASS_FX.BASS_BFX_PEAKEQ()));
        grid.getAdapter().getView(0, null, grid).performClick();
        assertNull(fx(BassEqualizer.class, new BASS_FX.BASS_BFX_PEAKEQ()));
        assertNotNull(fx(EchoEffect.class, new BASS_FX.BASS_BFX_ECHO4()));
    }

    @Test
    public void queueFromMenuArtistAndAlbumFromSongMenu() throws Exception {
        openNowPlaying();
        // The list item opens the queue as a fragment tagged "PlayQueueFragment"; back then closes
        // it before the song menu is used.
        shadowOf(play).clickMenuItem(R.id.menu_list_menu);
        settle(play);
        PlayQueueFragment queue = (PlayQueueFragment) play.getSupportFragmentManager().findFragmentByTag("PlayQueueFragment");
        assertTrue(shownTexts(queue.getView()).containsAll(java.util.Arrays.asList("Alpha", "Bravo", "Charlie")));
        play.onBackPressed();
        settle(play);

        // The song menu's first item is the artist, the third the album.
        int[] items = {0, 2};
        // Set ids and names line up with items by index: the untagged songs' artist is "<unknown>"
        // with id -4, and their album is named after the folder "Music" with id -5.
        int[] sets = {-4, -5};
        String[] names = {"<unknown>", "Music"};
        for (int i = 0; i < 2; i++) {
            click(R.id.music_play_more);
            GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.music_menu_grid);
            grid.getAdapter().getView(items[i], null, grid).performClick();
            // peekNextStartedActivity leaves the intent in the queue, so started can take it right
            // after.
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent intent = started(ActivityRelativeAlbum.class);
            MusicSet set = intent.getParcelableExtra("KEY_OPEN_FRGEMNT_SET");
            assertEquals(sets[i], set.getId());
            assertEquals(names[i], set.getName());
            ActivityRelativeAlbum album = Robolectric.buildActivity(ActivityRelativeAlbum.class, intent).setup().visible().get();
            settle(album);
            assertTrue(shownTexts(album.findViewById(R.id.main_fragment_container)).contains("Alpha"));
        }
    }

    /** A set's song list over the now-playing screen, which has no "locate playing" button. */
    @Test
    public void songListWithoutLocateButton() throws Exception {
        openNowPlaying();
        // Set -1 holds every song, so its list shows Alpha and Bravo over the now-playing screen.
        play.onFragmentVisibility(MusicListFragment.newInstance(new MusicSet(-1)), true);
        settle(play);
        assertTrue(shownTexts(play.findViewById(R.id.main_fragment_container)).containsAll(java.util.Arrays.asList("Alpha", "Bravo")));
    }
}
