package com.lanrilor.bassbooster.model.image;

/**
 * What a picked artwork belongs to: type 0 is one track (id is the track id), any other type a
 * set (id is the set id, name its name). Artist and album are the search words for the picture.
 */
public class AlbumData {

    public int type;
    public int id;
    public String name;
    public String artwork;
    public String artist;
    public String album;

    public AlbumData(int type, int id, String name, String artwork) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.artwork = artwork;
    }
}
