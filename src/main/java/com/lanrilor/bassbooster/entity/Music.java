/*
 * Holds the values of one library track and carries them between components. copy and update
 * duplicate every field, and the Parcel constructor and writeToParcel pass the same fields through
 * a Parcel in one fixed order. equals and hashCode use only the id, so the id alone decides
 * identity. Favourite state lives in playlistId, which isFavorite compares against 1.
 */
package com.lanrilor.bassbooster.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of the library, as stored in musictbl. The id is the MediaStore audio id. The date is
 * the file's modified time in ms (the table's date column). The track
 * is a favourite when its playlist id is 1 (the favourite playlist).
 */
public class Music implements Parcelable {

    /**
     * Stays -1 until an id is set. Every track built by the no-arg constructor or by createEmpty
     * compares equal to the others, because equals reads only this value.
     */
    private int id = -1;
    /**
     * Has no setter, so it is filled only by update or from a Parcel.
     */
    private int type;
    private String title;
    private String path;
    private long size;
    private int duration;
    private String album;
    private int albumId;
    private String albumPic;
    private String artist;
    private int artistId;
    private long playTime;
    private long date;
    private int year;
    private String genres;
    private boolean ringtone;
    private String lyricPath;
    private int track;
    /**
     * Only the value 1 has a meaning here: isFavorite tests for it, and setFavorite(boolean)
     * writes 1 or 0.
     */
    private int playlistId;
    private String mimeType;

    public Music() {
    }

    public Music(int id) {
        this.id = id;
    }

    /** A stand-in for "no track": id -1 and empty texts, so callers can read them directly. */
    public static Music createEmpty() {
        Music music = new Music();
        music.title = "";
        music.path = "";
        music.album = "";
        music.artist = "";
        return music;
    }

    /** A separate object with the same values (queue entries are copies). */
    public Music copy() {
        Music music = new Music();
        // The copy gets the same String references. Strings are immutable, so changing a field of
        // one object never shows in the other.
        music.update(this);
        return music;
    }

    /** Takes every value of the given track. */
    public void update(Music from) {
        // All 20 fields are taken, the id included, so after this call the object equals from. A
        // new field has to be added here too, or copies will drop it.
        id = from.id;
        type = from.type;
        title = from.title;
        path = from.path;
        size = from.size;
        duration = from.duration;
        album = from.album;
        albumId = from.albumId;
        albumPic = from.albumPic;
        artist = from.artist;
        artistId = from.artistId;
        playTime = from.playTime;
        date = from.date;
        year = from.year;
        genres = from.genres;
        ringtone = from.ringtone;
        lyricPath = from.lyricPath;
        track = from.track;
        playlistId = from.playlistId;
        mimeType = from.mimeType;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field that is added or moved has to
     * change in both places in the same way, or every later value is read from the wrong position.
     */
    protected Music(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        title = in.readString();
        path = in.readString();
        size = in.readLong();
        duration = in.readInt();
        album = in.readString();
        albumId = in.readInt();
        albumPic = in.readString();
        artist = in.readString();
        artistId = in.readInt();
        playTime = in.readLong();
        date = in.readLong();
        year = in.readInt();
        genres = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        ringtone = in.readInt() == 1;
        lyricPath = in.readString();
        track = in.readInt();
        playlistId = in.readInt();
        mimeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(duration);
        dest.writeString(album);
        dest.writeInt(albumId);
        dest.writeString(albumPic);
        dest.writeString(artist);
        dest.writeInt(artistId);
        dest.writeLong(playTime);
        dest.writeLong(date);
        dest.writeInt(year);
        dest.writeString(genres);
        dest.writeInt(ringtone ? 1 : 0);
        dest.writeString(lyricPath);
        dest.writeInt(track);
        dest.writeInt(playlistId);
        dest.writeString(mimeType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Required by Parcelable. getParcelable and getParcelableArrayList use it to rebuild tracks
     * from bundles.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /** The picture path the user chose for this track (musictbl.album_pic), or null. */
    public String getArtwork() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getArtistId() {
        return artistId;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    /**
     * Backed by the date field, which update and the Parcel carry under that name.
     */
    public long getDateModified() {
        return date;
    }

    public void setDateModified(long dateModified) {
        this.date = dateModified;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getGenres() {
        return genres;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public boolean isRingtone() {
        return ringtone;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    public void setLyricPath(String lyricPath) {
        this.lyricPath = lyricPath;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /** Favourite means: in playlist 1. */
    public boolean isFavorite() {
        return playlistId == 1;
    }

    public void setFavorite(boolean favorite) {
        // false writes 0, which also drops any other playlist id stored before.
        this.playlistId = favorite ? 1 : 0;
    }

    /** 1 marks the track as a favourite, anything else clears it. */
    public void setFavorite(int playlistId) {
        // Any value is stored as given, but isFavorite is true only for 1, so for example 5 reads
        // as not a favourite.
        this.playlistId = playlistId;
    }

    /** Two tracks are equal when their ids are equal (lists are searched with id-only copies). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        // Title, path and every other field are ignored. A Music(42) with no other data equals the
        // full track with id 42, so List.remove and indexOf can find entries by id.
        return id == ((Music) o).id;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, so hashed collections group tracks by id.
        return id;
    }
}
