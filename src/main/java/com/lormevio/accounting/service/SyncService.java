package com.lormevio.accounting.service;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.DatabaseTable;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.sync.UserAccountMergeHelper;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;

public class SyncService {
    /** Whether any of the tables has a row of the user written after version (ms). */
    public Observable<Boolean> hasDataAfterVersion(Context context, User user, final long version, Class[] tables) {
        return getMaxSyncVersion(context, user, tables).map(new Func1<Long, Boolean>() {
            @Override
            public Boolean call(Long maxWriteDate) {
                return maxWriteDate > version;
            }
        });
    }

    /** The latest write date (ms) of the user's rows in the tables; 0 when there are none. */
    public Observable<Long> getMaxSyncVersion(Context context, User user, Class[] tables) {
        return max(context, "cwritedate", user.getUserId(), tables);
    }

    /** The account's sync version: the highest iversion of its rows in the synced tables. */
    public Observable<Long> getUserSyncVersion(Context context, String userId) {
        return max(context, "iversion", userId, UserAccountMergeHelper.getMergedTableClasses());
    }

    private static Observable<Long> max(final Context context, final String column, final String userId,
                                        final Class[] tables) {
        return ServiceFactory.observe(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
                long max = 0;
                for (Class table : tables) {
                    max = Math.max(max, DatabaseUtils.longForQuery(db, "select ifnull(max(" + column
                            + "), 0) from " + tableName(table) + " where cuserid = ?", new String[]{userId}));
                }
                return max;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static String tableName(Class table) {
        return ((DatabaseTable) table.getAnnotation(DatabaseTable.class)).tableName();
    }
}
