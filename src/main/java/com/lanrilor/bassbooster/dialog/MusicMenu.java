/*
 * Shows a fixed popup menu of six actions for one song and runs the chosen one. It uses the same
 * flow as the other menus: a list of string resource ids becomes ListView rows whose view ids
 * equal those resource ids. The popup width comes from the longest label. onItemClick dispatches
 * on the clicked row's id, and remove goes through the audio controller only, with no database
 * call.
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
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityMusicAdd;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.base.BasePopupWindow;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.support.RingtoneSetter;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicMenu extends BasePopupWindow implements AdapterView.OnItemClickListener {

	private Music music;
	
	public MusicMenu(BaseActivity activity, Music music) {
		super(activity);
		this.music = music;
	}

	private ArrayList<Integer> buildMenuIds() {
		ArrayList<Integer> ids = new ArrayList<>();
		ids.add(R.string.add_to_list);
		ids.add(R.string.dlg_remove);
		ids.add(R.string.dlg_share_music);
		ids.add(R.string.dlg_ringtone);
		ids.add(R.string.dlg_delete_file);
		ids.add(R.string.dlg_song_detail);
		// The list does not depend on any set, so the remove and delete-file entries always appear
		// together.
		return ids;
	}
	
	public void showPopup(View anchor) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		ListView listView = (ListView) inflater.inflate(R.layout.popupwindow_list, null);
		List<Integer> items = buildMenuIds();
		listView.setAdapter(new MusicMenuAdapter(items, inflater));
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
		// The width is max(168dp, text width + 32dp). With a 100px label at density 1.5 this gives
		// max(252, 148) = 252px.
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
		// Row view ids were set to string resource ids by the adapter, so the case labels match
		// them directly.
		switch (view.getId()) {
		case R.string.dlg_remove:
			// Remove goes through AudioController alone; the song's database rows and file are not
			// touched here.
			AudioController.getInstance().removeMusic(music);
			break;
		case R.string.add_to_list:
			ActivityMusicAdd.startWithMusic(activity, music);
			break;
		case R.string.dlg_ringtone:
			RingtoneSetter.setRingtone(activity, music.getId());
			break;
		case R.string.dlg_delete_file:
		    // The fragment manager is fetched from the activity on each click rather than stored.
		    ConfirmDialog.newDeleteFileDialog(music).show(activity.getSupportFragmentManager(), null);
			break;
		case R.string.dlg_song_detail:
			MusicDetailDialog.newInstance(music).show(activity.getSupportFragmentManager(), null);
			break;
		case R.string.dlg_share_music:
            TimeUtil.shareMusic(activity, music);
			break;
		default:
			break;
		}
	}
	
	private class MusicMenuAdapter extends BaseAdapter {
		private List<Integer> items;
		private LayoutInflater inflater;

		MusicMenuAdapter(List<Integer> items, LayoutInflater inflater) {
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

			// The row id must equal the resource id for the switch in onItemClick to find a match.
			itemView.setText(getItemAt(position));
			itemView.setId(getItemAt(position));
			return itemView;
		}
	}

}
