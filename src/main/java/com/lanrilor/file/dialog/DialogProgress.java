/*
 * Progress dialog for a FileTask, launched through start with the task id, progress and total as
 * extras. Each intent goes through updateProgress, both at creation and later through onNewIntent.
 * The first task id seen is kept, and intents for other ids are ignored. The dialog closes itself
 * once progress reaches the total. Pressing back or cancel pauses the task and opens DialogCommen
 * in mode 1 to confirm cancelling.
 */
package com.lanrilor.file.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrilor.file.R;
import com.lanrilor.file.core.task.FileTask;

import java.text.NumberFormat;

public class DialogProgress extends BaseDialogActivity implements View.OnClickListener {


    private ProgressBar progressBar;
    private TextView percentView;
    private TextView numberView;


    private String numberPattern;


    private NumberFormat percentFormat;
    /**
     * -1 means no task yet; the first updateProgress call adopts the id from its intent.
     */
    private int taskId = -1;

    public static void start(Context context, int taskId, int progress, int total) {
        Intent intent = new Intent(context, DialogProgress.class);
        // Needed because start may be called with a non-activity context, such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("taskId", taskId);
        intent.putExtra("progress", progress);
        intent.putExtra("total", total);
        context.startActivity(intent);
    }

    /**
     * Example: progress 3, total 10 sets the bar to 3 of 10, shows "3/10" and a bold percent of
     * 0.3 formatted with no decimals, such as "30%".
     */
    public void updateProgress(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing extra reads as 0, which is then adopted as the id if none is kept yet.
        int taskId = intent.getIntExtra("taskId", 0);
        int progress = intent.getIntExtra("progress", 0);
        int total = intent.getIntExtra("total", 0);

        if (this.taskId == -1) {
            this.taskId = taskId;
        } else {
            if (this.taskId != taskId) {
                return;
            }
        }

        // A zero total is skipped outright, which also avoids dividing by zero when the percent is
        // worked out.
        if (total == 0) {
            return;
        } else {
            if (this.progressBar == null) {
                return;
            }

            // Finishing here does not return, so the final values are still written to the views
            // while the dialog closes.
            if (progress >= total) {
                this.finish();
            }

            this.progressBar.setMax(total);
            this.progressBar.setProgress(progress);
            if (this.numberPattern != null) {
                this.numberView.setText(String.format(this.numberPattern, progress, total));
            } else {
                this.numberView.setText("");
            }

            if (this.percentFormat != null) {
                double percent = (double) progress / (double) total;
                String percentNumber = this.percentFormat.format(percent);
                SpannableString percentText = new SpannableString(percentNumber);
                percentText.setSpan(new StyleSpan(Typeface.BOLD), 0, percentText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.percentView.setText(percentText);
            } else {
                this.percentView.setText("");
            }
        }
    }

    /**
     * Does not call super, so back never closes this dialog directly; it stays open under the
     * confirmation dialog until the task ends or finishAll closes it.
     */
    @Override
    public void onBackPressed() {
        FileTask task = FileTask.get(this.taskId);
        if (task != null) {
            // Paused before the prompt opens, so no progress is made while the user decides;
            // DialogCommen resumes or cancels it.
            task.pause();
            Intent intent = new Intent(this, DialogCommen.class);
            intent.putExtra("mode", 1);
            intent.putExtra("taskId", this.taskId);
            this.startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.libfile_dialog_button_cancel) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.libfile_dialog_progress);
        // The widths are minimums: "%2d" pads a one-digit total, so 3 of 5 shows "3/ 5".
        this.numberPattern = "%1d/%2d";
        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMaximumFractionDigits(0);
        this.progressBar = this.findViewById(R.id.libfile_dialog_progress);
        this.percentView = this.findViewById(R.id.libfile_dialog_progress_percent);
        this.numberView = this.findViewById(R.id.libfile_dialog_progress_number);
        this.findViewById(R.id.libfile_dialog_button_cancel).setOnClickListener(this);
        // Applies the launch intent's extras so the first values show without waiting for an
        // update.
        this.updateProgress(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateProgress(intent);
    }
}
