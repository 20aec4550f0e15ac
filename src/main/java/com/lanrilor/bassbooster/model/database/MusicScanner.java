/*
 * Builds and refreshes the app's music database from the Android media store. scanLibrary is the
 * main path: it reads stored rows and media-store rows, matches them by file path, then inserts
 * new tracks, updates changed ones and deletes invalid ones. It then imports new system playlists
 * and tells AudioController to refresh. scanMusicFile and handleScanIntent cover a single opened
 * file: a file that is not yet stored is first passed to the system media scanner, then queried
 * and inserted before playback. A content observer and a background ScanTask let scans be started
 * outside the UI thread.
 */
package com.lanrilor.bassbooster.model.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lb.library.CloseUtils;
import com.lb.library.FileUtils;
import com.lb.library.LibraryConfig;
import com.lb.library.LibraryContext;
import com.lb.library.ListUtil;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.player.executor.ExecutorProvider;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.service.GenresUpdateService;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton; the observing flag and the observer object are shared by all callers of
 * register and unregister.
 */
public class MusicScanner {

    private static MusicScanner instance;
    private final MusicChangeObserver observer = new MusicChangeObserver();
    private boolean observing = false;

    private MusicScanner() {
    }

    /**
     * Creates the instance lazily, taking the class lock only while it is still null.
     */
    public static MusicScanner getInstance() {
        if (instance == null) {
            synchronized (MusicScanner.class) {
                if (instance == null) {
                    instance = new MusicScanner();
                }
            }
        }
        return instance;
    }

