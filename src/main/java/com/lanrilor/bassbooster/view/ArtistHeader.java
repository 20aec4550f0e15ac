/*
 * Builds a header view holding a horizontal list of music sets, where each cell shows artwork, the
 * set's name and a track count. The constructor inflates the layout and connects a RecyclerView to
 * an inner adapter. Callers place getView() in their own hierarchy and push data through setData,
 * which replaces the adapter's list and refreshes every cell. Tapping a cell hands a new
 * MusicListFragment for that cell's set to the owning activity.
 */
package com.lanrilor.bassbooster.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.fragment.MusicListFragment;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.view.recycle.RecyclerAdapter;

import java.util.List;

public class ArtistHeader {

    private BaseActivity activity;
    private View headerView;
    private AlbumAdapter adapter;

    public ArtistHeader(BaseActivity activity) {
        this.activity = activity;
        // The view is inflated with no parent, so the caller decides where the returned view is
        // attached.
        headerView = this.activity.getLayoutInflater().inflate(R.layout.layout_artist_header, null);
        RecyclerView popularView = headerView.findViewById(R.id.recyclerview);
        popularView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        popularView.setHasFixedSize(true);
        adapter = new AlbumAdapter(this.activity.getLayoutInflater());
        popularView.setAdapter(adapter);
    }

    public View getView() {
        return headerView;
    }

    /**
     * The list is kept by reference, not copied, and passing null shows an empty row.
     */
    public void setData(List<MusicSet> list) {
        adapter.setAlbums(list);
    }

    private class AlbumViewHolder extends RecyclerAdapter.RecyclerViewHolder implements View.OnClickListener {

        /**
         * This is filled in by onBindViewHolder, so a click opens the set most recently bound to
         * this recycled cell.
         */
        MusicSet musicSet;
        ImageView albumImage;
        TextView titleView;
        TextView artistView;

        public AlbumViewHolder(View v) {
            super(v);
            albumImage = v.findViewById(R.id.music_item_album);
            titleView = v.findViewById(R.id.music_item_title);
            artistView = v.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            activity.onFragmentVisibility(MusicListFragment.newInstance(musicSet), true);
        }
    }

    private class AlbumAdapter extends RecyclerAdapter {

        private List<MusicSet> albums;
        private LayoutInflater inflater;

        AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setAlbums(List<MusicSet> albums) {
            this.albums = albums;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list, as before the first setData, counts as zero items, so nothing is ever
            // bound.
            return albums == null ? 0 : albums.size();
        }

        @Override
        public AlbumViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.fragment_artist_album_item, parent, false);
            return new AlbumViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
            MusicSet album = albums.get(position);
            // Artwork goes through AlbumArtLoader, with the DisplayOptions default artwork for
            // this set's id passed along.
            AlbumArtLoader.loadInto(albumHolder.albumImage, album, DisplayOptions.getDefaultArtwork(album.getId(), false));
            albumHolder.titleView.setText(album.getName());
            // The second text line shows the formatted track count, not an artist name.
            albumHolder.artistView.setText(DisplayOptions.formatMusicCount(album.getCount()));
            albumHolder.musicSet = album;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is replaced or reordered.
            return position;
        }
    }

}
