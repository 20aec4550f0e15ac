/*
 * Lets the user cut one part out of an audio track and save it as a new file. initViews pauses the
 * shared controller, prepares an AudioPlayer for the track passed in the intent, and loads the
 * waveform on a background executor. The editing controls stay disabled until LoadSoundTask hands
 * the SoundFile to SoundWaveView. The clip bounds can be changed by dragging the wave, by the 10
 * ms buttons, by typing times or by marking the playing position, and each of these keeps the
 * wave, both time fields, the length label and the player's start and end in step. Saving runs
 * through saveWithCheck, one or two dialogs and SaveClipTask, which writes the frames, registers
 * the clip and closes the screen on success.
 */
package com.lanrilor.bassbooster.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.EditTextUtil;
import com.lb.library.FileUtils;
import com.lb.library.KeyboardUtil;
import com.lb.library.SelectorUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;
import com.lb.library.ViewUtils;
import com.lb.library.dialog.DialogUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.entity.Music;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.MusicUtils;
import com.lanrilor.bassbooster.model.soundclip.AudioPlayer;
import com.lanrilor.bassbooster.model.soundclip.SoundFile;
import com.lanrilor.bassbooster.model.soundclip.SoundWaveView;
import com.lanrilor.bassbooster.model.soundclip.StepTouchListener;
import com.lanrilor.bassbooster.model.soundclip.TimeEditText;
import com.lanrilor.bassbooster.support.AdManager;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.StoragePaths;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The activity is the listener for its own buttons, the wave view's clip edits, typed times, the
 * hold-to-step arrows and the player's callbacks, so every change to the clip state passes through
 * this class.
 */
public class ActivityAudioEditor extends BaseActivity implements View.OnClickListener, SoundWaveView.OnClipChangedListener, TimeEditText.OnInputTimeChangedListener, StepTouchListener.OnStepListener, AudioPlayer.OnPlayerListener {

    /**
     * The track being edited, read from the "music" intent extra. It is null when no extra was
     * given, and then no player is created and an error toast is shown.
     */
    private Music mMedia;

    private Toolbar mToolbar;

    private SoundWaveView mSoundWaveView;
    private TextView mLengthText;

    private TimeEditText mStart;
    private TimeEditText mEnd;

    private ImageView mPlay;
    private ImageView mStartPlus;
    private ImageView mStartMinus;
    private ImageView mEndPlus;
    private ImageView mEndMinus;

    private ImageView mZoomIn;
    private ImageView mZoomOut;

    private TextView mStartTitle;
    private TextView mEndTitle;

    private ImageView mPrevious;
    private ImageView mNext;

    /**
     * Plays the track within the current clip range. It is created only in initViews when mMedia
     * is non-null, which is why onDestroy and onStop check it for null.
     */
    private AudioPlayer mAudioPlayer;

    /**
     * This cached thread pool is shared by the load and save tasks, so they run through it rather
     * than through AsyncTask's default serial executor.
     */
    private Executor mExecutor;

