// Stand-in for the helper library's analytics tracker, com.lb.library: does nothing.
package com.lb.library;

public class AppTracker {

    private static final AppTracker INSTANCE = new AppTracker();

    public static AppTracker getInstance() {
        return INSTANCE;
    }

    public void init(String appName) {
    }
}
