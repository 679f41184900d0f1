package com.lormevio.accounting.service;

import android.content.Context;

import com.j256.ormlite.dao.DaoManager;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.UserExtra;

import java.util.concurrent.Callable;

import rx.Observable;

public class UserExtraService {
    /** Writes the row and emits how many rows changed. */
    public Observable<Integer> updateUserExtra(final Context context, final UserExtra extra) {
        return ServiceFactory.observe(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DaoManager.createDao(DBHelper.getInstance(context).getConnectionSource(), UserExtra.class)
                        .update(extra);
            }
        });
    }
}
