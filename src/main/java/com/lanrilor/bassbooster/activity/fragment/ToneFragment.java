/*
 * Equalizer page with controls for tempo and rate, balance, pitch, amplifier level and volume,
 * with on/off boxes for the effect, balance, pitch and amplifier. initViews reads each stored
 * value from EqualizerDataHelper, plus the volume fraction from AudioHelper, and maps it to a
 * control's progress. User changes map the progress back to a fraction and write it to the same
 * store. While a knob or seek bar is dragged, the host ActivityEqualizer's view pager is told not
 * to intercept touches, so the drag is not taken as a page swipe.
 */
package com.lanrilor.bassbooster.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lb.library.ViewUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.base.BaseFragment;
import com.lanrilor.bassbooster.entity.TempoEffect;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.model.player.equalizer.TempoEffectView;
import com.lanrilor.bassbooster.model.player.module.AudioHelper;
import com.lanrilor.bassbooster.view.RotateStepBar;
import com.lanrilor.bassbooster.view.SeekBar;
import com.lanrilor.bassbooster.view.SelectBox;

public class ToneFragment extends BaseFragment implements View.OnClickListener, RotateStepBar.OnRotateChangedListener, SeekBar.OnSeekBarChangeListener, SelectBox.OnSelectChangedListener {

    private View equalizerTextParent;
    private TempoEffectView equalizerPanel;
    private RotateStepBar tempoBar, simpleRateBar, balanceBar, pitchBar;
    private SelectBox effectBox, balanceBox, pitchBox, amplifierBox;
    private SeekBar volumeSeekBar, amplifierSeekBar;

    public static ToneFragment newInstance() {
        return new ToneFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tone;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        equalizerTextParent = rootView.findViewById(R.id.equalizer_text_parent);
        equalizerPanel = new TempoEffectView(activity, equalizerTextParent);
        TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
        applyEffect(tempoEffect);
        tempoBar = rootView.findViewById(R.id.equalizer_tempo_rotate);
        tempoBar.setOnRotateChangedListener(this);
        // Stored values are fractions mapped as progress = (int) (max * fraction). With a max of
        // 100, a tempo of 0.5 shows 50, and the cast truncates, so 0.337 becomes 33.
        tempoBar.setProgress((int) (tempoBar.getMax() * tempoEffect.getTempo()));
        volumeSeekBar = rootView.findViewById(R.id.equalizer_volume);
        float proportion = AudioHelper.getInstance().getVolumeFraction();
        volumeSeekBar.setProgress((int) (proportion * volumeSeekBar.getMax()));
        // Progress is set before the listener is attached, so showing the current volume does not
        // write it back.
        volumeSeekBar.setOnSeekBarChangeListener(this);
        amplifierSeekBar = rootView.findViewById(R.id.equalizer_amplifier_seek);
        proportion = EqualizerDataHelper.getInstance().getVolume();
        amplifierSeekBar.setProgress((int) (proportion * volumeSeekBar.getMax()));
        amplifierSeekBar.setOnSeekBarChangeListener(this);
        simpleRateBar = rootView.findViewById(R.id.equalizer_simple_rate_rotate);
        simpleRateBar.setOnRotateChangedListener(this);
        simpleRateBar.setProgress((int) (simpleRateBar.getMax() * tempoEffect.getRate()));
        balanceBar = rootView.findViewById(R.id.equalizer_balance_rotate);
        float balance = EqualizerDataHelper.getInstance().getBalance();
        balanceBar.setProgress((int) (balanceBar.getMax() * balance));
        balanceBar.setOnRotateChangedListener(this);
        pitchBar = rootView.findViewById(R.id.equalizer_pitch_rotate);
        float pitch = EqualizerDataHelper.getInstance().getPitch();
        pitchBar.setProgress((int) (pitchBar.getMax() * pitch));
        pitchBar.setOnRotateChangedListener(this);
        effectBox = rootView.findViewById(R.id.equalizer_effect_box);
        // Each box's state is restored before its listener is attached; the controls it governs
        // are then enabled or disabled directly to match.
        effectBox.setSelected(EqualizerDataHelper.getInstance().isTempoEnabled());
        effectBox.setOnSelectChangedListener(this);
        setPanelVisible(effectBox.isSelected());
        balanceBox = rootView.findViewById(R.id.equalizer_balance_box);
        balanceBox.setSelected(EqualizerDataHelper.getInstance().isBalanceEnabled());
        balanceBox.setOnSelectChangedListener(this);
        setBalanceEnabled(balanceBox.isSelected());
        pitchBox = rootView.findViewById(R.id.equalizer_pitch_box);
        pitchBox.setSelected(EqualizerDataHelper.getInstance().isPitchEnabled());
        pitchBox.setOnSelectChangedListener(this);
        setPitchEnabled(pitchBox.isSelected());
        amplifierBox = rootView.findViewById(R.id.equalizer_amplifier_box);
        amplifierBox.setSelected(EqualizerDataHelper.getInstance().isVolumeEnabled());
        amplifierBox.setOnSelectChangedListener(this);
        setAmplifierEnabled(amplifierBox.isSelected());
    }

