/*
 * Opens one MusicSet from the intent in a MusicListFragment, with MainControlFragment in the
 * control container. The floating button and location view start hidden. After each fragment
 * change, onReady lets the fragment now in the main container configure them through
 * resetFabAndLocation. onFragmentVisibility swaps the main fragment with slide animations,
 * optionally on the back stack.
 */
package com.lanrilor.bassbooster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.activity.fragment.MainControlFragment;
import com.lanrilor.bassbooster.activity.fragment.MusicListFragment;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.view.CustomFloatingActionButton;
import com.lanrilor.bassbooster.view.index.RecyclerLocationView;

public class ActivityRelativeAlbum extends BaseActivity {
    private RecyclerLocationView locationView;
    private CustomFloatingActionButton floatingButton;

    /**
     * The set travels as a Parcelable extra under "KEY_OPEN_FRGEMNT_SET", which initViews reads
     * back with the same key spelling.
     */
    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityRelativeAlbum.class);
        intent.putExtra("KEY_OPEN_FRGEMNT_SET", musicSet);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relative_album;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        floatingButton = findViewById(R.id.main_float_button);
        // Both views stay hidden until the fragment in the main container enables them in
        // resetFabAndLocation.
        floatingButton.setAllowShown(false);

        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        FragmentManager fManager = getSupportFragmentManager();

        // Re-running onReady on every back stack change reconfigures the button and location view
        // for whichever fragment is visible after a push or pop.
        fManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onReady();
            }
        });

        // On recreation the fragment manager restores the fragments itself, so the set is only
        // read on first creation.
        if (savedInstanceState == null) {
            MusicSet set = getIntent().getParcelableExtra("KEY_OPEN_FRGEMNT_SET");
            if (set != null) {
                MusicListFragment fragment = null;
                // Only sets with id -5 or -4 get a list fragment. Any other id finishes the
                // activity before any fragment is added.
                if (set.getId() == -5 || set.getId() == -4) {
                    fragment = MusicListFragment.newInstance(set);
                }
                if (fragment == null) {
                    finish();
                    return;
                }
                fManager.beginTransaction()
                        .replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                        .replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
            }
        }

        // Also runs when no set was passed, in which case onReady finds an empty container and
        // detaches the button.
        onReady();
    }

    @Override
    public void onFragmentVisibility(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(
                R.anim.right_in,
                R.anim.left_out,
                R.anim.left_in,
                R.anim.right_out
        );
        transaction.replace(R.id.main_fragment_container,
                fragment, fragment.getClass().getSimpleName());
        // With addToBackStack it goes on the back stack, so back returns to the previous
        // one. Otherwise it replaces without history. The animations are right_in/left_out going
        // forward and left_in/right_out on pop.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onEventReceived(Theme theme) {
        super.onEventReceived(theme);

        ThemeManager.getInstance().applyToButton(floatingButton, theme);
        ThemeManager.getInstance().applyToRecyclerLocation(locationView, theme);
    }

    @Override
    public void onReady() {
        // Posting defers the lookup until after the queued fragment transaction has run, because
        // commit only schedules it and findFragmentById would still see the old content.
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment content = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);

                if (content == null) {
                    // The typed nulls select one attach overload and leave the button unattached
                    // to any list.
                    floatingButton.attach((RecyclerView) null, (MusicSet) null);
                    locationView.setAllowShown(false);
                    return;
                }
                content.resetFabAndLocation(floatingButton, locationView);
            }
        });
    }
}
