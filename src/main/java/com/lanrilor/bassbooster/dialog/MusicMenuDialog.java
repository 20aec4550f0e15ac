/*
 * Shows a bottom sheet of actions for one track: a title row, a details button and a three-column
 * grid of six actions. MenuAdapter binds each MenuEntry to a MenuItemHolder, and the holder stores
 * the entry's string resource id as its view id. On a click, the holder closes the sheet and
 * switches on that id to delete the track, set it as the ringtone, manage its artwork, share it,
 * or look up its artist or album. The artist and album lookups query the database on a background
 * runner, then return to the UI thread to open the result in the host activity. The details button
 * replaces this sheet with MusicDetailDialog.
 */
package com.lanrilor.bassbooster.dialog;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.ScreenUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.MusicPlayActivity;
import com.lanrilor.bassbooster.activity.base.BottomDialogFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.image.AlbumData;
import com.lanrilor.bassbooster.support.RingtoneSetter;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.util.ArrayList;

public class MusicMenuDialog extends BottomDialogFragment implements View.OnClickListener {
    private Music music;

    /**
     * Stores the track under the "music" key that createContentView reads back. The title, the
     * detail dialog and every action use it.
     */
    public static MusicMenuDialog newInstance(Music music){
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle b = new Bundle();
        b.putParcelable("music", music);
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * The order of this list is the order of the grid. With three columns, the six entries fill
     * two rows: artist, artwork and album, then ringtone, share and delete. Each title resource
     * also serves as the click id, so no two entries may share a title.
     */
    private ArrayList<MenuEntry> buildMenuItems() {
        ArrayList<MenuEntry> items = new ArrayList<>();
        items.add(new MenuEntry(R.string.dlg_more_view_artist, R.drawable.ic_more_artist));
        items.add(new MenuEntry(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        items.add(new MenuEntry(R.string.dlg_more_view_album, R.drawable.ic_more_album));
        items.add(new MenuEntry(R.string.dlg_ringtone, R.drawable.ic_menu_ringtone));
        items.add(new MenuEntry(R.string.dlg_share_music, R.drawable.ic_menu_share));
        items.add(new MenuEntry(R.string.dlg_delete_file, R.drawable.ic_menu_delete));
        return items;
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View view = layoutInflater.inflate(R.layout.dialog_music_menu, null);
        GridView grid = view.findViewById(R.id.music_menu_grid);
        MenuAdapter adapter = new MenuAdapter(layoutInflater, buildMenuItems());
        // Three columns are set in code here, and buildMenuItems supplies the entries the grid
        // shows.
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        TextView title = view.findViewById(R.id.music_menu_title);
        title.setText(music.getTitle());
        // Caps the title's width at 68% of the screen width when the measured text is wider. On a
        // 1080-pixel-wide screen the limit is 1080 × 0.68 = 734.4, which becomes 734 pixels; a
        // shorter title keeps wrap-content width.
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        float maxW = screenWidth * 0.68f;
        int textW = (int) title.getPaint().measureText(title.getText().toString());
        if(textW > maxW){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) maxW, LinearLayout.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(lp);
        }
        // Only the details button uses this dialog's own onClick; MenuItemHolder handles the grid
        // cells.
        view.findViewById(R.id.music_menu_details).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Closes this sheet first, then shows the detail dialog for the same track through the
        // same fragment manager.
        dismiss();
        MusicDetailDialog.newInstance(music).show(getSupportFm(), null);
    }

    /**
     * Pairs the string resource shown under a grid cell with its drawable. The string id also
     * becomes the cell's click id.
     */
    private static class MenuEntry{
        int titleRes;
        int iconRes;

        MenuEntry(int title, int icon){
            titleRes = title;
            iconRes = icon;
        }
    }

    /**
     * MenuAdapter keeps this holder as its view's tag for reuse, and only its itemView and fields
     * are used. Its click handler reads the id that bind set.
     */
    private class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        MenuItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_image);
            title = view.findViewById(R.id.item_text);
            view.setOnClickListener(this);
        }

        void bind(MenuEntry item){
            icon.setImageResource(item.iconRes);
            title.setText(item.titleRes);
            // Writing titleRes into the view id is what onClick's switch reads back. A recycled
            // cell gets its new id on every bind.
            itemView.setId(item.titleRes);
        }

        @Override
        public void onClick(View view) {
            // Every action closes the sheet first. The actions below still use the music and
            // activity fields after that.
            dismiss();
            int id = view.getId();
            switch (id) {
                case R.string.dlg_delete_file:
                    ConfirmDialog.newInstance(music).show(getSupportFm(), null);
                    break;
                case R.string.dlg_ringtone:
                    RingtoneSetter.setRingtone(activity, music.getId());
                    break;
                case R.string.dlg_manage_artwork:
                    // Builds AlbumData from 0, the track id, an empty string and the current
                    // artwork, then fills in album and artist before handing it to
                    // ActivityResultHandler.
                    AlbumData data = new AlbumData(0, music.getId(), "", music.getArtwork());
                    data.album = music.getAlbum();
                    data.artist = music.getArtist();
                    ActivityResultHandler.newInstance(data).show(getSupportFm(),null);
                    break;
                case R.string.dlg_share_music:
                    TimeUtil.shareMusic(activity, music);
                    break;
                case R.string.dlg_more_view_artist:
                    // Queries the set for the track's artist away from the UI thread, then opens
                    // it on the UI thread. The cast requires the host activity to be a
                    // MusicPlayActivity.
                    BackgroundRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            final MusicSet set = DBManager.getInstance().queryMusicSetInfo(-4, music.getArtist());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MusicPlayActivity)activity).openAlbum(set);
                                }
                            });
                        }
                    });
                    break;
                // Same pattern as the artist lookup, with -5 and the album name.
                case R.string.dlg_more_view_album:
                    BackgroundRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            final MusicSet set = DBManager.getInstance().queryMusicSetInfo(-5, music.getAlbum());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MusicPlayActivity)activity).openAlbum(set);
                                }
                            });
                        }
                    });
                    break;
            }
        }
    }

    private class MenuAdapter extends BaseAdapter{
        ArrayList<MenuEntry> items;
        LayoutInflater inflater;

        MenuAdapter(LayoutInflater layoutInflater, ArrayList<MenuEntry> data){
            items = data;
            inflater = layoutInflater;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a cell and tags a new holder only when no recycled view is offered; otherwise
         * it reuses the tagged holder. bind runs on every call, so both text and id always match
         * the position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_music_menu_item, null);
                holder = new MenuItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }
            holder.bind(items.get(position));
            return convertView;
        }
    }
}
