/*
 * Gives fragments a final onCreateView that inflates the layout, marks the view alive, calls
 * initViews, registers with AudioController and pushes the current track. onDestroyView marks the
 * view dead and unregisters. An optional load path runs loadData through BackgroundRunner, using
 * the fragment itself as the Runnable. It hands the result to onDataLoaded on the UI thread only
 * while the shared viewDestroyed flag says a view exists. The hidden state is saved and re-applied
 * across recreation.
 */
package com.lanrilor.bassbooster.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lb.library.LibraryConfig;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.entity.MusicSet;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.view.CustomFloatingActionButton;
import com.lanrilor.bassbooster.view.index.RecyclerLocationView;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseFragment extends Fragment implements PlayerListener, Runnable {

    protected BaseActivity activity;
    protected View rootView;
    /**
     * Starts true because no view exists until onCreateView; it becomes true again after each
     * onDestroyView.
     */
    private AtomicBoolean viewDestroyed = new AtomicBoolean(true);

    protected abstract int getLayoutId();

    protected View inflateLayout(LayoutInflater inflater) {
        // Inflated with no parent; a subclass can override this to build its root another way.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onPlayModeChanged(int position) {
    }

    protected abstract void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onMusicChanged(Music newMusic) {

    }

    @Override
    public void onEventReceived(Theme theme) {

    }

    public void resetFabAndLocation(CustomFloatingActionButton fab, RecyclerLocationView recyclerLocationView) {
        // Attaches the button to no set and stops the location view from being shown.
        fab.attach(null, (MusicSet) null);
        recyclerLocationView.setAllowShown(false);
    }

    protected void onDataLoaded(Object data) {

    }

    protected void goBack() {
        activity.onBackPressed();
    }

    @Override
    public void onSwitchChanged(boolean playing) {
    }

    protected FragmentManager getSupportFm() {
        return activity.getSupportFragmentManager();
    }

    protected void loadDataAsync() {
        // Hands this fragment to BackgroundRunner.execute; run below does the load and posts the
        // result.
        BackgroundRunner.execute(this);
    }

    protected Object loadData() {
        return null;
    }

    @Override
    public void onMusicStart() {

    }

    @Override
    public void onMusicStop() {

    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LibraryConfig.log(this.getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);
        // Falls back to getActivity() when onAttach(Activity) has not set the field.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LibraryConfig.log(this.getClass().getSimpleName(), "onCreateView");
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        rootView = inflateLayout(inflater);
        // Cleared before initViews, so a loadDataAsync started from initViews can still deliver
        // its result.
        viewDestroyed.set(false);
        initViews(rootView, inflater, savedInstanceState);
        // The listener exists only while a view does; the current track is pushed at once so the
        // new views start in sync.
        AudioController.getInstance().addListener(this);
        Music music = AudioController.getInstance().getCurrentMusic();
        onMusicChanged(music);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed.set(true);
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LibraryConfig.log(this.getClass().getSimpleName(), "onDetach");
        super.onDetach();
        // clear the child fragment manager so it is recreated on the next attach
        try {
            Field childFmField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFmField.setAccessible(true);
            childFmField.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        LibraryConfig.log(this.getClass().getSimpleName(), "onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether the fragment is hidden so onViewStateRestored can hide it again after
        // recreation.
        outState.putBoolean("KEY_HIDDEN", isHidden());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("KEY_HIDDEN", false)) {
                // A nested fragment is hidden through its parent's child manager, a top-level one
                // through the activity's; commitAllowingStateLoss does not throw if the host's
                // state was already saved.
                FragmentManager fm = getParentFragment() != null ? getParentFragment().getChildFragmentManager() : getSupportFm();
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(this);
                ft.commitAllowingStateLoss();
            }
        }
    }


    @Override
    public void run() {
        // loadData runs on the thread that calls run, which for loadDataAsync is
        // BackgroundRunner's; the default returns null, so onDataLoaded then receives null.
        final Object data = loadData();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A view destroyed while loadData ran gets no data; a new view loads its own.
                if (!viewDestroyed.get()) {
                    onDataLoaded(data);
                }
            }
        });
    }
}
