package com.lanrilor.bassbooster.model.player.module;

import com.lb.library.LibraryContext;
import com.lanrilor.bassbooster.service.MusicPlayService;
import com.lanrilor.bassbooster.support.AppSettings;

public class PlayStateSaver implements LibraryContext.ScreenStateListener {

	@Override
	public void onScreenStateChanged(int state) {
		// Saves the current music id and position when the screen state turns 0 while the service
		// is running.
		if(state == 0 && MusicPlayService.isRunning()) {
			AppSettings.getInstance().saveLastMusic(AudioController.getInstance().getCurrentMusic().getId(), AudioController.getInstance().getCurrentPosition());
		}
	}
}
