/*
 * Process-wide singleton list of open dialog activities, filled by BaseDialogActivity.onCreate and
 * emptied by its onDestroy. finishAll closes every registered activity at once. Entries leave the
 * list only through remove, which each activity's onDestroy calls.
 */
package com.lanrilor.file.storage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private List<Activity> activities = new ArrayList<>();
    private static ActivityStack instance;
    
    private ActivityStack() {
    }
    
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }


    public void push(Activity activity) {
        // Duplicate registrations are ignored, so each activity is in the list at most once.
        if (!activities.contains(activity))
            activities.add(activity);
    }
    
    /**
     * finish All Activity
     */
    public void finishAll() {
        if (activities != null)
            for (Activity activity : activities) {
                if (activity != null)
                    activity.finish();
            }
    }

    public void remove(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
            // Called from onDestroy, when the activity is already finishing.
            activity.finish();
        }
    }
}
