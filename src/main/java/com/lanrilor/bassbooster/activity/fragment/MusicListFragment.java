/*
 * Shows the songs of one MusicSet in a RecyclerView and keeps the row of the currently playing
 * song marked. initViews must run first: it resolves musicSet, builds the adapter and index
 * controller, creates an ArtistHeader for id -4, and then calls refresh. refresh and
 * onMusicChanged call loadDataAsync, loadData returns the FragmentData built by loadMusicData, and
 * onDataLoaded hands it to the adapter. MusicAdapter reads the fragment's artistHeader field, so
 * when a header exists every song sits one adapter position after its list index. The title, menu
 * items, drag reordering, stable ids and the empty-view button all branch on the set's numeric id.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEdit;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.activity.ScanMusicActivity;
import com.lanrilor.bassbooster.activity.base.BaseListFragment;
import com.lanrilor.bassbooster.dialog.MusicFullMenu;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.database.DelayedPlaylistUpdater;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.sort.MusicSortManager;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.view.ArtistHeader;
import com.lanrilor.bassbooster.view.CustomFloatingActionButton;
import com.lanrilor.bassbooster.view.PlayStateView;
import com.lanrilor.bassbooster.view.index.MusicIndexController;
import com.lanrilor.bassbooster.view.index.RecyclerIndexBar;
import com.lanrilor.bassbooster.view.index.RecyclerLocationView;
import com.lanrilor.bassbooster.view.recycle.ItemTouchCallback;
import com.lanrilor.bassbooster.view.recycle.MusicRecyclerView;
import com.lanrilor.bassbooster.view.recycle.RecycleItemMoveListener;
import com.lanrilor.bassbooster.view.recycle.RecycleItemTouchListener;
import com.lanrilor.bassbooster.view.recycle.RecyclerDivider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicListFragment extends BaseListFragment {

    private MusicRecyclerView recyclerView;
    private MusicAdapter adapter;
    private MusicIndexController indexHelper;
    private LinearLayoutManager layoutManager;
    private RecyclerLocationView locationView;
    /**
     * Resolved once in initViews, and nearly every callback reads its id, so no callback that uses
     * it may run before initViews.
     */
    private MusicSet musicSet;
    private View emptyView;
    /**
     * Stays null except for set id -4; while it is non-null the adapter adds a header row at
     * position 0.
     */
    private ArtistHeader artistHeader;

    /*
     * Creates a list fragment for the MusicSet
     */
    public static MusicListFragment newInstance(final MusicSet set) {
        final MusicListFragment fragment = new MusicListFragment();
        final Bundle args = new Bundle();
        // Stored under the same "set" key that getMusicSet reads back.
        args.putParcelable("set", set);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to the DisplayOptions default set when there are no arguments or no "set" entry,
     * so musicSet is non-null once initViews has run.
     */
    private MusicSet getMusicSet() {
        final Bundle args = getArguments();
        MusicSet set;
        if (args != null) {
            set = args.getParcelable("set");
        } else {
            set = null;
        }
        if (set == null) {
            return DisplayOptions.getDefaultSet(activity);
        }
        return set;
    }

    @Override
    public void onMusicChanged(Music music) {
        // The highlight is moved at once, even when the reload below is still pending.
        adapter.setPlayingMusic(music);
        // Only sets -2 and -11 reload their contents when the song changes, 500 ms later, posted
        // on the RecyclerView; the null check skips this when the view has not been found yet.
        if (musicSet.getId() == -2
                || musicSet.getId() == -11) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadDataAsync();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void resetFabAndLocation(CustomFloatingActionButton fab, RecyclerLocationView locationView) {
        super.resetFabAndLocation(fab, locationView);
        if (this.locationView != null) {
            this.locationView.setAllowShown(true);
        }
        if (fab != null) {
            // Positive ids and the ids -3, -2 and -11 map to type 1, and other ids pass through
            // unchanged, except that -5 with an artist becomes -4. For example, id 7 gives 1, id
            // -6 gives -6 and id -5 with a non-null artist gives -4.
            int attachType = musicSet.getId() <= 0
                    && musicSet.getId() != -3
                    && musicSet.getId() != -2
                    && musicSet.getId() != -11
                    ? (musicSet.getId() == -5 && musicSet.getArtist() != null ? -4 : musicSet.getId())
                    : 1;
            boolean isTypeShowEnabled = AppSettings.getInstance().isShuffleTypeEnabled(attachType);
            // When shuffle is off for that type, the fab is attached with a null list and a null
            // set instead of this fragment's.
            MusicRecyclerView attachedRecyclerView = isTypeShowEnabled ? recyclerView : null;
            MusicSet attachedMusicSet = isTypeShowEnabled ? musicSet : null;
            fab.attach(attachedRecyclerView, attachedMusicSet);
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        // This is always the FragmentData built by loadMusicData through loadData.
        FragmentData fragmentData = (FragmentData) data;
        // setData also resets selectedPosition to -1, and loadMusicData leaves position at its
        // default -1, so no type-3 row is placed.
        adapter.setData(fragmentData.musicList, fragmentData.position);
        // set music set count
        musicSet.setCount(fragmentData.count);
        // The playing song is marked again here because setData cleared the highlight.
        Music music = AudioController.getInstance().getCurrentMusic();
        adapter.setPlayingMusic(music);
        // Puts back the empty view that refresh removed before the load started.
        recyclerView.setEmptyView(emptyView);
        // Rebuilds the index bar from the freshly loaded list.
        indexHelper.refreshIndex(musicSet, adapter.musicList);
        if (artistHeader != null) {
            // setList is only filled for set -4, which is also the only id that creates
            // artistHeader.
            artistHeader.setData(fragmentData.setList);
        }
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Must come first, since every later step and callback reads musicSet.
        musicSet = getMusicSet();
        //empty view
        emptyView = view.findViewById(R.id.layout_list_empty);
        // The empty-state button appears only for positive ids and for -1 and -3. For -1 and -3 it
        // shows extra text and starts a rescan, and for positive ids it opens AddToListFragment
        // for this set.
        if (musicSet.getId() > 0 || musicSet.getId() == -1
                || musicSet.getId() == -3) {
            TextView emptyButton = emptyView.findViewById(R.id.empty_button);
            if (musicSet.getId() == -1
                    || musicSet.getId() == -3) {
                View emptyExtra = emptyView.findViewById(R.id.empty_text_extra);
                emptyExtra.setVisibility(View.VISIBLE);
                emptyButton.setText(R.string.rescan_library);
            }
            emptyButton.setVisibility(View.VISIBLE);
            emptyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    if (musicSet.getId() != -1
                            && musicSet.getId() != -3) {
                        activity.onFragmentVisibility(AddToListFragment.newInstance(musicSet), true);
                    } else {
                        AndroidUtil.start(activity, ScanMusicActivity.class);
                    }
                }
            });
        }
        //recyclerView
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(emptyView);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MusicAdapter(inflater);
        // Must agree with getItemId, which returns the position itself for negative ids.
        adapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(adapter);
        RecyclerDivider.DividerBuilder builder = new RecyclerDivider.DividerBuilder(activity)
                .setColorRes(R.color.list_divider_color)
                .setSize(1);
        recyclerView.addItemDecoration(builder.build());
        // Drag reordering is attached only for positive ids, and every row reports itself
        // draggable.
        if (musicSet.getId() > 0) {
            ItemTouchCallback itemTouchCallback = new ItemTouchCallback(
                    new ItemTouchCallback.ItemTouchCallbackListener() {

                        @Override
                        public boolean isDraggable(int position) {
                            return true;
                        }
                    });
            ItemTouchHelper helper = new ItemTouchHelper(itemTouchCallback);
            helper.attachToRecyclerView(recyclerView);
        }
        //index view
        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        indexHelper = new MusicIndexController(recyclerView, indexBar);
        //location view
        locationView = activity.findViewById(R.id.recyclerview_location);
        //title
        if (musicSet.getId() == -1
                || musicSet.getId() == -4
                || musicSet.getId() == -5
                || musicSet.getId() == -8) {
            clearTitle();
        } else {
            String name;
            if (musicSet.getId() == -6) {
                name = new File(musicSet.getName()).getName();
            } else {
                name = musicSet.getName();
            }
            setTitle(activity, name);
        }
        setHasOptionsMenu(true);
        // Created before refresh, so item counts from the first load already include the header
        // row.
        if (musicSet.getId() == -4) {
            artistHeader = new ArtistHeader(activity);
        }
        // At this point selectedPosition is still -1, so the location view starts with nothing
        // marked.
        syncLocationView();
        refresh();
        // Applies the current theme straight away, as though a theme event had arrived.
        onEventReceived(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected Object loadData() {
        return loadMusicData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void refresh() {
        // when need to show list again, hide/clear all the last list
        recyclerView.setEmptyView(null);
        loadDataAsync();
    }

    /**
     * Binds the shared location view to this list; detachLocationView undoes this in
     * onDestroyView.
     */
    public void syncLocationView() {
        if (locationView != null) {
            locationView.setRecyclerView(recyclerView);
            locationView.setPosition(adapter.selectedPosition);
        }
    }

    public void detachLocationView() {
        if (locationView != null) {
            locationView.unbindRecyclerView(recyclerView);
        }
    }

    // --- asyncLoadData ---//
    private class FragmentData {

        int count;
        List<Music> musicList;
        ArrayList<MusicSet> setList;
        int position = -1;
    }

    /**
     * Queries the database for this set; count comes from the same list. For id -4 the albums are
     * also queried, using the set's name as the artist.
     */
    protected FragmentData loadMusicData() {
        FragmentData listData = new FragmentData();
        ArrayList<Music> list = DBManager.getInstance().queryMusics(musicSet);
        listData.count = list.size();
        listData.musicList = list;
        if (musicSet.getId() == -4) {
            ArrayList<MusicSet> albumList = DBManager.getInstance().queryAlbumsByArtist(musicSet.getName());
            listData.setList = albumList;
        }
        return listData;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated calls from adding the items twice.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_music, menu);
        // Negative ids hide "add songs". Ids -2 and -11 also hide sorting, and id -5 shows the
        // default-sort item.
        if (musicSet.getId() < 0) {
            MenuItem item = menu.findItem(R.id.menu_add_songs);
            item.setVisible(false);
            if (musicSet.getId() == -2
                    || musicSet.getId() == -11) {
                item = menu.findItem(R.id.menu_sort);
                item.setVisible(false);
            }
            if (musicSet.getId() == -5) {
                item = menu.findItem(R.id.menu_sort_default);
                item.setVisible(true);
            }
        }
        // "Add to" stays visible only for ids -4, -5, -6 and -8.
        if (musicSet.getId() != -4
                && musicSet.getId() != -6
                && musicSet.getId() != -8
                && musicSet.getId() != -5) {
            MenuItem menuItem = menu.findItem(R.id.menu_add_to);
            menuItem.setVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinds the activity-level location view before the view goes away, so it no longer
        // points at this recycler.
        detachLocationView();
        indexHelper.flashToast();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_songs:
                activity.onFragmentVisibility(AddToListFragment.newInstance(musicSet), true);
                break;
            case R.id.menu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.menu_shuffle_all:
                // Shuffles the adapter's current list, so it reflects any drag reordering already
                // made.
                AudioController.getInstance().shuffleMusic(musicSet, adapter.musicList);
                break;
            case R.id.menu_queue:
                activity.onFragmentVisibility(PlayQueueFragment.newInstance(), true);
                break;
            case R.id.menu_search:
                activity.onFragmentVisibility(SearchFragment.newInstance(), true);
                break;
            case R.id.menu_add_to:
                // An empty list only shows a toast and does not start ActivityMusicAdd.
                if (adapter.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    break;
                }
                ActivityMusicAdd.startWithSet(activity, musicSet);
                break;
            case R.id.menu_batch_edit: {
                Intent intent = new Intent(activity, ActivityEdit.class);
                intent.putExtra("set", musicSet);
                activity.startActivity(intent);
                break;
            }
            default:
                // remaining items are the sort options
                MusicSortManager.applySortMenu(item.getItemId(), musicSet);
                break;
        }
        // Returns true for every item, including the ids passed on to the sort manager.
        return true;
    }

    // item holder for the app wall item
    private class AppWallViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        ImageView albumView;
        TextView titleView;
        TextView artistView;
        ImageView adIconView;

        AppWallViewHolder(View root) {
            super(root);
            albumView = root.findViewById(R.id.music_item_album);
            titleView = root.findViewById(R.id.music_item_title);
            artistView = root.findViewById(R.id.music_item_artist);
            adIconView = root.findViewById(R.id.music_item_ad);
            root.setOnClickListener(this);
        }

        /**
         * Uses the gift icon in place of album art for this row type.
         */
        public void bind(Music music) {
            AlbumArtLoader.loadGiftIcon(albumView, music);
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
        }

        @Override
        public void onClick(View view) {
        }
    }

    // item holder for the header view
    private class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        PlaceholderViewHolder(View root) {
            super(root);
        }
    }

    // item holder for the listview for each item
    private class MusicViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, RecycleItemTouchListener {

        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        ImageView adView;
        PlayStateView stateView;
        /**
         * The song from the last bind; the menu and row clicks act on it.
         */
        Music music;

        MusicViewHolder(View root) {
            super(root);
            albumView = root.findViewById(R.id.music_item_album);
            menuView = root.findViewById(R.id.music_item_menu);
            titleView = root.findViewById(R.id.music_item_title);
            artistView = root.findViewById(R.id.music_item_artist);
            adView = root.findViewById(R.id.music_item_ad);
            stateView = root.findViewById(R.id.music_item_state);
            root.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        public void bind(Music music, boolean isPlaying) {
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            AlbumArtLoader.loadInto(albumView, music);
            // Hidden on every song row, because recycled views may come from any earlier bind.
            adView.setVisibility(View.GONE);
            setPlaying(isPlaying);
        }

        public void setPlaying(boolean isPlaying) {
            stateView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // A tap on the menu icon opens the popup for this song, and a tap anywhere else plays
            // it within the list.
            if (view == menuView) {
                new MusicFullMenu(activity, music, musicSet).showPopup(view);
            } else {
                // Works on a copy so the adapter's list is left as it is; when appWallPosition is
                // set, that index is dropped before the list goes to playback.
                List<Music> musicList = new ArrayList<Music>(adapter.musicList);
                if (adapter.appWallPosition != -1) {
                    musicList.remove(adapter.appWallPosition);
                }
                AudioController.getInstance().setMusicWithList(musicSet, musicList, music);
            }
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged; onItemClear restores full opacity.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }
    }

    // adapter for the listview
    private class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecycleItemMoveListener {

        private LayoutInflater inflater;
        private List<Music> musicList;
        /**
         * Receives a copy of the list together with the set id after each drag move.
         */
        private DelayedPlaylistUpdater musicOrder;
        /**
         * The adapter position of the playing row, or -1 for none; it already includes the one-row
         * header offset.
         */
        private int selectedPosition = -1;
        /**
         * The adapter position drawn as type 3, or -1 for none.
         */
        private int appWallPosition = -1;

        MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            musicOrder = new DelayedPlaylistUpdater();
        }

        /**
         * Changes only the play indicator of one row without rebinding it; position -1 means there
         * is no row to touch.
         */
        private void updateItemState(int position, boolean isPlaying) {
            if (position == -1) {
                return;
            }
            try {
                if (getItemCount() != 0) {
                    // A holder that is currently attached is used first.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder != null && holder instanceof MusicViewHolder) {
                        ((MusicViewHolder) holder).setPlaying(isPlaying);
                    } else {
                        // When no attached holder is found for the position, the row is looked up
                        // through the recycler returned by getRecycler instead.
                        RecyclerView.Recycler recycler = getRecycler(recyclerView);
                        if (recycler != null) {
                            View childView = recycler.getViewForPosition(position);
                            if (childView != null) {
                                holder = recyclerView.getChildViewHolder(childView);
                                if (holder != null && holder instanceof MusicViewHolder) {
                                    ((MusicViewHolder) holder).setPlaying(isPlaying);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads RecyclerView's private mRecycler field through reflection and returns null if the
         * lookup fails, which updateItemState treats as having no row to update.
         */
        private RecyclerView.Recycler getRecycler(RecyclerView parent) {
            try {
                Field recyclerField = RecyclerView.class.getDeclaredField("mRecycler");
                recyclerField.setAccessible(true);
                return (RecyclerView.Recycler) recyclerField.get(parent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // The header row, when there is one, adds one to the song count.
            if (artistHeader == null) {
                return getMusicCount();
            }
            return getMusicCount() + 1;
        }

        @Override
        public long getItemId(final int position) {
            // Negative sets use the position as the id, matching setHasStableIds in initViews.
            if (musicSet.getId() < 0) {
                return position;
            } else {
                // For other sets this is the Adapter default, RecyclerView.NO_ID.
                return super.getItemId(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 1 is the header, which has nothing to bind.
            if (holder.getItemViewType() == 1) {
                return;
            }
            // Removes the header offset; with a header, position 1 reads musicList index 0.
            Music music = musicList.get(artistHeader == null ? position : position - 1);
            if (holder.getItemViewType() == 3) {
                ((AppWallViewHolder) holder).bind(music);
            } else {
                // Compares adapter positions, which matches selectedPosition because both include
                // the header offset.
                boolean isPlaying = position == selectedPosition;
                ((MusicViewHolder) holder).bind(music, isPlaying);
            }
        }

        /**
         * indexOf relies on Music.equals. With a header, a song found at index 0 becomes position
         * 1. A null or empty list, or a song that is not found, gives -1 and clears the highlight.
         */
        void setPlayingMusic(Music music) {
            int position = -1;
            if (musicList != null && !musicList.isEmpty()) {
                position = musicList.indexOf(music);
                if (artistHeader != null && position != -1) {
                    position++;
                }
            }
            setSelectedPosition(position);
            if (locationView != null) {
                locationView.setPosition(position);
            }
        }

        /**
         * selectedPosition is reset without calling updateItemState, because notifyDataSetChanged
         * rebinds every row with no highlight.
         */
        public void setData(List<Music> list, int position) {
            musicList = list;
            appWallPosition = position;
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * Before the first load the list is null, which counts as 0.
         */
        public int getMusicCount() {
            if (musicList != null) {
                return musicList.size();
            } else {
                return 0;
            }
        }

        // view types: 1 header, 2 music item, 3 app wall item
        @Override
        public int getItemViewType(int position) {
            if (appWallPosition == position) {
                return 3;
            }
            return position == 0 ? (artistHeader == null ? 2 : 1)
                    : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Type 1 reuses artistHeader's single view, so only one header row can exist.
            if (type == 1) {
                return new PlaceholderViewHolder(artistHeader.getView());
            } else if (type == 3) {
                View root = inflater.inflate(R.layout.item_appwall_anim, parent, false);
                return new AppWallViewHolder(root);
            } else {
                View root = inflater
                        .inflate(R.layout.fragment_music_list_item, parent, false);
                return new MusicViewHolder(root);
            }
        }

        /**
         * Both positions are checked against getItemCount, which includes the header row.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (musicList != null && fromPosition > -1 && fromPosition < getItemCount()
                    && toPosition > -1 && toPosition < getItemCount()) {
                // The highlight follows the moved rows: if the playing row moves 2 to 3,
                // selectedPosition becomes 3, and if row 3 was playing instead, it becomes 2.
                if (selectedPosition == fromPosition) {
                    selectedPosition = toPosition;
                } else if (selectedPosition == toPosition) {
                    selectedPosition = fromPosition;
                }
                // Swaps list entries at the same indexes the callback gave, directly on musicList.
                Collections.swap(musicList, fromPosition, toPosition);
                // A snapshot is scheduled so that later swaps do not change the list already
                // handed over.
                ArrayList<Music> list = new ArrayList<Music>(musicList);
                musicOrder.schedule(list, musicSet.getId());
            }
        }

        /**
         * Does nothing if the position is unchanged; otherwise it clears the old row and then
         * marks the new one. Either position may be -1, which updateItemState ignores.
         */
        void setSelectedPosition(int position) {
            if (selectedPosition == position) {
                return;
            }
            int oldPosition = selectedPosition;
            selectedPosition = position;
            updateItemState(oldPosition, false);
            updateItemState(position, true);
        }
    }

}
