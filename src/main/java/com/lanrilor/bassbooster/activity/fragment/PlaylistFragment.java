/*
 * Shows the playlist screen: four built-in sets (all music, recent, most played, favorites)
 * followed by the user's playlists, in a RecyclerView where only the user playlists can be
 * dragged. refresh() starts the base class's loadDataAsync, this class supplies buildPlaylists'
 * list through loadData, and onDataLoaded gets that list back, hands it to PlaylistAdapter and
 * restores any scroll position saved in TempCache. Opening a row saves the scroll position first,
 * so coming back lands at the same place. Drag reorders are written to the database through
 * BackgroundRunner. The backup and empty-list menu items also run on BackgroundRunner; the other
 * menu items open dialogs or fragments directly.
 */
package com.lanrilor.bassbooster.activity.fragment;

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
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.MainActivity;
import com.lanrilor.bassbooster.activity.base.BaseListFragment;
import com.lanrilor.bassbooster.dialog.MusicSetMenu;
import com.lanrilor.bassbooster.dialog.NewPlaylistDialog;
import com.lanrilor.bassbooster.dialog.RecoveryListDialog;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.backup.BackupManager;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.support.TempCache;
import com.lanrilor.bassbooster.view.CustomFloatingActionButton;
import com.lanrilor.bassbooster.view.index.RecyclerLocationView;
import com.lanrilor.bassbooster.view.recycle.ItemTouchCallback;
import com.lanrilor.bassbooster.view.recycle.MusicRecyclerView;
import com.lanrilor.bassbooster.view.recycle.RecycleItemMoveListener;
import com.lanrilor.bassbooster.view.recycle.RecycleItemTouchListener;
import com.lanrilor.bassbooster.view.recycle.RecyclerAdapter;
import com.lanrilor.bassbooster.view.recycle.RecyclerDivider;
import com.lanrilor.bassbooster.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistFragment extends BaseListFragment{
    /**
     * Created in initViews; onMusicChanged and the floating button both use it.
     */
    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    /**
     * saveScrollPosition and restoreScrollPosition both read this manager, so it must be the one
     * set on recyclerView.
     */
    private LinearLayoutManager layoutManager;

    public static PlaylistFragment newInstance(){
        return new PlaylistFragment();
    }

    /**
     * Stores the adapter position and the pixel top offset of the first visible row. Nothing is
     * stored when the list is empty (no child) or already at the very top (position 0, offset 0),
     * so restoreScrollPosition then finds nothing and the list stays at the top.
     */
    private void saveScrollPosition(){
        View topView = layoutManager.getChildAt(0);
        if(topView!= null){
            int offset = topView.getTop();
            int position =  layoutManager.getPosition(topView);
            if(offset!= 0 || position != 0){
                TempCache.put("FragmentPlaylist_lastOffset", offset);
                TempCache.put("FragmentPlaylist_lastPosition", position);
            }
        }
    }

    @Override
    public void onMusicChanged(Music music){
        super.onMusicChanged(music);
        // The count refresh is posted to the main handler 500 ms later rather than run at once.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // More than three items means index 3 exists. By the order buildPlaylists uses,
                // index 2 is the most-played set and index 3 is favorites, the two whose counts
                // can change when a track plays.
                if(adapter.getItemCount()>3){
                    MusicSet mostPlayedSet = adapter.items.get(2);
                    DBManager.getInstance().fillMusicSetCount(mostPlayedSet);
                    MusicSet favoriteSet = adapter.items.get(3);
                    DBManager.getInstance().fillMusicSetCount(favoriteSet);
                    // Only the two changed rows are redrawn, not the whole list.
                    adapter.notifyItemChanged(2);
                    adapter.notifyItemChanged(3);
                }
            }
        }, 500);
    }

    @Override
    public void resetFabAndLocation(CustomFloatingActionButton floatingButton, RecyclerLocationView recyclerIndexView){
        super.resetFabAndLocation(floatingButton, recyclerIndexView);
        if(floatingButton!= null){
            // The floating button opens the same new-playlist dialog, with argument 0, as the
            // menu_new_list item.
            floatingButton.attach(recyclerView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPlaylistDialog.newInstance(0).show(getSupportFm(), null);
                }
            });
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Data can arrive before initViews has created the adapter; in that case the list is
        // skipped.
        if(adapter!= null){
            adapter.setItems((List<MusicSet>)data);
        }
        // Runs after setItems so the saved position refers to rows that exist.
        restoreScrollPosition();
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        setupToolbar(activity, activity.getString(R.string.name_playlist), R.drawable.vector_menu_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)activity).openDrawer();
            }
        });
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        this.adapter = new PlaylistAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        // The list's size is declared not to depend on its contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerDivider.DividerBuilder(activity).setColorRes(R.color.list_divider_color).setSize(1).build());

        // the four built-in lists at the top cannot be dragged
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.ItemTouchCallbackListener() {
            @Override
            public boolean isDraggable(int position) {
                // Positions 0 to 3 are the built-in sets from buildPlaylists, so only user
                // playlists (index 4 and up) start a drag.
                return position > 3;
            }
        }));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // First load; rows appear once onDataLoaded runs.
        refresh();

        // The flag is cleared before the sub fragment is shown, so this happens on the first start
        // only.
        if(AppSettings.getInstance().isFirstStart()){
            AppSettings.getInstance().setFirstStart(false);
            ((MainActivity)activity).showSubFragment();
        }

        // post queues onReady on the view's message queue, so it runs after the current setup work
        // has finished.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                activity.onReady();
            }
        });
    }

    @Override
    protected Object loadData() {
        return buildPlaylists();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    public void refresh(){
        loadDataAsync();
    }

    /**
     * Builds the list in a fixed order: 0 all music, with its count from countMusics(-1); 1
     * recent; 2 most played; 3 favorites; then every playlist from queryPlaylists(false).
     * isDraggable, getItemViewType and onMusicChanged all rely on these four leading indices. The
     * capacity is the playlist count plus 4, so for 6 playlists the list holds 10 entries.
     */
    protected List<MusicSet> buildPlaylists(){
        MusicSet allMusicList = DisplayOptions.getAllMusicSet(activity);
        int numAllMusics = DBManager.getInstance().countMusics(-1);
        allMusicList.setCount(numAllMusics);
        MusicSet recentlyList = DisplayOptions.getRecentSet(activity);
        DBManager.getInstance().fillMusicSetCount(recentlyList);
        MusicSet mostList = DisplayOptions.getMostPlayedSet(activity);
        DBManager.getInstance().fillMusicSetCount(mostList);
        MusicSet favoriteList = DisplayOptions.getFavoriteSet(activity);
        DBManager.getInstance().fillMusicSetCount(favoriteList);

        List<MusicSet> playlists = DBManager.getInstance().queryPlaylists(false);
        List<MusicSet> items = new ArrayList<>(playlists.size() + 4);
        items.add(allMusicList);
        items.add(recentlyList);
        items.add(mostList);
        items.add(favoriteList);
        items.addAll(playlists);
        return items;
    }

    protected void restoreScrollPosition(){
        // Both keys are written together by saveScrollPosition. The Integer casts match the int
        // values boxed when they were stored.
        Object position = TempCache.take("FragmentPlaylist_lastPosition", true);
        Object offset = TempCache.take("FragmentPlaylist_lastOffset", true);
        // If either value is missing, the list keeps its current scroll position.
        if(position!= null && offset!= null){
            layoutManager.scrollToPositionWithOffset((Integer)position, (Integer)offset);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops entries already in the shared options menu, so only this fragment's
        // menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_playlist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for items that act directly on the main thread.
        Runnable task = null;
        switch (item.getItemId()){
            case R.id.menu_new_list:
                NewPlaylistDialog dialog = NewPlaylistDialog.newInstance(0);
                dialog.show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.menu_queue:
                activity.onFragmentVisibility(PlayQueueFragment.newInstance(), true);
                break;
            case R.id.menu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.menu_backup_list:
                task = new Runnable() {
                    @Override
                    public void run() {
                        // A backup runs only when none is being written. If one is, the check
                        // short-circuits and the failure message is shown.
                        boolean succeeded = !BackupManager.isBackingUp() && BackupManager.backup(activity.getApplicationContext());
                        int msg = succeeded?R.string.list_backup_succeed:R.string.list_backup_failed;
                        ToastUtil.show(activity, msg);
                    }
                };
                break;
            case R.id.menu_recovery_list:
                RecoveryListDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.menu_delete_empty:
                task = new Runnable() {
                    @Override
                    public void run() {
                        boolean deleted = false;
                        DBManager dbManager = DBManager.getInstance();
                        List<MusicSet> playlists = dbManager.queryPlaylists(false);
                        for(MusicSet playlist: playlists){
                            // Only playlists with an id above 1 and no tracks are deleted.
                            // Playlists with id 1 or below are kept even when empty.
                            if(playlist.getId()>1 && playlist.getCount()==0){
                                DBManager.getInstance().deletePlaylist(playlist);
                                deleted = true;
                            }
                        }

                        if(deleted){
                            ToastUtil.show(activity, R.string.equize_edit_delete_success);
                            // After a deletion, listeners are told to refresh so the removed
                            // playlists disappear from the lists.
                            AudioController.getInstance().notifyListenersRefresh();
                        }else{
                            ToastUtil.show(activity, R.string.list_delete_empty_failed);
                        }
                    }
                };
                break;
            case R.id.menu_search:
                activity.onFragmentVisibility(SearchFragment.newInstance(), true);
                break;
        }
        // Only the backup and empty-list cleanup items set task; they run through BackgroundRunner,
        // while every other item acts directly.
        if(task!= null) {
            BackgroundRunner.execute(task);
        }
        // Returns true for every item, including ids that match no case.
        return true;
    }

    /**
     * Holds the list handed over by setItems. That list is not copied, so onItemMove and
     * onMusicChanged change the same objects the fragment loaded.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter implements RecycleItemMoveListener{
        private LayoutInflater inflater;
        private List<MusicSet> items;

        PlaylistAdapter(LayoutInflater inflater){
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // The adapter reports 0 rows until the first setItems call.
            return items!= null?items.size():0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks the four built-in rows and type 1 marks user playlists. createHolder
            // ignores the type, so both use the same layout.
            if(position>3){
                return 1;
            }
            return 0;
        }

        public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.fragment_album_list_item, parent, false);
            return new AlbumViewHolder(itemView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((AlbumViewHolder)holder, position);
        }

        public void bind(AlbumViewHolder holder, int position){
            MusicSet musicSet = items.get(position);
            holder.musicSet = musicSet;
            // Sets with an id above 1 get album art loaded, with default artwork 2 as the
            // fallback. Other sets show only the placeholder chosen by their own id.
            if(musicSet.getId() > 1) {
                AlbumArtLoader.loadInto(holder.albumView, musicSet, DisplayOptions.getDefaultArtwork(2, false));
            }else{
                AlbumArtLoader.setPlaceholder(holder.albumView, DisplayOptions.getDefaultArtwork(musicSet.getId(), false));
            }
            holder.titleView.setText(musicSet.getName());
            holder.artistView.setText(DisplayOptions.formatMusicCount(musicSet.getCount()));
            // Resets the 0.8 alpha a recycled view may still carry from a drag.
            holder.itemView.setAlpha(1);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Ignores moves when there is no data or when either index is past the end.
            if(items== null || fromPosition>=getItemCount() || toPosition>=getItemCount()){
                return;
            }
            Collections.swap(items, fromPosition, toPosition);
            // Renumbers every entry's sort as its index plus one, built-in sets included. For
            // example, after swapping 5 and 4, the set now at index 4 gets sort 5. A copy of the
            // list is passed to the background task so later swaps don't change the list it saves.
            final List<MusicSet> sorted = new ArrayList<>(items);
            for(int i=0; i<sorted.size(); i++){
                MusicSet set = sorted.get(i);
                set.setSort(i+1);
            }
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DBManager.getInstance().updatePlaylistSort(sorted);
                }
            });
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        void setItems(List<MusicSet> items){
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Handles row clicks, menu clicks and drag feedback for one playlist row. musicSet is set on
     * each bind.
     */
    private class AlbumViewHolder extends RecyclerAdapter.RecyclerViewHolder implements View.OnClickListener, RecycleItemTouchListener{
        MusicSet musicSet;
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;

        public AlbumViewHolder(View itemView){
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            menuView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The menu icon opens the set's popup; a click anywhere else on the row opens its
            // track list.
            if(v == menuView){
                new MusicSetMenu(activity, musicSet).showPopup(v);
            }else {
                // Saved before leaving, so returning to this fragment restores the scroll through
                // onDataLoaded.
                saveScrollPosition();
                activity.onFragmentVisibility(MusicListFragment.newInstance(musicSet), true);
            }
        }

        @Override
        public void onItemSelected() {
            // The row is shown at 0.8 alpha while it is being dragged and back at full alpha once
            // the drag ends.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }
    }
}
