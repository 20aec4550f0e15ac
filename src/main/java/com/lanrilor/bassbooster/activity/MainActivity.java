/*
 * Fills three containers once on first creation: the main page, the drawer menu and the mini
 * player. Other code puts pages in front through onFragmentVisibility, which replaces the main
 * container with slide animations. Each back stack change calls onReady, which hands the floating
 * button and the locator to whatever fragment now fills the main container, or detaches them when
 * none does. Back closes the drawer first, then pops the back stack, and only at the root shows
 * the exit interstitial before finishing.
 */
package com.lanrilor.bassbooster.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lb.library.ViewUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.activity.fragment.GuideFragment;
import com.lanrilor.bassbooster.activity.fragment.MainControlFragment;
import com.lanrilor.bassbooster.activity.fragment.MainFragment;
import com.lanrilor.bassbooster.activity.fragment.MoreMenuFragment;
import com.lanrilor.bassbooster.activity.fragment.PlaylistFragment;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.AdManager;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.view.CustomFloatingActionButton;
import com.lanrilor.bassbooster.view.index.RecyclerLocationView;

/**
 * The main screen: the drawer menu, the main page (the Library or the playlists, as saved), the
 * mini player, and the floating button and locator that the page in front binds to its list.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        drawerLayout = findViewById(R.id.main_drawer_layout);
        floatingButton = findViewById(R.id.main_float_button);
        // Both views start not allowed to show; the page bound in onReady receives them through
        // resetFabAndLocation.
        floatingButton.setAllowShown(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        FragmentManager fManager = getSupportFragmentManager();
        // Whatever page comes to the front binds the button and the locator again.
        fManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                onReady();
            }
        });
        // After recreation the fragment manager restores these fragments itself, so adding them
        // again would put duplicates in the containers.
        if (savedInstanceState == null) {
            // A saved main page of 1 gives the playlists; any other value, including 0, gives the
            // Library.
            BaseFragment page = AppSettings.getInstance().getMainPage() == 1
                    ? PlaylistFragment.newInstance() : MainFragment.newInstance();
            // commitAllowingStateLoss does not throw when the state was already saved, but such a
            // commit may be lost if the activity is later restored.
            fManager.beginTransaction()
                    .replace(R.id.main_fragment_container, page, page.getClass().getSimpleName())
                    .replace(R.id.main_drawer_container, new MoreMenuFragment(), MoreMenuFragment.class.getSimpleName())
                    .replace(R.id.main_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Lays the first-start guide over the whole screen; back (or its button) takes it away.
     */
    public void showSubFragment() {
        // Added rather than replaced, into its own container, so the main page stays underneath.
        // The back stack entry lets back pop the guide, and that pop also fires the listener that
        // calls onReady.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_sub_container, new GuideFragment(), GuideFragment.class.getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Puts the fragment in front as the main page; with addToBackStack, back returns to the one
     * before.
     */
    @Override
    public void onFragmentVisibility(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        // Only a commit with a back stack entry fires the listener set in initViews. Without one,
        // the replaced page cannot come back, and back at the new page takes the exit path.
        transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onReady() {
        // Posted so that transactions committed before have put their fragment in the container.
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                // findFragmentById returns the fragment last added to the container, which is the
                // page the user sees.
                BaseFragment content = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                // With no page, the button is detached from any list and the locator is kept from
                // showing.
                if (content == null) {
                    // The casts choose which attach overload receives the two nulls.
                    floatingButton.attach((RecyclerView) null, (MusicSet) null);
                    locationView.setAllowShown(false);
                    return;
                }
                content.resetFabAndLocation(floatingButton, locationView);
            }
        });
    }

    @Override
    public void onEventReceived(Theme theme) {
        super.onEventReceived(theme);
        // Only the views owned by the activity are themed here; the fragments receive the same
        // theme event themselves.
        ViewUtils.setBackground(contentView, theme.getBackground());
        ThemeManager.getInstance().applyToButton(floatingButton, theme);
        ThemeManager.getInstance().applyToRecyclerLocation(locationView, theme);
    }

    @Override
    public void onBackPressed() {
        // The checks run in order. For example, with the guide shown and the drawer closed, back
        // pops the guide. With an empty back stack, finish runs only from the callback handed to
        // AdManager.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            AdManager.showInterstitialBeforeExit(this, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
