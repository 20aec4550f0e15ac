package com.lanrilor.bassbooster.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.activity.fragment.LrcGuideFragment;
import com.lanrilor.bassbooster.activity.fragment.PlayContentFragment;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.support.AppSettings;

/**
 * The now-playing screen: PlayContentFragment fills it; the queue replaces it on screen and the
 * lyrics guide is added over it, each on the back stack.
 */
public class MusicPlayActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new PlayContentFragment(), PlayContentFragment.class.getSimpleName())
                    .commit();
            // The lyrics guide shows on the first visit only.
            if (AppSettings.getInstance().isShowLrcGuide()) {
                AppSettings.getInstance().setShowLrcGuide(false);
                onFragmentVisibility(new LrcGuideFragment(), true);
            }
        }
    }

    @Override
    public void onFragmentVisibility(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        // The queue takes the whole screen (what it covers is hidden, so its menu answers); the
        // guide shows over the pager.
        if (!(fragment instanceof LrcGuideFragment)) {
            for (Fragment shown : getSupportFragmentManager().getFragments()) {
                if (shown.getId() == R.id.main_fragment_container) {
                    transaction.hide(shown);
                }
            }
        }
        transaction.add(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Opens the artist (-4) or album (-5) set of the playing song, as the song menu finds it.
     */
    public void openAlbum(MusicSet set) {
        ActivityRelativeAlbum.start(this, set);
    }
}
