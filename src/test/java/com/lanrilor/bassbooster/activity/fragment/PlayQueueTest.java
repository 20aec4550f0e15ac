package com.lanrilor.bassbooster.activity.fragment;

import static com.lanrilor.bassbooster.StartProgram.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.activity.MusicPlayActivity;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The play queue: jump, drag (kept), remove, save as a playlist, and clear from the now-playing screen.
 */
public class PlayQueueTest extends ListScreens {

    @Test
    public void playQueueJumpReorderRemoveSaveClear() throws Exception {
        start(0);
        tap("Alpha", 0);
        option(main, R.id.menu_queue);
        shows(string(R.string.slidingmenu_queue) + "(1/16)");
        tap("Charlie", 0);
        until(() -> "Charlie".equals(playing()));
        // The sixth row's handle dragged up over three rows: the player and the saved queue follow.
        drag(page().findViewById(R.id.recyclerview), 5, 3);
        List<String> moved = Arrays.asList("Alpha", "Bravo", "Foxtrot", "Charlie", "Delta", "Echo");
        assertEquals(moved, titles(AudioController.getInstance().getPlaylistSnapshot(false)).subList(0, 6));
        until(() -> moved.equals(titles(-9).subList(0, 6)));
        tap("Delta", R.id.music_item_menu);
        menu(R.string.dlg_remove);
        until(() -> AudioController.getInstance().getMusicCount() == 15);

        option(main, R.id.menu_save);
        ActivityMusicAdd add = next(ActivityMusicAdd.class);
        option(add, R.id.menu_new_list);
        dialog(R.id.dialog_button_ok, "Saved queue");
        until(() -> titles(DBManager.getInstance().queryPlaylists(false).get(0).getId()).size() == 15);

        // Opened from the now-playing screen, the queue is the only screen and its menu answers.
        View mini = find(main.findViewById(R.id.main_control_container), playing());
        while (!mini.hasOnClickListeners()) {
            mini = (View) mini.getParent();
        }
        mini.performClick();
        MusicPlayActivity play = next(MusicPlayActivity.class);
        option(play, R.id.menu_list_menu);
        Fragment content = play.getSupportFragmentManager().findFragmentByTag(PlayContentFragment.class.getSimpleName());
        assertTrue(content.isHidden());
        option(play, R.id.menu_clear);
        dialog(R.id.dialog_button_ok, null);
        until(() -> AudioController.getInstance().getMusicCount() == 0);
        play.onBackPressed();
        settle(play);
        assertFalse(content.isHidden());
    }

    /** Drags the row at this position by its handle over this many rows up, half a row a step, as a finger does. */
    void drag(RecyclerView rows, int position, int over) throws Exception {
        View handle = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.music_item_drag);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        rows.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        float step = rows.getChildAt(0).getHeight() / 2f;
        // A row swaps once the dragged row's top passes the other's: half a row more than the distance.
        for (int i = 0; i <= over * 2 + 2; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > over * 2 + 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            rows.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y - Math.min(i, over * 2 + 1) * step, 0));
            settle(main);
        }
    }
}
