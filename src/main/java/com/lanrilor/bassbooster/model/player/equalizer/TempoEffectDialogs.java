/*
 * Builds the dialogs that save, rename and delete stored tempo effects, all styled through two
 * shared builder helpers. Each change is written to DBManager and mirrored into
 * EqualizerDataHelper when it concerns the current tempo effect. It is then pushed to the tone
 * page if ActivityEqualizer has created that page. The name checks (non-empty, not already stored)
 * run inside the positive-button listener, which shows a toast and leaves the dialog open when a
 * check fails. The delete option appears only when the caller passes canDelete.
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
import com.lanrilor.bassbooster.activity.fragment.ToneFragment;
import com.lanrilor.bassbooster.entity.TempoEffect;
import com.lanrilor.bassbooster.model.database.DBManager;
import com.lanrilor.bassbooster.support.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TempoEffectDialogs {

    /**
     * Applies the app background, the given title and the theme accent to a ListDialog. Callers
     * attach their own item click listener afterwards.
     */
    private static ListDialog.ListParams createListDialog(final ActivityEqualizer activity, String title, List<String> textList) {
        ListDialog.ListParams dialog = ListDialog.ListParams.create(activity, textList);
        dialog.background = activity.getResources().getDrawable(R.drawable.dialog_background);
        dialog.title = title;
        dialog.accentColor = activity.getResources().getColor(R.color.color_theme);
        return dialog;
    }

    public static void showNewEffectDialog(final ActivityEqualizer activity) {
        // The current tempo object itself is named and inserted, so after saving, the current
        // effect is the stored record.
        final TempoEffect effect = EqualizerDataHelper.getInstance().getTempoEffect();
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        // This query runs on the calling thread. Its result is used only to choose a free default
        // name, not to validate the final one.
        List<TempoEffect> effects = DBManager.getInstance().queryAllTempos();
        List<String> nameList = new ArrayList<>(effects.size());
        for (TempoEffect e : effects) {
            nameList.add(e.getName());
        }

        // Pick the first numbered default name that is not taken yet
        String defaultName = activity.getString(R.string.equize_new_effect) + " ";
        // Example: if "<prefix> 1" and "<prefix> 2" are already stored, the loop stops at 3 and
        // the field shows "<prefix> 3". A name the user types is checked separately with hasTempo
        // when saving.
        int count = 1;
        while (nameList.contains(defaultName + count)) {
            count++;
        }

        editText.setText(defaultName + count);
        // The whole default name is selected so that typing replaces it instead of appending to
        // it.
        Selection.selectAll(editText.getText());
        KeyboardUtil.showKeyboard(editText, activity);
        EditTextUtil.setMaxLength(editText, 50);

        final CommonDialog.CommonParams builder = createStyledDialogBuilder(activity);
        builder.title = activity.getString(R.string.equize_save);
        builder.contentView = editText;

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final String name = EditTextUtil.getText(editText, true);
                // message stays 0 only on the success path, and that path returns before the
                // toast.
                int message = 0;
                if (TimeUtil.isEmpty(name)) {
                    message = R.string.equize_edit_input_error;
                } else if (DBManager.getInstance().hasTempo(name)) {
                    message = R.string.name_exist;
                } else {
                    // The dialog is dismissed only on success. On an empty or taken name it stays
                    // open with the text intact so the user can correct it.
                    dialog.dismiss();
                    effect.setName(name);
                    DBManager.getInstance().insertTempo(effect);
                    EqualizerDataHelper.getInstance().setTempoEffect(effect, true);
                    EqualizerDataHelper.getInstance().setSoundEffectIndex(-1, true);
                    // The tone page may not exist. It is refreshed only when present.
                    ToneFragment fragment = (ToneFragment) activity.getFragment(2);
                    if (fragment != null) {
                        fragment.applyEffect(EqualizerDataHelper.getInstance().getTempoEffect());
                    }
                    return;
                }
                ToastUtil.show(activity, message);

            }
        };

        // Cancel closes the dialog through CommonDialog with the same builder. The dismiss
        // listener below then hides the keyboard.
        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonDialog.dismiss(activity, builder);
            }
        };

        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = positiveClickListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = negativeClickListener;
        // Runs however the dialog closes, including back or outside taps since the builder is
        // cancelable, so the keyboard opened above is always hidden again.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, activity);
            }
        };
        CommonDialog.show(activity, builder);
    }

    /**
     * Uses the same validation and 50-character limit as saving. The passed effect object is
     * renamed and written back with updateTempo.
     */
    protected static void showRenameDialog(final ActivityEqualizer activity, final TempoEffect effect) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        editText.setText(effect.getName());
        editText.selectAll();
        KeyboardUtil.showKeyboard(editText, activity);
        EditTextUtil.setMaxLength(editText, 50);

        final CommonDialog.CommonParams builder = createStyledDialogBuilder(activity);
        builder.title = activity.getString(R.string.equize_edit_rename);
        builder.contentView = editText;

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final String name = EditTextUtil.getText(editText, true);
                int message = 0;
                if (TimeUtil.isEmpty(name)) {
                    message = R.string.equize_edit_input_error;
                } else if (DBManager.getInstance().hasTempo(name)) {
                    message = R.string.name_exist;
                } else {
                    dialog.dismiss();
                    effect.setName(name);
                    DBManager.getInstance().updateTempo(effect);
                    // The match is by id, and the current tempo object's name is set separately,
                    // so the header and tone page show the new name even if that object is a
                    // different instance from the one renamed.
                    if (EqualizerDataHelper.getInstance().getTempoEffect().getId() == effect.getId()) {
                        EqualizerDataHelper.getInstance().getTempoEffect().setName(name);
                        ToneFragment fragment = (ToneFragment) activity.getFragment(2);
                        if (fragment != null) {
                            fragment.applyEffect(EqualizerDataHelper.getInstance().getTempoEffect());
                        }
                    }
                    ToastUtil.show(activity, R.string.equize_edit_rename_success);
                    return;
                }
                ToastUtil.show(activity, message);
            }

        };

        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        builder.positiveText = activity.getString(R.string.ok).toUpperCase();
        builder.positiveListener = positiveClickListener;
        builder.negativeText = activity.getString(R.string.cancel).toUpperCase();
        builder.negativeListener = negativeClickListener;
        builder.onDismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtil.hideKeyboard(editText, activity);
            }
        };
        CommonDialog.show(activity, builder);
    }

    /**
     * Row 0 is always rename. Row 1, delete, exists only when canDelete is true, so position 1 can
     * only be clicked in that case.
     */
    protected static void showEffectOptionsDialog(final ActivityEqualizer activity, final TempoEffect effect, boolean canDelete) {
        List<String> optionList = new ArrayList<>(2);
        optionList.add(activity.getString(R.string.equize_edit_rename));

        if (canDelete) {
            optionList.add(activity.getString(R.string.equize_edit_delete));
        }
        final ListDialog.ListParams dialog = createListDialog(activity, activity.getString(R.string.equize_edit), optionList);
        dialog.onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list closes first so that the rename dialog does not open on top of it.
                ListDialog.dismiss(activity, dialog);
                if (position == 0) {
                    showRenameDialog(activity, effect);
                } else if (position == 1) {
                    DBManager.getInstance().deleteTempo(effect);
                    ToastUtil.show(activity, R.string.equize_edit_delete_success);
                    // If the deleted effect was current, the stored tempo with id 1 becomes
                    // current and the tone page is re-applied from it.
                    if (EqualizerDataHelper.getInstance().getTempoEffect().getId() == effect.getId()) {
                        EqualizerDataHelper.getInstance().setTempoEffect(DBManager.getInstance().queryTempo(1), true);
                        EqualizerDataHelper.getInstance().setSoundEffectIndex(-1, true);
                        ToneFragment fragment = (ToneFragment) activity.getFragment(2);
                        if (fragment != null) {
                            fragment.applyEffect(EqualizerDataHelper.getInstance().getTempoEffect());
                        }
                    }
                }
            }
        };
        ListDialog.show(activity, dialog);
    }

    /**
     * Gives every edit dialog the same styling. The negative button copies the positive button's
     * theme color.
     */
    private static CommonDialog.CommonParams createStyledDialogBuilder(final ActivityEqualizer activity) {
        final CommonDialog.CommonParams builder = CommonDialog.CommonParams.create(activity);
        builder.background = activity.getResources().getDrawable(R.drawable.dialog_background);
        builder.cancelable = true;
        builder.positiveTextColor = activity.getResources().getColor(R.color.color_theme);
        builder.negativeTextColor = builder.positiveTextColor;
        builder.textColor = Color.BLACK;
        return builder;
    }
}
