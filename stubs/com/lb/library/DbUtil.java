// Working replacement of the helper library com.lb.library.
package com.lb.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

public class DbUtil {

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeAll(Closeable... items) {
        CloseUtils.close(items);
    }

    /**
     * Ends the open transaction of db, if any, ignoring failures.
     */
    public static void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            try {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (RuntimeException ignored) {
            }
        }
    }
}
