/*
 * Binds the effect page's controls to stored settings. Three single-select groups pick the
 * compress, auto-wah and distortion presets, and two step knobs pick the phaser and chorus
 * presets. initViews loads each value from the EqualizerDataHelper singleton, and the listener
 * callbacks store user changes back there. Three on/off boxes gate the controls: the sound-changer
 * box enables the three groups, and the phaser and chorus boxes each enable their knob and label.
 * Touching a knob stops the host's view pager from intercepting the drag.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lb.library.LibraryConfig;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.view.EqualizerSingleGroup;
import com.lanrilor.bassbooster.view.RotateStepBar;
import com.lanrilor.bassbooster.view.SelectBox;

public class LimitFragment extends BaseFragment implements EqualizerSingleGroup.OnSingleSelectListener,
        RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener {

    private EqualizerSingleGroup compressGroup;
    private EqualizerSingleGroup autoWahGroup;

    private RotateStepBar phaserRotate;
    private RotateStepBar chorusRotate;
    private EqualizerSingleGroup distortionGroup;

    /**
     * Passes the inverted flag to requestDisallowInterceptTouchEvent, so true lets the pager
     * intercept again.
     */
    private void setParentTouchIntercept(boolean enable) {
        ((ActivityEqualizer) activity).getViewPager().requestDisallowInterceptTouchEvent(!enable);
    }

    public static LimitFragment newInstance() {
        return new LimitFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_limit;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        compressGroup = rootView.findViewById(R.id.equalizer_compress_group);
        compressGroup.setSelectIndex(EqualizerDataHelper.getInstance().getCompressIndex());
        compressGroup.setOnSingleSelectListener(this);

        autoWahGroup = rootView.findViewById(R.id.equalizer_auto_wah_group);
        autoWahGroup.setSelectIndex(EqualizerDataHelper.getInstance().getAutoWahIndex());
        autoWahGroup.setOnSingleSelectListener(this);

        distortionGroup = rootView.findViewById(R.id.equalizer_distortion_group);
        distortionGroup.setSelectIndex(EqualizerDataHelper.getInstance().getDistortionIndex());
        distortionGroup.setOnSingleSelectListener(this);

        phaserRotate = rootView.findViewById(R.id.equalizer_phaser_rotate);
        // Knob steps are the stored index plus one, so a stored index of 0 shows as step 1.
        // onRotateChanged subtracts the one again.
        phaserRotate.setProgress(EqualizerDataHelper.getInstance().getPhaserIndex() + 1);
        phaserRotate.setOnRotateChangedListener(this);

        chorusRotate = rootView.findViewById(R.id.equalizer_chorus_rotate);
        chorusRotate.setProgress(EqualizerDataHelper.getInstance().getChorusIndex() + 1);
        chorusRotate.setOnRotateChangedListener(this);

        SelectBox selectBox = rootView.findViewById(R.id.equalizer_sound_changer_box);
        // The listener is attached before the stored state is applied. onSelectChanged updates the
        // enabled states on every call but stores a value only when fromUser is true, so loading
        // does not write back.
        selectBox.setOnSelectChangedListener(this);
        selectBox.setSelected(EqualizerDataHelper.getInstance().isSoundChangerOn());

        selectBox = rootView.findViewById(R.id.equalizer_phaser_box);
        selectBox.setOnSelectChangedListener(this);
        selectBox.setSelected(EqualizerDataHelper.getInstance().isPhaserEnabled());

        selectBox = rootView.findViewById(R.id.equalizer_chorus_box);
        selectBox.setOnSelectChangedListener(this);
        selectBox.setSelected(EqualizerDataHelper.getInstance().isChorusEnabled());
    }

    @Override
    public void onSingleSelected(ViewGroup parent, View child, int index) {
        // The group instance decides which setting the index is stored in. An unknown parent is
        // ignored.
        if (LibraryConfig.DEBUG) Log.i("FragmentLimit", "onSingleSelected:" + index);
        if (parent == compressGroup) {
            EqualizerDataHelper.getInstance().setCompressIndex(index, true);
        } else if (parent == autoWahGroup) {
            EqualizerDataHelper.getInstance().setAutoWahIndex(index, true);
        } else if (parent == distortionGroup) {
            EqualizerDataHelper.getInstance().setDistortionIndex(index, true);
        }
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateBar, int progress) {
        if (LibraryConfig.DEBUG) Log.e("FragmentLimit", "progress:" + progress);
        if (rotateBar == phaserRotate) {
            // Step 3, for example, is stored as index 2.
            EqualizerDataHelper.getInstance().setPhaserIndex(progress - 1, true);
        } else if (rotateBar == chorusRotate) {
            EqualizerDataHelper.getInstance().setChorusIndex(progress - 1, true);
        }
    }

    @Override
    public void onRotateTouch(RotateStepBar rotateBar, boolean touch) {
        // Touch is true for the length of the drag, which disallows pager interception until
        // release.
        setParentTouchIntercept(!touch);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean isChecked) {
        // Boxes are matched by view id because initViews does not keep them in fields.
        if (selectBox.getId() == R.id.equalizer_phaser_box) {
            // The knob and its label follow the box whether the change came from the user or from
            // code.
            phaserRotate.setEnabled(isChecked);
            rootView.findViewById(R.id.equalizer_phaser_name).setEnabled(isChecked);
            if (fromUser) {
                EqualizerDataHelper.getInstance().setPhaserEnabled(isChecked, true);
            }
        } else if (selectBox.getId() == R.id.equalizer_chorus_box) {
            chorusRotate.setEnabled(isChecked);
            rootView.findViewById(R.id.equalizer_chorus_name).setEnabled(isChecked);
            if (fromUser) {
                EqualizerDataHelper.getInstance().setChorusEnabled(isChecked, true);
            }
        } else if (selectBox.getId() == R.id.equalizer_sound_changer_box) {
            // The sound-changer box governs all three preset groups at once.
            compressGroup.setEnabled(isChecked);
            autoWahGroup.setEnabled(isChecked);
            distortionGroup.setEnabled(isChecked);
            if (fromUser) {
                EqualizerDataHelper.getInstance().setSoundChangerEnabled(isChecked, true);
            }
        }
    }
}
