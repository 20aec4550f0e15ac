/*
 * Builds a checklist of library songs: loadData queries DBManager and onDataLoaded hands the list
 * to the adapter. Ticks live in selectedMusics, which holders update on tap and read on bind, so
 * they survive row recycling. OK adds a copy of the selection to the playlist from the arguments
 * on a background thread, tells player listeners to refresh and shows a toast with the outcome.
 * Both the back arrow and OK leave through goBack.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every song of the library to tick the ones to add to the playlist given in "set".
 */
public class AddToListFragment extends BaseFragment implements View.OnClickListener {
    private MusicSet musicSet;
    private final ArrayList<Music> selectedMusics = new ArrayList<>();
    private SongAdapter adapter;

    /**
     * The set goes into the arguments as a Parcelable so it survives recreation; initViews reads
     * it back under the same "set" key.
     */
    public static AddToListFragment newInstance(MusicSet set) {
        AddToListFragment fragment = new AddToListFragment();
        Bundle b = new Bundle();
        b.putParcelable("set", set);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_to_list;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Requires the arguments from newInstance; a fragment built with the bare constructor has
        // none.
        musicSet = getArguments().getParcelable("set");
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(musicSet.getName());
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // The fragment handles both the navigation click and OK. onClick tells them apart by id,
        // and the navigation click only goes back.
        toolbar.setNavigationOnClickListener(this);
        rootView.findViewById(R.id.add_to_list_ok).setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new SongAdapter(inflater);
        recyclerView.setAdapter(adapter);
        loadDataAsync();
    }

    @Override
    protected Object loadData() {
        // The result is returned as Object; onDataLoaded casts it back to a song list.
        return DBManager.getInstance().queryMusics(new MusicSet(-1));
    }

    @Override
    protected void onDataLoaded(Object data) {
        // The new list replaces any earlier one. Ticks are unaffected, since they are kept in
        // selectedMusics and not in the adapter.
        adapter.musics = (List<Music>) data;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_to_list_ok) {
            // Copied so that taps on the main thread cannot change the list while the background
            // thread reads it.
            final ArrayList<Music> musics = new ArrayList<>(selectedMusics);
            // The application context is used because the toast appears after goBack, when the
            // fragment's activity may already be gone.
            final Context context = activity.getApplicationContext();
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // A count of 0 shows the already-in-list message; any other count shows the
                    // added message.
                    int count = DBManager.getInstance().addMusicsToSet(musics, musicSet);
                    AudioController.getInstance().notifyListenersRefresh();
                    ToastUtil.show(context, count != 0 ? R.string.set_fav_tips : R.string.list_contains_music);
                }
            });
        }
        // Runs for every click as soon as the work is queued, without waiting for the database
        // write.
        goBack();
    }

    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView checkView;
        TextView titleView;
        TextView artistView;
        Music music;

        SongHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The check view's selected state is the tick. For example, tapping an unticked row
            // makes it selected and adds the song; tapping again removes the first equal entry.
            checkView.setSelected(!checkView.isSelected());
            if (checkView.isSelected()) {
                selectedMusics.add(music);
            } else {
                selectedMusics.remove(music);
            }
        }
    }

    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {
        private LayoutInflater inflater;
        private List<Music> musics;

        SongAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            // Zero rows until onDataLoaded supplies the list.
            return musics != null ? musics.size() : 0;
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            // The holder keeps its bound song, so a click acts on the row currently shown after
            // recycling.
            holder.music = musics.get(position);
            holder.titleView.setText(holder.music.getTitle());
            holder.artistView.setText(holder.music.getArtist());
            // The tick is restored from selectedMusics, because a reused holder may still show the
            // previous row's state.
            holder.checkView.setSelected(selectedMusics.contains(holder.music));
        }
    }
}
