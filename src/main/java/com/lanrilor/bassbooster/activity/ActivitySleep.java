/*
 * Lets the user pick a sleep timer length from a close row, preset rows of 10, 20, 30, 60 and 90
 * minutes, or a custom minutes field, and choose what happens when it ends. Taps and typing only
 * change the on-screen selection. The timer is started with the chosen minutes when the screen is
 * left through onBackPressed, and only if a row was tapped or text was typed. The end operation
 * and the stop-after-current-song flag are saved to AppSettings at once. The screen listens to
 * SleepTimer from initViews until onDestroy, and resets itself to the close row when the timer
 * reports status 2.
 */
package com.lanrilor.bassbooster.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.EditTextUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;
import com.lb.library.dialog.ListDialog;
import com.soundbooster.virtrualizer.equalizer.musicplayer.R;
import com.lanrilor.bassbooster.activity.base.BaseActivity;
import com.lanrilor.bassbooster.model.player.module.AudioController;
import com.lanrilor.bassbooster.model.player.module.SleepTimer;
import com.lanrilor.bassbooster.support.AppSettings;
import com.lanrilor.bassbooster.support.TimeUtil;
import com.lanrilor.bassbooster.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep timer: a preset or custom number of minutes, and what happens when it runs out.
 */
public class ActivitySleep extends BaseActivity implements TextWatcher,
                                                           View.OnClickListener,
                                                           SleepTimer.SleepListener {
    private EditText customEdit;
    private ImageView closeCheck;
    private ImageView item10Check;
    private ImageView item20Check;
    private ImageView item30Check;
    private ImageView item60Check;
    private ImageView item90Check;
    private ImageView customCheck;
    private TextView operationText;
    private SelectBox operationSwitch;

    /**
     * Set when a timer row is tapped or the custom field is edited; onBackPressed starts the timer
     * only when this is true, so leaving without a choice leaves the timer as it was.
     */
    private boolean timerChosen;
    /**
     * Minutes of the highlighted preset row, seeded from SleepTimer; 0 or less means the close
     * row. The custom row never writes it, because its value is read from customEdit on exit.
     */
    private int sleepMinutes;
    /**
     * One-shot flag that makes onSleepStateChanged ignore the next callback after the operation
     * dialog calls SleepTimer.refresh(); it stays set until a callback arrives.
     */
    private boolean skipNextCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Read before updateSelection below, which maps these minutes to a highlighted row.
        sleepMinutes = SleepTimer.getInstance().getSleepMinutes();

        View statusBar = rootView.findViewById(R.id.status_bar_space);
        StatusBarUtil.applyStatusBarHeight(statusBar);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.slidingmenu_sleep);

        // The toolbar arrow goes through onBackPressed, so it starts the chosen timer or shows the
        // input error just like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View closeItem = findViewById(R.id.sleep_item_close);
        closeCheck = closeItem.findViewById(R.id.sleep_item_close_check);
        closeItem.setOnClickListener(this);

        View item10 = findViewById(R.id.sleep_item_10);
        item10Check = item10.findViewById(R.id.sleep_item_10_check);
        item10.setOnClickListener(this);

        View item20 = findViewById(R.id.sleep_item_20);
        item20Check = item20.findViewById(R.id.sleep_item_20_check);
        item20.setOnClickListener(this);

        View item30 = findViewById(R.id.sleep_item_30);
        item30Check = item30.findViewById(R.id.sleep_item_30_check);
        item30.setOnClickListener(this);

        View item60 = findViewById(R.id.sleep_item_60);
        item60Check = item60.findViewById(R.id.sleep_item_60_check);
        item60.setOnClickListener(this);

        View item90 = findViewById(R.id.sleep_item_90);
        item90Check = item90.findViewById(R.id.sleep_item_90_check);
        item90.setOnClickListener(this);

        View customItem = findViewById(R.id.sleep_item_custom);
        customCheck = customItem.findViewById(R.id.sleep_item_custom_check);
        customEdit = customItem.findViewById(R.id.sleep_item_custom_edit);
        customItem.setOnClickListener(this);

        updateSelection();
        // Minutes that match no preset land on the custom row, so they are copied into the field;
        // for example 45 highlights the custom row and shows 45. The text watcher is attached only
        // afterwards, so this setText does not count as a user choice.
        if (customCheck.isSelected()) {
            customEdit.setText(String.valueOf(sleepMinutes));
        }
        customEdit.addTextChangedListener(this);
        // At most 4 characters, so the largest custom value is 9999 minutes.
        EditTextUtil.setMaxLength(customEdit, 4);

        // The first operation row opens the chooser; the second row and the switch share one
        // toggle in onClick.
        View operation = findViewById(R.id.sleep_item_operation_1);
        operation.setOnClickListener(this);

        operation = findViewById(R.id.sleep_item_operation_2);
        operation.setOnClickListener(this);

        operationText = findViewById(R.id.sleep_item_operation_text);
        operationSwitch = findViewById(R.id.sleep_item_operation_select);
        operationSwitch.setOnClickListener(this);

        updateOperationText();
        operationSwitch.setSelected(AppSettings.getInstance().isStopAfterCurrentSong());

        SleepTimer.getInstance().addListener(this);
    }

    private void updateOperationText() {
        int code = AppSettings.getInstance().getSleepOperation();
        operationText.setText(code == 0 ? R.string.sleep_stop_playing : R.string.sleep_exit_player);
    }

    /**
     * Keeps exactly one check mark selected: 0 or less picks close, an exact preset picks its row,
     * and anything else picks custom (15 gives custom). The else branch ensures selectCheck is
     * never null.
     */
    private void updateSelection() {
        clearSelection();

        ImageView selectCheck = null;

        if (sleepMinutes <= 0) {
            selectCheck = closeCheck;
        }
        else if (sleepMinutes == 10) {
            selectCheck = item10Check;
        }
        else if (sleepMinutes == 20) {
            selectCheck = item20Check;
        }
        else if (sleepMinutes == 30) {
            selectCheck = item30Check;
        }
        else if (sleepMinutes == 60) {
            selectCheck = item60Check;
        }
        else if (sleepMinutes == 90) {
            selectCheck = item90Check;
        }
        else {
            selectCheck = customCheck;
        }
        selectCheck.setSelected(true);
    }

    /**
     * Highlights the custom row without touching sleepMinutes, because the custom value comes from
     * the text field.
     */
    private void selectCustom() {
        clearSelection();
        customCheck.setSelected(true);
    }

    private void clearSelection() {
        closeCheck.setSelected(false);
        item10Check.setSelected(false);
        item20Check.setSelected(false);
        item30Check.setSelected(false);
        item60Check.setSelected(false);
        item90Check.setSelected(false);
        customCheck.setSelected(false);
    }

    /**
     * The list order matches the stored codes: position 0 is stop playing and 1 is exit player, as
     * updateOperationText reads them. The current code preselects its row.
     */
    private void showOperationDialog() {
        List<String> list = new ArrayList<String>(2);
        list.add(getString(R.string.sleep_stop_playing));
        list.add(getString(R.string.sleep_exit_player));

        ListDialog.ListParams builder = TimeUtil.createListParams(this);
        builder.items = list;
        builder.selectedIndex = AppSettings.getInstance().getSleepOperation();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListDialog.dismissDialog();
                AppSettings.getInstance().setSleepOperation(position);
                updateOperationText();

                // Set before refresh so this screen ignores the state callback that follows its
                // own settings change.
                skipNextCallback = true;
                SleepTimer.getInstance().refresh();
            }
        };
        builder.selectedColor = getResources().getColor(R.color.color_theme);
        ListDialog.showListDialog(this, builder);
    }

    /**
     * On the custom row, empty, non-numeric or zero text leaves sleepTime at 0, shows a toast and
     * keeps the screen open. The close row passes 0 to start.
     */
    @Override
    public void onBackPressed() {
        // Without a choice the screen just closes and the running timer is left alone.
        if (timerChosen) {
            int sleepTime = 0;
            if (customCheck.isSelected()) {
                try {
                    sleepTime = Integer.parseInt(customEdit.getText().toString());
                }
                catch (Exception e) {
                }
                if (sleepTime == 0) {
                    ToastUtil.show(this, R.string.input_error);
                    return;
                }
            }
            else {
                sleepTime = sleepMinutes;
            }
            // Starts the timer with the parsed custom minutes or the preset minutes.
            SleepTimer.getInstance().start(this, sleepTime);
        }
        // Closes through AndroidUtil.end instead of the default back handling.
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sleep_item_close:
            timerChosen = true;
            sleepMinutes = 0;
            updateSelection();
            break;
        case R.id.sleep_item_10:
            timerChosen = true;
            sleepMinutes = 10;
            updateSelection();
            break;
        case R.id.sleep_item_20:
            timerChosen = true;
            sleepMinutes = 20;
            updateSelection();
            break;
        case R.id.sleep_item_30:
            timerChosen = true;
            sleepMinutes = 30;
            updateSelection();
            break;
        case R.id.sleep_item_60:
            timerChosen = true;
            sleepMinutes = 60;
            updateSelection();
            break;
        case R.id.sleep_item_90:
            timerChosen = true;
            sleepMinutes = 90;
            updateSelection();
            break;
        case R.id.sleep_item_custom:
            timerChosen = true;
            selectCustom();
            break;
        case R.id.sleep_item_operation_1:
            showOperationDialog();
            break;
        case R.id.sleep_item_operation_2:
        case R.id.sleep_item_operation_select:
            // The new state is the switch's current state flipped, so the second operation row and
            // the switch toggle the same value.
            boolean selected = !operationSwitch.isSelected();
            operationSwitch.setSelected(selected);
            AppSettings.getInstance().setStopAfterCurrentSong(selected);
            if (!selected) {
                // Turning the flag off also calls stopSleepTimer on AudioController.
                AudioController.getInstance().stopSleepTimer();
            }
            break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, including clearing the field, selects the custom row and counts as a choice.
        selectCustom();
        if (!timerChosen) {
            timerChosen = true;
        }
    }

    @Override
    public void onSleepStateChanged(int status, long remainTime) {
        // Drops only the single callback flagged by the operation dialog.
        if (skipNextCallback) {
            skipNextCallback = false;
            return;
        }

        // Statuses 0 and 1 leave the screen unchanged.
        switch (status) {
        case 0:
        case 1:
            break;
        case 2:
            // timer finished: reset to "close" and restore the default custom value
            sleepMinutes = 0;
            customEdit.setText(String.valueOf(15));
            // Must come after the setText above, which runs onTextChanged and sets timerChosen and
            // the custom selection; this line and updateSelection then undo both.
            timerChosen = false;
            updateSelection();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so the SleepTimer singleton stops calling into this destroyed
        // screen.
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }
}
