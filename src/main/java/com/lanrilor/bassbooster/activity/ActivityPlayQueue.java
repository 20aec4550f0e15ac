/*
 * Full-screen host for PlayQueueFragment, opened through the static start helper with no extras.
 */
package com.lanrilor.bassbooster.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lb.library.AndroidUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.fragment.PlayQueueFragment;

public class ActivityPlayQueue extends BaseActivity {

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityPlayQueue.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new PlayQueueFragment(), PlayQueueFragment.class.getSimpleName())
                    .commit();
        }
    }
}
