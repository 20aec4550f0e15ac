/*
 * Runs a fixed creation sequence for its subclasses through a final onCreate. The sequence first
 * redirects to WelcomeActivity when the shared library context isn't initialized. It then
 * registers with the AudioController singleton, calls ActivityBinder.bind when allowed, inflates
 * getLayoutId() and calls initViews. Once the views exist, it pushes the current theme and track
 * through the listener callbacks, so a subclass renders the same way at creation as on later
 * events. onDestroy undoes the registration, and the other listener callbacks are empty for
 * subclasses to override.
 */
package com.lanrilor.bassbooster.activity.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.View;

import com.lb.library.LibraryContext;
import com.lb.library.ViewUtils;
import com.lb.library.permission.PermissionHelper;
import com.lanrilor.bassbooster.activity.WelcomeActivity;
import com.lanrilor.bassbooster.dialog.ActivityResultHandler;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.AudioHelper;
import com.lanrilor.bassbooster.model.theme.Theme;
import com.lanrilor.bassbooster.model.theme.ThemeManager;
import com.lanrilor.bassbooster.support.ActivityBinder;
import com.lanrilor.bassbooster.support.RingtoneSetter;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements PlayerListener, PermissionHelper.PermissionCallbacks {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Root view inflated in onCreate; it stays null when onCreate returns early for the welcome
     * redirect or an intercepted create.
     */
    protected View contentView;

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    @Override
    public void onPlayModeChanged(int position) {
    }

    public void onFragmentVisibility(BaseFragment fragment, boolean addToBackStack) {
    }

    @Override
    public void onMusicChanged(Music newMusic) {
    }

    @Override
    public void onEventReceived(Theme theme) {
        // Enables or disables the whole content tree to match the theme; onCreate calls this only
        // after contentView has been set.
        ViewUtils.setEnabled(contentView, theme.isEnabled());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onSwitchChanged(boolean playing) {
    }

    /**
     * Returning true skips the welcome redirect, for an activity that must run before the library
     * context is initialized.
     */
    protected boolean needsWelcome() {
        return false;
    }

    /**
     * Returning true stops onCreate right after the welcome check: no listener is registered,
     * nothing is bound and no layout is inflated, so the subclass does its own setup.
     */
    protected boolean shouldInterceptCreate(Bundle savedState) {
        return false;
    }

    public void onReady() {
    }

    @Override
    public void onMusicStart() {

    }

    @Override
    public void onMusicStop() {

    }

    protected boolean shouldBindService() {
        return true;
    }

    protected boolean shouldSyncState() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ActivityResultHandler with the application context, after the
        // superclass has dispatched it to fragments.
        ActivityResultHandler.onActivityResult(getApplicationContext(), requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-delivers the current track so a subclass can refresh its views after a configuration
        // change that did not recreate the activity.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @SuppressLint("NewApi")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With needsWelcome false, an activity cannot start before the library context is
        // initialized. It restarts through WelcomeActivity in a new task, carries the launch
        // intent's data URI along and finishes itself.
        if (!needsWelcome() && !LibraryContext.getInstance().isInitialized()) {
            Intent intent = new Intent(BaseActivity.this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getIntent() != null) {
                intent.setData(getIntent().getData());
            }
            startActivity(intent);
            finish();
            return;
        }
        if (shouldInterceptCreate(savedInstanceState)) {
            return;
        }
        // Registered before the layout is inflated; onDestroy removes it again.
        AudioController.getInstance().addListener(this);
        ActivityBinder binder = new ActivityBinder();
        if (shouldBindService()) {
            binder.bind(this);
        }

        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
        initViews(contentView, savedInstanceState);
        // Runs after initViews so the subclass's views exist when the current theme and track are
        // pushed through onEventReceived and onMusicChanged.
        if (shouldSyncState()) {
            Theme theme = ThemeManager.getInstance().getTheme();
            onEventReceived(theme);
            Music music = AudioController.getInstance().getCurrentMusic();
            onMusicChanged(music);
        }
    }

    @Override
    protected void onDestroy() {
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Media and volume keys return true, which consumes the event so super.onKeyDown never
        // handles them; all other keys fall through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                AudioController.getInstance().play();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // True raises the volume and false lowers it, through AudioHelper instead of the
                // default key handling.
                AudioHelper.getInstance().adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().next();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().previous();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                AudioController.getInstance().playOrPause();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the PermissionCallbacks receiver for the result.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Notifies RingtoneSetter each time the activity returns from being stopped.
        RingtoneSetter.onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
