package com.lanrilor.bassbooster.activity.base;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lb.library.StatusBarUtil;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;

/**
 * Base of the list screens. Each one gets its own app bar with a toolbar above its layout, and
 * reloads its list (refresh) whenever the player reports a list change (onMusicStop).
 */
public abstract class BaseListFragment extends BaseFragment {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.fragment_base_list, null);
        appBarLayout = root.findViewById(R.id.app_bar_layout);
        toolbar = root.findViewById(R.id.toolbar);
        StatusBarUtil.fitStatusBarSpace(root.findViewById(R.id.status_bar_space));
        inflater.inflate(getLayoutId(), (ViewGroup) root.findViewById(R.id.list_content), true);
        return root;
    }

    /**
     * Reloads the list. Runs on every list change the player reports.
     */
    public void refresh() {
    }

    @Override
    public void onMusicStop() {
        refresh();
    }

    /**
     * Makes this fragment's toolbar the activity's action bar, so the fragment's options menu shows
     * in it, with a title (null for none) and a navigation icon with its click.
     */
    public void setupToolbar(BaseActivity activity, String title, int navigationIcon, View.OnClickListener navigationListener) {
        appBarLayout.setVisibility(View.VISIBLE);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(title);
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(navigationListener);
    }

    /**
     * The same with a back arrow that goes back.
     */
    public void setupToolbar(BaseActivity activity, String title) {
        setupToolbar(activity, title, R.drawable.vector_menu_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    public void setTitle(BaseActivity activity, String title) {
        setupToolbar(activity, title);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * No title: a list inside another fragment (a Library tab) hides its app bar under the host's
     * one; a list shown on its own keeps only the back arrow and its menu.
     */
    public void clearTitle() {
        if (getParentFragment() != null) {
            appBarLayout.setVisibility(View.GONE);
        } else {
            setupToolbar(activity, null);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }
}
