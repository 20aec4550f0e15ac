/*
 * Builds the equalizer screen's dialogs: saving the current curve as a named preset, renaming or
 * deleting a preset, choosing a reverb, and choosing a stored preset. Each dialog reads from
 * DBManager and EqualizerDataHelper, and on confirm it writes back through them. It then refreshes
 * the EqualizerFragment that activity.getFragment(1) returns, when that is not null.
 * createBaseDialog() and createListDialog() supply the shared background and theme colours.
 */
package com.lanrilor.bassbooster.model.player.equalizer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lb.library.EditTextUtil;
import com.lb.library.KeyboardUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.dialog.ListDialog;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.ActivityEqualizer;
import com.lanrilor.bassbooster.activity.fragment.EqualizerFragment;
import com.lanrilor.bassbooster.entity.EqualizerEffect;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EqualizerDialogs {

    /**
     * The theme colour marks the selected row set by the caller through selectedPosition.
     */
    private static ListDialog.ListParams createListDialog(final ActivityEqualizer equalizer, String title, List<String> data) {
        ListDialog.ListParams listDialog = ListDialog.ListParams.create(equalizer, data);
        listDialog.background = equalizer.getResources().getDrawable(R.drawable.dialog_background);
        listDialog.listTitle = title;

        listDialog.selectedTextColor = equalizer.getResources().getColor(R.color.color_theme);
        return listDialog;
    }

    /**
     * Proposes the first free default name, which is the localized prefix plus a space and the
     * smallest number from 1 not yet used as a preset name. The whole text is selected so that
     * typing replaces it.
     */
    public static void showNewEffectDialog(final ActivityEqualizer activity) {
        final EqualizerEffect current = EqualizerDataHelper.getInstance().getEqualizerEffect();
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ArrayList<EqualizerEffect> effects = DBManager.getInstance().queryAllEffects();
        List<String> names = new ArrayList<>(effects.size());
        for (EqualizerEffect effect : effects) {
            names.add(effect.name);
        }
        final String defName = activity.getString(R.string.equize_new_effect) + " ";
        // For example, if "X 1" and "X 2" exist, the loop stops at 3 and proposes "X 3".
        int number = 1;
        while (names.contains(defName + number)) {
            number++;
        }
        editText.setText(defName + number);
        Selection.selectAll(editText.getText());

        KeyboardUtil.showKeyboard(editText, activity);
        EditTextUtil.setMaxLength(editText, 50);

        final CommonDialog.CommonParams dialog = createBaseDialog(activity);

        dialog.title = activity.getString(R.string.equize_save);
        dialog.contentView = editText;

        // An empty name or one that hasEffect() reports shows an error toast and leaves the dialog
        // open. Otherwise the helper's current preset object is renamed and inserted, then re-set
        // with save true so its id is stored as the selection.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                String name = EditTextUtil.getText(editText, true);
                int res;
                if (TimeUtil.isEmpty(name)) {
                    res = R.string.equize_edit_input_error;
                } else if (DBManager.getInstance().hasEffect(name)) {
                    res = R.string.name_exist;
                } else {
                    dialog1.dismiss();
                    current.name = name;
                    DBManager.getInstance().insertEffect(current);
                    EqualizerDataHelper.getInstance().setEqualizerEffect(current, true);
                    EqualizerFragment fragment = (EqualizerFragment) activity.getFragment(1);
                    if (fragment != null) {
                        fragment.applyEffect(EqualizerDataHelper.getInstance().getEqualizerEffect());
                    }
                    res = R.string.equize_save_success;
                }
                // A toast appears for every outcome, success or error.
                ToastUtil.show(activity, res);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                CommonDialog.dismiss(activity, dialog);
            }
        };
        dialog.positiveText = activity.getString(R.string.ok).toUpperCase();
        dialog.positiveListener = listener;
        dialog.negativeText = activity.getString(R.string.cancel).toUpperCase();
        dialog.negativeListener = cancelListener;
        // The keyboard shown on open is hidden however the dialog closes: OK, cancel, or back,
        // since it is cancelable.
        dialog.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, activity);
            }
        };
        CommonDialog.show(activity, dialog);
    }

    /**
     * Uses the same checks as the new-preset dialog. hasEffect() gets only the new name, with no
     * id excluded.
     */
    protected static void showRenameDialog(final ActivityEqualizer activity, final EqualizerEffect effect) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        editText.setText(effect.name);
        editText.selectAll();
        KeyboardUtil.showKeyboard(editText, activity);
        EditTextUtil.setMaxLength(editText, 50);
        final CommonDialog.CommonParams dialog = createBaseDialog(activity);
        dialog.title = activity.getString(R.string.equize_edit_rename);
        dialog.contentView = editText;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextUtil.getText(editText, true);
                int res;
                if (TimeUtil.isEmpty(name)) {
                    res = R.string.equize_edit_input_error;
                } else if (DBManager.getInstance().hasEffect(name)) {
                    res = R.string.name_exist;
                } else {
                    dialog.dismiss();
                    effect.name = name;
                    DBManager.getInstance().updateEffect(effect);
                    // If the renamed preset is the current one, the helper's object gets the name
                    // too and the fragment is refreshed.
                    if (EqualizerDataHelper.getInstance().getEqualizerEffect().getId() == effect.getId()) {
                        EqualizerDataHelper.getInstance().getEqualizerEffect().name = name;
                        EqualizerFragment fragment = (EqualizerFragment) activity.getFragment(1);
                        if (fragment != null) {
                            fragment.applyEffect(EqualizerDataHelper.getInstance().getEqualizerEffect());
                        }
                    }
                    res = R.string.equize_edit_rename_success;
                }
                ToastUtil.show(activity, res);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        dialog.positiveText = activity.getString(R.string.ok).toUpperCase();
        dialog.positiveListener = listener;
        dialog.negativeText = activity.getString(R.string.cancel).toUpperCase();
        dialog.negativeListener = cancelListener;
        dialog.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, activity);
            }
        };
        CommonDialog.show(activity, dialog);
    }

    /**
     * Row 0 is always rename; row 1, delete, exists only when canDelete is true.
     */
    protected static void showEffectOptionsDialog(final ActivityEqualizer activity, final EqualizerEffect effect, boolean canDelete) {
        List<String> selections = new ArrayList<>(2);
        selections.add(activity.getString(R.string.equize_edit_rename));
        if (canDelete) {
            selections.add(activity.getString(R.string.equize_edit_delete));
        }
        final ListDialog.ListParams dialog = createListDialog(activity, activity.getString(R.string.equize_edit), selections);
        dialog.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListDialog.dismiss(activity, dialog);
                if (position == 0) {
                    showRenameDialog(activity, effect);
                } else if (position == 1) {
                    // If the deleted preset was current, the helper falls back to preset 1 and
                    // saves that. setEqualizerEffect() turns a null result into the default.
                    DBManager.getInstance().deleteEffect(effect);
                    ToastUtil.show(activity, R.string.equize_edit_delete_success);
                    if (EqualizerDataHelper.getInstance().getEqualizerEffect().getId() == effect.getId()) {
                        EqualizerDataHelper.getInstance().setEqualizerEffect(DBManager.getInstance().queryEffect(1), true);
                        EqualizerFragment fragment = (EqualizerFragment) activity.getFragment(1);
                        if (fragment != null) {
                            fragment.applyEffect(EqualizerDataHelper.getInstance().getEqualizerEffect());
                            fragment.refreshSeekBars();
                        }
                    }
                }
            }
        };
        ListDialog.show(activity, dialog);

    }

    /**
     * Row 0 of the array stands for index -1, so rows are offset by one both ways. For example, a
     * stored index 2 shows row 3, and tapping row 0 saves -1.
     */
    public static void showReverbDialog(final ActivityEqualizer activity) {
        String[] names = activity.getResources().getStringArray(R.array.equalizer_free_verb);
        List<String> tags = Arrays.asList(names);
        final ListDialog.ListParams dialog = createListDialog(activity, activity.getString(R.string.equize_reverb_msg), tags);
        dialog.selectedPosition = EqualizerDataHelper.getInstance().getVerbIndex() + 1;
        dialog.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListDialog.dismiss(activity, dialog);
                EqualizerDataHelper.getInstance().setVerbIndex(position - 1, true);
                EqualizerFragment fragment = (EqualizerFragment) activity.getFragment(1);
                if (fragment != null) {
                    fragment.setReverbText(fragment.getReverbName(position));
                }
            }
        };
        ListDialog.show(activity, dialog);


    }

    /**
     * Lists every stored preset and applies the tapped one as current, with save true.
     */
    public static void showEffectListDialog(final ActivityEqualizer activity) {
        final ArrayList<EqualizerEffect> effects = DBManager.getInstance().queryAllEffects();
        List<String> tags = new ArrayList<>(effects.size());
        int selected = -1;
        EqualizerEffect equalizerEffect = EqualizerDataHelper.getInstance().getEqualizerEffect();
        // The row is matched by name, not by id. If no name matches, no row is selected, and if
        // several match, the last one wins.
        String currentName = equalizerEffect.name;
        for (int i = 0; i < effects.size(); i++) {
            tags.add(effects.get(i).name);
            if (currentName != null && currentName.equals(effects.get(i).name)) {
                selected = i;
            }
        }
        final ListDialog.ListParams dialog = createListDialog(activity, activity.getString(R.string.equize_effect_msg), tags);
        final int selectedRow = selected;
        dialog.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListDialog.dismiss(activity, dialog);
                // Tapping the row already marked selected only closes the dialog.
                if (position == selectedRow) {
                    return;
                }
                // Positions map into the list captured when the dialog opened.
                EqualizerEffect equalizerEffect = effects.get(position);
                EqualizerDataHelper.getInstance().setEqualizerEffect(equalizerEffect, true);
                EqualizerFragment fragment = (EqualizerFragment) activity.getFragment(1);
                if (fragment != null) {
                    fragment.applyEffect(EqualizerDataHelper.getInstance().getEqualizerEffect());
                    fragment.refreshSeekBars();
                }
            }
        };
        dialog.selectedPosition = selected;
        ListDialog.show(activity, dialog);
    }

    /**
     * Shared styling: cancelable, black text, and the same theme colour for both buttons.
     */
    private static CommonDialog.CommonParams createBaseDialog(ActivityEqualizer activity) {
        CommonDialog.CommonParams dialog = CommonDialog.CommonParams.create(activity);
        dialog.background = activity.getResources().getDrawable(R.drawable.dialog_background);
        dialog.cancelable = true;
        dialog.positiveTextColor = activity.getResources().getColor(R.color.color_theme);
        dialog.negativeTextColor = dialog.positiveTextColor;
        dialog.textColor = Color.BLACK;
        return dialog;
    }
}