    /**
     * Playlists count as duplicates when their names are equal; a playlist with a null name never
     * matches an entry already in the list.
     */
    private static boolean containsPlaylist(ArrayList<MusicSet> playlistList,
                                            MusicSet playlist) {
        for (MusicSet existing : playlistList) {
            if (existing.getName() != null && existing.getName().equals(playlist.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes and returns the first entry whose path equals the given one. Removing it means each
     * stored row is matched at most once, so a second media-store row with the same path is
     * treated as new.
     */
    private Music removeByPath(List<Music> list, String path) {
        Iterator<Music> it = list.iterator();
        while (it.hasNext()) {
            Music next = it.next();
            if (path.equals(next.getPath())) {
                it.remove();
                return next;
            }
        }
        return null;
    }

    /**
     * Queries audio rows with a positive size and keeps only those whose path is an existing
     * regular file. Any exception is printed and the rows read so far are returned, so the result
     * is never null but may be partial.
     */
    private List<Music> queryMusic(Context context, Uri baseUri) {
        List<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] mediaColumns = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.IS_RINGTONE,
                    MediaStore.Audio.Media.IS_MUSIC,
                    MediaStore.Audio.Media.TRACK
            };
            cursor = context.getContentResolver().query(
                    baseUri, mediaColumns, " " + MediaStore.Audio.Media.SIZE + " > 0",
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    final Music music = new Music();
                    music.setId(cursor.getInt(0));
                    music.setTitle(cursor.getString(1));
                    music.setPath(cursor.getString(2));
                    music.setSize(cursor.getLong(3));
                    music.setDuration(cursor.getInt(4));
                    music.setAlbum(cursor.getString(5));
                    music.setAlbumId(cursor.getInt(6));
                    music.setArtist(cursor.getString(7));
                    // DATE_MODIFIED at index 8 is not read; the modification time comes from the
                    // file itself below.
                    music.setYear(cursor.getInt(9));
                    // A row counts as a ringtone only when IS_RINGTONE is 1 and IS_MUSIC is 0.
                    music.setRingtone(cursor.getInt(10) == 1 && cursor.getInt(11) == 0);
                    File file = music.getPath() == null ? null : new File(music.getPath());
                    if(file != null && !file.isDirectory() && file.exists()) {
                        // File.lastModified is in milliseconds, and scanLibrary compares this
                        // value with the stored one to detect changes.
                        music.setDateModified(file.lastModified());
                        music.setTrack(cursor.getInt(12));
                        // Every scanned track starts with this genre; GenresUpdateService is
                        // started at the end of scanLibrary.
                        music.setGenres("Unknown");
                        musics.add(music);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeAll(cursor, null);
        }
        LibraryConfig.log("MediaDatabase", musics.size() + "");
        return musics;
    }

    /**
     * Imports system playlists added since the last scan, together with their known members.
     */
    private void scanPlaylists(Context context) {
        ArrayList<MusicSet> playlistList = new ArrayList<>();

        // Only playlists added after the saved timestamp are read, so each system playlist is
        // imported at most once.
        long lastModifiedTs = AppSettings.getInstance().getPlaylistScanTime();
        String[] columns = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATE_ADDED
        };


        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Audio.Playlists.DATE_ADDED + ">" + lastModifiedTs, null,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicSet playlist = new MusicSet();
                    playlist.setId(cursor.getInt(0));
                    playlist.setName(cursor.getString(1));

                    // Keeps the newest DATE_ADDED seen, even for skipped playlists. Example: saved
                    // value 100 and rows added at 120 and 150 store 150, so the next scan asks for
                    // DATE_ADDED > 150.
                    lastModifiedTs = Math.max(cursor.getLong(2), lastModifiedTs);

                    // A name already in the database or already collected in this batch is
                    // skipped, so two system playlists with the same name produce one app
                    // playlist.
                    if (DBManager.getInstance().hasPlaylist(playlist.getName()) ||
                            containsPlaylist(playlistList, playlist)) {
                        continue;
                    }

                    playlistList.add(playlist);
                }
                // Closed here because cursor is reassigned to member queries below; finally closes
                // only the last cursor assigned.
                cursor.close();
            }
            AppSettings.getInstance().setPlaylistScanTime(lastModifiedTs);

            if (!playlistList.isEmpty()) {
                List<Music> playlistMusics = new ArrayList<>();
                // Fetched once and reused for every playlist's membership check.
                List<Music> allMusics = DBManager.getInstance().queryMusicsBySetId(-1);

                columns = new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID};
                for (MusicSet playlist : playlistList) {
                    int myPlaylistId = DBManager.getInstance().createPlaylist(playlist.getName()).getId();
                    playlistMusics.clear();
                    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                            "external", playlist.getId());
                    cursor = context.getContentResolver().query(uri, columns, null,
                            null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            Music music = new Music();
                            music.setId(cursor.getInt(0));
                            // Members are kept only when contains finds them in allMusics, which
                            // depends on Music's equals; a member with no matching stored track is
                            // dropped.
                            if (allMusics.contains(music)) {
                                playlistMusics.add(music);
                            }
                        }

                        DBManager.getInstance().addMusicsToPlaylist(
                                playlistMusics, myPlaylistId);
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(cursor);
        }
    }

    /**
     * Returns the first queried track only when insertMusics reports success; a null uri, no rows
     * or a failed insert all give null.
     */
    public Music scanMusicFile(Context context, Uri musicUri) {
        if (musicUri == null) {
            return null;
        }
        List<Music> musics = queryMusic(context, musicUri);
        if (musics.isEmpty()) {
            return null;
        }
        if (DBManager.getInstance().insertMusics(musics)) {
            return musics.get(0);
        }
        return null;
    }

    /**
     * Runs synchronously and touches the database, so callers off the main thread should use
     * scanAsync.
     */
    public ScanResult scanLibrary(Context context) {

        ScanResult result = new ScanResult();

        boolean ignoreShortLengthDisplay = AppSettings.getInstance().isIgnoreShortMusic();
        boolean ignoreRingtoneDisplay = AppSettings.getInstance().isIgnoreRingtone();
        DBManager dbManager = DBManager.getInstance();
        ArrayList<Music> oldMusics = dbManager.queryAllMusics();
        List<Music> newMusicList = new ArrayList<Music>();
        List<Music> modifiedMusicList = new ArrayList<Music>();
        List<Music> invalidMusics = new ArrayList<>();

        // moveMatching receives InvalidMusicFilter with invalidMusics as the target; whatever ends
        // up in invalidMusics is deleted after the inserts and updates, and oldMusics is then used
        // for path matching.
        ListUtil.moveMatching(oldMusics, invalidMusics, new InvalidMusicFilter(ignoreShortLengthDisplay, ignoreRingtoneDisplay));

        List<Music> allMusics = queryMusic(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // totalCount is taken before filtering, so it counts every media-store row that passed the
        // file checks in queryMusic.
        result.totalCount = allMusics.size();

        List<Music> filterMusics = new ArrayList<Music>();
        // Short tracks and ringtones are handled under the same settings as the stored-row filter;
        // filteredCount records the size of filterMusics.
        ListUtil.moveMatching(allMusics, filterMusics, new ShortOrRingtoneFilter(ignoreShortLengthDisplay, ignoreRingtoneDisplay));

        result.filteredCount = filterMusics.size();

        for (Music music : allMusics) {

            Music stored = removeByPath(oldMusics, music.getPath());
            if (stored == null) {
                newMusicList.add(music);
            } else {

                // A stored row is modified when the media-store id, the size or the file time
                // differs; for example a re-encoded file with a new size is updated, not inserted.
                if (stored.getId() != music.getId() ||
                        stored.getSize() != music.getSize()
                        || stored.getDateModified() != music.getDateModified()) {
                    modifiedMusicList.add(music);
                }
            }
        }
        result.newCount = newMusicList.size();
        result.modifiedCount = modifiedMusicList.size();

        if (!newMusicList.isEmpty()) {
            dbManager.insertMusics(newMusicList);
        }

        if (!modifiedMusicList.isEmpty()) {
            dbManager.updateMusicsInfo(modifiedMusicList);
        }

        if (!invalidMusics.isEmpty()) {
            dbManager.deleteMusics(invalidMusics, true);
        }

        // Playlists are scanned after inserting new tracks so their members can be found among the
        // stored tracks.
        scanPlaylists(context);

        dbManager.cleanPlaylistRows();
        dbManager.cleanAlbumPictures();

        AudioController.getInstance().notifyListenersRefresh();

        // The player's list is rechecked only when something was inserted, updated or deleted.
        if (!invalidMusics.isEmpty() || !newMusicList.isEmpty() || !modifiedMusicList.isEmpty()) {
            AudioController.getInstance().checkMusicList(DBManager.getInstance().queryMusicsBySetId(-1));
        }

        GenresUpdateService.start(context);

        return result;
    }

    public void handleScanIntent(final Context context, Intent intent) {
        if (LibraryConfig.DEBUG) {
            Log.i("WelcomeActivity", "Intent Uri:" + intent.getAction() + " & " + intent.getDataString());
        }
        // A uri that TimeUtil cannot turn into a path shows the not-scanned toast instead of
        // playing.
        if (intent != null && intent.getData() != null) {
            String path = TimeUtil.getPath(
                    context, intent.getData());
            if (LibraryConfig.DEBUG) {
                Log.i("WelcomeActivity", "Intent Uri:" + intent.getDataString());
            }
            if (path == null) {
                ToastUtil.show(context, R.string.music_not_scanned);
            } else {
                int musicId = DBManager.getInstance().getMusicIdByPath(path);
                // -1 means the path is not stored yet, so the media scanner must index the file
                // before it can be queried and inserted.
                if (musicId == -1) {
                    MediaScannerConnection.scanFile(context, new String[]{path},
                            new String[]{"audio/*"},
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    // Runs when the system scanner finishes; the uri it returns is
                                    // queried directly, and a failure at any step shows the same
                                    // toast.
                                    Music music = MusicScanner.getInstance().scanMusicFile(context, uri);
                                    if (music == null) {
                                        ToastUtil.show(context, R.string.music_not_scanned);
                                    } else {
                                        AudioController.getInstance().setMusicWithItem(DisplayOptions.getDefaultSet(context), music);
                                        AudioController.getInstance().play();
                                    }
                                }
                            });
                } else {
                    // An already stored track is played by id without rescanning it.
                    AudioController.getInstance().setMusicWithItem(DisplayOptions.getDefaultSet(context), new Music(musicId));
                    AudioController.getInstance().play();
                }
            }
        }
    }

    /**
     * The lock covers only handing the task to the executor; the scan itself runs on the executor
     * thread using the library context.
     */
    public void scanAsync() {
        synchronized (this) {
            ExecutorProvider.getDefaultExecutor().execute(new ScanTask(LibraryContext.getInstance().getContext()));
        }
    }

    /**
     * The flag stops double registration; notifyForDescendants is false, so changes are reported
     * only for the media uri itself.
     */
    public void registerObserver(Context context) {
        if (!observing) {
            observing = true;
            context.getContentResolver().registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, observer);
        }
    }

    public void unregisterObserver(Context context) {
        if (observing) {
            observing = false;
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Counts from one scanLibrary call; filteredCount covers tracks that matched the short or
     * ringtone rules.
     */
    public static class ScanResult {

        public int totalCount;

        public int newCount;


        public int filteredCount;

        public int modifiedCount;
    }

    private class ScanTask implements Runnable {

        private Context context;

        ScanTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            scanLibrary(context);
        }
    }

    /**
     * Matches tracks shorter than 60 * 1000 = 60000 ms when short tracks are ignored, so a 45000
     * ms clip matches and a 60000 ms track does not; with skipRingtone set, ringtones match as
     * well.
     */
    private class ShortOrRingtoneFilter implements ListUtil.Filter<Music> {

        private boolean skipShort;

        private boolean skipRingtone;

        public ShortOrRingtoneFilter(boolean skipShort, boolean skipRingtone) {
            this.skipShort = skipShort;
            this.skipRingtone = skipRingtone;
        }

        @Override
        public boolean matches(Music music) {
            if (skipShort && music.getDuration() < 60 * 1000) {
                return true;
            }
            if (skipRingtone && music.isRingtone()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Uses the same duration and ringtone rules as ShortOrRingtoneFilter, and also matches any
     * stored track whose file no longer exists, so settings changes and removed files both lead to
     * deletion.
     */
    private class InvalidMusicFilter implements ListUtil.Filter<Music> {

        private boolean skipShort;
        private boolean skipRingtone;

        public InvalidMusicFilter(boolean skipShort, boolean skipRingtone) {
            this.skipShort = skipShort;
            this.skipRingtone = skipRingtone;
        }

        @Override
        public boolean matches(Music music) {

            if (skipShort && music.getDuration() < 60 * 1000) {
                return true;
            }

            if (skipRingtone && music.isRingtone()) {
                return true;
            }

            return !FileUtils.exists(music.getPath());
        }
    }
}
