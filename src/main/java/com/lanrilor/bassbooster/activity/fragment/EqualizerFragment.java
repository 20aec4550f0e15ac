/*
 * Shows the ten-band equalizer page, with on/off boxes and rotary knobs for the rotate and reverse
 * effects and a reverb label. initViews reads every stored value from the EqualizerDataHelper
 * singleton into the controls. Each listener callback writes the user's change straight back to
 * that singleton. The band seek bars map band values from -15 to 15 onto their progress scale and
 * back, and refreshSeekBars lets the host re-read the stored bands after they change elsewhere.
 * Touching a knob tells the host activity's view pager to stop intercepting, so a drag turns the
 * knob instead of swiping pages.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lb.library.ViewUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.entity.EqualizerEffect;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDialogs;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerEffectView;
import com.lanrilor.bassbooster.view.RotateStepBar;
import com.lanrilor.bassbooster.view.SeekBar;
import com.lanrilor.bassbooster.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

public class EqualizerFragment extends BaseFragment implements View.OnClickListener, RotateStepBar.OnRotateChangedListener,
        SeekBar.OnSeekBarChangeListener, SelectBox.OnSelectChangedListener {

    private TextView reverbText;

    /**
     * Band seek bars in band order, so a bar's list index is the band index passed to
     * EqualizerDataHelper and to the text helper.
     */
    private final List<SeekBar> seekBars = new ArrayList<>(10);

    private SelectBox rotateBox;
    private RotateStepBar rotateBar;

    private SelectBox reverseBox;
    private RotateStepBar reverseRotateBar;

    private SelectBox equalizerBox;
    private EqualizerEffectView equalizerTextHelper;

    private View textParent;

    private void setReverseRotateEnabled(boolean enabled) {
        reverseRotateBar.setEnabled(enabled);
    }

    private void setRotateEnabled(boolean enabled) {
        rotateBar.setEnabled(enabled);
    }

    /**
     * Toggles all band bars and the effect-name area together, both for the initial state and when
     * the equalizer box changes.
     */
    private void setEqualizerEnabled(boolean enabled) {
        for (int i = 0; i < seekBars.size(); i++) {
            seekBars.get(i).setEnabled(enabled);
        }
        ViewUtils.setEnabled(textParent, enabled);
    }

    /**
     * The flag is inverted before it reaches requestDisallowInterceptTouchEvent, so true lets the
     * view pager intercept touches again and false asks it not to.
     */
    private void setParentTouchIntercept(boolean enable) {
        ((ActivityEqualizer) activity).getViewPager().requestDisallowInterceptTouchEvent(!enable);
    }

    public static EqualizerFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_equalizer;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        textParent = rootView.findViewById(R.id.equalizer_text_parent);
        equalizerTextHelper = new EqualizerEffectView(activity, textParent);

        ViewGroup seekGroup = rootView.findViewById(R.id.equalizer_seek_group);
        // Drops bars from an earlier view so the list holds only this view's ten and list indexes
        // stay equal to band indexes.
        seekBars.clear();
        EqualizerEffect effect = EqualizerDataHelper.getInstance().getEqualizerEffect();
        for (int i = 0; i < 10; i++) {
            // band items are separated by divider views
            View seekParent = seekGroup.getChildAt(i * 2);
            SeekBar seekBar = seekParent.findViewById(R.id.equalizer_item_seek);
            seekBar.setTextRange(-15, 15);
            // Maps a band value from -15..15 onto 0..max. With a max of 100, a value of 6 gives (6
            // + 15) / 30 * 100 = 70, and -15 gives 0. The cast truncates toward zero.
            int progress = (int) ((effect.getBandValue(i) + 15.0F) / 30.0F * seekBar.getMax());
            // The listener is attached before the progress is set, but onProgressChanged ignores
            // calls whose fromUser is false, so loading the stored value does not write it back.
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setProgress(progress);
            seekBars.add(seekBar);

            TextView textView = seekParent.findViewById(R.id.equalizer_item_text);
            textView.setText(EqualizerDataHelper.getInstance().getBandName(i));
        }

        equalizerBox = rootView.findViewById(R.id.equalizer_box);
        // Each box gets its stored state before its listener is attached, so this initial state is
        // not reported through onSelectChanged. The dependent controls are enabled at the end of
        // initViews instead, once they have been looked up.
        equalizerBox.setSelected(EqualizerDataHelper.getInstance().isEqualizerEnabled());
        equalizerBox.setOnSelectChangedListener(this);

        rotateBox = rootView.findViewById(R.id.equalizer_rotate_box);
        rotateBox.setSelected(EqualizerDataHelper.getInstance().isRotateEnabled());
        rotateBox.setOnSelectChangedListener(this);

        reverseBox = rootView.findViewById(R.id.equalizer_reverse_box);
        reverseBox.setSelected(EqualizerDataHelper.getInstance().isReverseEnabled());
        reverseBox.setOnSelectChangedListener(this);

        // Needs equalizerTextHelper, which is created earlier in this method.
        applyEffect(effect);

        reverbText = rootView.findViewById(R.id.equalizer_reverb);
        // The stored reverb index is shifted up by one before lookup. getReverbName falls back to
        // entry 0 for any index outside the array.
        setReverbText(getReverbName(EqualizerDataHelper.getInstance().getVerbIndex() + 1));
        reverbText.setOnClickListener(this);

        rotateBar = rootView.findViewById(R.id.equalizer_rotate_rotate);
        // The stored rotate amount is a fraction of the knob's range. With a max of 10, 0.55
        // becomes 5 after truncation, and onRotateChanged turns 5 back into 0.5.
        rotateBar.setProgress((int) (EqualizerDataHelper.getInstance().getRotate() * rotateBar.getMax()));
        rotateBar.setOnRotateChangedListener(this);

        reverseRotateBar = rootView.findViewById(R.id.equalizer_reverse_rotate);
        reverseRotateBar.setProgress((int) (EqualizerDataHelper.getInstance().getReverse() * reverseRotateBar.getMax()));
        reverseRotateBar.setOnRotateChangedListener(this);

        // Runs last because the bars and knobs these calls touch are only looked up above.
        setEqualizerEnabled(equalizerBox.isSelected());
        setRotateEnabled(rotateBox.isSelected());
        setReverseRotateEnabled(reverseBox.isSelected());
    }

    public void applyEffect(EqualizerEffect effect) {
        equalizerTextHelper.showEffect(effect);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateBar, int progress) {
        // Dispatches on the knob instance and divides progress by that knob's own max to get the
        // stored fraction.
        if (rotateBar == this.rotateBar) {
            EqualizerDataHelper.getInstance().setRotate((float) progress / rotateBar.getMax(), true);
        } else if (rotateBar == reverseRotateBar) {
            EqualizerDataHelper.getInstance().setReverse((float) progress / rotateBar.getMax(), true);
        }
    }

    @Override
    public void onRotateTouch(RotateStepBar rotateBar, boolean touch) {
        // While a knob is touched, touch is true and the pager is told not to intercept. On
        // release, interception is allowed again.
        setParentTouchIntercept(!touch);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // A bar that is not in the list gives -1 and is ignored.
            int index = seekBars.indexOf(seekBar);
            if (index >= 0) {
                // Inverse of the mapping in initViews: progress 70 of 100 gives 70 * 30 / 100 - 15
                // = 6.
                equalizerTextHelper.setBandLevel(activity, index, progress * 30.0F / seekBar.getMax() - 15.0F);
            }
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean isChecked) {
        // Each box first stores its new state, then enables or disables the controls it governs.
        if (selectBox == rotateBox) {
            EqualizerDataHelper.getInstance().setRotateEnabled(isChecked, true);
            setRotateEnabled(isChecked);
        } else if (selectBox == reverseBox) {
            EqualizerDataHelper.getInstance().setReverseEnabled(isChecked, true);
            setReverseRotateEnabled(isChecked);
        } else if (selectBox == equalizerBox) {
            EqualizerDataHelper.getInstance().setEqualizerEnabled(isChecked, true);
            setEqualizerEnabled(isChecked);
        }
    }

    public void setReverbText(String name) {
        reverbText.setText(name);
    }

    public String getReverbName(int index) {
        String[] verbs = getResources().getStringArray(R.array.equalizer_free_verb);
        // Any index below zero or past the end falls back to the first name. With five names, both
        // 7 and -1 return entry 0.
        int safeIndex = index < 0 || index >= verbs.length ? 0 : index;
        return verbs[safeIndex];
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Re-reads every stored band and animates each bar to it, using the same mapping as initViews.
     * If the bars report these updates as not from the user, onProgressChanged does not write them
     * back.
     */
    public void refreshSeekBars() {
        EqualizerEffect effect = EqualizerDataHelper.getInstance().getEqualizerEffect();
        for (int i = 0; i < seekBars.size(); i++) {
            int progress = (int) ((effect.getBandValue(i) + 15.0F) / 30.0F * seekBars.get(i).getMax());
            seekBars.get(i).setProgressAnimated(progress, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity: the reverb label opens the reverb dialog and the
        // effect-name area opens the effect list. Both dialogs need the host to be an
        // ActivityEqualizer.
        if (v == reverbText) {
            EqualizerDialogs.showReverbDialog((ActivityEqualizer) activity);
        } else if (v == textParent) {
            EqualizerDialogs.showEffectListDialog((ActivityEqualizer) activity);
        }
    }
}
