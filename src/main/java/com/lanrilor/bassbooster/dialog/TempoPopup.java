/*
 * A popup with two bars that shows and edits the playback rate and tempo held in the shared
 * EqualizerDataHelper. show() inflates the layout, assigns the view fields, places each bar at the
 * stored fractional value, and positions the window just above an anchor view. onProgressChanged
 * always refreshes the matching label, and only for user drags does it enable the tempo effect and
 * write the new fraction back. The reset buttons in onClick store 0.5 for one value and move that
 * bar to its midpoint. show() must run before any callback, because the callbacks use fields that
 * only show() assigns.
 */
package com.lanrilor.bassbooster.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.base.BasePopupWindow;
import com.lanrilor.bassbooster.entity.TempoEffect;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.view.SeekBar;

public class TempoPopup extends BasePopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar tempoSeekBar;
    private SeekBar rateSeekBar;
    private TextView tempoText;
    private TextView rateText;

    public TempoPopup(BaseActivity activity) {
        super(activity);
    }

    public void show(View anchor) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_tempo, null);
        this.rateText = contentView.findViewById(R.id.popup_text_rate);
        this.tempoText = contentView.findViewById(R.id.popup_text_tempo);
        EqualizerDataHelper.getInstance().initialize();
        TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();

        rateSeekBar = contentView.findViewById(R.id.popup_seek_rate);
        rateSeekBar.setOnSeekBarChangeListener(this);
        // Stored values are fractions of the bar range, so with max 100 a stored rate of 0.5 puts
        // the bar at 50. The listener is attached first, so any change callback raised here
        // reaches onProgressChanged, where fromUser is false and only the label updates.
        rateSeekBar.setProgress((int) (rateSeekBar.getMax() * tempoEffect.getRate()));

        tempoSeekBar = contentView.findViewById(R.id.popup_seek_tempo);
        tempoSeekBar.setOnSeekBarChangeListener(this);
        tempoSeekBar.setProgress((int) (tempoSeekBar.getMax() * tempoEffect.getTempo()));

        contentView.findViewById(R.id.popup_refresh_rate).setOnClickListener(this);
        contentView.findViewById(R.id.popup_refresh_tempo).setOnClickListener(this);

        this.popupWindow.setContentView(contentView);
        int margin = DensityUtil.dp2px(activity, 8.0f);
        // With 8dp as margin pixels on each side, the width is the screen width minus both
        // margins. Placing x at the margin centers the popup horizontally.
        this.popupWindow.setWidth(ScreenUtils.getScreenWidth(activity) - margin * 2);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0xE6000000));
        // The content is measured with no height limit before it is shown, so its measured height
        // exists in time to compute y.
        contentView.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Place the popup directly above the anchor view
        final int y = location[1] - contentView.getMeasuredHeight();

        // LEFT|TOP makes x and y offsets from the screen's top-left corner. If the anchor sits
        // higher than the popup is tall, y comes out negative.
        this.popupWindow.showAtLocation(contentView, Gravity.LEFT | Gravity.TOP, margin, y);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.popup_seek_rate) {
            // The label scales progress onto 0..15 and truncates, so progress 50 of 100 shows 7
            // (from 7.5). The stored value is still the raw fraction progress/max.
            final int value = (int) ((progress * 15.0f) / seekBar.getMax());
            rateText.setText(activity.getString(R.string.equalizer_simple_rate) + ":" + value);
            // Programmatic changes stop here, so setting a bar from show() or onClick only redraws
            // text and never writes effect settings.
            if (!fromUser) {
                return;
            }
            final TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
            EqualizerDataHelper.getInstance().setTempoEnabled(true, true);
            // Only the rate changes; the current tempo is read back and passed through unchanged.
            EqualizerDataHelper.getInstance().setTempoAndPitch(activity, tempoEffect.getTempo(), (float) progress / seekBar.getMax());
        } else {
            float f = progress / ((float) seekBar.getMax());
            // Lower half maps to 0.1x..1.0x, upper half to 1.0x..2.0x
            if (f <= 0.5f) {
                // The label uses a split scale. Fraction 0.25 gives 0.1 + 0.9 × 0.5 = 0.55, shown
                // as 0.6x. Fraction 0.5 gives 1.0x.
                f = 0.1f + ((1.0f - 0.1f) * (f / 0.5f));
            } else {
                // In the upper half the fraction is simply doubled, so 0.75 gives 1.5x and a full
                // bar gives 2.0x.
                f *= 2.0f;
            }
            // Rounding f × 10 and dividing by 10 keeps one decimal place, so 0.55 becomes 6 and
            // then 0.6.
            final int iRound = Math.round(f * 10.0f);
            tempoText.setText(activity.getString(R.string.equalizer_tempo) + ":" + (((float) iRound) / 10.0f) + "x");
            if (!fromUser) {
                return;
            }
            final TempoEffect tempoEffect2 = EqualizerDataHelper.getInstance().getTempoEffect();
            EqualizerDataHelper.getInstance().setTempoEnabled(true, true);
            // The raw bar fraction is stored, not the multiplier shown in the label. The rate is
            // kept from the current effect.
            EqualizerDataHelper.getInstance().setTempoAndPitch(activity, (float) progress / seekBar.getMax(), tempoEffect2.getRate());
        }
        // This is reached only after a user edit, because both branches return earlier for
        // programmatic changes.
        EqualizerDataHelper.getInstance().setSoundEffectIndex(-1, true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        SeekBar seekBar;
        // Any view other than the rate reset button is treated as the tempo reset.
        if (view.getId() == R.id.popup_refresh_rate) {
            final TempoEffect tempoEffect = EqualizerDataHelper.getInstance().getTempoEffect();
            EqualizerDataHelper.getInstance().setTempoEnabled(true, true);
            // A rate of 0.5 matches the bar midpoint set below.
            EqualizerDataHelper.getInstance().setTempoAndPitch(activity, tempoEffect.getTempo(), 0.5f);
            seekBar = rateSeekBar;
        } else {
            final TempoEffect tempoEffect2 = EqualizerDataHelper.getInstance().getTempoEffect();
            EqualizerDataHelper.getInstance().setTempoEnabled(true, true);
            // A tempo of 0.5 is the point that the label mapping shows as 1.0x.
            EqualizerDataHelper.getInstance().setTempoAndPitch(activity, 0.5f, tempoEffect2.getRate());
            seekBar = tempoSeekBar;
        }
        EqualizerDataHelper.getInstance().setSoundEffectIndex(-1, true);
        // Integer halving, so an odd max rounds down; for example, max 101 gives progress 50.
        seekBar.setProgress(seekBar.getMax() / 2);
    }
}
