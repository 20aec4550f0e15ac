/*
 * Snapshots a Music's id, title, artist, path and lyric path for one lyric load. It serves as the
 * key for LyricCache and for merging duplicate disk and network tasks. Equality and hash use only
 * the music path and lyric path. netExecuted marks that a network fetch has already been started
 * for this object. shouldRefetch turns a "NONE" lyric path into a waiting period.
 */
package com.lanrilor.bassbooster.model.lyric;

import com.lb.library.ObjectUtil;
import com.lanrilor.bassbooster.entity.Music;

/**
 * 代表一个加载歌词IO过程
 */
public class LyricRequest {
    /**
     * -1 marks music without a real entry; LyricController fails such requests at once.
     */
    private int musicId;
    private String musicTitle;
    private String musicArtist;
    private String musicPath;
    private String lyricPath;
    /**
     * This is set by the disk task before it starts a download, so a later disk miss on this same
     * object reports failure and does not download again.
     */
    private boolean netExecuted;

    /**
     * 构造方法从一个歌曲对象中来，它提取类这个类的基本属性,方便加载歌曲的歌词
     */

    public LyricRequest(Music music) {
        this.musicId = music.getId();
        this.musicTitle = music.getTitle();
        this.musicArtist = music.getArtist();
        this.musicPath = music.getPath();
        this.lyricPath = music.getLyricPath();
    }

    public int getMusicId() {
        return musicId;
    }

    public void setNetExecuted(boolean netExecuted) {
        this.netExecuted = netExecuted;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    /**
     * 按歌曲路径和歌词路径比较
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LyricRequest that = (LyricRequest) o;
        // Title, artist and id are ignored, so requests for the same file and lyric path are
        // treated as one.
        return ObjectUtil.equals(musicPath, that.musicPath) && ObjectUtil.equals(lyricPath, that.lyricPath);
    }

    public boolean isNetExecuted() {
        return netExecuted;
    }

    /**
     * A lyric path starting with "NONE" is the no-result marker, and index 4 is where its
     * timestamp begins. Refetching is allowed only when that timestamp is positive and more than
     * 604,800,000 ms (seven days) old; any other path always allows it.
     */
    public boolean shouldRefetch() {
        boolean isDelayExpired = true;
        if (lyricPath != null && lyricPath.startsWith("NONE")) {
            long fetchTime = LyricUtils.parseIntFrom(lyricPath, 4);
            isDelayExpired = fetchTime > 0 && (System.currentTimeMillis() - fetchTime) > 1000 * 60 * 60 * 24 * 7;
        }
        return isDelayExpired;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash mixes the same two fields as equals, so equal requests always hash alike.
        result = prime * result + ((musicPath == null) ? 0 : musicPath.hashCode());
        result = prime * result + ((lyricPath == null) ? 0 : lyricPath.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "LyricRequest{" +
                "musicId=" + musicId +
                ", musicTitle='" + musicTitle + '\'' +
                ", musicArtist='" + musicArtist + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", lyricPath='" + lyricPath + '\'' +
                ", netExecuted=" + netExecuted +
                '}';
    }
}
