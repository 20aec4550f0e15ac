/*
 * Robolectric tests that start the program on a temporary music folder and walk from the main
 * screen to settings, the sleep timer, drive mode and the folder scan. started takes the intent a
 * tap queued, checks its class, then builds and settles that activity, so each step leads to the
 * next screen. Assertions read AppSettings, AudioController, DBManager and the scan's result text.
 * tearDown runs NowPlayingTest.reset and also clears the scan paths of ScanPathManager, a
 * singleton that reset leaves alone.
 */
package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.service.PlayerSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.mode.PlayMode;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.scan.ScanPathManager;
import com.lanrilor.bassbooster.support.AppSettings;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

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
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Settings, sleep timer, drive mode and folder scan, each reached from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class SettingScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        NowPlayingTest.reset();
        ScanPathManager.getInstance().clearPaths();
    }

    /** The activity that the last tap started, built and shown. */
    private static <T extends Activity> T started(Class<T> type) throws Exception {
        // The intent is taken off the queue; if the tap started no activity it is null and the
        // test fails on getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle(activity);
        return activity;
    }

    private static SettingActivity openSettings(MainActivity main) throws Exception {
        // The settings row sits in the drawer, so the drawer is opened before the row is clicked.
        main.openDrawer();
        main.findViewById(R.id.slidingmenu_setting).performClick();
        return started(SettingActivity.class);
    }

    @Test
    public void eachSettingRowChangesWhatItsReaderReads() throws Exception {
        SettingActivity settings = openSettings(open(musicFolder(tmp.newFolder("Music")), null));
        final AppSettings s = AppSettings.getInstance();
        // rows and readers line up by index: a click on rows[i] must flip readers[i]; the time
        // format is an int, turned into a boolean by comparing it with 0.
        int[] rows = {R.id.setting_fade, R.id.setting_pause_on_unplug, R.id.setting_play_on_plug, R.id.setting_shake,
                R.id.setting_lock_screen, R.id.setting_time_format, R.id.setting_ignore_short, R.id.setting_ignore_ringtone};
        BooleanSupplier[] readers = {s::isFadeEnabled, s::isPauseOnUnplug, s::isPlayOnPlug, s::isShakeEnabled,
                s::isScreenLockEnabled, () -> s.getTimeFormatType() != 0, s::isIgnoreShortMusic, s::isIgnoreRingtone};
        for (int i = 0; i < rows.length; i++) {
            // The value is read before each click, so the check holds whatever the settings start
            // as.
            boolean before = readers[i].getAsBoolean();
            settings.findViewById(rows[i]).performClick();
            assertEquals(!before, readers[i].getAsBoolean());
        }
        // Desktop lyrics wait for the draw-over-apps permission.
        settings.findViewById(R.id.setting_desk_lrc).performClick();
        assertFalse(s.isDeskLrcEnabled());
        // With the draw-over-apps permission granted through ShadowSettings, the same click now
        // turns desktop lyrics on.
        ShadowSettings.setCanDrawOverlays(true);
        settings.findViewById(R.id.setting_desk_lrc).performClick();
        assertTrue(s.isDeskLrcEnabled());

        // Shuffle: the playlists' kind unticked in the dialog loses its shuffle button.
        settings.findViewById(R.id.setting_shuffle).performClick();
        settle(settings);
        // The shuffle dialog is the first fragment in the manager; it is measured and laid out at
        // 400 by 600 pixels by hand so the RecyclerView builds its rows and child 0 exists to
        // click.
        View dialog = ((DialogFragment) settings.getSupportFragmentManager().getFragments().get(0)).getView();
        dialog.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, 400, 600);
        ((RecyclerView) dialog.findViewById(R.id.shuffle_setting_recycler)).getChildAt(0).performClick();
        // OK saves the unticked first row, which the next line reads as shuffle type 1.
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(s.isShuffleTypeEnabled(1));
        assertFalse(s.isShuffleTypeEnabled(1));

        settings.findViewById(R.id.setting_sleep).performClick();
        // started asserts that the sleep row opens ActivitySleep.
        started(ActivitySleep.class);
    }

    @Test
    public void sleepTimerStopsPlayingAtTheEnd() throws Exception {
        MainActivity main = open(musicFolder(tmp.newFolder("Music")), null);
        // The mini player's button starts playback, which the sleep timer is then to stop.
        main.findViewById(R.id.main_control_play_pause).performClick();
        await(() -> AudioController.getInstance().isPlaying());
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.setting_sleep).performClick();
        ActivitySleep sleep = started(ActivitySleep.class);
        // The timer's action shown by default is to stop playing.
        assertEquals(sleep.getString(R.string.sleep_stop_playing),
                ((TextView) sleep.findViewById(R.id.sleep_item_operation_text)).getText().toString());
        // The 10-minute item arms the timer; back finishes the activity while the timer keeps
        // running.
        sleep.findViewById(R.id.sleep_item_10).performClick();
        sleep.onBackPressed();
        assertTrue(sleep.isFinishing());

        // Idling the main looper for 9 of the 10 minutes leaves the music playing; 1 minute 1
        // second more passes the 10-minute mark, after which playback must stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(AudioController.getInstance().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        await(() -> !AudioController.getInstance().isPlaying());
    }

    @Test
    public void driveModeWarnsOnceThenItsButtonsDriveThePlayer() throws Exception {
        MainActivity main = open(musicFolder(tmp.newFolder("Music")), null);
        main.openDrawer();
        main.findViewById(R.id.slidingmenu_drive_mode).performClick();
        // The first drive-mode tap goes through ActivityDriveRemind, whose confirm button starts
        // ActivityDriveMode.
        started(ActivityDriveRemind.class).findViewById(R.id.drive_warning_confirm).performClick();
        ActivityDriveMode drive = started(ActivityDriveMode.class);
        // A second tap from the drawer must start ActivityDriveMode directly, so the warning shows
        // only once.
        main.findViewById(R.id.slidingmenu_drive_mode).performClick();
        assertEquals(ActivityDriveMode.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        AudioController controller = AudioController.getInstance();
        drive.findViewById(R.id.drive_mode_play_pause).performClick();
        await(controller::isPlaying);
        // The first title is kept in a final local, so the lambda can compare it with the title
        // after Next.
        final String first = controller.getCurrentMusic().getTitle();
        drive.findViewById(R.id.drive_mode_next).performClick();
        await(() -> !first.equals(controller.getCurrentMusic().getTitle()));
        settle(drive);
        assertEquals(controller.getCurrentMusic().getTitle(),
                ((TextView) drive.findViewById(R.id.drive_mode_title)).getText().toString());
        assertTrue(drive.findViewById(R.id.drive_mode_play_pause).isSelected());

        PlayMode mode = controller.getAudioMode();
        int shuffle = mode.getShuffleMode();
        int loop = mode.getLoopMode();
        drive.findViewById(R.id.drive_mode_random).performClick();
        drive.findViewById(R.id.drive_mode_loop).performClick();
        // Each click only has to change its mode; which value comes next is not checked here.
        assertNotEquals(shuffle, controller.getAudioMode().getShuffleMode());
        assertNotEquals(loop, controller.getAudioMode().getLoopMode());

        drive.findViewById(R.id.drive_mode_favorite).performClick();
        // Set 1 holds the favourites, so after the click it has exactly one song.
        await(() -> DBManager.getInstance().queryMusics(new MusicSet(1)).size() == 1);
        drive.findViewById(R.id.drive_mode_play_pause).performClick();
        await(() -> !controller.isPlaying());
    }

    @Test
    public void folderScanAddsTheSongsOfTheChosenFolder() throws Exception {
        // The temporary folder is left empty, so the main screen shows its empty-library button;
        // the songs are written into Download on external storage instead.
        MainActivity main = open(tmp.newFolder("Music"), null);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        musicFolder(download);
        main.findViewById(R.id.empty_button).performClick();
        ScanMusicActivity scan = started(ScanMusicActivity.class);

        scan.findViewById(R.id.scan_folders).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView folders = dialog.getListView();
        // The dialog lists folders as path strings; only the entry equal to Download's absolute
        // path is clicked.
        for (int i = 0; i < folders.getCount(); i++) {
            if (download.getAbsolutePath().equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        dialog.dismiss();
        settle(scan);
        // After the dialog is dismissed and the screen settles, the scan path shows the chosen
        // folder.
        assertEquals(download.getAbsolutePath(), ((TextView) scan.findViewById(R.id.scan_path)).getText().toString());

        scan.findViewById(R.id.scan_start).performClick();
        final TextView result = scan.findViewById(R.id.scan_result);
        await(() -> result.length() > 0);
        // musicFolder writes 16 files, and the scan must add all of them to an empty library.
        assertEquals("16 new files found, 16 songs added, 16 songs in the library", result.getText().toString());
        assertEquals(16, DBManager.getInstance().queryMusics(new MusicSet(-1)).size());
    }

    @Test
    public void folderScanWithoutAMediaStoreStillFindsTheSongs() throws Exception {
        // NoMediaStore is registered under the MediaStore authority, so every media query gets a
        // null cursor and the scan must find the 16 files by walking the folder alone.
        Robolectric.setupContentProvider(NoMediaStore.class, MediaStore.AUTHORITY);
        // The path goes to ScanPathManager directly, and the activity is built without an intent,
        // so the scan uses that path.
        ScanPathManager.getInstance().addPath(musicFolder(tmp.newFolder("Music")).getAbsolutePath());
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().visible().get();
        scan.findViewById(R.id.scan_start).performClick();
        final TextView result = scan.findViewById(R.id.scan_result);
        await(() -> result.length() > 0);
        assertTrue(result.getText().toString().startsWith("16 new files found"));
    }

    /** A media provider that gives no cursor, as a missing or failing one does. */
    public static class NoMediaStore extends ContentProvider {
        /**
         * Returning true reports that the provider started, so it stays registered.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null cursor in place of rows, which the scan must handle.
            return null;
        }

        public String getType(Uri uri) {
            // The remaining methods do nothing and return null or 0 for no rows changed.
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
