/*
 * Shows a bottom dialog with an on/off box and a grid of six sound effect presets. Enabled state
 * and the selected index live in EqualizerDataHelper and are read afresh in each bind. So any
 * change is followed by notifyDataSetChanged, which redraws every cell. Tapping a cell while
 * effects are off turns them on, and tapping the selected cell again clears the selection.
 */
package com.lanrilor.bassbooster.dialog;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewUtils;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BottomDialogFragment;
import com.lanrilor.bassbooster.model.player.preset.EffectPreset;
import com.lanrilor.bassbooster.model.player.equalizer.EqualizerDataHelper;
import com.lanrilor.bassbooster.view.SelectBox;

public class SoundEffectDialog extends BottomDialogFragment
        implements SelectBox.OnSelectChangedListener {

    private SelectBox selectBox;
    private BaseAdapter adapter;

    public static SoundEffectDialog newInstance() {
        return new SoundEffectDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The helper is initialized before the box and cells read its state.
        EqualizerDataHelper.getInstance().initialize();

        View view = inflater.inflate(R.layout.dialog_sound_effect, null);
        selectBox = view.findViewById(R.id.sound_effect_box);
        selectBox.setSelected(EqualizerDataHelper.getInstance().isSoundEffectEnabled());
        selectBox.setOnSelectChangedListener(this);

        GridView gridView = view.findViewById(R.id.sound_effect_grid);
        // Six columns in landscape and three in portrait, so the six presets fill one or two rows.
        gridView.setNumColumns(ScreenUtils.isLandscape(activity) ? 6 : 3);

        adapter = new SoundEffectAdapter(inflater);
        gridView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean isSelected) {
        // Only changes marked as coming from the user are written back and followed by a redraw.
        if(fromUser) {
            EqualizerDataHelper.getInstance().setSoundEffectEnabled(isSelected);
            adapter.notifyDataSetChanged();
        }
    }

    private class SoundEffectHolder implements View.OnClickListener {

        private View itemView;
        private ImageView icon;
        private TextView text;
        private int position;

        public SoundEffectHolder(View itemView) {
            this.itemView = itemView;
            this.icon = itemView.findViewById(R.id.sound_effect_icon);
            this.text = itemView.findViewById(R.id.sound_effect_text);
            this.itemView.setOnClickListener(this);
        }

        /**
         * The border is a 1px stroke with 4dp corners, in the same color as the icon and text.
         */
        private Drawable createBorder(int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(1, color);
            drawable.setCornerRadius(DensityUtil.dp2px(activity, 4));
            return drawable;
        }

        public void bind(int position) {
            this.position = position;
            this.icon.setImageResource(EffectPreset.getIconRes(position));
            this.text.setText(EffectPreset.getTitleRes(position));

            boolean isEnabled = EqualizerDataHelper.getInstance().isSoundEffectEnabled();
            boolean isSelected = ( EqualizerDataHelper.getInstance().getSoundEffectIndex() == position );

            // If effects are off, every cell is light gray. If they are on, the selected cell uses
            // the selected-item color and the rest are white.
            int mixColor;
            if(!isEnabled)
                mixColor = Color.LTGRAY;
            else {
                if (isSelected) {
                    mixColor = activity.getResources().getColor(R.color.color_item_selected);
                }
                else {
                    mixColor = Color.WHITE;
                }
            }
            ViewUtils.setBackground(itemView, createBorder(mixColor));
            // The filter multiplies each icon channel by mixColor, so white leaves the icon
            // unchanged and gray darkens it; the add value of 1 nudges only the blue channel.
            icon.setColorFilter(new LightingColorFilter(mixColor, 1));

            text.setTextColor(mixColor);

        }

        @Override
        public void onClick(View view) {
            // Tapping any cell while effects are off turns them on and updates the box to match.
            if(!EqualizerDataHelper.getInstance().isSoundEffectEnabled()) {
                EqualizerDataHelper.getInstance().setSoundEffectEnabled(true);
                selectBox.setSelected(true);
            }
            int index = EqualizerDataHelper.getInstance().getSoundEffectIndex();
            // clicking the selected effect again clears the selection
            index = ( index == position ? -1 : position );
            EqualizerDataHelper.getInstance().setSoundEffectIndex(index, true);
            // The preset is created and applied for the new index, including -1 when the selection
            // was cleared.
            EffectPreset.create(index).apply();

            // All cells are redrawn, since the old and new selections both change color.
            adapter.notifyDataSetChanged();
        }
    }

    private class SoundEffectAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SoundEffectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public Integer getItemValue(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // The count is fixed at six, and positions 0 to 5 are passed straight to EffectPreset.
            return 6;
        }

        @Override
        public Object getItem(int i) {
            return getItemValue(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            SoundEffectHolder holder = null;
            // A holder is made once per inflated view and kept in its tag. Recycled views reuse
            // it, and bind updates its stored position.
            if (view == null) {
                view = inflater.inflate(R.layout.dialog_sound_effect_item, null);
                holder = new SoundEffectHolder(view);
                view.setTag(holder);
            }
            else {
                holder = (SoundEffectHolder) view.getTag();
            }
            holder.bind(position);
            return view;
        }
    }

}
