/*
 * Equalizer screen hosting boost, equalizer, tone and limit fragments in a ViewPager linked to a
 * TabLayout. The selected tab is saved to AppSettings on every selection and restored when the
 * screen opens. Equalizer data is initialised before the base class creates the screen, and an
 * interstitial is requested only on a fresh start, not when state is restored.
 */
package com.lanrilor.bassbooster.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelnotra.lanrilor.bassbooster.fragment.BoosterFragment;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.adapter.MainPagerAdapter;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.fragment.EqualizerFragment;
import com.lanrilor.bassbooster.activity.fragment.LimitFragment;
import com.lanrilor.bassbooster.activity.fragment.ToneFragment;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.support.AdManager;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.view.CustomToolbarLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivityEqualizer extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        CustomToolbarLayout.setupSpace(contentView.findViewById(R.id.equalizer_space), true);
        // Back button
        contentView.findViewById(R.id.equalizer_back).setOnClickListener(this);
        //TabLayout
        TabLayout tabLayout = contentView.findViewById(R.id.equalizer_tab_layout);
        //ViewPager
        viewPager = contentView.findViewById(R.id.equalizer_view_pager);
        //Fragment
        List<Fragment> fragments = new ArrayList<>();
        //tab title
        List<String> titles = new ArrayList<>();

        // Fragments and titles are added in pairs, so index i in one list matches index i in the
        // other. The saved tab index refers to these positions, from 0 for Boost to 3 for Limit.
        fragments.add(BoosterFragment.newInstance());
        titles.add("Boost");

        fragments.add(EqualizerFragment.newInstance());
        titles.add("Equal");

        fragments.add(ToneFragment.newInstance());
        titles.add("Tone");

        fragments.add(LimitFragment.newInstance());
        titles.add("Limit");

        // ViewPager setup
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        // Opens on the tab chosen last
        viewPager.setCurrentItem(AppSettings.getInstance().getEqualizerTab());
        //TabLayout
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // A non-null bundle means the activity is being recreated, so no interstitial is requested
        // then.
        if (savedInstanceState == null) {
            AdManager.showInterstitialAfterEqualizer(this);
        }
    }

    @Override
    protected boolean shouldSyncState() {
        return false;
    }

    @Override
    protected boolean shouldInterceptCreate(Bundle savedInstanceState) {
        EqualizerDataHelper.getInstance().initialize();
        return super.shouldInterceptCreate(savedInstanceState);
    }

    public Fragment getFragment(int position) {
        // Finds the page by the tag the pager adapter builds from the ViewPager id and the
        // position. It returns null if that page's fragment has not been added yet.
        return getSupportFragmentManager().findFragmentByTag(pagerAdapter.makeFragmentName(viewPager.getId(), position));
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every new selection overwrites the saved tab; the next launch opens on it through
        // setCurrentItem.
        AppSettings.getInstance().setEqualizerTab(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onClick(View v) {
        if (R.id.equalizer_back == v.getId()) {
            this.onBackPressed();
        }
    }
}