    /**
     * The extra key "music" must match the one initViews reads back with getParcelableExtra, or
     * mMedia ends up null.
     */
    public static void start(Context context, Music media) {
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        intent.putExtra("music", media);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("ResourceType")
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Pauses the app's main playback first so it does not sound over the editor's own player.
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.vector_menu_back);
        mToolbar.setTitle(R.string.batch_edit);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The menu is cleared before inflating so its items are not added twice if the toolbar
        // already held a menu.
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (R.id.menu_save == id) {
                    mAudioPlayer.pause();
                    // The play button doubles as a loaded-and-idle flag. It is enabled only after
                    // LoadSoundTask succeeds and is disabled again while SaveClipTask runs, so
                    // saving cannot begin before the wave exists or during a save.
                    if (mPlay.isEnabled()) {
                        SaveClipTask task = new SaveClipTask(mSoundWaveView.getSoundFile());
                        saveWithCheck(task);
                    }
                }
                return true;
            }
        });

        mSoundWaveView = findViewById(R.id.audio_editor_wave);
        mLengthText = findViewById(R.id.audio_editor_length);

        mStart = findViewById(R.id.audio_editor_start_time);
        mEnd = findViewById(R.id.audio_editor_end_time);

        mPlay = findViewById(R.id.audio_editor_play);
        mStartPlus = findViewById(R.id.audio_editor_start_plus);
        mStartMinus = findViewById(R.id.audio_editor_start_minus);
        mEndPlus = findViewById(R.id.audio_editor_end_plus);
        mEndMinus = findViewById(R.id.audio_editor_end_minus);

        mZoomIn = findViewById(R.id.audio_editor_zoom_in);
        mZoomOut = findViewById(R.id.audio_editor_zoom_out);

        mStartTitle = findViewById(R.id.audio_editor_start);
        mEndTitle = findViewById(R.id.audio_editor_end);

        mPrevious = findViewById(R.id.audio_editor_previous);
        mNext = findViewById(R.id.audio_editor_next);

        mStartPlus.setOnClickListener(this);
        mStartMinus.setOnClickListener(this);
        mEndPlus.setOnClickListener(this);
        mEndMinus.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mZoomIn.setOnClickListener(this);
        mZoomOut.setOnClickListener(this);
        mStartTitle.setOnClickListener(this);
        mEndTitle.setOnClickListener(this);

        // Each arrow gets its own StepTouchListener, and onStep tells the two apart by the view it
        // is handed.
        mPrevious.setOnTouchListener(new StepTouchListener(this));
        mNext.setOnTouchListener(new StepTouchListener(this));

        int radius = DensityUtil.dp2px(this, 4);
        int stroke = DensityUtil.dp2px(this, 1);
        // An opaque white stroke around a fill of white at alpha 0x33 of 0xFF, about 20%.
        int strokeColor = Color.WHITE;
        int fillColor = 0x33FFFFFF;
        ViewUtils.setBackground(mStartTitle, DrawableUtil.createRoundRect(radius, stroke, strokeColor, fillColor));
        ViewUtils.setBackground(mEndTitle, DrawableUtil.createRoundRect(radius, stroke, strokeColor, fillColor));

        ImageViewCompat.setImageTintList(mZoomIn, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(mZoomOut, getResources().getColorStateList(R.drawable.selector_image_disable));

        mStart.setOnInputTimeChangedListener(this);
        mEnd.setOnInputTimeChangedListener(this);

        mSoundWaveView.setOnClipChangedListener(this);

        // The play button shows play or pause according to its selected state, which
        // onPlayStateChanged sets.
        mPlay.setImageDrawable(SelectorUtil.createSelectedDrawable(this, new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));
        // Everything stays disabled until a SoundFile is loaded. onSoundLoaded enables it again
        // only when loading succeeded.
        setControlsEnabled(false);
        mMedia = getIntent().getParcelableExtra("music");
        mExecutor = Executors.newCachedThreadPool();

        // Loading counts as succeeded only if the player prepared and a duration is known
        boolean isSucceed = false;
        if (mMedia != null) {
            mToolbar.setTitle(mMedia.getTitle());
            mAudioPlayer = new AudioPlayer(mMedia.getPath());
            mAudioPlayer.setOnPlayerListener(this);
            boolean prepared = mAudioPlayer.prepare();
            if (prepared) {
                // A stored duration of 0 is replaced by the one the prepared player reports. If
                // that is also 0, the wave is never loaded and the controls stay disabled.
                if (mMedia.getDuration() == 0) {
                    mMedia.setDuration(mAudioPlayer.getDuration());
                }
                if (mMedia.getDuration() != 0) {
                    new LoadSoundTask().executeOnExecutor(mExecutor, new String[]{mMedia.getPath()});
                    isSucceed = true;
                }

            }
        }
        if (!isSucceed) {
            ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
        }
        // The interstitial is skipped when the activity is recreated from saved state, so it shows
        // once per opening rather than again after a configuration change.
        if (savedInstanceState == null) {
            AdManager.showInterstitialAfterPlay(this);
        }
        AdManager.loadBanner((ViewGroup) findViewById(R.id.audio_editor_ad_container));
    }

    /**
     * Commits any time still being typed in a focused field, then gives the task the clip range,
     * before choosing a dialog. Clips under 60 * 1000 = 60000 ms (one minute) show a warning
     * first, but only while that setting is on.
     */
    private void saveWithCheck(SaveClipTask task) {
        if (mStart.isFocused()) {
            mStart.applyInput();
        } else if (mEnd.isFocused()) {
            mEnd.applyInput();
        }
        // Frames are taken from the wave view for the write, while the duration in milliseconds
        // serves both the short-clip test and the new track's metadata.
        task.setStartFrame(mSoundWaveView.getStartFrame());
        task.setEndFrame(mSoundWaveView.getEndFrame());
        task.setDuration(mSoundWaveView.getClipDuration());
        // For example, a clip from 10000 to 40000 ms lasts 30000 ms and gets the warning when the
        // setting is on, while a 90000 ms clip goes straight to the save dialog.
        boolean shortTime = task.duration < 60 * 1000;
        boolean check = AppSettings.getInstance().isShortClipWarning();
        if (shortTime && check) {
            showShortClipDialog(task, check);
        } else {
            showSaveDialog(task);
        }
    }

    /**
     * Both buttons lead on to the save dialog, so the warning never blocks saving. Only "yes"
     * records the confirmation in AppSettings, and only when checkWarning is true.
     */
    private void showShortClipDialog(final SaveClipTask task, final boolean checkWarning) {
        final DialogUtils.Builder builder = TimeUtil.createDialogBuilder(this);
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkWarning) {
                    AppSettings.getInstance().setClipWarningConfirmed(true);
                }
                showSaveDialog(task);
                DialogUtils.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSaveDialog(task);
                DialogUtils.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        builder.title = getString(R.string.audio_editor_title);
        builder.message = getString(R.string.audio_editor_warning);
        builder.positiveButtonText = getString(android.R.string.yes).toUpperCase();
        builder.positiveButtonListener = yesListener;
        builder.negativeButtonText = getString(android.R.string.no).toUpperCase();
        builder.negativeButtonListener = noListener;
        DialogUtils.showDialog(this, builder);
    }

    private void showSaveDialog(final SaveClipTask task) {
        // The field is inflated without a parent because it becomes the dialog's content view.
        final EditText input = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        // Limits the typed name to 120 characters.
        EditTextUtil.setMaxLength(input, 120);
        KeyboardUtil.showKeyboard(input, this);
        // The clip keeps the source file's extension. The same value is appended both when the
        // suggested name is built and when the final path is built in the positive listener.
        final String extension = FileUtils.getExtension(mMedia.getPath(), true);
        // The field is prefilled with the name part of the path that FileUtils.getUniquePath
        // returns. That path is built from the clip directory, the track title and the source
        // extension.
        input.setText(FileUtils.getNameWithoutExtension(FileUtils.getUniquePath(StoragePaths.clipDir + mMedia.getTitle() + extension, getString(R.string.audio_editor_extension))));
        Selection.selectAll(input.getText());
        final DialogUtils.Builder builder = TimeUtil.createDialogBuilder(this);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = EditTextUtil.getText(input, false);
                // An invalid name or an existing file only shows a toast. The dialog stays open
                // because it is dismissed only after the task has started.
                if (TimeUtil.isInvalidFileName(fileName)) {
                    ToastUtil.show(
                            getApplicationContext(),
                            R.string.input_error);
                } else {
                    String path = StoragePaths.clipDir + fileName + extension;
                    // Refuses to overwrite a file already at that path, so the user must pick
                    // another name.
                    if (FileUtils.exists(path)) {
                        ToastUtil.show(
                                getApplicationContext(), R.string.name_exist);
                    } else {
                        // The full output path is the task's only parameter and is read back as
                        // params[0] in doClip.
                        task.executeOnExecutor(mExecutor, new String[]{path});
                        DialogUtils.dismissDialog(ActivityAudioEditor.this, builder);
                    }
                }
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        builder.title = getString(R.string.dlg_save);
        builder.contentView = input;
        builder.positiveButtonText = getString(R.string.dlg_save).toUpperCase();
        builder.positiveButtonListener = positiveListener;
        builder.negativeButtonText = getString(R.string.cancel).toUpperCase();
        builder.negativeButtonListener = negativeListener;
        // Hides the keyboard however the dialog closes, not only through its two buttons.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardUtil.hideKeyboard(input, ActivityAudioEditor.this);
            }
        };
        DialogUtils.showDialog(this, builder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    @Override
    protected boolean shouldSyncState() {
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.audio_editor_play:
                mAudioPlayer.togglePlay();
                break;
            case R.id.audio_editor_start_plus:
                // The start moves 10 ms later but never past the end. For example, with the start
                // at 5000 and the end at 5005 it becomes 5005, not 5010. The value is then read
                // back from the view to update the field and the player.
                int start = Math.min(mSoundWaveView.getClipRightMilliseconds(), mSoundWaveView.getClipLeftMilliseconds() + 10);
                mSoundWaveView.setClipLeft(start, false);
                onStartChanged(mSoundWaveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_start_minus:
                // The start moves 10 ms earlier, floored at 0.
                start = Math.max(0, mSoundWaveView.getClipLeftMilliseconds() - 10);
                mSoundWaveView.setClipLeft(start, false);
                onStartChanged(mSoundWaveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_end_plus:
                // The end moves 10 ms later, capped at the track duration. The matching minus case
                // below floors it at the current start.
                int end = Math.min(mSoundWaveView.getDuration(), mSoundWaveView.getClipRightMilliseconds() + 10);
                mSoundWaveView.setClipRight(end);
                onEndChanged(mSoundWaveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_end_minus:
                end = Math.max(mSoundWaveView.getClipLeftMilliseconds(), mSoundWaveView.getClipRightMilliseconds() - 10);
                mSoundWaveView.setClipRight(end);
                onEndChanged(mSoundWaveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_start:
                // Marking the start from playback works only while playing, and the position must
                // lie before the current end. Both player bounds are reset so that playback stays
                // inside the new clip.
                if (mAudioPlayer.isPlaying()) {
                    int time = mAudioPlayer.getCurrentPosition();
                    // A negative position is ignored without any message.
                    if (time >= 0) {
                        if (time < mSoundWaveView.getClipRightMilliseconds()) {
                            mSoundWaveView.setClipLeft(time, false);
                            mAudioPlayer.setStart(time);
                            mAudioPlayer.setEnd(mSoundWaveView.getClipRightMilliseconds());
                            mStart.setText(TimeUtil.formatSeconds(time));
                            mLengthText.setText(TimeUtil.formatTime(mSoundWaveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_start_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_end:
                if (mAudioPlayer.isPlaying()) {
                    int time = mAudioPlayer.getCurrentPosition();
                    if (time >= 0) {
                        // The comparison is strict, so the end can never be marked at the same
                        // time as the start.
                        if (time > mSoundWaveView.getClipLeftMilliseconds()) {
                            mSoundWaveView.setClipRight(time);
                            mAudioPlayer.setEnd(time);
                            mEnd.setText(TimeUtil.formatSeconds(time));
                            mLengthText.setText(TimeUtil.formatTime(mSoundWaveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_end_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_zoom_in:
                mSoundWaveView.zoomIn();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_out:
                mSoundWaveView.zoomOut();
                updateZoomButtons();
                break;
        }
    }

    /**
     * The zoom buttons are left out because their state depends on the zoom level, which
     * updateZoomButtons checks.
     */
    private void setControlsEnabled(boolean enabled) {
        mPrevious.setEnabled(enabled);
        mNext.setEnabled(enabled);
        mStartTitle.setEnabled(enabled);
        mEndTitle.setEnabled(enabled);
        mSoundWaveView.setEnabled(enabled);
        mPlay.setEnabled(enabled);
        mStartPlus.setEnabled(enabled);
        mStartMinus.setEnabled(enabled);
        mEndPlus.setEnabled(enabled);
        mEndMinus.setEnabled(enabled);
        mStart.setEnabled(enabled);
        mEnd.setEnabled(enabled);
    }

    private void updateZoomButtons() {
        mZoomOut.setEnabled(mSoundWaveView.canZoomOut());
        mZoomIn.setEnabled(mSoundWaveView.canZoomIn());
    }

    @Override
    public void onInputTimeChanged(TimeEditText editText, String input, int time) {
        // A typed start past the end is pulled back to the end and the field is rewritten. For
        // example, with the end at 30000 ms a typed 45000 becomes 30000. A typed end below the
        // start, or an empty end field, becomes the start.
        if (mStart == editText) {
            if (time > mSoundWaveView.getClipRightMilliseconds()) {
                time = mSoundWaveView.getClipRightMilliseconds();
                editText.setText(TimeUtil.formatSeconds(time));
            }
            mSoundWaveView.setClipLeft(time, false);
            mAudioPlayer.setStart(time);
        } else if (mEnd == editText) {
            if (TextUtils.isEmpty(input) || time < mSoundWaveView.getClipLeftMilliseconds()) {
                time = mSoundWaveView.getClipLeftMilliseconds();
                editText.setText(TimeUtil.formatSeconds(time));
            }
            mSoundWaveView.setClipRight(time);
            mAudioPlayer.setEnd(time);
        }
        // The displayed length never drops below the wave view's minimum range, even when the
        // start and end are closer than that.
        int length = mSoundWaveView.getClipRightMilliseconds() - mSoundWaveView.getClipLeftMilliseconds();
        length = (int) Math.max(mSoundWaveView.getMinRangeTime(), length);
        mLengthText.setText(TimeUtil.formatTime(length));
    }

    @Override
    public void onProgressChanged(int progress) {
        mSoundWaveView.setProgress(progress);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // When playback stops, the player's bounds return to the clip, undoing any wider range
        // onSeekTo set for a seek outside the clip. When playback starts, the shared controller is
        // stopped so only the editor plays.
        if (!playing) {
            int start = mSoundWaveView.getClipLeftMilliseconds();
            int end = mSoundWaveView.getClipRightMilliseconds();
            mAudioPlayer.setStart(start);
            mAudioPlayer.setEnd(end);
        } else {
            AudioController.getInstance().stop();
        }
        mPlay.setSelected(playing);
        mSoundWaveView.setPlaying(playing);
    }

    @Override
    public void onSeekTo(int time) {
        // Limit playback to the part of the track that contains the seek position
        int start = mSoundWaveView.getClipLeftMilliseconds();
        int end = mSoundWaveView.getClipRightMilliseconds();
        // For a clip of 10000 to 20000 ms, a seek to 5000 plays 0 to 10000, a seek to 15000 plays
        // 10000 to 20000, and a seek to 25000 plays from 20000 with Integer.MAX_VALUE as the end,
        // so in practice no end limit applies.
        if (time < start) {
            mAudioPlayer.setStart(0);
            mAudioPlayer.setEnd(start);
        } else if (time < end) {
            mAudioPlayer.setStart(start);
            mAudioPlayer.setEnd(end);
        } else {
            mAudioPlayer.setStart(end);
            mAudioPlayer.setEnd(Integer.MAX_VALUE);
        }
        mAudioPlayer.seekTo(time);
    }

    @Override
    public void onTouchChanged(boolean focus) {
        // Touching the wave pauses playback, and releasing it does not resume.
        if (focus) {
            mAudioPlayer.pause();
        }
    }

    @Override
    public void onStartChanged(int startTimeMilliseconds) {
        // A negative start is clamped to 0 before the field and the player receive it. The length
        // is measured against the current end and floored at the minimum range.
        if (startTimeMilliseconds < 0) {
            startTimeMilliseconds = 0;
        }
        mStart.setText(TimeUtil.formatSeconds(startTimeMilliseconds));
        mAudioPlayer.setStart(startTimeMilliseconds);
        int length = mSoundWaveView.getClipRightMilliseconds() - startTimeMilliseconds;
        length = (int) Math.max(mSoundWaveView.getMinRangeTime(), length);
        mLengthText.setText(TimeUtil.formatTime(length));
    }

    @Override
    public void onEndChanged(int endTimeMilliseconds) {
        // This mirrors onStartChanged: a negative end becomes 0, and the length is measured from
        // the current start.
        if (endTimeMilliseconds < 0) {
            endTimeMilliseconds = 0;
        }
        mEnd.setText(TimeUtil.formatSeconds(endTimeMilliseconds));
        mAudioPlayer.setEnd(endTimeMilliseconds);
        int length = endTimeMilliseconds - mSoundWaveView.getClipLeftMilliseconds();
        length = (int) Math.max(mSoundWaveView.getMinRangeTime(), length);
        mLengthText.setText(TimeUtil.formatTime(length));
    }

    @Override
    protected void onDestroy() {
        // The player is null when no track was passed, so release runs only if one was created.
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStep(View target) {
        // Stepping works only while playing. Otherwise both arrows show the same "no playing"
        // toast.
        if (target == mPrevious) {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.rewind();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        } else if (target == mNext) {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.fastForward();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses when the screen leaves the foreground so the clip does not keep sounding. Release
        // waits for onDestroy.
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    /**
     * This is a raw AsyncTask. doInBackground runs on an executor thread and onPostExecute runs on
     * the main thread, which lets onSoundLoaded touch views.
     */
    private class LoadSoundTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFile((String[]) params);
        }

        protected SoundFile loadFile(String... params) {
            String path = params[0];
            // A null result here is treated as a load failure by onSoundLoaded.
            return SoundFile.create(path);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSoundLoaded((SoundFile) o);
        }

        protected void onSoundLoaded(SoundFile soundFile) {
            // Stops if the wave view is gone by the time loading finishes.
            if (mSoundWaveView == null) {
                return;
            }
            if (soundFile != null) {
                mSoundWaveView.setSoundFile(soundFile);
                updateZoomButtons();
                setControlsEnabled(true);
                // Caps both time fields at the track length, so typed times cannot go beyond it.
                mStart.setMaxTime(mSoundWaveView.getDuration());
                mEnd.setMaxTime(mSoundWaveView.getDuration());
            } else {
                ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }

    private class SaveClipTask extends AsyncTask {
        /**
         * The fields are filled by saveWithCheck before execution. The frames bound the write, and
         * the duration in milliseconds becomes the new track's length.
         */
        SoundFile soundFile;
        int startFrame;
        int endFrame;
        int duration;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the write starts. Disabling the play button also
            // keeps the save menu from starting another task.
            setControlsEnabled(false);
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doClip((String[]) params);
        }

        protected Boolean doClip(String... params) {
            // The end frame is exclusive. For example, startFrame 100 and endFrame 400 write 300
            // frames beginning at frame 100.
            int totalFrames = endFrame - startFrame;
            boolean succeed = false;
            File file = new File(params[0]);
            try {
                // The file is created before writeFile, and an exception at any later step falls
                // through to the catch with succeed still false.
                FileUtils.createFile(file.getAbsolutePath(), false);
                soundFile.writeFile(file, startFrame, totalFrames);
                Music music = buildClipMusic(file, mMedia);
                // The database entry is added only after the MediaStore accepted the clip. An
                // insert result of -1 counts as failure and takes the MediaStore entry back out.
                if (MusicUtils.saveToMediaStore(getApplicationContext(), music)) {
                    long result = DBManager.getInstance().insertMusic(music);
                    succeed = result != -1;
                    if (!succeed) {
                        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{music.getPath()});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failure at any step, including an exception, deletes the written file so no
            // unregistered clip is left on disk.
            if (!succeed) {
                FileUtils.deleteFile(file);
            }
            return succeed;
        }

        /**
         * The title comes from the chosen file name, while artist, album and MIME type are copied
         * from the source. The duration is the clip length from the task, and the size and date
         * come from the file, so this must be called after writeFile.
         */
        private Music buildClipMusic(File file, Music from) {
            Music music = new Music();
            music.setTitle(FileUtils.getNameWithoutExtension(file.getAbsolutePath()));
            music.setArtist(from.getArtist());
            music.setAlbum(from.getAlbum());
            music.setAlbumId(from.getAlbumId());
            music.setMimeType(from.getMimeType());
            music.setArtistId(from.getArtistId());
            music.setDuration(duration);
            music.setSize(file.length());
            music.setDateModified(file.lastModified());
            music.setPath(file.getAbsolutePath());
            return music;
        }

        @Override
        protected void onPostExecute(Object o) {
            onClipFinished((Boolean) o);
        }

        protected void onClipFinished(Boolean succeed) {
            // The controls are re-enabled only if the view still exists. After a failure this lets
            // the user try again.
            if (null != mSoundWaveView) {
                setControlsEnabled(true);
            }
            ToastUtil.show(getApplicationContext(), succeed ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            // On success, the controller's listeners are told to refresh and the editor closes. On
            // failure the screen stays open.
            if (succeed) {
                AudioController.getInstance().notifyListenersRefresh();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }
    }
}
