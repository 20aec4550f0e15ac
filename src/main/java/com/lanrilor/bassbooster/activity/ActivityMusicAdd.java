/*
 * Shows the user's playlists so a list of songs can be added to one of them. The songs are not put
 * in the intent: the static start helpers place them in TempCache under "FragmentMusicAdd",
 * initViews takes them back, and onSaveInstanceState puts them there again for a recreated
 * instance. Playlists are queried on a background thread and handed to the adapter on the UI
 * thread. Tapping a row writes the songs to that set in the background, refreshes player
 * listeners, shows a toast, and finishes with RESULT_OK. The options menu offers creating a new
 * playlist from the same songs.
 */
package com.lanrilor.bassbooster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.dialog.NewPlaylistDialog;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.support.TempCache;
import com.lanrilor.bassbooster.view.CustomToolbarLayout;
import com.lanrilor.bassbooster.view.recycle.RecyclerAdapter;
import com.lanrilor.bassbooster.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityMusicAdd extends BaseActivity {
    private List<Music> musicList;
    private MusicSetAdapter musicSetAdapter;

    /**
     * Wraps a single song in a one-element list and opens without requesting a result.
     */
    public static void startWithMusic(Activity activity, Music music) {
        ArrayList<Music> list = new ArrayList<>(1);
        list.add(music);
        startWithList(activity, list, 0);
    }

    /**
     * The songs of the set are queried synchronously on the calling thread before the activity
     * opens.
     */
    public static void startWithSet(Activity activity, MusicSet musicSet) {
        List<Music> musicList = DBManager.getInstance().queryMusics(musicSet);
        startWithList(activity, musicList, 0);
    }

    /**
     * A requestCode of 0 means plain startActivity with no result delivered. Any other value uses
     * startActivityForResult, so the caller receives the RESULT_OK set when a playlist is picked.
     */
    public static void startWithList(Activity activity, List<Music> musicList, int requestCode) {
        Intent intent = new Intent(activity, ActivityMusicAdd.class);
        TempCache.put("FragmentMusicAdd", musicList);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_add;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // If nothing is cached under the key, the activity backs out and skips all view setup,
        // leaving musicSetAdapter null.
        musicList = (List<Music>) TempCache.take("FragmentMusicAdd", true);
        if (musicList == null) {
            onBackPressed();
            return;
        }

        CustomToolbarLayout toolbarLayout = view.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, R.string.add_to_list);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        musicSetAdapter = new MusicSetAdapter(getLayoutInflater());
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(musicSetAdapter);

        // The first playlist load reuses the same callback that reloads the list later.
        onMusicStop();
    }

    @Override
    public void onMusicStop() {
        // The query runs in the background and only the adapter update is posted to the UI thread.
        // The null check covers an instance whose initViews exited before creating the adapter.
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<MusicSet> musicSets = DBManager.getInstance().queryPlaylists(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (musicSetAdapter != null) {
                            musicSetAdapter.setMusicSets(musicSets);
                        }
                    }
                });
            }
        });
    }

    private class MusicSetAdapter extends RecyclerAdapter {
        private List<MusicSet> musicSets;
        private LayoutInflater inflater;

        public MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public MusicSetViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.fragment_album_list_item, parent, false);
            return new MusicSetViewHolder(itemView);
        }

        @Override
        public void bindItemHolder(RecyclerViewHolder holder, int position) {
            MusicSetViewHolder viewHolder = (MusicSetViewHolder) holder;

            MusicSet musicSet = musicSets.get(position);
            viewHolder.musicSet = musicSet;

            // The set with id 1 always gets a fixed placeholder image, and every other set loads
            // album art with a different default.
            if (musicSet.getId() == 1) {
                AlbumArtLoader.setPlaceholder(viewHolder.albumView, DisplayOptions.getDefaultArtwork(1, false));
            } else {
                AlbumArtLoader.loadInto(viewHolder.albumView, musicSet, DisplayOptions.getDefaultArtwork(2, false));
            }
            viewHolder.titleView.setText(musicSet.getName());
            viewHolder.artistView.setText(DisplayOptions.formatMusicCount(musicSet.getCount()));

            viewHolder.menuView.setOnClickListener(viewHolder);
        }

        public void setMusicSets(List<MusicSet> musicSets) {
            this.musicSets = musicSets;
            notifyDataChanged();
        }

        @Override
        public int getItemCount() {
            return musicSets != null ? musicSets.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 1 reports view type 3, and every other position uses the base type.
            // onCreateViewHolder passes the type to createItemHolder, which inflates the same
            // layout for each type.
            return position == 1 ? 3 : super.getItemViewType(position);
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }

    /**
     * Row holder whose whole row is the click target, because the per-row menu button is hidden.
     */
    private class MusicSetViewHolder extends RecyclerAdapter.RecyclerViewHolder implements View.OnClickListener {
        ImageView albumView;
        TextView titleView;
        TextView artistView;
        ImageView menuView;

        MusicSet musicSet;

        public MusicSetViewHolder(View itemView) {
            super(itemView);

            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);

            itemView.setOnClickListener(this);
            menuView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The database write runs off the UI thread, and finishing is posted back to it. An
            // empty or null list shows a toast and keeps the activity open.
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (musicList != null && !musicList.isEmpty()) {
                        // count is the number of songs actually added. 0 selects the "list
                        // contains music" toast, and any other value selects the success toast.
                        int count = DBManager.getInstance().addMusicsToSet(musicList, musicSet);
                        // Only for the set with id 1, each song's playlist id is updated in memory
                        // and the player's list is updated, so playback state matches the
                        // database.
                        if (musicSet.getId() == 1) {
                            for (Music music : musicList) {
                                music.setPlaylistId(musicSet.getId());
                            }
                            AudioController.getInstance().updateMusicList(musicList);
                        }
                        AudioController.getInstance().notifyListenersRefresh();
                        ToastUtil.show(ActivityMusicAdd.this, count != 0 ? R.string.set_fav_tips : R.string.list_contains_music);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        });
                    } else {
                        ToastUtil.show(ActivityMusicAdd.this, R.string.list_is_empty);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears any items already in the menu before inflating, so only this activity's menu is
        // shown.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_fragment_music_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_new_list) {
            NewPlaylistDialog.newInstanceForList(musicList, 2).
                    show(getSupportFragmentManager(), null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The songs are cached again under the same key, so initViews of a recreated instance can
        // still find them.
        TempCache.put("FragmentMusicAdd", musicList);
    }
}
