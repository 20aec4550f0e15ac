/*
 * Shows one library category as a list of sets, chosen by the integer type passed to newInstance
 * and kept in the fragment's arguments. initViews reads that type, builds the list with its
 * divider and empty view, and starts the load. loadData asks DBManager for that category, and
 * onDataLoaded hands the result to the adapter; onMusicStop runs the same load again. Each row
 * opens the set's song list when tapped, or a MusicSetMenu popup from its menu button. The options
 * menu shows a sort entry only for types -4 and -5.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.dialog.MusicSetMenu;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.sort.MusicSortManager;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.view.recycle.MusicRecyclerView;
import com.lanrilor.bassbooster.view.recycle.RecyclerAdapter;
import com.lanrilor.bassbooster.view.recycle.RecyclerDivider;

import java.io.File;
import java.util.List;

/**
 * A Library tab listing the artists (-4), albums (-5), genres (-8) or folders (-6). A tap opens
 * the songs of that set.
 */
public class AlbumListFragment extends BaseFragment {

    /**
     * Category code from the arguments. It picks the query, which sort entry is visible, the
     * default artwork, and whether titles are shown as folder paths.
     */
    private int type;
    private MusicRecyclerView recyclerView;
    private SetAdapter adapter;

    public static AlbumListFragment newInstance(int type) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_list;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The type has to be put in the arguments by newInstance before this runs, because
        // getArguments() returns null for a fragment given no arguments.
        type = getArguments().getInt("type");
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerDivider.DividerBuilder(activity).setColorRes(R.color.list_divider_color).setSize(1).build());
        adapter = new SetAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // The empty-state layout is handed to the list for when the adapter reports no items.
        recyclerView.setEmptyView(rootView.findViewById(R.id.layout_list_empty));
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below are never called
        // for this fragment.
        setHasOptionsMenu(true);
        loadDataAsync();
    }

    @Override
    protected Object loadData() {
        return DBManager.getInstance().queryCategories(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object data) {
        // The cast assumes data is the List<MusicSet> that loadData returned.
        adapter.setSets((List<MusicSet>) data);
    }

    /**
     * The library changed: the sets are read again.
     */
    @Override
    public void onMusicStop() {
        loadDataAsync();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops the items already in the menu, so inflating does not add a second
        // copy of them.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_album_list, menu);
        // Only artists and albums have their own sort orders.
        menu.findItem(R.id.menu_sort_artist_list).setVisible(type == -4);
        menu.findItem(R.id.menu_sort_album_list).setVisible(type == -5);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.menu_queue:
                activity.onFragmentVisibility(PlayQueueFragment.newInstance(), true);
                break;
            case R.id.menu_search:
                activity.onFragmentVisibility(SearchFragment.newInstance(), true);
                break;
            default:
                // Every other item id, the sort entries included, goes to the sort manager along
                // with a MusicSet built from this fragment's type.
                MusicSortManager.applySortMenu(item.getItemId(), new MusicSet(type));
                break;
        }
        // Every item is reported as handled, even an id the sort manager does not act on.
        return true;
    }

    private class SetHolder extends RecyclerAdapter.RecyclerViewHolder implements View.OnClickListener {

        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        /**
         * The set of the row bound last. Holders are reused, so onClick reads this field instead
         * of looking up a position.
         */
        MusicSet musicSet;

        SetHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            // One listener serves both the row and its menu button, and onClick tells them apart
            // by view identity.
            menuView.setOnClickListener(this);
        }

        /**
         * For type -6 the stored name is a path, so a set named /sdcard/Music/Rock is shown as
         * Rock.
         */
        void bind(MusicSet set) {
            musicSet = set;
            AlbumArtLoader.loadInto(albumView, set, DisplayOptions.getDefaultArtwork(type, false));
            // Folders are stored by path and shown by their own name.
            titleView.setText(type == -6 ? new File(set.getName()).getName() : set.getName());
            artistView.setText(DisplayOptions.formatMusicCount(set.getCount()));
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                new MusicSetMenu(activity, musicSet).showPopup(v);
            } else {
                activity.onFragmentVisibility(MusicListFragment.newInstance(musicSet), true);
            }
        }
    }

    private class SetAdapter extends RecyclerAdapter {

        private final LayoutInflater inflater;
        private List<MusicSet> sets;

        SetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setSets(List<MusicSet> sets) {
            this.sets = sets;
            notifyDataChanged();
        }

        @Override
        public int getItemCount() {
            // Until the first load finishes, sets is null and the list reports 0 rows.
            return sets == null ? 0 : sets.size();
        }

        @Override
        public RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new SetHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
        }

        @Override
        public void bindItemHolder(RecyclerViewHolder holder, int position) {
            ((SetHolder) holder).bind(sets.get(position));
        }
    }
}
