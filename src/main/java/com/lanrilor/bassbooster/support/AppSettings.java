package com.lanrilor.bassbooster.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.LibraryContext;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class AppSettings {

    private static AppSettings instance;
    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(LibraryContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    // ---- database and scan ----

    /** Written after a database upgrade (-1 when done). */
    public void setUpgradeState(int state) {
        putInt("upgrade_state", state);
    }

    /** MediaStore DATE_ADDED (seconds) of the newest system playlist already imported. */
    public long getPlaylistScanTime() {
        return preferences.getLong("playlist_scan_time", 0);
    }

    public void setPlaylistScanTime(long time) {
        preferences.edit().putLong("playlist_scan_time", time).apply();
    }

    /** Tracks shorter than one minute are left out of the library. */
    public boolean isIgnoreShortMusic() {
        return preferences.getBoolean("ignore_short_music", false);
    }

    public void setIgnoreShortMusic(boolean ignore) {
        putBoolean("ignore_short_music", ignore);
    }

    /** Ringtones that are not music are left out of the library. */
    public boolean isIgnoreRingtone() {
        return preferences.getBoolean("ignore_ringtone", true);
    }

    public void setIgnoreRingtone(boolean ignore) {
        putBoolean("ignore_ringtone", ignore);
    }

    // ---- sort orders (key and reverse flag per set id, for the album list and the artist list) ----

    /** The musictbl column a set is ordered by; album sets default to their track order. */
    public String getMusicSortBy(int setId) {
        return preferences.getString("set_sort_" + setId, setId == -5 ? "track" : "title");
    }

    public void setSetSort(int setId, String sort) {
        putString("set_sort_" + setId, sort);
    }

    public boolean isMusicSortDesc(int setId) {
        return preferences.getBoolean("set_reverse_" + setId, false);
    }

    public void setSetReverse(int setId, boolean reverse) {
        putBoolean("set_reverse_" + setId, reverse);
    }

    public String getAlbumSortBy() {
        return preferences.getString("album_sort", "album");
    }

    public void setAlbumSort(String sort) {
        putString("album_sort", sort);
    }

    public boolean isAlbumSortDesc() {
        return preferences.getBoolean("album_reverse", false);
    }

    public void setAlbumReverse(boolean reverse) {
        putBoolean("album_reverse", reverse);
    }

    public String getArtistSortBy() {
        return preferences.getString("artist_sort", "artist");
    }

    public void setArtistSort(String sort) {
        putString("artist_sort", sort);
    }

    public boolean isArtistSortDesc() {
        return preferences.getBoolean("artist_reverse", false);
    }

    public void setArtistReverse(boolean reverse) {
        putBoolean("artist_reverse", reverse);
    }

    // ---- playback ----

    /** {music id, position in ms} of the last track played; id -1 when there is none. */
    public int[] getLastPlayState() {
        return new int[]{preferences.getInt("last_music_id", -1), preferences.getInt("last_music_position", 0)};
    }

    public void saveLastMusic(int musicId, int position) {
        preferences.edit().putInt("last_music_id", musicId).putInt("last_music_position", position).apply();
    }

    /** 0 plays in random order, 1 in sequence. */
    public int getShuffleMode() {
        return preferences.getInt("shuffle_mode", 1);
    }

    public void setShuffleMode(int mode) {
        putInt("shuffle_mode", mode);
    }

    /** 0 repeats one track, 1 the whole list, 2 none. */
    public int getLoopMode() {
        return preferences.getInt("loop_mode", 1);
    }

    public void setLoopMode(int mode) {
        putInt("loop_mode", mode);
    }

    /** Whether shuffle takes tracks from the given kind of set (1, -1, -5, -4, -8, -6). */
    public boolean isShuffleTypeEnabled(int setType) {
        return preferences.getBoolean("shuffle_type_" + setType, true);
    }

    public void setShuffleTypeEnabled(int setType, boolean enabled) {
        putBoolean("shuffle_type_" + setType, enabled);
    }

    public void setShuffleEnabled(boolean enabled) {
        putBoolean("shuffle_enabled", enabled);
    }

    public boolean isFadeEnabled() {
        return preferences.getBoolean("fade_enabled", true);
    }

    public void setFadeEnabled(boolean enabled) {
        putBoolean("fade_enabled", enabled);
    }

    public boolean isShakeEnabled() {
        return preferences.getBoolean("shake_enabled", false);
    }

    public void setShakeEnabled(boolean enabled) {
        putBoolean("shake_enabled", enabled);
    }

    public boolean isPauseOnUnplug() {
        return preferences.getBoolean("pause_on_unplug", true);
    }

    public void setPauseOnUnplug(boolean pause) {
        putBoolean("pause_on_unplug", pause);
    }

    public boolean isPlayOnPlug() {
        return preferences.getBoolean("play_on_plug", false);
    }

    public void setPlayOnPlug(boolean play) {
        putBoolean("play_on_plug", play);
    }

    // ---- sleep timer ----

    /** What the sleep timer does at the end: 0 stops playing, anything else exits the player. */
    public int getSleepOperation() {
        return preferences.getInt("sleep_end_action", 0);
    }

    public void setSleepOperation(int operation) {
        putInt("sleep_end_action", operation);
    }

    /** Whether the sleep timer lets the current song finish first. */
    public boolean isStopAfterCurrentSong() {
        return preferences.getBoolean("stop_after_current_song", false);
    }

    public void setStopAfterCurrentSong(boolean enabled) {
        putBoolean("stop_after_current_song", enabled);
    }

    // ---- lock screen, desktop lyrics ----

    public boolean isScreenLockEnabled() {
        return preferences.getBoolean("lock_screen_enabled", true);
    }

    public void setLockScreenEnabled(boolean enabled) {
        putBoolean("lock_screen_enabled", enabled);
    }

    /** 0 shows the lock screen clock in 12-hour form, anything else in 24-hour form. */
    public int getTimeFormatType() {
        return preferences.getInt("time_format_type", 1);
    }

    public void setTimeFormatType(int type) {
        putInt("time_format_type", type);
    }

    /** Whether the desktop lyric window is on. */
    public boolean isDeskLrcEnabled() {
        return preferences.getBoolean("desk_lrc_enabled", false);
    }

    public void setDeskLrcEnabled(boolean enabled) {
        putBoolean("desk_lrc_enabled", enabled);
    }

    public int getDeskLrcY(int defaultY) {
        return preferences.getInt("desk_lrc_y", defaultY);
    }

    public void setDeskLrcY(int y) {
        putInt("desk_lrc_y", y);
    }

    // ---- audio cutter ----

    /** True until the user confirms the short clip warning. */
    public boolean isShortClipWarning() {
        return !preferences.getBoolean("short_clip_confirmed", false);
    }

    public void setClipWarningConfirmed(boolean confirmed) {
        putBoolean("short_clip_confirmed", confirmed);
    }

    // ---- screens ----

    public boolean isFirstStart() {
        return preferences.getBoolean("first_start", true);
    }

    public void setFirstStart(boolean firstStart) {
        putBoolean("first_start", firstStart);
    }

    public int getMainPage() {
        return preferences.getInt("main_page", 0);
    }

    public void setMainPage(int page) {
        putInt("main_page", page);
    }

    public int getMainTabIndex() {
        return preferences.getInt("main_tab_index", 0);
    }

    public void setMainTabIndex(int index) {
        putInt("main_tab_index", index);
    }

    public int getEqualizerTab() {
        return preferences.getInt("equalizer_tab", 0);
    }

    public void setEqualizerTab(int tab) {
        putInt("equalizer_tab", tab);
    }

    public boolean isShowDriveRemind() {
        return preferences.getBoolean("show_drive_remind", true);
    }

    public void setShowDriveRemind(boolean show) {
        putBoolean("show_drive_remind", show);
    }

    public boolean isShowSwitchTip() {
        return preferences.getBoolean("show_switch_tip", true);
    }

    public void setShowSwitchTip(boolean show) {
        putBoolean("show_switch_tip", show);
    }

    /** True until the now-playing screen has shown its lyrics guide once. */
    public boolean isShowLrcGuide() {
        return preferences.getBoolean("show_lrc_guide", true);
    }

    public void setShowLrcGuide(boolean show) {
        putBoolean("show_lrc_guide", show);
    }

    // ---- ads ----

    public int getAdCounter() {
        return preferences.getInt("ad_counter", 0);
    }

    public void setAdCounter(int counter) {
        putInt("ad_counter", counter);
    }
}
