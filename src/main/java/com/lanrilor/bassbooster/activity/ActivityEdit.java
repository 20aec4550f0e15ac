/*
 * Batch-edit screen for the tracks of one MusicSet, taken from the intent's "set" extra. The user
 * ticks rows in a RecyclerView. selectedMusics is the shared selection that the row holders, the
 * select-all toggle, the toolbar title and every action button read or write. What delete does
 * depends on the set id: ids -11 and -2 reset stored values, positive ids remove the tracks from
 * that playlist, and any other id opens a ConfirmDialog. onMusicStop reloads the rows from
 * DBManager and clears the selection, while refreshList keeps the rows and only clears the
 * selection.
 */
package com.lanrilor.bassbooster.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lb.library.progress.ProgressHelper;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.dialog.ConfirmDialog;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.support.TimeUtil;
import com.lanrilor.bassbooster.view.CustomToolbarLayout;
import com.lanrilor.bassbooster.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ActivityEdit extends BaseActivity implements View.OnClickListener {
    private CustomToolbarLayout toolbarLayout;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private MusicSet musicSet;
    /**
     * Ticked tracks. updateTitle compares its size with the adapter's row count to set the
     * select-all state, and it is emptied whenever the rows are reloaded or refreshed.
     */
    private final ArrayList<Music> selectedMusics = new ArrayList<>();
    private MusicAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        if (musicSet == null) {
            // Without an extra, a set with id -1 is used. That id is neither -11, -2 nor positive,
            // so delete goes to the confirmation dialog.
            musicSet = new MusicSet(-1);
        }

        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, R.string.batch_edit);

        // The select-all control is inflated on its own and added to the toolbar, right-aligned,
        // vertically centred and as tall as the toolbar.
        View layout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        toolbarLayout.getToolbar().addView(layout, layoutParams);

        selectAllView = layout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(findViewById(R.id.layout_list_empty));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);

        ImageView favouriteImage = findViewById(R.id.main_info_favourite_image);
        // Set 1 is the playlist that addToFavourites writes into. Adding its own tracks to
        // favourites is therefore disabled, and the button is dimmed to translucent white.
        if (musicSet.getId() == 1) {
            findViewById(R.id.main_info_favourite).setEnabled(false);
            TextView favouriteText = findViewById(R.id.main_info_favourite_text);
            DrawableCompat.setTint(favouriteImage.getDrawable(), 0x4CFFFFFF);
            favouriteText.setTextColor(0x4CFFFFFF);
        } else {
            DrawableCompat.setTint(favouriteImage.getDrawable(), Color.WHITE);
            findViewById(R.id.main_info_favourite).setOnClickListener(this);
        }

        TextView deleteText = findViewById(R.id.main_info_delete_text);
        // The label follows the same id rules as the delete branch in onClick. These sets only
        // drop the tracks or reset their values, while other ids go through the confirmation
        // dialog.
        if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
            deleteText.setText(R.string.remove_from_list);
        } else {
            deleteText.setText(R.string.equize_edit_delete);
        }

        // The initial rows load through the same path used when playback stops.
        onMusicStop();
    }

    @Override
    public void onMusicStop() {
        selectedMusics.clear();
        adapter.setMusics(DBManager.getInstance().queryMusics(musicSet));
        updateTitle();
    }

    private void updateTitle() {
        // Select-all shows as selected only when something is picked and every row is picked. For
        // example, 3 of 3 rows gives selected, 2 of 3 gives not selected, and an empty list never
        // shows as selected.
        selectAllView.setSelected(!selectedMusics.isEmpty() && selectedMusics.size() == adapter.getItemCount());
        int size = selectedMusics.size();
        // Counts of 0 and 1 use the singular string; 2 and up use the plural one.
        if (size < 2) {
            toolbarLayout.setTitle(getString(R.string.select_music, size));
        } else {
            toolbarLayout.setTitle(getString(R.string.select_musics, size));
        }
    }

    public void refreshList() {
        selectedMusics.clear();
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_info_delete:
                if (selectedMusics.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                } else {
                    // Ids -11 and -2 reset stored values for the selection in place. Positive ids
                    // remove the tracks from that playlist, and for set 1 the tracks also lose
                    // their favourite flag so the controller's list matches.
                    if (musicSet.getId() == -11) {
                        DBManager.getInstance().resetCounts(selectedMusics);
                    } else if (musicSet.getId() == -2) {
                        DBManager.getInstance().resetPlayTimes(selectedMusics);
                    } else if (musicSet.getId() > 0) {
                        DBManager.getInstance().removeMusicsFromPlaylist(selectedMusics, musicSet.getId());
                        if (musicSet.getId() == 1) {
                            for (Music music : selectedMusics) {
                                music.setFavorite(0);
                            }
                            AudioController.getInstance().updateMusicList(selectedMusics);
                        }
                    } else {
                        // Any other set is handled by the dialog on a copy of the selection. The
                        // early return skips the refresh notice below.
                        ConfirmDialog.newInstance(new ArrayList<>(selectedMusics)).show(getSupportFragmentManager(), null);
                        return;
                    }
                    // Listeners are told to refresh only after one of the in-place changes above.
                    AudioController.getInstance().notifyListenersRefresh();
                }
                break;
            case R.id.main_info_favourite:
                if (selectedMusics.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                } else {
                    addToFavourites(selectedMusics);
                }
                break;
            case R.id.main_info_add:
                if (selectedMusics.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                } else {
                    ActivityMusicAdd.startWithList(this, selectedMusics, 0);
                }
                break;
            case R.id.main_info_share:
                if (selectedMusics.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                } else {
                    // More than one track uses the multi-track share; exactly one uses the
                    // single-track share.
                    if (selectedMusics.size() > 1) {
                        TimeUtil.shareMusics(this, selectedMusics);
                    } else {
                        TimeUtil.shareMusic(this, selectedMusics.get(0));
                    }
                }
                break;
            case R.id.main_info_selectall:
                // The button flips its own state, then the selection is rebuilt from scratch:
                // every loaded row when turned on, none when turned off.
                v.setSelected(!v.isSelected());
                selectedMusics.clear();
                if (v.isSelected()) {
                    selectedMusics.addAll(adapter.musics);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
        }
    }

    private void showProgress() {
        ProgressHelper.show(this, null);
    }

    private void hideProgress() {
        ProgressHelper.hide();
    }

    private void addToFavourites(final ArrayList<Music> musics) {
        showProgress();
        // The playlist write and the controller updates run on a worker thread while the progress
        // indicator shows. The toast, hiding the indicator and the list refresh are posted back to
        // the UI thread.
        new Thread() {
            @Override
            public void run() {
                final int count = DBManager.getInstance().addMusicsToPlaylist(musics, 1);
                for (final Music music : musics) {
                    music.setFavorite(1);
                }
                AudioController.getInstance().updateMusicList(musics);
                AudioController.getInstance().notifyListenersRefresh();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A count of 0 from addMusicsToPlaylist shows the already-in-list message;
                        // any other count shows the favourite tip.
                        ToastUtil.show(ActivityEdit.this, count != 0 ? R.string.set_fav_tips : R.string.list_contains_music);
                        hideProgress();
                        // refreshList clears selectedMusics, which is the same list passed in as
                        // musics, so it runs only after the loop and controller updates have used
                        // it.
                        refreshList();
                    }
                });
            }
        }.start();
    }

    /**
     * A row click flips the tick shown by menuView and mirrors it into selectedMusics. It depends
     * on bindHolder having set music for this row.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        TextView titleView;
        TextView artistView;
        ImageView menuView;
        Music music;

        public MusicViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            menuView.setSelected(!menuView.isSelected());
            if (menuView.isSelected()) {
                selectedMusics.add(music);
            } else {
                selectedMusics.remove(music);
            }
            updateTitle();
        }
    }

    private class MusicAdapter extends RecyclerView.Adapter {

        private List<Music> musics;
        private LayoutInflater inflater;

        public MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // A null list, as before the first setMusics, counts as empty.
            return musics != null ? musics.size() : 0;
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public MusicViewHolder inflateHolder(ViewGroup parent,
                                             int viewType) {
            View view = inflater.inflate(R.layout.activity_music_edit_list_item, parent,
                    false);
            return new MusicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            bindHolder((MusicViewHolder) holder, position);
        }

        public void bindHolder(MusicViewHolder holder, int position) {
            Music music = musics.get(position);
            AlbumArtLoader.loadInto(holder.albumView, music, DisplayOptions.getDefaultArtwork(-1, false));
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(music.getArtist());
            holder.music = music;
            // The tick comes from selectedMusics, so recycled rows show the right state after
            // scrolling or notifyDataSetChanged.
            holder.menuView.setSelected(selectedMusics.contains(music));
        }

        public void setMusics(List<Music> musics) {
            this.musics = musics;
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides a progress indicator that may still be showing if the screen closes during the
        // background save.
        hideProgress();
        super.onDestroy();
    }
}
