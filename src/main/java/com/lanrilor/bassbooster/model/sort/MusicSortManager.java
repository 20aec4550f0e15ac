/*
 * Maps a sort menu choice to a stored sort key and direction in AppSettings, then asks
 * AudioController to notify listeners so lists refresh. Music sets store their sort per set id,
 * while artist lists and album lists each keep a single sort. For music sets with a positive id,
 * the stored order is also rewritten through DBManager on a background runner before the refresh.
 */
package com.lanrilor.bassbooster.model.sort;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.AppSettings;

import java.util.ArrayList;

public class MusicSortManager {

    /**
     * Ids that match no case change nothing and send no refresh. The title-reverse items save the
     * title key with reverse set to true. The plain reverse items pass a null key, which keeps the
     * stored key and flips the current direction read from AppSettings.
     */
    public static void applySortMenu(int menuId, MusicSet set) {
        switch (menuId) {
            case R.id.menu_sort_default:
                // The default choice stores the track key only for set id -5; for any other set
                // this case saves nothing and triggers no refresh.
                if (set.getId() == -5) {
                    saveSetSort("track", false, set);
                }
                break;

            case R.id.menu_sort_title:
                saveSetSort("title", false, set);
                break;

            case R.id.menu_sort_title_reverse:
                saveSetSort("title", true, set);
                break;

            case R.id.menu_sort_reverse:
                // If the set's stored direction is descending, this stores false; otherwise it
                // stores true.
                saveSetSort(null, !AppSettings.getInstance().isMusicSortDesc(set.getId()), set);
                break;

            case R.id.menu_sort_album:
                saveSetSort("album", false, set);
                break;

            case R.id.menu_sort_artist:
                saveSetSort("artist", false, set);
                break;

            case R.id.menu_sort_year:
                saveSetSort("year", false, set);
                break;

            case R.id.menu_sort_folder:
                saveSetSort("folder_path", false, set);
                break;

            case R.id.menu_sort_add_time:
                saveSetSort("date", false, set);
                break;

            case R.id.menu_sort_artist_title:
                saveArtistSort("artist", false);
                break;

            case R.id.menu_sort_artist_title_reverse:
                saveArtistSort("artist", true);
                break;

            case R.id.menu_sort_artist_reverse:
                saveArtistSort(null, !AppSettings.getInstance().isArtistSortDesc());
                break;

            case R.id.menu_sort_artist_album_count:
                saveArtistSort("album_count", false);
                break;

            case R.id.menu_sort_artist_music_count:
                saveArtistSort("music_count", false);
                break;

            case R.id.menu_sort_album_title:
                saveAlbumSort("album", false);
                break;

            case R.id.menu_sort_album_title_reverse:
                saveAlbumSort("album", true);
                break;

            case R.id.menu_sort_album_reverse:
                saveAlbumSort(null, !AppSettings.getInstance().isAlbumSortDesc());
                break;

            case R.id.menu_sort_album_artist:
                saveAlbumSort("artist", false);
                break;

            case R.id.menu_sort_album_year:
                saveAlbumSort("year", false);
                break;

            case R.id.menu_sort_album_music_count:
                // Unlike the other keys, this one is a count expression over musictbl._id rather
                // than a single field name.
                saveAlbumSort("count(musictbl._id)", false);
                break;
        }
    }

    /**
     * A null sort keeps the stored album key, but the direction is still overwritten.
     */
    private static void saveAlbumSort(String sort, boolean reverse) {
        if (sort != null) {
            AppSettings.getInstance().setAlbumSort(sort);
        }
        AppSettings.getInstance().setAlbumReverse(reverse);
        AudioController.getInstance().notifyListenersRefresh();
    }

    /**
     * The direction is always written; a non-null key also replaces the set's stored key.
     */
    private static void saveSetSort(String sort, boolean reverse, final MusicSet set) {
        if (sort != null) {
            AppSettings.getInstance().setSetSort(set.getId(), sort);
        }
        AppSettings.getInstance().setSetReverse(set.getId(), reverse);
        // The query and updateMusicSort run off the calling thread, and the refresh is sent from
        // the same task, so it goes out only after the update finishes.
        if (set.getId() > 0) {
            BackgroundRunner.execute(new Runnable() {

                @Override
                public void run() {
                    final ArrayList<Music> musics = DBManager.getInstance().queryMusicsInPlaylist(set);
                    DBManager.getInstance().updateMusicSort(musics, set.getId());
                    AudioController.getInstance().notifyListenersRefresh();
                }
            });
        } else {
            // Other ids skip the database step and refresh at once.
            AudioController.getInstance().notifyListenersRefresh();
        }
    }

    /**
     * A null sort keeps the stored artist key, but the direction is still overwritten.
     */
    private static void saveArtistSort(String sort, boolean reverse) {
        if (sort != null) {
            AppSettings.getInstance().setArtistSort(sort);
        }
        AppSettings.getInstance().setArtistReverse(reverse);
        AudioController.getInstance().notifyListenersRefresh();
    }
}
