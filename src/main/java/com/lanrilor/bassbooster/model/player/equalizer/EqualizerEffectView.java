/*
 * Shows the current equalizer effect's icon and name inside a container view, and offers a
 * drop-down popup of stored effects to switch between. The stored effects are read from DBManager
 * on BackgroundRunner and copied into one shared list on the main handler, once at construction
 * and again each time the popup opens. The popup's adapter reads that same list directly. Picking
 * an item, or a band change through setBandLevel that equals a stored preset, updates
 * EqualizerDataHelper and then redraws the header through showEffect. When the current effect has
 * id 1, its icon turns into a save button that opens the new-effect dialog instead of the popup.
 */
package com.lanrilor.bassbooster.model.player.equalizer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.library.MainHandler;
import com.lb.library.StateSets;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.activity.fragment.EqualizerFragment;
import com.lanrilor.bassbooster.entity.EqualizerEffect;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EqualizerEffectView {

    /**
     * getIconRes indexes this array by effect id minus 2, so these twelve drawables cover ids 2 to
     * 13 and any other id falls back to the defined icon.
     */
    private static final int[] effectIcons = {
            R.drawable.vector_effect_normal,
            R.drawable.vector_effect_bassboost,
            R.drawable.vector_effect_purevoice,
            R.drawable.vector_effect_classical,
            R.drawable.vector_effect_dance,
            R.drawable.vector_effect_flat,
            R.drawable.vector_effect_folk,
            R.drawable.vector_effect_heavymetal,
            R.drawable.vector_effect_hiphop,
            R.drawable.vector_effect_jazz,
            R.drawable.vector_effect_pop,
            R.drawable.vector_effect_rock};

    private ImageView iconView;
    private TextView effectText;
    private View containerView;
    /**
     * This list is final so the adapter and every posted runnable keep the same list object.
     * Reloads clear and refill it rather than replacing it, and that only happens inside runnables
     * posted to the main handler.
     */
    private final List<EqualizerEffect> effects;

    /**
     * The popup and its adapter are non-null only while a popup is shown. dismissPopup nulls both,
     * so a reload that finishes later skips the notify call.
     */
    private PopupWindow popupWindow;
    private EffectAdapter adapter;
    private BaseActivity activity;

    public EqualizerEffectView(final BaseActivity activity, final View container) {
        this.containerView = container;
        effects = new ArrayList<>();
        this.activity = activity;
        effectText = container.findViewById(R.id.equalizer_text);
        effectText.setTextColor(getTextColorList());
        iconView = container.findViewById(R.id.equalizer_icon);
        ImageViewCompat.setImageTintList(iconView, createIconTintList());
        ImageViewCompat.setImageTintList((ImageView) container.findViewById(R.id.equalizer_text_arrow), createIconTintList());
        ImageViewCompat.setImageTintList((ImageView) container.findViewById(R.id.equalizer_line), createIconTintList());

        // The query runs off the caller's thread. If the popup was opened before this finishes,
        // the non-null adapter is notified so its rows pick up the loaded effects.
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<EqualizerEffect> list = DBManager.getInstance().queryAllEffects();
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        effects.clear();
                        effects.addAll(list);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showEffect draws id 1 with the save icon, so tapping the icon in that state
                // offers to save the current values as a new effect instead of listing presets.
                if (EqualizerDataHelper.getInstance().getEqualizerEffect().getId() == 1) {
                    EqualizerDialogs.showNewEffectDialog((ActivityEqualizer) activity);
                } else {
                    showPopup();
                }
            }
        });
        // A tap anywhere else on the container always opens the popup, whatever the current effect
        // is.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }


    /**
     * ColorStateList uses the first state set that matches, so PRESSED has to come before the
     * catch-all DEFAULT or the pressed color would never be chosen.
     */
    private ColorStateList createIconTintList() {
        return new ColorStateList(
                new int[][]{
                        StateSets.PRESSED,
                        StateSets.DEFAULT
                }, new int[]{
                0x61FFFFFF,
                0xB3FFFFFF
        }
        );
    }

    /**
     * Returns the first stored effect, skipping id 1, whose band values are equal element by
     * element to the target's. It returns null when either argument is null or nothing matches, so
     * matching can never select id 1.
     */
    private EqualizerEffect findMatchingEffect(EqualizerEffect target, List<EqualizerEffect> effects) {
        if (effects != null && target != null) {
            for (EqualizerEffect effect : effects) {
                if (effect.getId() != 1) {
                    if (Arrays.equals(effect.getValues(), target.getValues())) {
                        return effect;
                    }
                }
            }
        }
        return null;
    }

    private int getIconRes(EqualizerEffect effect) {
        // Example: id 2 maps to index 0, the normal icon, and id 13 maps to index 11, the rock
        // icon. Id 1 gives -1 and id 14 gives 12; both are outside the array and get the defined
        // icon.
        int position = effect.getId() - 2;
        if (position >= 0 && position < effectIcons.length) {
            return effectIcons[position];
        }
        return R.drawable.vector_effect_defined;
    }

    private ColorStateList getTextColorList() {
        return new ColorStateList(
                new int[][]{
                        StateSets.PRESSED,
                        StateSets.DEFAULT
                }, new int[]{
                0x61FFFFFF,
                0xFFFFFFFF
        }
        );
    }

    /**
     * The list is reloaded on every open so that effects saved, renamed or deleted since the last
     * load appear. The adapter created below is the one notified when the reload is posted back.
     */
    private void showPopup() {
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<EqualizerEffect> list = DBManager.getInstance().queryAllEffects();
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        effects.clear();
                        effects.addAll(list);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        // The previous popup is dismissed before its reference is overwritten. Otherwise an older
        // window could stay on screen with no field left to dismiss it.
        dismissPopup();
        popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup takes the container's current width, so it lines up under the container once
        // that view is laid out.
        popupWindow.setWidth(containerView.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popup_window_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ListView listView = (ListView) activity.getLayoutInflater().inflate(R.layout.popup_equalizer, null);
        adapter = new EffectAdapter();
        listView.setAdapter(adapter);
        popupWindow.setContentView(listView);
        popupWindow.showAsDropDown(containerView);
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            adapter = null;
        }
    }

    /**
     * The new band level is stored first so that getEqualizerEffect reflects it. If the resulting
     * values equal a stored preset, that preset becomes current. Matching uses the list as last
     * loaded, so before the first load finishes nothing matches.
     */
    public void setBandLevel(Context context, int band, float level) {
        EqualizerDataHelper.getInstance().setEqualizerBand(context, band, level);
        EqualizerEffect matchingEffectFromDB = findMatchingEffect(EqualizerDataHelper.getInstance().getEqualizerEffect(), effects);
        if (matchingEffectFromDB != null) {
            EqualizerDataHelper.getInstance().setEqualizerEffect(matchingEffectFromDB, true);
        }
        showEffect(EqualizerDataHelper.getInstance().getEqualizerEffect());
    }

    public void showEffect(EqualizerEffect effect) {
        if (effect.getId() == 1) {
            iconView.setImageResource(R.drawable.vector_equalizer_save);
            // The LightingColorFilter multiplies the drawable by the selected color and adds 1.
            // The else branch clears the filter so preset icons use only the tint list again.
            iconView.setColorFilter(new LightingColorFilter(activity.getResources().getColor(R.color.color_item_selected), 1));
        } else {
            iconView.setColorFilter(null);
            iconView.setImageResource(getIconRes(effect));
        }
        effectText.setText(effect.getName());
    }

    /**
     * Rows map to list index plus one, so the first stored effect is never shown. For example, 5
     * stored effects give 4 rows, and row 0 displays effects.get(1).
     */
    private class EffectAdapter extends BaseAdapter {

        /**
         * Takes a raw list index, not a row position. Callers add 1 themselves.
         */
        public EqualizerEffect getEffect(int position) {
            return effects.get(position);
        }

        // The first stored effect is not listed in the popup
        @Override
        public int getCount() {
            if (effects.isEmpty()) {
                return 0;
            }
            return effects.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            return getEffect(position + 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EffectItemHolder holder;
            // Recycled rows reuse the holder kept in their tag. bind swaps in the new effect, so
            // the click handlers always act on the row's current effect.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_equalizer_popup, parent, false);
                holder = new EffectItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EffectItemHolder) convertView.getTag();
            }

            holder.bind(getEffect(position + 1));
            return convertView;
        }
    }


    private class EffectItemHolder implements View.OnClickListener, View.OnLongClickListener {
        View itemView;
        ImageView iconView;
        TextView nameView;
        EqualizerEffect effect;

        EffectItemHolder(View itemView) {
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.item_equalizer_popup_icon);
            nameView = itemView.findViewById(R.id.item_equalizer_popup_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The black filter is set once here because bind only changes the image and name.
            iconView.setColorFilter(new LightingColorFilter(Color.BLACK, 1));
        }

        public void bind(EqualizerEffect effect) {
            this.effect = effect;
            iconView.setImageResource(getIconRes(effect));
            nameView.setText(effect.getName());
        }

        @Override
        public void onClick(View v) {
            // The popup is closed before the selection is applied. The header is updated directly
            // from the chosen effect.
            dismissPopup();
            EqualizerDataHelper.getInstance().setEqualizerEffect(effect, true);
            showEffect(effect);
            // The equalizer page may not exist yet. Its seek bars are refreshed only when it does.
            EqualizerFragment fragment = (EqualizerFragment) ((ActivityEqualizer) activity).getFragment(1);
            if (fragment != null) {
                fragment.refreshSeekBars();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            dismissPopup();
            // The third argument is true only for ids above 13, which are exactly the ids that
            // getIconRes does not map to a built-in preset icon.
            EqualizerDialogs.showEffectOptionsDialog((ActivityEqualizer) activity, effect, effect.getId() > 13);
            return true;
        }
    }
}
