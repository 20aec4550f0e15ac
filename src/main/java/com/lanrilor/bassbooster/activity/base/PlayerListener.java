/*
 * Declares callbacks for play state, play mode, track start, stop and change, and theme events;
 * BaseActivity and BaseFragment register with AudioController for them.
 */
package com.lanrilor.bassbooster.activity.base;

import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.theme.Theme;

public interface PlayerListener {
    void onSwitchChanged(boolean playing);

    void onPlayModeChanged(int position);

    void onMusicStart();

    void onMusicStop();

    void onMusicChanged(Music newMusic);

    void onEventReceived(Theme theme);
}
