/*
 * Shows the current tempo effect's icon and name in a container view and offers a drop-down popup
 * of stored tempo effects to switch between. The stored tempos are read from DBManager on
 * BackgroundRunner and copied into one shared list on the main handler, at construction and on
 * each popup open. The popup's adapter reads that same list. Choosing an item, or calling
 * applyTempo, updates EqualizerDataHelper and then redraws the header with showEffect; choices
 * from the popup also refresh the tone page when it exists. When the current tempo has id 1,
 * tapping the icon opens TempoEffectDialogs' new-effect dialog instead of the popup.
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
import com.lanrilor.bassbooster.activity.fragment.ToneFragment;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.entity.TempoEffect;
import com.lanrilor.bassbooster.model.database.BackgroundRunner;
import com.lanrilor.bassbooster.model.database.DBManager;

import java.util.ArrayList;
import java.util.List;

public class TempoEffectView {

    /**
     * getIconRes indexes this array by tempo id minus 2, so these twelve drawables cover ids 2 to
     * 13.
     */
    private static final int[] tempoIcons = {R.drawable.vector_tempo_rude, R.drawable.vector_tempo_solid, R.drawable.vector_tempo_abound,
            R.drawable.vector_tempo_strong, R.drawable.vector_tempo_steady, R.drawable.vector_tempo_resonant,
            R.drawable.vector_tempo_amiable, R.drawable.vector_tempo_tall, R.drawable.vector_tempo_color,
            R.drawable.vector_tempo_crisp, R.drawable.vector_tempo_bright, R.drawable.vector_tempo_express};

    private ImageView iconView;
    private TextView effectText;
    private View containerView;
    /**
     * The same list object is shared by the reload runnables and the adapter. It is refilled in
     * place, only inside runnables posted to the main handler.
     */
    private final List<TempoEffect> effects;

    /**
     * These are non-null only while a popup is shown. dismissPopup clears both, so a later reload
     * does not notify a discarded adapter.
     */
    private PopupWindow popupWindow;
    private TempoAdapter adapter;

    private BaseActivity activity;

    public TempoEffectView(final BaseActivity activity, View container) {
        this.containerView = container;
        effects = new ArrayList<>();
        this.activity = activity;
        effectText = container.findViewById(R.id.equalizer_text);
        effectText.setTextColor(getTextColorList());
        iconView = container.findViewById(R.id.equalizer_icon);
        ImageViewCompat.setImageTintList(iconView, createIconTintList());
        ImageViewCompat.setImageTintList((ImageView) container.findViewById(R.id.equalizer_text_arrow), createIconTintList());
        ImageViewCompat.setImageTintList((ImageView) container.findViewById(R.id.equalizer_line), createIconTintList());

        // The query runs off the caller's thread. If a popup is already open when it finishes, its
        // adapter is notified so the rows reflect the loaded tempos.
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<TempoEffect> list = DBManager.getInstance().queryAllTempos();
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
                // Id 1 is drawn with the save icon by showEffect, so tapping it offers to save the
                // current tempo and pitch as a new effect.
                if (EqualizerDataHelper.getInstance().getTempoEffect().getId() == 1) {
                    TempoEffectDialogs.showNewEffectDialog((ActivityEqualizer) activity);
                } else {
                    showPopup();
                }
            }
        });

        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }


    /**
     * PRESSED is listed before DEFAULT because ColorStateList takes the first matching state set.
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
     * Returns the first stored tempo, other than id 1, whose tempo and rate both equal the
     * target's under exact float comparison. For example, 1.0 and 1.0000001 do not match. Returns
     * null for null arguments or when nothing matches.
     */
    private TempoEffect findMatchingEffect(TempoEffect target, List<TempoEffect> effects) {
        if (effects != null && target != null) {
            for (TempoEffect effect : effects) {
                if (effect.getId() != 1) {
                    if (effect.getTempo() == target.getTempo() && effect.getRate() == target.getRate()) {
                        return effect;
                    }
                }
            }
        }
        return null;
    }

    private int getIconRes(TempoEffect effect) {
        // Example: id 2 gives index 0, the rude icon, and id 13 gives index 11, the express icon.
        // Ids 1 and 14 or higher fall outside the array and get the defined icon.
        int position = effect.getId() - 2;
        if (position >= 0 && position < tempoIcons.length) {
            return tempoIcons[position];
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
     * The stored list is reloaded on each open so that tempos added, renamed or deleted in
     * TempoEffectDialogs show up. The adapter built below is the one notified by that reload.
     */
    private void showPopup() {
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<TempoEffect> list = DBManager.getInstance().queryAllTempos();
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

        // Any earlier popup is closed before the field is replaced, so no shown window is left
        // without a reference.
        dismissPopup();
        popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup width follows the container's width at the moment it opens.
        popupWindow.setWidth(containerView.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popup_window_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        ListView listView = (ListView) activity.getLayoutInflater().inflate(R.layout.popup_equalizer, null);
        adapter = new TempoAdapter();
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
     * Tempo and pitch are stored first so that getTempoEffect carries them. A stored preset with
     * an equal tempo and rate then replaces the current effect, and the header is redrawn from
     * whatever is current afterwards.
     */
    public void applyTempo(Context context, float tempo, float pitch) {
        EqualizerDataHelper.getInstance().setTempoAndPitch(context, tempo, pitch);
        EqualizerDataHelper.getInstance().setSoundEffectIndex(-1, true);
        TempoEffect matchingEffectFromDB = findMatchingEffect(EqualizerDataHelper.getInstance().getTempoEffect(), effects);
        if (matchingEffectFromDB != null) {
            EqualizerDataHelper.getInstance().setTempoEffect(matchingEffectFromDB, true);
        }
        showEffect(EqualizerDataHelper.getInstance().getTempoEffect());
    }

    public void showEffect(TempoEffect effect) {
        if (effect.getId() == 1) {
            iconView.setImageResource(R.drawable.vector_equalizer_save);
            // The selected color is multiplied in (with 1 added) so that the save icon stands out.
            // The else branch clears the filter for preset icons.
            iconView.setColorFilter(new LightingColorFilter(activity.getResources().getColor(R.color.color_item_selected), 1));
        } else {
            iconView.setImageResource(getIconRes(effect));
            iconView.setColorFilter(null);
        }
        effectText.setText(effect.getName());
    }

    /**
     * Row positions are shifted by one so the first stored tempo never appears. For example, 4
     * stored tempos give 3 rows, and row 0 shows effects.get(1).
     */
    private class TempoAdapter extends BaseAdapter {

        public TempoEffect getEffect(int position) {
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
            TempoItemHolder holder;
            // A recycled row keeps its holder in the tag. bind replaces the holder's effect, so
            // clicks act on the tempo now shown in that row.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_equalizer_popup, parent, false);
                holder = new TempoItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TempoItemHolder) convertView.getTag();
            }

            holder.bind(getEffect(position + 1));
            return convertView;
        }
    }


    private class TempoItemHolder implements View.OnClickListener, View.OnLongClickListener {
        View itemView;
        ImageView iconView;
        TextView nameView;
        TempoEffect effect;

        TempoItemHolder(View itemView) {
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.item_equalizer_popup_icon);
            nameView = itemView.findViewById(R.id.item_equalizer_popup_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The black filter is applied once here because bind changes only the image and text.
            iconView.setColorFilter(new LightingColorFilter(Color.BLACK, 1));
        }

        public void bind(TempoEffect effect) {
            this.effect = effect;
            iconView.setImageResource(getIconRes(effect));
            nameView.setText(effect.getName());
        }

        @Override
        public void onClick(View v) {
            // The popup closes first. The selection is then stored with the same
            // setSoundEffectIndex(-1, true) call that applyTempo and the save dialog make, and the
            // header is redrawn.
            dismissPopup();
            EqualizerDataHelper.getInstance().setTempoEffect(effect, true);
            EqualizerDataHelper.getInstance().setSoundEffectIndex(-1, true);
            showEffect(effect);
            // The tone page may not exist yet. Its progress is refreshed only when it does.
            ToneFragment fragment = (ToneFragment) ((ActivityEqualizer) activity).getFragment(2);
            if (fragment != null) {
                fragment.refreshProgress();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            dismissPopup();
            // Deleting is allowed only for ids above 13, the ids that fall outside the built-in
            // icon range in getIconRes.
            TempoEffectDialogs.showEffectOptionsDialog((ActivityEqualizer) activity, effect, effect.getId() > 13);
            return true;
        }
    }
}
