/*
 * Searches tracks, albums and artists held in memory. loadData builds one SearchResult from
 * DBManager (the tracks of currentSet plus categories -5 and -4), and onDataLoaded copies it into
 * the adapter's allResults. Each text change then filters allResults into filteredResults with a
 * case-insensitive substring match and redraws the list. The list shows up to three sections in
 * the order tracks, albums, artists, each headed by a header row, and every adapter position is
 * mapped to a section and an index from the section sizes. Row clicks hide the keyboard, then
 * either hand the track and currentSet to AudioController or open the set's track list;
 * onMusicChanged highlights the playing track.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.KeyboardUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseListFragment;
import com.lanrilor.bassbooster.dialog.MusicFullMenu;
import com.lanrilor.bassbooster.dialog.MusicSetMenu;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lb.library.LibraryContext;
import com.lanrilor.bassbooster.support.TimeUtil;
import com.lanrilor.bassbooster.view.PlayStateView;
import com.lanrilor.bassbooster.view.SearchView;
import com.lanrilor.bassbooster.view.recycle.MusicRecyclerView;
import com.lanrilor.bassbooster.view.recycle.RecyclerDivider;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseListFragment implements View.OnClickListener, SearchView.OnQueryTextListener{
    /**
     * Set once in the constructor. It is both the source of the searchable tracks and the set
     * passed along when a track is played or its menu opened.
     */
    private MusicSet currentSet;
    private MusicRecyclerView recyclerView;
    private SearchView searchView;
    private View emptyView;
    private SearchAdapter adapter;

    public static SearchFragment newInstance(){
        return new SearchFragment();
    }

    /**
     * The fragment isn't attached to an activity yet when it is constructed, so the default set is
     * built from LibraryContext's context.
     */
    public SearchFragment(){
        currentSet = DisplayOptions.getDefaultSet(LibraryContext.getInstance().getContext());
    }

    /**
     * Clears focus inside the activity's content view 50 ms later, posted on that view.
     */
    private void clearFocusDelayed(){
        final ViewGroup contentView = activity.findViewById(android.R.id.content);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.clearFocus();
            }
        }, 50);
    }

    @Override
    public void onMusicChanged(Music music){
        // Redraws every row so the playing highlight moves to the new track.
        adapter.setPlayingMusic(music);
        clearFocusDelayed();
    }

    @Override
    protected void onDataLoaded(Object data) {
        // data is the SearchResult returned by buildSearchResult.
        adapter.setResults((SearchResult)data);
    }

    @Override
    protected void goBack() {
        // The keyboard is hidden before the base class navigates back.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        super.goBack();
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        setupToolbar(activity, null, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        // The search field fills the toolbar's width and takes its own height.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        getToolbar().addView(searchView, params);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        emptyView = rootView.findViewById(R.id.layout_list_empty);
        // Registers the empty view with the list, for when no section has any results.
        recyclerView.setEmptyView(emptyView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerDivider.DividerBuilder(activity).setColorRes(R.color.list_divider_color).setSize(1).build());
        adapter = new SearchAdapter(inflater);
        // getItemId returns the position, so ids are stable only as long as the row order doesn't
        // change.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        refresh();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Trimming and lowercasing lets filter compare against lowercased fields; for example "
        // Rock " becomes "rock". Returning false leaves the event to SearchView.
        adapter.search(newText.trim().toLowerCase());
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard; the list was already filtered on each text change.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Override
    protected Object loadData() {
        return buildSearchResult();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void refresh(){
        loadDataAsync();
    }

    /**
     * Runs as loadData and queries the tracks of currentSet plus the two category lists.
     */
    protected SearchResult buildSearchResult(){
        List<Music> musics = DBManager.getInstance().queryMusics(currentSet);
        List<MusicSet> albums = DBManager.getInstance().queryCategories(-5);
        List<MusicSet> artists = DBManager.getInstance().queryCategories(-4);
        return new SearchResult(musics, albums, artists);
    }

    /**
     * The no-argument constructor creates its own ArrayLists, which clear and copyFrom then
     * change. The adapter's two holders use that form. The three-argument form wraps the lists
     * DBManager returned.
     */
    private static class SearchResult{
        final List<Music> musics;
        final List<MusicSet> albums;
        final List<MusicSet> artists;

        public SearchResult(){
            musics = new ArrayList<>();
            albums = new ArrayList<>();
            artists = new ArrayList<>();
        }

        public SearchResult(List<Music> musics, List<MusicSet> albums, List<MusicSet> artists){
            this.musics = musics;
            this.albums = albums;
            this.artists = artists;
        }

        public void clear(){
            musics.clear();
            albums.clear();
            artists.clear();
        }

        /**
         * Refills this holder's own lists, so the holder never keeps a reference to the source's
         * lists.
         */
        public void copyFrom(SearchResult result){
            clear();
            musics.addAll(result.musics);
            albums.addAll(result.albums);
            artists.addAll(result.artists);
        }

        public void filter(SearchResult source, String filter){
            // When TimeUtil.isEmpty accepts the filter, every entry is copied. Otherwise the
            // filter is expected to be lowercase already.
            if(TimeUtil.isEmpty(filter)){
                copyFrom(source);
            }else{
                clear();
                for(Music music: source.musics){
                    // A track matches on its title or its artist; for example "ab" matches the
                    // title "Abbey Road".
                    if(music.getTitle().toLowerCase().contains(filter) ||
                            music.getArtist().toLowerCase().contains(filter)){
                        musics.add(music);
                    }
                }

                // Albums and artists match on the name only. Each section is filtered on its own,
                // so a query can empty one section and keep another.
                for(MusicSet album: source.albums){
                    if(album.getName().toLowerCase().contains(filter)){
                        albums.add(album);
                    }
                }

                for(MusicSet artist: source.artists){
                    if(artist.getName().toLowerCase().contains(filter)){
                        artists.add(artist);
                    }
                }
            }
        }
    }

    /**
     * allResults keeps everything last loaded and filteredResults holds what is shown. query is
     * kept so new data can be filtered again with the current text.
     */
    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private LayoutInflater inflater;
        private String query;
        private Music playingMusic;

        private final SearchResult allResults;
        private final SearchResult filteredResults;

        public SearchAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            allResults = new SearchResult();
            filteredResults = new SearchResult();
        }

        private int getMusicCount(){
            // A section takes its row count plus one header row, or 0 rows when empty, so its
            // header is hidden too. For example, 3 tracks take 4 rows.
            return filteredResults.musics.isEmpty() ? 0 : filteredResults.musics.size() + 1;
        }

        private int getAlbumCount(){
            return filteredResults.albums.isEmpty() ? 0 : filteredResults.albums.size() + 1;
        }

        private int getArtistCount(){
            return filteredResults.artists.isEmpty() ? 0 : filteredResults.artists.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // The sum is the same whatever the order, even though the list shows albums before
            // artists.
            return getMusicCount() + getArtistCount() + getAlbumCount();
        }

        // headers: 1 track, 2 album, 3 artist; rows: 4 music, 5 album, 6 artist
        @Override
        public int getItemViewType(int position) {
            // Header positions are checked first so they aren't counted as rows. Example: with 2
            // tracks, 1 album and no artists, the sizes are 3, 2 and 0. Position 0 gives 1,
            // positions 1 and 2 give 4, position 3 gives 2, and position 4 gives 5.
            int numMusic = getMusicCount();
            int numAlbum = getAlbumCount();
            int numArtist = getArtistCount();
            if(numMusic!= 0 && position == 0){
                return 1;
            }
            if(numAlbum!= 0 && position == numMusic){
                return 2;
            }
            if(numArtist!= 0 && position == numMusic + numAlbum){
                return 3;
            }
            if(position<numMusic){
                return 4;
            }
            if(position<numMusic+ numAlbum){
                return 5;
            }else{
                return 6;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder.getItemViewType() == 4){
                // Subtracting 1 skips the track header, so position 1 maps to the first track.
                Music music = filteredResults.musics.get(position - 1);
                ((MusicViewHolder)holder).bind(music);
            }else if(holder.getItemViewType() == 5 || holder.getItemViewType() == 6){
                List<MusicSet> sets = holder.getItemViewType()== 5 ? filteredResults.albums : filteredResults.artists;
                // The offset is the rows before the section, and the extra minus one skips its
                // header. In the example above, the album at position 4 has offset 3 and index 0.
                int offset = holder.getItemViewType() == 5 ? getMusicCount() : getMusicCount() + getAlbumCount();
                MusicSet set = sets.get(position - offset - 1);
                ((MusicSetViewHolder)holder).bind(set);
            }else{
                ((HeaderViewHolder)holder).setTitle(holder.getItemViewType() == 1 ? R.string.track: holder.getItemViewType() == 2 ? R.string.album : R.string.artist);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header rows use a layout whose root view HeaderViewHolder casts to TextView.
            if(viewType == 4){
                View v = inflater.inflate(R.layout.fragment_music_list_item, parent, false);
                return new MusicViewHolder(v);
            }else if(viewType ==5 || viewType == 6){
                View v = inflater.inflate(R.layout.fragment_album_list_item, parent, false);
                return new MusicSetViewHolder(v);
            }else{
                View v = inflater.inflate(R.layout.fragment_search_header_item, parent, false);
                return new HeaderViewHolder(v);
            }
        }

        public void setResults(SearchResult results){
            // Copying and then filtering again with the stored query keeps the current search text
            // applied to new data.
            allResults.copyFrom(results);
            search(query);
        }

        public void setPlayingMusic(Music music){
            // Every row is redrawn, since the adapter doesn't track which row shows the old or the
            // new track.
            playingMusic = music;
            notifyDataSetChanged();
        }

        public void search(String query){
            // The query is stored first so a later setResults can filter with it again.
            this.query = query;
            filteredResults.filter(allResults, query);
            notifyDataSetChanged();
        }
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Music music;
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        PlayStateView playStateView;

        public MusicViewHolder(View itemView){
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            playStateView = itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        void bind(Music music){
            this.music = music;
            AlbumArtLoader.loadInto(albumView, music);
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            // playingMusic may still be null before the first track change; then no row is
            // highlighted.
            boolean playing = music.equals(adapter.playingMusic);
            titleView.setSelected(playing);
            artistView.setSelected(playing);
            // A matching track is marked by selecting both text views and showing the play-state
            // view; other rows hide it.
            playStateView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
            if(v == menuView){
                new MusicFullMenu(activity, music, currentSet).showPopup(v);
            }else{
                // The track is handed over together with currentSet, not only the filtered search
                // results.
                AudioController.getInstance().setMusicWithItem(currentSet, music);
            }
        }
    }

    private class MusicSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView albumView;
        ImageView menuView;
        TextView titleView;
        TextView artistView;
        MusicSet musicSet;

        public MusicSetViewHolder(View itemView){
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        void bind(MusicSet musicSet){
            this.musicSet = musicSet;
            AlbumArtLoader.loadInto(albumView, musicSet, DisplayOptions.getDefaultArtwork(musicSet.getId(), false));
            titleView.setText(musicSet.getName());
            // The set with id -4 also gets its album count, joined with " | "; any other set shows
            // just its track count.
            String desc = musicSet.getId() != -4 ?
                    DisplayOptions.formatMusicCount(musicSet.getCount()) :
                    (DisplayOptions.formatMusicCount(musicSet.getCount()) + " | " + DisplayOptions.formatAlbumCount(musicSet.getAlbumCount()));
            artistView.setText(desc);
        }

        @Override
        public void onClick(View v) {
            KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
            if(v == menuView){
                new MusicSetMenu(activity, musicSet).showPopup(v);
            }else{
                // Album rows and artist rows both open the set's MusicListFragment.
                activity.onFragmentVisibility(MusicListFragment.newInstance(musicSet), true);
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder{
        TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root view itself is the TextView.
            this.textView = (TextView)itemView;
        }

        void setTitle(int resId){
            textView.setText(resId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
