/*
 * Shows a popup menu of actions for a whole music set and runs the chosen one. buildMenuIds picks
 * entries from the set id. For example, id 1 yields play, enqueue and share, while id -5 yields
 * play, enqueue, add, artwork, share and delete-files. showPopup sizes and places the popup the
 * same way the song menus do. onItemClick either acts at once or prepares a ConfirmDialog that is
 * shown once, after the switch.
 */
package com.lanrilor.bassbooster.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.DensityUtil;
import com.lb.library.ToastUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.base.BasePopupWindow;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.image.AlbumData;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSetMenu extends BasePopupWindow implements AdapterView.OnItemClickListener {

	private MusicSet musicSet;

	public MusicSetMenu(BaseActivity activity, MusicSet musicSet) {
		super(activity);

		this.musicSet = musicSet;
	}

	private ArrayList<Integer> buildMenuIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		ids.add(R.string.operation_play);
		ids.add(R.string.operation_enqueue);

		// Rename needs an id above 1, so id 1 gets no rename entry even though it is positive.
		if (musicSet.getId() > 1)
			ids.add(R.string.list_rename);

		// Only these seven negative ids get the add-songs entry; no positive id gets it.
		if (musicSet.getId() == -5 
		        || musicSet.getId() == -6
		        || musicSet.getId() == -4
		        || musicSet.getId() == -8
                || musicSet.getId() == -3
                || musicSet.getId() == -2 
                || musicSet.getId() == -11)
			ids.add(R.string.add_to_list);

		// This condition matches the ids onItemClick's artwork branch handles, so that branch's
		// final else is not reached from this menu.
		if (musicSet.getId() == -5 
		        || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
		        || musicSet.getId() > 1) {
			ids.add(R.string.dlg_manage_artwork);
		}

        // Sharing uses a looser test than artwork: any positive id, including 1, qualifies.
        if (musicSet.getId() == -5 
                || musicSet.getId() == -6
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() > 0) {
            ids.add(R.string.slidingmenu_share);
        }

		// List deletion follows the same above-1 rule as rename.
		if (musicSet.getId() > 1)
			ids.add(R.string.list_delete);

		// Only ids -5, -6, -4 and -8 get this entry, and it leads to newDeleteFilesDialog.
		if (musicSet.getId() == -5 
		        || musicSet.getId() == -6
		        || musicSet.getId() == -4
		        || musicSet.getId() == -8)
			ids.add(R.string.equize_edit_delete);
		// Ids 0 and -1 match none of the conditions, so their menu holds only play and enqueue.
		return ids;
	}

	public void showPopup(View anchor) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		ListView listView = (ListView) inflater.inflate(R.layout.popupwindow_list, null);
		List<Integer> items = buildMenuIds();
		listView.setAdapter(new MusicSetMenuAdapter(items, inflater));
		listView.setOnItemClickListener(this);

		String longStr = "";
		for (int i = 0; i < items.size(); i++) {
			String menuStr = activity.getString(items.get(i));
			if (longStr.length() < menuStr.length()) {
				longStr = menuStr;
			}
		}
		TextView measureView = (TextView) inflater.inflate(R.layout.popupwindow_list_item, null);
		measureView.setText(longStr);
		measureView.measure(0, 0);
		// The width is max(168dp, text width + 32dp), the same rule as the song menus.
		int width = Math.max(DensityUtil.dp2px(activity, 168), measureView.getMeasuredWidth() + DensityUtil.dp2px(activity, 32));

		// init context view and set it as contentView.
		popupWindow.setContentView(listView);
		popupWindow.setWidth(width);
		
		int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupWindow.showAtLocation(listView, Gravity.LEFT | Gravity.TOP, 
                location[0] + anchor.getWidth() - width - DensityUtil.dp2px(activity, 3), location[1] + anchor.getHeight());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popupWindow.dismiss();

		// Only the two delete branches assign this; it stays null on every other path.
		ConfirmDialog dialog = null;
		switch (view.getId()) {
		case R.string.operation_play: {
		    // An empty set shows a toast and returns before anything is sent to the controller;
		    // otherwise playback starts at index 0.
		    if(musicSet.getCount() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
		        return;
		    }
			AudioController.getInstance().setMusicWithIndex(musicSet, 0);
			break;
		}
		case R.string.operation_enqueue: {
			// Songs are loaded from the database here and then appended as one list.
			List<Music> musicList = DBManager.getInstance().queryMusics(musicSet);
			AudioController.getInstance().appendMusicList(musicList);
			break;
		}
			
		case R.string.list_rename: {
            // The second argument is 1; the set itself is passed along for renaming.
            NewPlaylistDialog.newInstanceForSet(musicSet, 1).show(activity.getSupportFragmentManager(), null);
			break;
		}

		case R.string.add_to_list: {
			ActivityMusicAdd.startWithSet(activity, musicSet);
			break;
		}

		case R.string.list_delete: {
			dialog = ConfirmDialog.newDeleteListDialog(musicSet);
			break;
		}

		case R.string.equize_edit_delete: {
			dialog = ConfirmDialog.newDeleteFilesDialog(musicSet);
			break;
		}

		case R.string.dlg_manage_artwork: {
		    // The first argument is 1 here, while the song menu passes 0; artist and album are
		    // filled in by the branches below.
		    AlbumData data = new AlbumData(1, musicSet.getId(), musicSet.getName(), musicSet.getArtwork());

		    // For id -5, the set name goes into artist and album is left empty.
		    if(musicSet.getId() == -5) {
	            data.artist = musicSet.getName();
	            data.album = "";
		    }
            else if(musicSet.getId() == -6) {
                // this set's name is a path; only its last part is shown
                data.artist = new File(musicSet.getName()).getName();
                data.album = "";
            }
            else if(musicSet.getId() == -4) {
                // For id -4 it is the other way round: the name goes into album and artist is
                // empty.
                data.artist = "";
                data.album = musicSet.getName();
            }
            else if (musicSet.getId() == -8 || musicSet.getId() > 1) {
                data.artist = musicSet.getName();
                data.album = "";
            }
            else {
                // Any other id leaves without opening a dialog.
                return;
            }

            ActivityResultHandler.newInstance(data).show(activity.getSupportFragmentManager(), null);
			
			break;
		}
			
		case R.string.slidingmenu_share: {
            ArrayList<Music> musicList = DBManager.getInstance().queryMusics(musicSet);
            // An empty result shows a toast and returns before sharing.
            if(musicList.isEmpty()) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            TimeUtil.shareMusics(activity, musicList);
		    
            break;
		}

		default:
			break;
		}

		// Only the two delete branches reach this point with a dialog to show.
		if (dialog != null) {
			dialog.show(activity.getSupportFragmentManager(), null);
		}
	}

	private class MusicSetMenuAdapter extends BaseAdapter {
		private List<Integer> items;
		private LayoutInflater inflater;

		MusicSetMenuAdapter(List<Integer> items, LayoutInflater inflater) {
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

			// The Integer is unboxed as a string resource for the label and reused as the row id
			// that the switch reads.
			itemView.setText(getItemAt(position));
			itemView.setId(getItemAt(position));
			return itemView;
		}
	}
}
