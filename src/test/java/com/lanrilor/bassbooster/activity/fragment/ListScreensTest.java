package com.lanrilor.bassbooster.activity.fragment;

import static com.lanrilor.bassbooster.StartProgram.musicFolder;
import static com.lanrilor.bassbooster.StartProgram.open;
import static com.lanrilor.bassbooster.StartProgram.settle;
import static com.lanrilor.bassbooster.StartProgram.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilor.bassbooster.activity.ActivityEdit;
import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.activity.MainActivity;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.view.recycle.RecycleItemMoveListener;
import com.lanrilor.bassbooster.view.recycle.RecycleItemTouchListener;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playlists, the play queue, search, the song and set menus, batch edit and sort, each from the
 * start of the program.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private File folder;

    /**
     * Opens the program on the playlists (page 1) or the Library (page 0).
     */
    private void start(int page) throws Exception {
        AppSettings.getInstance().setFirstStart(false);
        AppSettings.getInstance().setMainPage(page);
        folder = musicFolder(tmp.newFolder("Music"));
        main = open(folder, null);
    }

    private View page() throws Exception {
        settle(main);
        return main.findViewById(R.id.main_fragment_container);
    }

    private List<String> texts() throws Exception {
        return shownTexts(page());
    }

    private static View find(View view, String text) {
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
    private void tap(final View root, final String text, int id) throws Exception {
        until(() -> find(root, text) != null);
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        (id == 0 ? view : view.findViewById(id)).performClick();
        settle(main);
    }

    private void tap(String text, int id) throws Exception {
        tap(page(), text, id);
    }

    /**
     * Picks the entry of the popup menu shown last.
     */
    private void menu(int label) throws Exception {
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

    private void option(Activity activity, int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        settle(main);
    }

    /**
     * Presses the given view of the dialog shown last, after typing the name, if any.
     */
    private void dialog(int button, String name) throws Exception {
        settle(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.new_playlist_edittext)).setText(name);
        }
        dialog.findViewById(button).performClick();
        settle(main);
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle(activity);
        return activity;
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private static List<String> titles(int setId) {
        return titles(DBManager.getInstance().queryMusics(new MusicSet(setId)));
    }

    private static String playing() {
        return AudioController.getInstance().getCurrentMusic().getTitle();
    }

    private String s(int res) {
        return main.getString(res);
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Settles until the check holds, as loads and saves run in the background at their own pace.
     */
    private void until(Check check) throws Exception {
        for (int i = 0; i < 60 && !check.ok(); i++) {
            settle(main);
        }
        assertTrue(texts().toString(), check.ok());
    }

    private void shows(String... texts) throws Exception {
        until(() -> texts().containsAll(Arrays.asList(texts)));
    }

    private void toast(int res) throws Exception {
        until(() -> s(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playlistsNewAddRenameReorderPlayDelete() throws Exception {
        start(1);
        shows(s(R.string.my_favrite), s(R.string.recently_added), s(R.string.most_played), s(R.string.recently_played), "16 songs");
        option(main, R.id.menu_new_list);
        dialog(R.id.dialog_button_ok, null);
        tap("Alpha", 0);
        tap("Bravo", 0);
        main.findViewById(R.id.add_to_list_ok).performClick();
        shows("New playlist 1", "2 songs");

        tap("New playlist 1", R.id.music_item_menu);
        menu(R.string.list_rename);
        dialog(R.id.dialog_button_ok, "Road");
        DBManager.getInstance().createPlaylist("Home");
        AudioController.getInstance().notifyListenersRefresh();
        shows("Road", "Home");
        // Dragging "Home" (row 5) above "Road" (row 4) keeps the new order.
        RecyclerView rows = page().findViewById(R.id.recyclerview);
        ((RecycleItemMoveListener) rows.getAdapter()).onItemMove(5, 4);
        until(() -> "Home".equals(DBManager.getInstance().queryPlaylists(false).get(0).getName()));

        tap("Road", R.id.music_item_menu);
        menu(R.string.operation_play);
        until(() -> "Alpha".equals(playing()));
        tap("Road", R.id.music_item_menu);
        menu(R.string.list_delete);
        dialog(R.id.dialog_button_ok, null);
        until(() -> !texts().contains("Road"));
    }

    @Test
    public void deleteEmptyListsBackUpAndRestore() throws Exception {
        start(1);
        DBManager db = DBManager.getInstance();
        db.createPlaylist("Empty");
        MusicSet full = db.createPlaylist("Full");
        db.addMusicsToSet(db.queryMusics(new MusicSet(-1)).subList(0, 3), full);
        option(main, R.id.menu_backup_list);
        toast(R.string.list_backup_succeed);
        option(main, R.id.menu_delete_empty);
        until(() -> !texts().contains("Empty") && texts().contains("Full"));
        db.deletePlaylist(full);

        option(main, R.id.menu_recovery_list);
        ListView backups = ShadowDialog.getLatestDialog().findViewById(R.id.music_add_listview);
        backups.performItemClick(backups.getAdapter().getView(0, null, backups), 0, 0);
        toast(R.string.list_recovery_succeed);
        shows("Empty", "Full", "3 songs");
    }

    @Test
    public void playQueueJumpReorderRemoveSaveClear() throws Exception {
        start(0);
        tap("Alpha", 0);
        option(main, R.id.menu_queue);
        shows(s(R.string.slidingmenu_queue) + "(1/16)");
        tap("Charlie", 0);
        until(() -> "Charlie".equals(playing()));
        RecyclerView rows = page().findViewById(R.id.recyclerview);
        ((RecycleItemMoveListener) rows.getAdapter()).onItemMove(0, 1);
        ((RecycleItemTouchListener) rows.findViewHolderForAdapterPosition(1)).onItemClear();
        until(() -> Arrays.asList("Bravo", "Alpha").equals(titles(-9).subList(0, 2)));
        tap("Delta", R.id.music_item_menu);
        menu(R.string.dlg_remove);
        until(() -> AudioController.getInstance().getRepeatMode() == 15);

        option(main, R.id.menu_save);
        ActivityMusicAdd add = next(ActivityMusicAdd.class);
        option(add, R.id.menu_new_list);
        dialog(R.id.dialog_button_ok, "Saved queue");
        until(() -> titles(DBManager.getInstance().queryPlaylists(false).get(0).getId()).size() == 15);
        option(main, R.id.menu_clear);
        dialog(R.id.dialog_button_ok, null);
        until(() -> AudioController.getInstance().getRepeatMode() == 0);
    }

    @Test
    public void searchSongsAlbumsArtists() throws Exception {
        start(1);
        option(main, R.id.menu_search);
        EditText query = page().findViewById(R.id.search_src_text);
        query.setText("ch");
        shows(s(R.string.track), "Charlie");
        assertFalse(texts().contains("Alpha"));
        // The untagged songs' artist matches too: 16 songs, 1 artist and 2 headers.
        query.setText("unknown");
        final RecyclerView rows = page().findViewById(R.id.recyclerview);
        until(() -> rows.getAdapter().getItemCount() == 19);
        rows.scrollToPosition(18);
        shows(s(R.string.artist), "<unknown>");
        query.setText("mus");
        shows(s(R.string.album), "Music");
        tap("Music", 0);
        shows("Alpha", "Bravo");
        main.onBackPressed();
        tap("Charlie", 0);
        until(() -> "Charlie".equals(playing()));
    }

    @Test
    public void songMenu() throws Exception {
        start(0);
        tap("Bravo", R.id.music_item_menu);
        menu(R.string.play_next);
        until(() -> "Bravo".equals(playing()));
        tap("Delta", R.id.music_item_menu);
        menu(R.string.operation_enqueue);
        until(() -> Arrays.asList("Bravo", "Delta").equals(titles(AudioController.getInstance().getPlaylistSnapshot(false))));
        tap("Delta", R.id.music_item_menu);
        menu(R.string.add_to_list);
        ActivityMusicAdd add = next(ActivityMusicAdd.class);
        tap(add.findViewById(R.id.recyclerview), s(R.string.my_favrite), 0);
        until(() -> Arrays.asList("Delta").equals(titles(1)));

        tap("Bravo", R.id.music_item_menu);
        menu(R.string.dlg_ringtone);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        assertEquals(DBManager.getInstance().getMusicIdByPath(new File(folder, "Bravo.wav").getPath()),
                Integer.parseInt(ringtone.getLastPathSegment()));
        tap("Bravo", R.id.music_item_menu);
        menu(R.string.dlg_share_music);
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        tap("Bravo", R.id.music_item_menu);
        menu(R.string.dlg_song_detail);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.music_edit_name)).setText("Bravo Live");
        dialog(R.id.dialog_button_ok, null);
        shows("Bravo Live");

        tap("Golf", R.id.music_item_menu);
        menu(R.string.dlg_manage_artwork);
        dialog(R.id.artwork_pick, null);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = tmp.newFile("cover.png");
        new FileOutputStream(image).close();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        until(() -> {
            String artwork = DBManager.getInstance().queryMusics(new MusicSet(-1)).get(titles(-1).indexOf("Golf")).getArtwork();
            return artwork != null && new File(artwork).exists();
        });

        tap("Echo", R.id.music_item_menu);
        menu(R.string.dlg_delete_file);
        dialog(R.id.dialog_button_ok, null);
        until(() -> !new File(folder, "Echo.wav").exists() && !texts().contains("Echo"));
    }

    @Test
    public void batchEditAndSort() throws Exception {
        start(0);
        option(main, R.id.menu_sort_title_reverse);
        until(() -> texts().contains("Papa") && !texts().contains("Alpha"));
        option(main, R.id.menu_sort_title);

        option(main, R.id.menu_batch_edit);
        final ActivityEdit edit = next(ActivityEdit.class);
        View rows = edit.findViewById(R.id.recyclerview);
        tap(rows, "Alpha", 0);
        tap(rows, "Bravo", 0);
        assertTrue(shownTexts(edit.getWindow().getDecorView()).contains("2 songs selected"));
        edit.findViewById(R.id.main_info_favourite).performClick();
        until(() -> Arrays.asList("Alpha", "Bravo").equals(titles(1))
                && shownTexts(edit.getWindow().getDecorView()).contains("0 song selected"));
        tap(rows, "Alpha", 0);
        edit.findViewById(R.id.main_info_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        edit.findViewById(R.id.main_info_delete).performClick();
        dialog(R.id.dialog_button_ok, null);
        until(() -> !new File(folder, "Alpha.wav").exists() && titles(-1).size() == 15);
    }
}
