/*
 * Builds the music library screen: a toolbar whose left button opens the drawer, a tab row
 * inserted into the app bar, and a view pager with five child list pages. Options-menu handling
 * and floating-button resets are passed on to whichever child page is current, found through the
 * pager adapter's fragment tag. The selected tab is saved in onPause and restored on the next
 * initViews. Theme events recolour the tab row.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.lb.library.DensityUtil;
import com.lb.library.LibraryConfig;
import com.lb.library.ScreenUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.adapter.MainPagerAdapter;
import com.lanrilor.bassbooster.activity.MainActivity;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.activity.base.BaseListFragment;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.DisplayOptions;
import com.lanrilor.bassbooster.view.CustomFloatingActionButton;
import com.lanrilor.bassbooster.view.index.RecyclerLocationView;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseListFragment implements TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void initViews(final View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        setupToolbar(activity, activity.getString(R.string.library), R.drawable.vector_menu_left, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) activity).openDrawer();
            }
        });
        // The tab row scrolls away with the content, comes back on any downward scroll and snaps
        // fully in or out.
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        getAppBarLayout().addView(inflater.inflate(R.layout.fragment_main_tab, null), layoutParams);

        setHasOptionsMenu(true);

        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);

        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        List<String> titles = new ArrayList<String>();

        // Pages and titles are added in pairs so that list positions line up with tab positions.
        fragments.add(MusicListFragment.newInstance(DisplayOptions.getDefaultSet(activity)));
        titles.add(getString(R.string.track).toUpperCase());

        fragments.add(AlbumListFragment.newInstance(-4));
        titles.add(getString(R.string.artist).toUpperCase());

        fragments.add(AlbumListFragment.newInstance(-5));
        titles.add(getString(R.string.album).toUpperCase());

        fragments.add(AlbumListFragment.newInstance(-8));
        titles.add(getString(R.string.genre).toUpperCase());

        fragments.add(AlbumListFragment.newInstance(-6));
        titles.add(getString(R.string.folder).toUpperCase());
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // In portrait the tab row fills the width; in landscape it wraps its content.
        if (!ScreenUtils.isLandscape(activity)) {
            tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // fixed tabs only when every tab gets at least 85dp
        if (ScreenUtils.getScreenWidth(activity) > DensityUtil.dp2px(activity, 85 * fragments.size())) {
            // Five tabs need more than 425 dp. At density 3 that is 1275 px, so a 1080 px wide
            // screen takes the scrollable branch.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // The modulo keeps a saved index in range: a stored 7 with five tabs opens tab 2.
        viewPager.setCurrentItem(AppSettings.getInstance().getMainTabIndex() % fragments.size());
        // Runs the tab handler once for the starting tab after the pager's pending work, so the
        // options menu is rebuilt and onReady is called for the restored page.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
            }
        });
        // Applies the current theme to the new tab row through the same path that theme events
        // use.
        onEventReceived(ThemeManager.getInstance().getTheme());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Forwards the item to the visible child page and reports it as handled whether or not a
        // child exists.
        BaseFragment baseFragment = getCurrentFragment();
        if (baseFragment != null) {
            baseFragment.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Skipped when the fragment is not attached. Otherwise the current child adds its own
        // items to the menu.
        if (isAdded()) {
            BaseFragment baseFragment = getCurrentFragment();
            if (baseFragment != null) {
                baseFragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
            }
        }
    }

    /**
     * Looks up the current page by the tag the adapter builds from the pager id and position. Any
     * exception yields null, such as one thrown while the adapter is still null, or a child that
     * is not a BaseFragment.
     */
    private BaseFragment getCurrentFragment() {
        try {
            return (BaseFragment) getChildFragmentManager()
                    .findFragmentByTag(pagerAdapter.makeFragmentName(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each selection rebuilds the options menu, so onPrepareOptionsMenu takes its items from
        // the newly current page.
        activity.invalidateOptionsMenu();
        activity.onReady();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the tab for the next start. It is read back, modulo the tab count, in
        // initViews.
        AppSettings.getInstance().setMainTabIndex(viewPager.getCurrentItem());
    }

    @Override
    public void onEventReceived(Theme theme) {
        super.onEventReceived(theme);
        // Recolours the tab row after the base class has handled the theme.
        ThemeManager.getInstance().applyToTabLayout(tabLayout, theme);
    }

    @Override
    public void resetFabAndLocation(final CustomFloatingActionButton mFab, final RecyclerLocationView mRecyclerLocationView) {
        super.resetFabAndLocation(mFab, mRecyclerLocationView);
        // viewPager stays null until initViews runs. The reset is posted so the current child is
        // looked up after pending pager work, and any failure is only printed.
        if (viewPager != null) {
            viewPager.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        BaseFragment baseFragment = getCurrentFragment();
                        if (baseFragment != null) {
                            baseFragment.resetFabAndLocation(mFab, mRecyclerLocationView);
                        }
                        if (LibraryConfig.DEBUG) Log.i("FragmentMain", "resetFabAndLocation:" + viewPager.getCurrentItem());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