    /**
     * Enables or disables, rather than hides, the effect text area together with the tempo and
     * rate sections.
     */
    private void setPanelVisible(boolean visible) {
        ViewUtils.setEnabled(equalizerTextParent, visible);
        ViewUtils.setEnabled(rootView.findViewById(R.id.fragment_tone_tempo), visible);
        ViewUtils.setEnabled(rootView.findViewById(R.id.fragment_tone_simple_rate), visible);
    }

    private void setBalanceEnabled(boolean enabled) {
        balanceBar.setEnabled(enabled);
    }

    private void setPitchEnabled(boolean enabled) {
        pitchBar.setEnabled(enabled);
    }

    private void setAmplifierEnabled(boolean enabled) {
        amplifierSeekBar.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {

    }

    public void applyEffect(TempoEffect tempoEffect) {
        equalizerPanel.showEffect(tempoEffect);
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateBar, int progress) {
        // Converts the knob back to a fraction; for example, progress 25 of a max of 100 gives
        // 0.25.
        float proportion = (float) progress / rotateBar.getMax();
        TempoEffect tempoEffect;
        // Tempo and rate form one effect. A change to either keeps the other at its stored value
        // and goes through applyTempo, and the panel is then redrawn from the effect.
        if (rotateBar == tempoBar) {
            tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
            equalizerPanel.applyTempo(activity, proportion, tempoEffect.getRate());
            applyEffect(tempoEffect);
        } else if (rotateBar == simpleRateBar) {
            tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
            equalizerPanel.applyTempo(activity, tempoEffect.getTempo(), proportion);
            applyEffect(tempoEffect);
        } else if (rotateBar == balanceBar) {
            // Balance and pitch are saved directly, with true as the second argument, as in every
            // other setter call here.
            EqualizerDataHelper.getInstance().setBalance(proportion, true);
        } else if (rotateBar == pitchBar) {
            EqualizerDataHelper.getInstance().setPitch(proportion, true);
        }
    }

    @Override
    public void onRotateTouch(RotateStepBar rotateBar, boolean touching) {
        // While touching is true, the pager is kept from intercepting; releasing the knob lets it
        // intercept again.
        setParentTouchIntercept(!touching);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
        if (seekbar == volumeSeekBar || seekbar == amplifierSeekBar) {
            setParentTouchIntercept(false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Runs for every progress change, whether from the user or not. The volume bar goes to
        // AudioHelper.setVolumeFraction, and the amplifier bar to the stored equalizer volume.
        if (seekbar == volumeSeekBar) {
            float proportion = (float) progress / seekbar.getMax();
            AudioHelper.getInstance().setVolumeFraction(proportion);
        } else if (seekbar == amplifierSeekBar) {
            float proportion = (float) progress / seekbar.getMax();
            EqualizerDataHelper.getInstance().setVolume(proportion, true);
        }
    }

    @Override
    public void onSelectChanged(SelectBox box, boolean fromUser, boolean newSelected) {
        // Each box saves its new state first and then enables or disables the controls it governs.
        if (box == effectBox) {
            EqualizerDataHelper.getInstance().setTempoEnabled(newSelected, true);
            setPanelVisible(newSelected);
        } else if (box == balanceBox) {
            EqualizerDataHelper.getInstance().setBalanceEnabled(newSelected, true);
            setBalanceEnabled(newSelected);
        } else if (box == pitchBox) {
            EqualizerDataHelper.getInstance().setPitchEnabled(newSelected, true);
            setPitchEnabled(newSelected);
        } else if (box == amplifierBox) {
            EqualizerDataHelper.getInstance().setVolumeEnabled(newSelected, true);
            setAmplifierEnabled(newSelected);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        if (seekbar == volumeSeekBar || seekbar == amplifierSeekBar) {
            setParentTouchIntercept(true);
        }
    }

    /**
     * The flag is inverted because requestDisallowInterceptTouchEvent takes "disallow": enable
     * false stops the pager from taking the gesture. The host must be an ActivityEqualizer, or the
     * cast fails.
     */
    private void setParentTouchIntercept(boolean enable) {
        ((ActivityEqualizer) activity).getViewPager().requestDisallowInterceptTouchEvent(!enable);
    }

    /**
     * Re-reads tempo and rate and moves both knobs; initViews must have run first, because the
     * bars are unset before it.
     */
    public void refreshProgress() {
        TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
        tempoBar.setProgress((int) (tempoBar.getMax() * effect.getTempo()));
        simpleRateBar.setProgress((int) (simpleRateBar.getMax() * effect.getRate()));
    }

}
