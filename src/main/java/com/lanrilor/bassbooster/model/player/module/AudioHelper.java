/*
 * Wraps the system AudioManager for the music stream as one lazily created instance: it reads and
 * sets volume as absolute levels, fixed steps or fractions, requests and abandons audio focus, and
 * registers the media-button receiver and remote control clients. It also listens for focus
 * changes itself. A focus loss records in resumeOnFocusGain whether music was playing and pauses
 * AudioController. A later focus gain resumes playback only when that flag is set, and a granted
 * requestFocus clears it.
 */
package com.lanrilor.bassbooster.model.player.module;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.util.Log;

import com.lb.library.LibraryConfig;
import com.lb.library.LibraryContext;
import com.lb.library.SystemUtil;
import com.lanrilor.bassbooster.service.MediaButtonReceiver;

/**
 * 音频工具类，用于控制音量、设备等。
 */
public class AudioHelper implements AudioManager.OnAudioFocusChangeListener {

	@SuppressLint("StaticFieldLeak")
	private static volatile AudioHelper instance;

	/**
	 * Double-checked locking on the volatile field builds one instance, using the context held by
	 * LibraryContext, which must already be set up before the first call.
	 */
	public static AudioHelper getInstance() {
		if (instance == null) {
			synchronized (AudioHelper.class) {
				if (instance == null) {
					instance = new AudioHelper(LibraryContext.getInstance().getContext());
				}
			}
		}
		return instance;
	}

	private ComponentName mediaButtonReceiver;
	/**
	 * Makes repeated register or unregister calls do nothing.
	 */
	private boolean mediaButtonRegistered = false;
	private AudioManager audioManager;
	/**
	 * Set on a focus loss while music plays, or through the setter, and cleared on focus gain or
	 * on a granted focus request.
	 */
	private boolean resumeOnFocusGain = false;

	private AudioHelper(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mediaButtonReceiver = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
	}

	public int getMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void adjustVolumeForEffect(boolean isForUp) {
		if(LibraryConfig.DEBUG) {
			Log.e("AudioHelper", "adjustVolumeForAudioEffect:" + isForUp);
		}
		int max = getMaxVolume();
		// The step is about 13% of the range, e.g. max 15 gives round(1.95) = 2; at volume 14
		// going up, min(15, 16) keeps the result at 15.
		int step = Math.round(max * 0.13f);
		int volume = getVolume();
		if(isForUp) {
			volume = Math.min(max, volume + step);
		} else {
			volume = Math.max(0, volume - step);
		}
		// Unlike adjustVolume, no FLAG_SHOW_UI is passed, so the system volume panel is not shown.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public void setVolumeFraction(float volumeFraction) {
		// The cast truncates, e.g. fraction 0.5 with max 15 sets volume 7.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (getMaxVolume() * volumeFraction), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public float getVolumeFraction() {
		return ((float) getVolume()) / getMaxVolume();
	}

	/**
	 * 请求音频焦点
	 */
	public boolean requestFocus() {
		int request = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if(LibraryConfig.DEBUG) {
			Log.i("AudioHelper", "requestAudioFocus:" + request);
		}
		// A granted request drops any pending resume, so the next AUDIOFOCUS_GAIN callback does
		// not call play.
		boolean success = request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		if(resumeOnFocusGain && success) {
			resumeOnFocusGain = false;
		}
		return success;
	}

	/**
	 * 释放音频焦点
	 */
	public void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	public void registerMediaButton() {
		if(mediaButtonRegistered) {
			return;
		}
		if(SystemUtil.isHighApiLevel()) {
			unregisterMediaButton();
		}
		try {
			audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
			// The flag is set only after the call succeeds, so a failed registration is tried
			// again on the next call.
			mediaButtonRegistered = true;
		} catch(Exception e) {
			if(LibraryConfig.DEBUG) {
				Log.w("AudioHelper", e.getMessage());
			}
		}
	}

	public void unregisterMediaButton() {
		if(!mediaButtonRegistered) {
			return;
		}
		// The flag is cleared before the call, so a later registerMediaButton tries again even if
		// unregistering throws.
		mediaButtonRegistered = false;
		try {
			audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		} catch(Exception e) {
			if(LibraryConfig.DEBUG) {
				Log.w("AudioHelper", e.getMessage());
			}
		}
	}

	/**
	 * Registers the RemoteControlClient with the AudioManager.
	 */
	public boolean registerClient(RemoteControlClient remoteControlClient) {
		try {
			// A thrown exception is swallowed and reported as false, so callers must check the
			// result.
			audioManager.registerRemoteControlClient(remoteControlClient);
			return true;
		} catch(Exception e) {
			if(LibraryConfig.DEBUG) {
				Log.w("AudioHelper", e.getMessage());
			}
			return false;
		}

	}

	public boolean unregisterClient(RemoteControlClient remoteControlClient) {
		try {
			audioManager.unregisterRemoteControlClient(remoteControlClient);
			return true;
		} catch(Exception e) {
			if(LibraryConfig.DEBUG) {
				Log.w("AudioHelper", e.getMessage());
			}
			return false;
		}
	}

	public boolean isResumeOnFocusGain() {
		return resumeOnFocusGain;
	}

	/**
	 * True when playback was paused by a focus loss and should resume when focus returns.
	 */
	public void setResumeOnFocusGain(boolean resumeOnFocusGain) {
		this.resumeOnFocusGain = resumeOnFocusGain;
	}

	/**
	 * 调整音量
	 */
	public void adjustVolume(boolean isForUp) {
		// Moves one system step up or down and shows the volume panel.
		audioManager.adjustSuggestedStreamVolume(isForUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * 音频焦点改变监听。<br/>
	 *
	 * AUDIOFOCUS_GAIN焦点获得<br/>
	 * AUDIOFOCUS_LOSS焦点丢失<br/>
	 * AUDIOFOCUS_LOSS_TRANSIENT焦点暂时失去<br/>
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if(LibraryConfig.DEBUG) {
			Log.i("AudioHelper", "onAudioFocusChange:" + focusChange);
		}
		// Example: a transient loss while playing sets the flag and pauses, and the later gain
		// calls play and clears the flag. Any other focus code returns without action.
		switch(focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if(resumeOnFocusGain) {
					AudioController.getInstance().play();
				}
				resumeOnFocusGain = false;
				return;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS:
				// The OR keeps the flag true across repeated losses, even though the first pause
				// makes isPlaying false.
				resumeOnFocusGain = resumeOnFocusGain || AudioController.getInstance().isPlaying();
				break;
			default:
				return;
		}
		// Only the two loss cases reach this pause.
		AudioController.getInstance().pause();
	}
}
