/*
 * Shows the current play queue as a list, with a toolbar title of the form "queue(pos/count)" and
 * a state marker on the playing row. refresh loads a playlist snapshot from AudioController into
 * the adapter. onMusicChanged rebinds the rows, scrolls to the current index and recomputes the
 * title. Tapping a row plays that position, and its menu button opens a per-song popup. A drag is
 * started by hand from the row's handle. The adapter's onItemMove swaps entries in both its own
 * list and the controller. The holder's onItemClear saves the order to the database on a
 * background thread and then refreshes the list once layout allows it. The options menu asks
 * before clearing the queue, or opens the add screen with the queue when it is not empty.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.activity.base.BaseListFragment;
import com.lanrilor.bassbooster.dialog.ConfirmDialog;
import com.lanrilor.bassbooster.dialog.MusicMenu;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.MusicUtils;
import com.lanrilor.bassbooster.view.PlayStateView;
import com.lanrilor.bassbooster.view.recycle.MusicRecyclerView;
import com.lanrilor.bassbooster.view.recycle.RecycleItemMoveListener;
import com.lanrilor.bassbooster.view.recycle.ItemTouchCallback;
import com.lanrilor.bassbooster.view.recycle.RecycleItemTouchListener;
import com.lanrilor.bassbooster.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayQueueFragment extends BaseListFragment {
    private MusicRecyclerView recyclerView;
    private PlayQueueAdapter adapter;
    private String title;
    private ItemTouchHelper touchHelper;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private View locationView;

    public static PlayQueueFragment newInstance() {
        return new PlayQueueFragment();
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null song means there is nothing to show, so the list and title are left as they are.
        if (music == null) {
            return;
        }
        // A full rebind is needed because the play-state marker moves from the old row to the new
        // one.
        adapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(AudioController.getInstance().getCurrentIndex());
        int size = AudioController.getInstance().getMusicCount();
        // The title is the current position over the count taken from getMusicCount(), with the
        // position capped at that count. For example, getCurrentIndex() 2 and getMusicCount() 5
        // give "(3/5)".
        int pos = Math.min(AudioController.getInstance().getCurrentIndex() + 1, size);
        setTitle(title + "(" + pos + "/" + size + ")");
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setupToolbar(activity, "");
        getToolbar().setContentInsetStartWithNavigation(0);

        emptyView = rootView.findViewById(R.id.layout_list_empty);
        title = activity.getString(R.string.slidingmenu_queue);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(emptyView);
        adapter = new PlayQueueAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Drag is turned off in the callback itself; drags start only through
        // touchHelper.startDrag in the holder's onTouch handler.
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setDragEnabled(false);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // This view belongs to the host activity's layout, not rootView. It is hidden and tagged
        // "Disable" while the queue shows, and onDestroyView clears the tag again.
        locationView = activity.findViewById(R.id.recyclerview_location);
        if (locationView != null) {
            locationView.setTag(R.id.id_glide_album, "Disable");
            locationView.setVisibility(View.GONE);
        }
        // Fills the list and title once the adapter and layout manager exist, since refresh uses
        // both.
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_extra;
    }

    @Override
    public void refresh() {
        // Same title rule as onMusicChanged. With a count of 0 the position is capped at 0 or
        // below, so an index of -1 gives "(0/0)".
        adapter.setMusics(AudioController.getInstance().getPlaylistSnapshot(false));
        int size = AudioController.getInstance().getMusicCount();
        int pos = Math.min(AudioController.getInstance().getCurrentIndex() + 1, size);
        setTitle(title + "(" + pos + "/" + size + ")");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_play_extra, menu);
    }

    @Override
    public void onDestroyView() {
        if (locationView != null) {
            locationView.setTag(R.id.id_glide_album, null);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear) {
            // Asks for confirmation through ConfirmDialog rather than clearing the queue directly.
            ConfirmDialog.newInstance(3).show(getSupportFm(), null);
        } else if (item.getItemId() == R.id.menu_save) {
            // Saving only makes sense with songs queued; an empty queue gets a toast instead.
            if (AudioController.getInstance().getMusicCount() != 0) {
                ActivityMusicAdd.startWithList(activity, AudioController.getInstance().getPlaylistSnapshot(false), 0);
            } else {
                ToastUtil.show(activity, R.string.list_is_empty);
            }
        }
        // The return value comes from the base class, even after one of these items has been
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the snapshot list given by refresh and serves as the move target, keeping its list and
     * the controller's queue in the same order.
     */
    private class PlayQueueAdapter extends RecyclerView.Adapter implements RecycleItemMoveListener {

        private List<Music> musics;
        private LayoutInflater inflater;
        private int selectedColor;
        private int titleColor;
        private int artistColor;
        private int layoutType;

        public PlayQueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.selectedColor = activity.getResources().getColor(R.color.color_item_selected);
            this.titleColor = activity.getResources().getColor(R.color.item_title_color);
            this.artistColor = activity.getResources().getColor(R.color.item_artist_color);
            // Every row reports this value as its view type: 1 in portrait and 2 otherwise.
            // createItemHolder ignores it and inflates the same layout for both.
            this.layoutType = ScreenUtils.isPortrait(activity) ? 1 : 2;
        }

        private int indexOf(Music music) {
            // Searches the adapter's own list, so the result follows local swaps even when the
            // controller's index has not been checked.
            return MusicUtils.indexOf(musics, music);
        }

        private boolean isValidPosition(int pos) {
            // Valid positions are 0 through getItemCount() - 1. With no list set, the count is 0
            // and no position passes.
            return pos < getItemCount() && pos > -1;
        }

        @Override
        public int getItemCount() {
            return musics != null ? musics.size() : 0;
        }

        public PlayQueueHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.music_play_fragment_list_item, parent, false);
            return new PlayQueueHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PlayQueueHolder) holder, position);
        }

        public void bindHolder(PlayQueueHolder holder, int position) {
            final Music music = musics.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.extraView.setText(music.getArtist());
            // The play-state indicator goes on the row whose index equals getCurrentIndex().
            holder.stateView.setVisibility(position == AudioController.getInstance().getCurrentIndex() ? View.VISIBLE : View.INVISIBLE);
            // Recycled rows may still be dimmed by onItemSelected, so alpha is restored on every
            // bind.
            holder.itemView.setAlpha(1.0f);
        }

        public void setMusics(List<Music> musics) {
            // Keeps the given list itself, not a copy, so onItemMove's swaps change it directly.
            this.musics = musics;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return layoutType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (musics == null) {
                return;
            }
            // Both positions must be in range before anything changes, so the local list and the
            // controller never swap different entries.
            if (isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                Collections.swap(musics, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                int size = AudioController.getInstance().getMusicCount();
                // The title uses the playing song's position in the swapped list. For example, in
                // a queue of 5 with the current song at index 1, swapping 1 and 3 gives indexOf 3
                // and the title "(4/5)".
                int pos = Math.min(indexOf(AudioController.getInstance().getCurrentMusic()) + 1, size);
                setTitle(title + "(" + pos + "/" + size + ")");
            }
        }
    }

    private class PlayQueueHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, RecycleItemTouchListener {
        ImageView dragHandle;
        ImageView menuButton;
        TextView titleView;
        TextView extraView;
        PlayStateView stateView;
        Music music;

        public PlayQueueHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            stateView = itemView.findViewById(R.id.music_item_state);
            stateView.setNum(4);
            this.itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                new MusicMenu(activity, music).showPopup(v);
                return;
            }
            // getAdapterPosition reflects any moves since binding, so the tapped row's current
            // slot is passed along with a null list.
            AudioController.getInstance().setMusicListAt((List<Music>) null, getAdapterPosition());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on touch-down and only while no item animation is running.
            // Returning true keeps the gesture from going to scrolling or the row's click.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    touchHelper.startDrag(PlayQueueHolder.this);
                }
                return true;
            }
            return false;
        }

        // Refreshes the list once the RecyclerView allows it, otherwise retries after 100 ms
        private Runnable pollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Removing pending posts first keeps retries from piling up. RecyclerView rejects
                // notifyDataSetChanged while computing layout.
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            }
        };

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged; onItemClear and bindHolder restore full
            // opacity.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            // The copy is taken on the UI thread, so the background database write sees the order
            // as it was when the drag ended, even if the list changes later.
            final List<Music> snapshot = new ArrayList<Music>(adapter.musics);
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DBManager.getInstance().replacePlaylistMusics(snapshot, -9);
                }
            });
            // Runs at once: it either refreshes the list now or schedules itself to retry after
            // 100 ms.
            pollRunnable.run();
        }
    }
}
