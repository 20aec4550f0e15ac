/*
 * Reacts to app foreground changes. On state 1 it registers the media button, headset plug
 * listener and scanner observer, and turns on the desk overlay and shake sensor as AppSettings
 * say. On state 0 it turns these off and abandons audio focus, but only when MusicPlayService is
 * not running.
 */
package com.lanrilor.bassbooster.model.player.module;

import com.lb.library.ForegroundHelper;
import com.lb.library.LibraryContext;
import com.lanrilor.bassbooster.model.database.MusicScanner;
import com.lanrilor.bassbooster.service.MusicPlayService;
import com.lanrilor.bassbooster.support.AppSettings;

/**
 * 应用状态切换时注册或注销各项监听。
 */
public class ForegroundRegistrar implements LibraryContext.ForegroundListener {

	@Override
	public void onForegroundChanged(int state) {
		if(state == 1) {
			ForegroundHelper.onForeground();
			// 注册媒体按键
			AudioHelper.getInstance().registerMediaButton();
			EffectController.getInstance().setEnabled(AppSettings.getInstance().isDeskLrcEnabled());

			ShakeSensor.getInstance().setActive(AppSettings.getInstance().isShakeEnabled());

			// 耳机插入或拔出
			HeadsetPlugController.getInstance().register();

			MusicScanner.getInstance().registerObserver(LibraryContext.getInstance().getContext());
		} else if(state == 0) {
			// While the service runs, background playback keeps its media keys, headset handling
			// and focus.
			if(!MusicPlayService.isRunning()) {
				EffectController.getInstance().setEnabled(false);
				ShakeSensor.getInstance().setActive(false);
				HeadsetPlugController.getInstance().unregister();

				AudioHelper.getInstance().unregisterMediaButton();
				AudioHelper.getInstance().abandonFocus();

				MusicScanner.getInstance().unregisterObserver(LibraryContext.getInstance().getContext());
			}
		}
	}
}
