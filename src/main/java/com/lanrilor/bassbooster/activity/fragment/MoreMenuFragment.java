/*
 * Side-menu panel that shows the current song and routes taps to the library, play lists, queue,
 * player, equalizer, drive mode and settings. The saved main page (0 for library, 1 for play
 * lists) decides which entry is drawn in the theme's accent color. Theme changes repaint the
 * background and re-apply that highlight. Switching the main page saves the new value, moves the
 * highlight and replaces the content fragment.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.ViewUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityDriveMode;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.MainActivity;
import com.lanrilor.bassbooster.activity.MusicPlayActivity;
import com.lanrilor.bassbooster.activity.SettingActivity;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.image.AlbumArtLoader;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.AppSettings;

public class MoreMenuFragment extends BaseFragment implements View.OnClickListener {

    private ImageView albumImage;
    private TextView titleView;
    private TextView artistView;

    /**
     * Index 0 highlights the library entry and 1 the play list entry; any other value leaves both
     * white.
     */
    private void updateMenuHighlight(int whichOne) {
        int accentColor = ThemeManager.getInstance().getTheme().getPrimaryColor();
        // Multiplies each color channel of the icon by the accent color, so white icon pixels come
        // out in the accent color.
        LightingColorFilter filter = new LightingColorFilter(accentColor, 1);
        ImageView libraryImage = rootView.findViewById(R.id.slidingmenu_library_image);
        TextView libraryText = rootView.findViewById(R.id.slidingmenu_library_text);
        libraryImage.setColorFilter(whichOne == 0 ? filter : null);
        libraryText.setTextColor(whichOne == 0 ? accentColor : Color.WHITE);

        ImageView playlistImage = rootView.findViewById(R.id.slidingmenu_playlist_image);
        TextView playlistText = rootView.findViewById(R.id.slidingmenu_playlist_text);
        playlistImage.setColorFilter(whichOne == 1 ? filter : null);
        playlistText.setTextColor(whichOne == 1 ? accentColor : Color.WHITE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    protected void initViews(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        contentView.findViewById(R.id.slidingmenu_library).setOnClickListener(this);
        contentView.findViewById(R.id.slidingmenu_playlist).setOnClickListener(this);
        contentView.findViewById(R.id.slidingmenu_queue).setOnClickListener(this);
        contentView.findViewById(R.id.slidingmenu_now_playing).setOnClickListener(this);
        contentView.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        contentView.findViewById(R.id.slidingmenu_drive_mode).setOnClickListener(this);
        contentView.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);

        albumImage = contentView.findViewById(R.id.slidingmenu_album);
        titleView = contentView.findViewById(R.id.music_item_title);
        artistView = contentView.findViewById(R.id.music_item_artist);
        onEventReceived(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onMusicChanged(Music music) {
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());

        AlbumArtLoader.loadInto(albumImage, music, R.drawable.th_music_middle);
    }

    @Override
    public void onEventReceived(Theme theme) {
        // The highlight is re-applied because its color comes from the theme that just changed.
        ViewUtils.setBackground(rootView, theme.getBackground());

        updateMenuHighlight(AppSettings.getInstance().getMainPage());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slidingmenu_library:
                ((MainActivity) activity).closeDrawer();
                // Tapping the page already shown only closes the drawer, so the content fragment
                // is not rebuilt for nothing.
                if (AppSettings.getInstance().getMainPage() != 0) {
                    AppSettings.getInstance().setMainPage(0);
                    updateMenuHighlight(0);
                    activity.onFragmentVisibility(MainFragment.newInstance(), false);
                }
                break;
            case R.id.slidingmenu_playlist:
                ((MainActivity) activity).closeDrawer();
                if (AppSettings.getInstance().getMainPage() != 1) {
                    AppSettings.getInstance().setMainPage(1);
                    updateMenuHighlight(1);
                    activity.onFragmentVisibility(PlaylistFragment.newInstance(), false);
                }
                break;
            case R.id.slidingmenu_queue:
                ((MainActivity) activity).closeDrawer();
                // Queue, now playing and the two main pages close the drawer first; equalizer,
                // drive mode and settings open their screens with the drawer left as is.
                activity.onFragmentVisibility(PlayQueueFragment.newInstance(), true);
                break;
            case R.id.slidingmenu_now_playing:
                ((MainActivity) activity).closeDrawer();
                AndroidUtil.start(activity, MusicPlayActivity.class);
                break;
            case R.id.slidingmenu_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.slidingmenu_drive_mode:
                ActivityDriveMode.start(activity);
                break;
            case R.id.slidingmenu_setting:
                AndroidUtil.start(activity, SettingActivity.class);
                break;
            default:
                break;
        }
    }
}
