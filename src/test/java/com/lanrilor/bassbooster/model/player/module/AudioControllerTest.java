/*
 * Drives the player singleton through real playback of three silent 4 s songs. setUp writes the
 * files, serves them through the media provider stub, scans them into the database and takes the
 * controller. tearDown clears the queue, waits until nothing plays, then nulls the singletons by
 * reflection so the next test builds them anew. Playback runs on the main looper and in real time,
 * so tests make a call and then poll with await, which advances both in 10 ms steps. Results are
 * read from the controller, listener events, database sets and started services.
 */
package com.lanrilor.bassbooster.model.player.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanrilor.bassbooster.activity.base.PlayerListener;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.database.MusicScanner;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.model.player.mode.PlayMode;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.service.MusicPlayService;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.RepeatingTimer;
import com.lanrilor.stubs.MediaStoreStub;
import com.lb.library.LibraryContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The player jobs through AudioController, on three 4 s WAV songs that the library scan finds in
 * the media folder and the engine stand-in plays.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {

    /**
     * A new folder for each test; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private AudioController controller;
    /**
     * The scanned library in query order; the tests use index 0, 1 and 2 as Song A, B and C.
     */
    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File dir = tmp.newFolder("Music");
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        for (String title : new String[]{"Song A", "Song B", "Song C"}) {
            // 8000 Hz × 2 bytes × 4 = 64000 zero bytes, that is 32000 two-byte frames, or 4 s of
            // silence per song.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * 2 * 4]), format, 8000 * 4),
                    AudioFileFormat.Type.WAVE, new File(dir, title + ".wav"));
        }
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        MediaStoreStub.setFolder(dir);
        // The scan must run before queryMusics, or the list would be empty.
        MusicScanner.getInstance().scanLibrary(context);
        songs = DBManager.getInstance().queryMusics(new MusicSet(-1));
        controller = AudioController.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Playback is stopped before the singletons are dropped, so no engine goes on playing into
        // the next test.
        controller.clearMusic();
        await(() -> !controller.isPlaying());
        // The singletons outlive the test's application: the next test starts them afresh.
        LibraryContext.getInstance().release();
        // EqualizerDataHelper is not dropped; its "settings" field is cleared on the live instance
        // instead.
        for (Class<?> type : new Class<?>[]{AudioController.class, AudioHelper.class, SleepTimer.class,
                DBManager.class, AppSettings.class, MusicScanner.class}) {
            set(type, "instance", null, null);
        }
        set(EqualizerDataHelper.class, "settings", EqualizerDataHelper.getInstance(), null);
    }

    @Test
    public void playsTheChosenSongOfAList() throws Exception {
        // Index 1 of the list is Song B.
        controller.setMusicListAt(songs, 1);
        awaitPlaying("Song B");
        // 300 ms of real time must move the place past zero.
        Thread.sleep(300);
        assertTrue(controller.getCurrentPosition() > 0);
    }

    @Test
    public void pauseKeepsThePlaceAndPlayGoesOnFromIt() throws Exception {
        controller.setMusicListAt(songs, 0);
        awaitPlaying("Song A");
        controller.pause();
        await(() -> !controller.isPlaying());
        int pausedAt = controller.getCurrentPosition();
        // 200 ms later the place must not have moved while paused.
        Thread.sleep(200);
        assertEquals(pausedAt, controller.getCurrentPosition());
        controller.play();
        awaitPlaying("Song A");
        // Play resumes from the paused place, not from the start.
        assertTrue(controller.getCurrentPosition() >= pausedAt);
    }

    @Test
    public void playDuringTheFadeOutShowsPlaying() throws Exception {
        final boolean[] shown = new boolean[1];
        // shown[0] holds the last switch state the listener got, so the end asserts see whether
        // play's event came after pause's.
        controller.addListener(new PlayerListener() {
            public void onSwitchChanged(boolean playing) {
                shown[0] = playing;
            }

            public void onPlayModeChanged(int position) {
            }

            public void onMusicStart() {
            }

            public void onMusicStop() {
            }

            public void onMusicChanged(Music music) {
            }

            public void onEventReceived(Theme theme) {
            }
        });
        controller.setMusicListAt(songs, 0);
        awaitPlaying("Song A");
        controller.pause();
        await(() -> !shown[0]);
        controller.play();
        // 2 s of looper and real time let any late effect of the pause run before the checks.
        idle(2000);
        assertTrue(controller.isPlaying());
        assertTrue(shown[0]);
    }

    @Test
    public void nextAndPreviousMoveThroughTheList() throws Exception {
        controller.setMusicListAt(songs, 0);
        awaitPlaying("Song A");
        controller.next();
        awaitPlaying("Song B");
        controller.previous();
        awaitPlaying("Song A");
    }

    @Test
    public void seekMovesThePlace() throws Exception {
        controller.setMusicListAt(songs, 0);
        awaitPlaying("Song A");
        long start = System.currentTimeMillis();
        controller.setProgress(3000);
        // The seek is seen at once, before the looper runs.
        assertEquals(3000, controller.getCurrentPosition());
        idle(200);
        int at = controller.getCurrentPosition();
        // After the idle, the place lies between 3000 and 3000 plus the real time passed since
        // just before the seek.
        assertTrue(at >= 3000 && at <= 3000 + System.currentTimeMillis() - start);
    }

    @Test
    public void nextSongStartsByItselfAtTheEnd() throws Exception {
        controller.setMusicListAt(songs, 0);
        awaitPlaying("Song A");
        // 3800 of 4000 ms leaves 200 ms, so the song ends soon and the next must start by itself.
        controller.setProgress(3800);
        awaitPlaying("Song B");
    }

    @Test
    public void playModesChooseTheNextSong() throws Exception {
        // In the mode made from 1, 0, the end of Song B starts Song B again.
        controller.setAudioMode(PlayMode.create(1, 0));
        controller.setMusicListAt(songs, 1);
        awaitPlaying("Song B");
        controller.setProgress(3800);
        // A place under 1000 ms right after a seek to 3800 shows a restart, not a move to another
        // song.
        await(() -> controller.isPlaying() && controller.getCurrentPosition() < 1000);
        assertEquals("Song B", controller.getCurrentMusic().getTitle());

        controller.setAudioMode(PlayMode.create(1, 1));
        // A null list keeps the queue and only jumps to index 2.
        controller.setMusicListAt(null, 2);
        awaitPlaying("Song C");
        controller.setProgress(3800);
        // In the mode made from 1, 1, the end of the last song wraps to the first.
        awaitPlaying("Song A");

        controller.setAudioMode(PlayMode.create(1, 2));
        controller.setMusicListAt(null, 2);
        awaitPlaying("Song C");
        controller.setProgress(3800);
        // Past the last song playback stops, back at the first one.
        await(() -> !controller.isPlaying() && "Song A".equals(controller.getCurrentMusic().getTitle()));

        controller.setAudioMode(PlayMode.create(0, 1));
        // The order of this mode decides the next song: the current one is at order[0], and next
        // plays songs.get(order[1]).
        int[] order = controller.getAudioMode().getOrder();
        assertEquals(0, order[0]);
        controller.next();
        awaitPlaying(songs.get(order[1]).getTitle());
    }

    @Test
    public void shuffleAllTurnsShuffleOn() {
        controller.setAudioMode(PlayMode.create(1, 1));
        // Shuffling a whole set must turn shuffle on and keep the loop mode set just before.
        controller.shuffleMusic(new MusicSet(-1), songs);
        assertTrue(controller.getAudioMode().isShuffle());
        assertEquals(1, controller.getAudioMode().getLoopMode());
    }

    @Test
    public void queueTakesAddPlayNextRemoveAndClear() throws Exception {
        // A copy is passed, since the controller may change the list it is given.
        controller.setMusicListAt(new ArrayList<>(songs.subList(0, 2)), 0);
        awaitPlaying("Song A");
        // Song C is not in the queue yet, so removing it changes nothing.
        controller.removeMusic(songs.get(2));
        assertEquals(Arrays.asList("Song A", "Song B"), queueTitles());
        controller.appendMusic(songs.get(2));
        assertEquals(Arrays.asList("Song A", "Song B", "Song C"), queueTitles());
        controller.appendMusicToNext(songs.get(1));
        // Play next inserts right after the current song, even if that song is already queued,
        // which gives Song B twice.
        assertEquals(Arrays.asList("Song A", "Song B", "Song B", "Song C"), queueTitles());
        controller.removeMusic(songs.get(0));
        // Removing the playing Song A makes the next queued song, Song B, play.
        assertEquals(Arrays.asList("Song B", "Song B", "Song C"), queueTitles());
        awaitPlaying("Song B");
        controller.clearMusic();
        assertEquals(0, controller.getMusicCount());
        await(() -> !controller.isPlaying());
    }

    @Test
    public void dragReorderedQueueIsSaved() throws Exception {
        controller.setMusicListAt(songs, 0);
        // Swapping the first and last gives C, B, A; 3.1 s pass before the saved queue is polled
        // in the database.
        controller.swapMusic(0, 2);
        idle(3100);
        await(() -> titles(DBManager.getInstance().queryMusics(new MusicSet(-9)))
                .equals(Arrays.asList("Song C", "Song B", "Song A")));
    }

    @Test
    public void lastQueueSongAndPlaceComeBackAtTheNextStart() throws Exception {
        controller.setMusicListAt(songs, 1);
        awaitPlaying("Song B");
        controller.setProgress(1000);
        idle(200);
        controller.pause();
        await(() -> !controller.isPlaying());
        final int pausedAt = controller.getCurrentPosition();
        // Android runs the service the player started; leaving the screen then saves the place.
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class).create();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(3100);
        await(() -> DBManager.getInstance().queryMusics(new MusicSet(-9)).size() == 3);
        // Destroying the service before the restart checks that the saved state does not depend on
        // it.
        service.destroy();

        set(AudioController.class, "instance", null, null);
        // With the instance nulled, getInstance builds a new controller from the saved queue, song
        // and place.
        final AudioController restarted = AudioController.getInstance();
        assertEquals(songs, restarted.getPlaylistSnapshot(false));
        assertEquals("Song B", restarted.getCurrentMusic().getTitle());
        // The place comes back within 50 ms of the paused one, and nothing plays.
        await(() -> Math.abs(restarted.getCurrentPosition() - pausedAt) < 50);
        assertFalse(restarted.isPlaying());
        // tearDown must stop the new controller, not the old one.
        controller = restarted;
    }

    @Test
    public void playingASongCountsItAndListsItAsRecentlyPlayed() throws Exception {
        controller.setMusicListAt(songs, 0);
        awaitPlaying("Song A");
        // Seeking past 3200 of 4000 ms makes the song count as played. It then shows in one set,
        // polled, and in another, checked once after.
        controller.setProgress(3200);
        await(() -> titles(DBManager.getInstance().queryMusics(new MusicSet(-11))).equals(Arrays.asList("Song A")));
        assertEquals(Arrays.asList("Song A"), titles(DBManager.getInstance().queryMusics(new MusicSet(-2))));
    }

    @Test
    public void sleepTimerStopsAfterTheCurrentSong() throws Exception {
        AppSettings.getInstance().setStopAfterCurrentSong(true);
        controller.setMusicListAt(songs, 0);
        awaitPlaying("Song A");
        // Once the timer runs out, the song still plays: stop-after-current-song waits for the
        // song's end.
        SleepTimer.getInstance().start(context, 1);
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertTrue(controller.isPlaying());
        // Seeking near the end finishes Song A; playback must then stop rather than go on to Song
        // B.
        controller.setProgress(3800);
        await(() -> SleepTimer.getInstance().getState() == 2);
        idle(500);
        assertFalse(controller.isPlaying());
        assertEquals("Song A", controller.getCurrentMusic().getTitle());
    }

    private void awaitPlaying(final String title) throws Exception {
        // Both checks are needed: playing alone would accept the wrong song, and the title alone a
        // paused one.
        await(() -> controller.isPlaying() && title.equals(controller.getCurrentMusic().getTitle()));
    }

    private List<String> queueTitles() {
        // Snapshot of the queue; false is passed as in every call here.
        return titles(controller.getPlaylistSnapshot(false));
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /**
     * Reflection writes a private field; target is null for a static field.
     */
    private static void set(Class<?> type, String name, Object target, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Lets the main looper and real time run together for about that long. */
    private static void idle(long millis) throws Exception {
        // Each step runs 10 ms of looper time and sleeps 10 ms, so idle(2000) is 200 steps. Calls
        // under 10 ms still run one step.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper along with real time until the condition holds, for at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The deadline is checked before each step, so a condition never met fails after 10 s.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }

    @Test
    public void queueEditsKeepTheRightSongAndEmptyingItStops() throws Exception {
        Music songA = songs.get(0);
        // Queue A, A, B, C with index 2 starts Song B.
        controller.setMusicListAt(new ArrayList<>(Arrays.asList(songA, songA, songs.get(1), songs.get(2))), 2);
        awaitPlaying("Song B");
        // Both copies of Song A go, so Song B moves to the front; it must stay the current song.
        controller.removeMusicList(new ArrayList<>(Arrays.asList(songA)));
        assertEquals("Song B", controller.getCurrentMusic().getTitle());

        // The library no longer has the current song, the first of the queue.
        final List<String> shown = new ArrayList<>();
        controller.addListener(new PlayerListener() {
            public void onSwitchChanged(boolean playing) {
            }

            public void onPlayModeChanged(int position) {
            }

            public void onMusicStart() {
            }

            public void onMusicStop() {
            }

            public void onMusicChanged(Music music) {
                shown.add(music.getTitle());
            }

            public void onEventReceived(Theme theme) {
            }
        });
        // A library of only Song C drops Song B from the queue, so exactly one change event must
        // come, for Song C.
        controller.checkMusicList(songs.subList(2, 3));
        assertEquals(Arrays.asList("Song C"), shown);

        controller.removeMusicList(new ArrayList<>(songs));
        final List<String> actions = new ArrayList<>();
        await(() -> {
            // Every started service intent is drained on each poll, so the finish action is found
            // whichever order the intents came in.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                actions.add(intent.getAction());
            }
            return actions.contains("ACTION_FINISH_SERVICE");
        });
        assertFalse(controller.isPlaying());
    }

    @Test
    public void sleepTimerStartedAgainTicksOncePerSecond() {
        final int[] ticks = new int[1];
        SleepTimer.getInstance().addListener((state, remaining) -> ticks[0]++);
        SleepTimer.getInstance().start(context, 5);
        // Starting again must replace the first run's tick, not add a second one.
        SleepTimer.getInstance().start(context, 5);
        shadowOf(Looper.getMainLooper()).idle();
        ticks[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // Counting restarts after the first idle, so 10 s of looper time must give exactly 10
        // ticks.
        assertEquals(10, ticks[0]);
        SleepTimer.getInstance().cancel();
    }

    @Test
    public void closingTheAppAtTheSleepTimersEndStopsTheRepeatingTick() {
        final List<Integer> ticks = new ArrayList<>();
        // A timer of its own, ticking every 1000 ms on the main looper, stands for repeating work
        // that runs apart from the sleep timer.
        RepeatingTimer timer = new RepeatingTimer(new Handler(Looper.getMainLooper()), new RepeatingTimer.DelayProvider() {
            public int delayFor(int tick) {
                return 1000;
            }

            public int valueFor(int tick) {
                return tick;
            }
        }, Collections.<RepeatingTimer.TickListener>singleton(ticks::add));
        timer.setRunning(true);
        timer.run();
        AppSettings.getInstance().setSleepOperation(1);
        SleepTimer.getInstance().start(context, 1);
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        int atEnd = ticks.size();
        // 61 s at one tick a second gives at least 60 ticks by the sleep timer's end.
        assertTrue(atEnd >= 60);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        // No tick may come in the next 5 s: the sleep operation set to 1 stopped the repeating
        // timer when the sleep timer ran out.
        assertEquals(atEnd, ticks.size());
        // setEnabled is static, so it is turned back on here; tests that follow use the same
        // class.
        RepeatingTimer.setEnabled(true);
    }
}
