// Stand-in for ORMLite's ConnectionSource under its shrunk name: ORMLite's AndroidConnectionSource.
package com.a.a.h;

import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.db.DatabaseType;

public class c_2 extends AndroidConnectionSource {
    public c_2(SQLiteOpenHelper helper) {
        super(helper);
    }

    public DatabaseType b() {
        return getDatabaseType();
    }
}
