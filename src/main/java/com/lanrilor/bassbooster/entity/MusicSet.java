package com.lanrilor.bassbooster.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of tracks. The id tells the kind: 1 favourites, &gt;1 user playlists, -1 all tracks,
 * -2 recent plays, -3 recently added, -4 one artist, -5 one album, -6 one folder, -8 one genre,
 * -9 the play queue, -11 most played. For artist, album, folder and genre sets the name is the
 * grouping value.
 */
public class MusicSet implements Parcelable {

    private int id;
    private String name;
    private int count;
    private int albumId;
    private String albumPic;
    private int sort;
    private int albumCount;
    private String artist;

    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public MusicSet(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    protected MusicSet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        count = in.readInt();
        albumId = in.readInt();
        albumPic = in.readString();
        sort = in.readInt();
        albumCount = in.readInt();
        artist = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(albumId);
        dest.writeString(albumPic);
        dest.writeInt(sort);
        dest.writeInt(albumCount);
        dest.writeString(artist);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            return new MusicSet(in);
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Number of tracks in the set. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    /** The picture path the user chose for this set (album_picture.s_pic), or null. */
    public String getArtwork() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
