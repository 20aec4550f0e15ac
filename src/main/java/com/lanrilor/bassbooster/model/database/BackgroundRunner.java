/*
 * Forwards each Runnable to the default executor from ExecutorProvider and does no other work.
 */
package com.lanrilor.bassbooster.model.database;

/**
 * 后台运行器
 *
 */
public class BackgroundRunner {
    public static void execute(Runnable runnable) {
        com.lanrilor.bassbooster.model.player.executor.ExecutorProvider.getDefaultExecutor()
                .execute(runnable);
    }
}
