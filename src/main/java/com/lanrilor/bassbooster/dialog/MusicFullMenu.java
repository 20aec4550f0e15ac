/*
 * Shows a popup menu of actions for one song, where the last entry depends on which set the song
 * is being viewed in. buildMenuIds lists string resource ids, and the adapter uses each id as both
 * a row's label and its view id. showPopup sizes the popup from the longest label and places it
 * under the anchor. onItemClick reads the clicked view's id to pick the action. The remove branch
 * handles each of the three set-id cases that buildMenuIds maps to the remove entry.
 */
package com.lanrilor.bassbooster.dialog;

import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.DensityUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityAudioEditor;
import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.base.BasePopupWindow;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.image.AlbumData;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.RingtoneSetter;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicFullMenu extends BasePopupWindow implements AdapterView.OnItemClickListener {

	private Music music;
	private MusicSet musicSet;
    private FragmentManager fragmentManager;
	
	public MusicFullMenu(BaseActivity activity, Music music, MusicSet musicSet) {
		super(activity);
		
		this.music = music;
		this.musicSet = musicSet;

        // The fragment manager is read once here and reused for every dialog that onItemClick
        // opens.
        this.fragmentManager = activity.getSupportFragmentManager();
	}

	private ArrayList<Integer> buildMenuIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		ids.add(R.string.play_next);
		ids.add(R.string.operation_enqueue);
		ids.add(R.string.add_to_list);
        ids.add(R.string.audio_editor_title);
		ids.add(R.string.dlg_ringtone);
		ids.add(R.string.dlg_manage_artwork);
		ids.add(R.string.dlg_song_detail);
		ids.add(R.string.dlg_share_music);
		// Set ids -11 and -2, and any positive id, get the remove entry; every other id (for
		// example 0 or -5) gets the delete-file entry instead.
		ids.add(musicSet.getId() == -11
                || musicSet.getId() == -2
                || musicSet.getId() > 0 ? R.string.dlg_remove : R.string.dlg_delete_file);

		return ids;
	}
	
	public void showPopup(View anchor) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		ListView listView = (ListView) inflater.inflate(R.layout.popupwindow_list, null);
		List<Integer> items = buildMenuIds();
		listView.setAdapter(new MusicFullMenuAdapter(items, inflater));
		listView.setOnItemClickListener(this);

		// The longest label is chosen by character count, not by drawn width, so a shorter string
		// with wider glyphs can still be the wider one.
		String longStr = "";
		for (int i = 0; i < items.size(); i++) {
			String menuStr = activity.getString(items.get(i));
			if (longStr.length() < menuStr.length()) {
				longStr = menuStr;
			}
		}
		TextView measureView = (TextView) inflater.inflate(R.layout.popupwindow_list_item, null);
		measureView.setText(longStr);
		// measure(0, 0) passes an unspecified spec with size 0, so the text view reports the
		// natural width of its text.
		measureView.measure(0, 0);
		// The width is at least 168dp; otherwise it is the text width plus 32dp. At density 2, a
		// label that measures 250px gives max(336, 250 + 64) = 336px.
		int width = Math.max(DensityUtil.dp2px(activity, 168), measureView.getMeasuredWidth() + DensityUtil.dp2px(activity, 32));

		// init context view and set it as contentView.
		popupWindow.setContentView(listView);
		popupWindow.setWidth(width);
		int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The popup's right edge lines up with the anchor's right edge plus 5dp, and its top sits
        // at the anchor's bottom.
        popupWindow.showAtLocation(listView, Gravity.LEFT | Gravity.TOP, 
                location[0] + anchor.getWidth() - width + DensityUtil.dp2px(activity, 5), location[1] + anchor.getHeight());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup is dismissed first, so it is gone whichever branch runs, including default.
		popupWindow.dismiss();
		// This switch works because getView sets each row's id to its string resource id; position
		// and id are not used.
		switch (view.getId()) {
		case R.string.play_next:
			AudioController.getInstance().appendMusicToNext(music);
			break;

		case R.string.operation_enqueue:
			AudioController.getInstance().appendMusic(music);
			break;

		case R.string.add_to_list:
			ActivityMusicAdd.startWithMusic(activity, music);
			break;

        case R.string.audio_editor_title:
            ActivityAudioEditor.start(activity, music);
            break;

		case R.string.dlg_ringtone:
			RingtoneSetter.setRingtone(activity, music.getId());
			break;

		case R.string.dlg_manage_artwork:
		    // The arguments are 0 and the song id, with an empty name; artist and album are set on
		    // the fields afterwards.
		    AlbumData data = new AlbumData(0, music.getId(), "", music.getArtwork());
		    data.artist = music.getArtist();
		    data.album = music.getAlbum();
            ActivityResultHandler.newInstance(data).show(fragmentManager, null);
			break;

		case R.string.dlg_song_detail:
            MusicDetailDialog.newInstance(music).show(fragmentManager, null);
			break;

		case R.string.dlg_share_music:
            TimeUtil.shareMusic(activity, music);
			break;

		case R.string.dlg_remove:
		    if(musicSet.getId() == -11) {
                DBManager.getInstance().resetMusicCount(music.getId());
            }
            else if(musicSet.getId() == -2) {
                DBManager.getInstance().updatePlayTime(music.getId(), 0, -1);
            }
			else if(musicSet.getId() > 0) {
				DBManager.getInstance().removeMusicFromPlaylist(music.getId(), musicSet.getId());

                // For set id 1, the song's favorite flag is also cleared, and the changed song is
                // passed to the controller.
                if(musicSet.getId() == 1) {
                    music.setFavorite(0);
                    AudioController.getInstance().updateMusic(music);
                }
			}
			// Listeners are refreshed after any remove, even when no database branch ran.
			AudioController.getInstance().notifyListenersRefresh();
			break;

		case R.string.dlg_delete_file:
			ConfirmDialog.newDeleteFileDialog(music).show(fragmentManager, null);
			break;

		default:
			break;
		}
	}
	
	private class MusicFullMenuAdapter extends BaseAdapter {
		private List<Integer> items;
		private LayoutInflater inflater;

		public MusicFullMenuAdapter(List<Integer> items, LayoutInflater inflater) {
			this.items = items;
			this.inflater = inflater;
		}

		public Integer getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return (items == null ? 0 : items.size());
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TextView itemView = (TextView) view;
			if (itemView == null) {
				itemView = (TextView) inflater.inflate(R.layout.popupwindow_list_item, null);
			}

			// The Integer is unboxed, so setText treats it as a string resource. A recycled row
			// gets both its text and its id reset here.
			itemView.setText(getItemAt(position));
			itemView.setId(getItemAt(position));
			return itemView;
		}
	}
}
