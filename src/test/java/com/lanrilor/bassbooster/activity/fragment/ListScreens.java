/*
 * Base class for list-screen tests. start sets the main page and first-start flag in AppSettings,
 * writes the songs through musicFolder and opens MainActivity, keeping it in main and the songs'
 * folder in folder, so start must come before any other helper. find locates a shown view by its
 * text; tap climbs from there to the RecyclerView row and clicks it or a view in it; menu, option
 * and dialog pick popup entries, menu items and dialog buttons, and started and next fetch the
 * activities that taps started. Each helper settles main after acting, and until, with shows and
 * toast built on it, retries a check between settles.
 */
package com.lanrilor.bassbooster.activity.fragment;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.StartProgram.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilor.bassbooster.activity.MainActivity;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.AppSettings;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the tests of the playlists, the queue, search, the song and set menus and batch edit share:
 * the start of the program and the taps, menus and dialogs on its screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public abstract class ListScreens {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MainActivity main;
    File folder;

    /**
     * Opens the program on the playlists (page 1) or the Library (page 0).
     */
    void start(int page) throws Exception {
        // Both settings are written before open, so MainActivity starts with them already in
        // place.
        AppSettings.getInstance().setFirstStart(false);
        AppSettings.getInstance().setMainPage(page);
        folder = musicFolder(tmp.newFolder("Music"));
        main = open(folder, null);
    }

    View page() throws Exception {
        settle(main);
        return main.findViewById(R.id.main_fragment_container);
    }

    List<String> texts() throws Exception {
        return shownTexts(page());
    }

    static View find(View view, String text) {
        // Searches depth first in child order and returns the first shown TextView whose text
        // equals the given one, or null if there is none.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the list row holding the text under root, or the row's view with this id (0: the row).
     */
    void tap(final View root, final String text, int id) throws Exception {
        // Waits for the text first, since rows are filled in the background.
        until(() -> find(root, text) != null);
        View view = find(root, text);
        // Climbs from the text to the direct child of a RecyclerView, which is the row; the text
        // must lie inside a RecyclerView row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        (id == 0 ? view : view.findViewById(id)).performClick();
        settle(main);
    }

    void tap(String text, int id) throws Exception {
        tap(page(), text, id);
    }

    /**
     * Picks the entry of the popup menu shown last.
     */
    void menu(int label) throws Exception {
        // The content of the last popup is taken to be a ListView; each entry's view is built from
        // the adapter and its text compared with the label, and no match throws an AssertionError
        // naming the label.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (main.getString(label).contentEquals(((TextView) item).getText())) {
                list.performItemClick(item, i, i);
                settle(main);
                return;
            }
        }
        throw new AssertionError(main.getString(label));
    }

    void option(Activity activity, int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        settle(main);
    }

    /**
     * Presses the given view of the dialog shown last, after typing the name, if any.
     */
    void dialog(int button, String name) throws Exception {
        settle(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null name skips the typing and only presses the button.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.new_playlist_edittext)).setText(name);
        }
        dialog.findViewById(button).performClick();
        settle(main);
    }

    Intent started() {
        // Takes the next queued intent off the queue, or null if no activity was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the started activity from its intent after checking its class, so the new screen
        // gets the extras it was sent.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle(activity);
        return activity;
    }

    static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    static List<String> titles(int setId) {
        return titles(DBManager.getInstance().queryMusics(new MusicSet(setId)));
    }

    static String playing() {
        return AudioController.getInstance().getCurrentMusic().getTitle();
    }

    String string(int res) {
        return main.getString(res);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Settles until the check holds, as loads and saves run in the background at their own pace.
     */
    void until(Check check) throws Exception {
        // At most 60 settles; if the check still fails, the assertion's message lists the texts
        // shown on the page.
        for (int i = 0; i < 60 && !check.ok(); i++) {
            settle(main);
        }
        assertTrue(texts().toString(), check.ok());
    }

    void shows(String... texts) throws Exception {
        until(() -> texts().containsAll(Arrays.asList(texts)));
    }

    void toast(int res) throws Exception {
        // Compares with the text of the latest toast, so an earlier toast with the same text also
        // passes.
        until(() -> string(res).equals(ShadowToast.getTextOfLatestToast()));
    }
}
