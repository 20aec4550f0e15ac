/*
 * Lets the user turn each of six shuffle source types on or off. Each ShuffleSettingItem reads its
 * enabled flag from AppSettings when it is built. A tap in ShuffleItemHolder flips only that
 * in-memory flag and the icon's selected state, and nothing is written until OK, where
 * saveSettings stores the flags that changed. The item list survives recreation through TempCache
 * under "DialogShuffleSettingItems".
 */
package com.lanrilor.bassbooster.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ViewStates;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.SettingActivity;
import com.lanrilor.bassbooster.activity.base.BaseDialogFragment;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.TempCache;

import java.util.ArrayList;
import java.util.List;

public class ShuffleSettingDialog extends BaseDialogFragment implements View.OnClickListener {
    private ShuffleAdapter adapter;

    /**
     * On recreation, takes the saved list, toggles included. A missing list, or one without
     * exactly six items, is rebuilt from the current settings, which drops any unsaved toggles.
     * The order here is the display order, and the second value is the type key passed to
     * AppSettings.
     */
    private List<ShuffleSettingItem> loadSettingItems(Bundle savedInstanceState) {
        List<ShuffleSettingItem> list = null;
        if (savedInstanceState != null) {
            list = (List<ShuffleSettingItem>) TempCache.take("DialogShuffleSettingItems", true);
        }
        if (list == null || list.size() != 6) {
            list = new ArrayList<>(6);
            list.add(new ShuffleSettingItem(R.string.name_playlist, 1));
            list.add(new ShuffleSettingItem(R.string.track, -1));
            list.add(new ShuffleSettingItem(R.string.album, -5));
            list.add(new ShuffleSettingItem(R.string.artist, -4));
            list.add(new ShuffleSettingItem(R.string.genre, -8));
            list.add(new ShuffleSettingItem(R.string.folder, -6));
        }
        return list;
    }

    public static ShuffleSettingDialog newInstance(){
        return new ShuffleSettingDialog();
    }

    /**
     * Writes only the items whose flag differs from the stored value. The overall shuffle flag
     * becomes true when at least one item is on, so turning all six off stores false. The overall
     * flag and the host callback are set only if something changed, and the cast requires a
     * SettingActivity host.
     */
    private void saveSettings() {
        boolean anyChanged = false;
        int enabledCount = 0;
        for (ShuffleSettingItem item : adapter.items) {
            if (item.enabled != AppSettings.getInstance().isShuffleTypeEnabled(item.settingType)) {
                if (!anyChanged) {
                    anyChanged = true;
                }
                AppSettings.getInstance().setShuffleTypeEnabled(item.settingType, item.enabled);
            }
            if (item.enabled) enabledCount++;
        }
        if (anyChanged) {
            AppSettings.getInstance().setShuffleEnabled(enabledCount>0);
            ((SettingActivity) activity).onShuffleSettingChanged();
        }
    }

    @Override
    protected int getHeight() {
        // Landscape always uses the base height.
        if(ScreenUtils.isLandscape(activity)) return super.getHeight();
        // In portrait, estimates 408 dp plus 20 sp plus 20 pixels and caps it at two-thirds of the
        // screen height, so a 1200-pixel-tall screen caps at 800. Below the cap, the base height
        // is used.
        int h = DensityUtil.dp2px(activity, 408) + DensityUtil.sp2px(activity, 20.0F)+20;
        int maxHeight = ScreenUtils.getScreenHeight(activity) * 2/ 3;
        if(h > maxHeight) return maxHeight;
        return super.getHeight();
    }

    @Override
    public void onClick(View v) {
        // Only OK has a listener here. It closes the dialog and then saves, and closing it any
        // other way discards the toggles.
        if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
            saveSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shuffle_setting, null);
        RecyclerView recyclerView = view.findViewById(R.id.shuffle_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new ShuffleAdapter(inflater, loadSettingItems(savedInstanceState));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's live items, toggles included, so that loadSettingItems can restore
        // them.
        TempCache.put("DialogShuffleSettingItems", adapter.items);
    }

    private static class ShuffleSettingItem {
        int titleRes;
        boolean enabled;
        int settingType;

        public ShuffleSettingItem(int res, int type) {
            titleRes = res;
            settingType = type;
            enabled = AppSettings.getInstance().isShuffleTypeEnabled(type);
        }
    }

    private class ShuffleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ShuffleSettingItem item;
        ImageView icon;
        TextView title;
        ShuffleItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.shuffle_setting_item_image);
            title = view.findViewById(R.id.shuffle_setting_item_text);
            view.setOnClickListener(this);
            int selectedColor = 0xFF1A9EF1;
            int normalColor = 0x61000000;
            // The tint gives the selected state one colour and every other state a second colour,
            // so the icon's selected flag alone decides how it looks.
            ColorStateList stateList = new ColorStateList(new int[][]{ViewStates.SELECTED, ViewStates.EMPTY}, new int[]{selectedColor, normalColor});
            ImageViewCompat.setImageTintList(icon, stateList);
        }

        /**
         * Keeps the bound item so that onClick knows which flag to flip, and syncs the icon with
         * that flag.
         */
        void bind(ShuffleSettingItem item){
            this.item = item;
            title.setText(item.titleRes);
            icon.setSelected(item.enabled);
        }

        @Override
        public void onClick(View view) {
            // Flips the flag based on the icon's selected state, which bind keeps equal to
            // item.enabled.
            boolean enabled = !icon.isSelected();
            icon.setSelected(enabled);
            item.enabled = enabled;
        }
    }

    private class ShuffleAdapter extends RecyclerView.Adapter{
        List<ShuffleSettingItem> items;
        LayoutInflater inflater;
        ShuffleAdapter(LayoutInflater layoutInflater, List<ShuffleSettingItem> items){
            this.items = items;
            inflater = layoutInflater;
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Every row uses the same layout, so viewType is not used. onCreateViewHolder and
         * onBindViewHolder just pass on to these two helpers.
         */
        public ShuffleItemHolder createItemHolder(ViewGroup parent, int viewType){
            return new ShuffleItemHolder(inflater.inflate(R.layout.dialog_shuffle_setting_item, parent ,false));
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ShuffleItemHolder) holder, position);
        }

        public void bindItemHolder(ShuffleItemHolder holder, int position){
           holder.bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }
    }
}
