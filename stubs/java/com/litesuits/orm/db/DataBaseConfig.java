// Stand-in for LiteOrm's com.litesuits.orm.db.DataBaseConfig (not served by any registry): where the
// database file lives and which version it has.
package com.litesuits.orm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseConfig {
    public Context context;
    /** A file name under the app's database folder, or an absolute path. */
    public String dbName;
    public int dbVersion = 1;
    /** Called when an existing file has another version than dbVersion. */
    public OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext();
        this.dbName = dbName;
    }

    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
