/*
 * Plays a song through PlayerSteps, opens MusicPlayActivity on it, and reads the lyrics by drawing
 * the visible lyric view onto a canvas that records each drawText call. Before each test a
 * LyricServer serving a temporary folder is started and its address is published in the system
 * property "lyric.server". After each test the property is cleared, the server stopped and the
 * app's singletons reset. The tests cover a local .lrc in StoragePaths.lyricsDir, a lyric
 * downloaded from the server, the search dialog and file browser, the desktop lyric window,
 * loosely formed tags, a server ignoring ranges, and a bare LyricView.
 */
package com.lanrilor.bassbooster.activity;

import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.service.PlayerSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.service.PlayerSteps;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.StoragePaths;
import com.lanrilor.bassbooster.view.lyric.LyricView;
import com.lanrilor.bassbooster.view.lyric.TextLyricDrawer;
import com.lanrilor.bassbooster.view.viewpager.ViewPager;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.lanrilor.stubs.LyricServer;

/**
 * The lyrics on the now-playing screen, opened with a song playing: from a .lrc file, from the
 * lyric server (the stand-in on this machine), from a file the user picks, and on the desktop.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingLyricsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LyricServer server;
    private File served;
    /**
     * Set by openNowPlaying; lyricLines and the desktop test need it to have run first.
     */
    private ActivityController<MusicPlayActivity> controller;
    private MusicPlayActivity play;

    @Before
    public void startServer() throws Exception {
        served = tmp.newFolder("served");
        server = LyricServer.start(served);
        // Set before any test body opens a song, so the address is already in place when a lyric
        // is looked up.
        System.setProperty("lyric.server", server.getAddress());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("lyric.server");
        server.stop();
        NowPlayingTest.reset();
    }

    /** Lines four seconds apart from 0:00. */
    private static File lrc(File file, String... lines) throws IOException {
        // Creates missing folders so nested paths such as Lyrics/Mine.lrc can be written.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write("[ti:test]\n");
            for (int i = 0; i < lines.length; i++) {
                // For i = 0, 1, 2 this writes [00:00.00], [00:04.00] and [00:08.00]; callers pass
                // at most three lines.
                out.write("[00:0" + (4 * i) + ".00]" + lines[i] + "\n");
            }
        }
        return file;
    }

    /** Plays the song (10 s) and opens the now-playing screen. */
    private void openNowPlaying(String title) throws Exception {
        PlayerSteps.play(tmp.newFolder(), title, "Zulu");
        // setup().visible() lays the views out, so the lyric view has a nonzero size for the
        // bitmap that lyricLines draws into.
        controller = Robolectric.buildActivity(MusicPlayActivity.class).setup().visible();
        play = controller.get();
        settle(play);
    }

    /** The texts the playing song's lyric view draws (the current line first), shown by a tap on the art. */
    private List<String> lyricLines() throws Exception {
        settle(play);
        ViewPager pager = play.findViewById(R.id.music_play_pager);
        View page = null;
        // The pager keeps neighbouring pages as children too; the one whose left edge equals the
        // scroll offset is the page on screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        LyricView lyricView = page.findViewById(R.id.music_play_lrc);
        // The tap on the art is made only while the lyrics are hidden, so a second call does not
        // switch back to the art.
        if (!lyricView.isShown()) {
            page.findViewById(R.id.music_play_pager_item_image).performClick();
        }
        assertTrue(lyricView.isShown());
        final List<String> texts = new ArrayList<String>();
        // Only this drawText overload is recorded; the bitmap just gives the canvas a size.
        lyricView.draw(new Canvas(Bitmap.createBitmap(lyricView.getWidth(), lyricView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void lrcFileLineFollowsThePosition() throws Exception {
        lrc(new File(StoragePaths.lyricsDir, "Alpha.lrc"), "One", "Two", "Three");
        openNowPlaying("Alpha");
        // Pausing keeps the position from moving between setProgress and the drawing.
        AudioController.getInstance().pause();
        await(() -> !AudioController.getInstance().isPlaying());
        String[] expected = {"Two", "Three"};
        // 5000 ms lies between "Two" at 4 s and "Three" at 8 s, so "Two" is current; at 9000 ms
        // "Three" is.
        int[] positions = {5000, 9000};
        for (int i = 0; i < 2; i++) {
            final int position = positions[i];
            AudioController.getInstance().setProgress(position);
            // Seeking finishes asynchronously, so this waits until the position is within 100 ms
            // of the target.
            await(() -> Math.abs(AudioController.getInstance().getCurrentPosition() - position) < 100);
            assertEquals(expected[i], lyricLines().get(0));
        }
    }

    @Test
    public void lyricServerAskedWhenNoneFound() throws Exception {
        lrc(new File(served, "Bravo.lrc"), "From the server", "Second", "Third");
        openNowPlaying("Bravo");
        await(() -> new File(StoragePaths.lyricsDir, "Bravo.lrc").exists());
        await(() -> lyricLines().contains("From the server"));
    }

    @Test
    public void searchDialogAsksServerOrPicksLocalFile() throws Exception {
        // Served as "Charlie Live", so the automatic lookup for "Charlie" fails and the failure
        // text shows until the search uses the edited title.
        lrc(new File(served, "Charlie Live.lrc"), "Found by search");
        File picked = lrc(new File(Environment.getExternalStorageDirectory(), "Lyrics/Mine.lrc"), "Picked");
        openNowPlaying("Charlie");
        await(() -> lyricLines().contains(play.getString(R.string.lyric_load_failed)));
        play.findViewById(R.id.music_play_lrc_search).performClick();
        settle(play);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.lyric_search_title)).setText("Charlie Live");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        await(() -> lyricLines().contains("Found by search"));

        play.findViewById(R.id.music_play_lrc_search).performClick();
        settle(play);
        ShadowDialog.getLatestDialog().findViewById(R.id.lyric_search_local).performClick();
        // The dialog only starts the browser through an intent; the test takes that intent from
        // the application's shadow and builds the activity itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityLrcBrowse browse = Robolectric.buildActivity(ActivityLrcBrowse.class, intent).setup().visible().get();
        settle(browse);
        ListView list = browse.findViewById(R.id.lrc_browser_list);
        // Walks down the folders one click per name: the storage folder, then Lyrics, then the
        // file; the inner loop stops at the first match.
        for (String name : new String[]{Environment.getExternalStorageDirectory().getName(), "Lyrics", "Mine.lrc"}) {
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(((File) list.getAdapter().getItem(i)).getName())) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    break;
                }
            }
        }
        // Picking a file closes the browser and stores the file's path as the current song's lyric
        // path.
        assertTrue(browse.isFinishing());
        assertEquals(picked.getAbsolutePath(), AudioController.getInstance().getCurrentMusic().getLyricPath());
        await(() -> lyricLines().contains("Picked"));
    }

    @Test
    public void desktopLyricsShowInTheBackgroundWithOverlayPermission() throws Exception {
        AppSettings.getInstance().setDeskLrcEnabled(true);
        lrc(new File(StoragePaths.lyricsDir, "Delta.lrc"), "On the desktop");
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Runs twice: without overlay permission on "Echo", where no desktop window must appear,
        // then with it on "Delta".
        for (boolean allowed : new boolean[]{false, true}) {
            ShadowSettings.setCanDrawOverlays(allowed);
            openNowPlaying(allowed ? "Delta" : "Echo");
            PlayerSteps.deliver(null);
            // Pausing and stopping the activity puts the app in the background, where the desktop
            // lyrics are expected.
            controller.pause().stop();
            settle(play);
            View desk = null;
            // Scans every window the window manager holds and keeps the last one containing the
            // desktop lyric view.
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                desk = view.findViewById(R.id.desk_lrc_view) != null ? view : desk;
            }
            assertEquals(allowed, desk != null);
            if (allowed) {
                // The side margin is a fraction of the screen width: 10 dp of it.
                float margin = ((WindowManager.LayoutParams) desk.getLayoutParams()).horizontalMargin;
                DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                assertEquals(10 * metrics.density, margin * metrics.widthPixels, 1);
            }
        }
    }

    @Test
    public void lrcTagsWithoutFractionOrTimeKeepTheFile() throws Exception {
        // Called with no lines, so only the [ti:test] header is written before the lines below are
        // appended.
        File file = lrc(new File(StoragePaths.lyricsDir, "Golf.lrc"));
        try (FileWriter out = new FileWriter(file, true)) {
            // One line carries a time tag followed by a non-time tag, one a time without a
            // fraction, and one a three-digit fraction (7.5 s).
            out.write("[00:00.00][by:me]One\n[00:04]Two\n[00:07.500]Three\n");
        }
        openNowPlaying("Golf");
        AudioController.getInstance().pause();
        await(() -> !AudioController.getInstance().isPlaying());
        // At 8000 ms, "Three" at 7.5 s is current and drawn first, with "Two" still drawn before
        // it.
        AudioController.getInstance().setProgress(8000);
        await(() -> lyricLines().indexOf("Three") == 0 && lyricLines().contains("Two"));
        // Lines like these must not make the app delete the lyric file.
        assertTrue(file.exists());
    }

    @Test
    public void lyricServerIgnoringTheRangeStillGivesTheLyric() throws Exception {
        // The server then answers a range request with the whole file, and the lyric must still be
        // read correctly.
        server.setRangesIgnored(true);
        lrc(new File(served, "Hotel.lrc"), "Whole file");
        openNowPlaying("Hotel");
        await(() -> lyricLines().contains("Whole file"));
    }

    /** A bare view: six lines high with the font spacing, and its state-list icon tapped where drawn. */
    @Test
    public void bareLyricViewFitsItsLinesAndItsIconAnswers() throws Exception {
        LyricView view = new LyricView(RuntimeEnvironment.getApplication(), null);
        // The width is fixed at 400 while the height may be up to 2000, so the view picks its own
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        Paint paint = new Paint();
        paint.setTextSize(28);
        // Expected height is 6 × 32 plus 7 gaps of the font spacing of a paint with text size 28.
        assertEquals((int) (6 * 32 + 7 * paint.getFontSpacing()), view.getMeasuredHeight());

        // Pressed state red, every other state white, so getCurrent returns whichever drawable was
        // drawn.
        StateListDrawable icon = new StateListDrawable();
        icon.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.RED));
        icon.addState(new int[0], new ColorDrawable(Color.WHITE));
        final List<View> clicked = new ArrayList<View>();
        view.layout(0, 0, 400, 300);
        // The click listener records each view it is given, so the count shows how many clicks the
        // icon produced.
        view.setLyricDrawer(new TextLyricDrawer("Failed", icon, clicked::add));
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        // Drawing sets the icon's bounds; they are copied before the touches change the icon's
        // state.
        Rect drawn = new Rect(icon.getCurrent().getBounds());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the centre of the drawn icon must produce exactly one click.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, drawn.centerX(), drawn.centerY(), 0));
        }
        assertEquals(1, clicked.size());
    }
}
