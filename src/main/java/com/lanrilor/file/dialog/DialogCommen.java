/*
 * Two-mode dialog for a FileTask found by the id in the launch intent. In mode 0 it asks the user
 * to pick the SD card folder through the system tree picker, saves the chosen tree id to
 * SdCardPreference, takes a persistable read/write grant, then lets the task proceed. In mode 1,
 * which DialogProgress opens on back, confirming cancels the task and closes every registered
 * dialog, while backing out resumes the task. Both modes look the task up through FileTask.get, so
 * nothing happens to the task if the id is no longer known.
 */
package com.lanrilor.file.dialog;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilor.file.R;
import com.lanrilor.file.core.task.FileTask;
import com.lanrilor.file.storage.ActivityStack;
import com.lanrilor.file.storage.SdCardPreference;
import com.lanrilor.file.storage.StorageHelper;

/**
 * mode 0 请求 SD 卡访问权限，mode 1 确认是否取消任务
 */
public class DialogCommen extends BaseDialogActivity {
    /**
     * Read from the "mode" extra with a default of 0, so an intent without it opens the SD access
     * prompt.
     */
    private int mode;
    private int taskId;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Only modes 0 and 1 set texts; any other mode keeps whatever the layout defines.
     */
    private void bindTexts() {
        if (this.mode == 0) {
            titleView.setText(getResources().getString(R.string.libfile_access_title));
            messageView.setText(getResources().getString(R.string.libfile_access_message));
            confirmButton.setText(getResources().getString(R.string.libfile_access_ok));
        } else if (this.mode == 1) {
            titleView.setText(getResources().getString(R.string.libfile_warning_title));
            messageView.setText(getResources().getString(R.string.libfile_warning_message));
            confirmButton.setText(getResources().getString(R.string.libfile_dialog_confirm));
        } else {
            return; // sanity check
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code that onClick passes to StorageHelper.openDocumentTree in mode 0.
        if (requestCode == 110) {
            if (data == null) {
                return;
            }

            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            String value = uri.toString();
            if (value == null) {
                return;
            }

            // Only tree URIs from the external storage documents provider are accepted; other
            // providers are ignored silently.
            int index = value.indexOf("content://com.android.externalstorage" +
                    ".documents/tree/");
            if (index < 0) {
                return;
            }
            index += "content://com.android.externalstorage.documents/tree/".length();
            // Rejects a URI that ends right after "tree/", so the substring below is never empty
            // for that reason.
            if (index > value.length() - 1) {
                return;
            }

            // The tree id runs from after "tree/" up to "/document/", or to the end, e.g.
            // ".../tree/VOL%3AMusic" gives "VOL%3AMusic". This is the value
            // DocumentFileHelper.getDocumentUri later splits on "%3A".
            String treeId = null;
            int documentIndex = value.indexOf("/document/");
            if (documentIndex < 0) {
                treeId = value.substring(index);
            } else if (documentIndex <= index) {
                return;
            } else {
                treeId = value.substring(index, documentIndex);
            }

            if (TextUtils.isEmpty(treeId)) {
                Toast.makeText(
                        this,
                        this.getResources().getString(R.string.libfile_access_result_fail),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Saved before the grant is taken, so the id is stored even if
                // takePersistableUriPermission throws.
                SdCardPreference.getInstance().saveSdcardUri(treeId);

                //获取访问权限, 这句话解决了权限持久化的问题
                try {
                    ContentResolver contentResolver = this.getApplicationContext()
                            .getContentResolver();
                    // A persistable grant keeps write access to the tree after the app restarts;
                    // without it, the DocumentFile deletes in DocumentFileHelper would lose
                    // access.
                    contentResolver.takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Toast.makeText(
                        this,
                        this.getResources().getString(
                                R.string.libfile_access_result_success),
                        Toast.LENGTH_SHORT).show();

                // The task continues only once access has been granted; the dialog closes only
                // when the task still exists.
                FileTask task = FileTask.get(this.taskId);
                if (task != null) {
                    task.proceed();
                    finish();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // In mode 0, backing out still lets the task proceed, just without the SD access grant.
        if (this.mode == 0) {
            FileTask task = FileTask.get(this.taskId);
            if (task != null) {
                task.proceed();
                finish();
            }
        } else if (this.mode == 1) {
            // In mode 1 the task was paused by DialogProgress, so backing out of the cancel prompt
            // resumes it.
            FileTask task = FileTask.get(this.taskId);
            if (task != null) {
                task.resume();
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel shares the back path so both give the same task outcome.
        if (id == R.id.libfile_dialog_button_cancel) {
            onBackPressed();
        } else {
            if (id == R.id.dialog_button_confirm) {
                if (this.mode == 0) {
                    StorageHelper.openDocumentTree(this, 110);
                } else if (this.mode == 1) {
                    FileTask task = FileTask.get(this.taskId);
                    if (task != null) {
                        task.cancel();
                        // Closes this dialog and the progress dialog together, since both are
                        // registered in ActivityStack.
                        ActivityStack.getInstance().finishAll();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the views are looked up, as findViewById needs the inflated layout.
        setContentView(R.layout.libfile_dialog_commen);
        Intent intent = this.getIntent();
        if (intent != null) {
            this.mode = intent.getIntExtra("mode", 0);
            this.taskId = intent.getIntExtra("taskId", 0);
        }

        titleView = findViewById(R.id.libfile_dialog_title);
        messageView = findViewById(R.id.libfile_dialog_message);
        cancelButton = findViewById(R.id.libfile_dialog_button_cancel);
        confirmButton = findViewById(R.id.dialog_button_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        bindTexts();
    }
}
