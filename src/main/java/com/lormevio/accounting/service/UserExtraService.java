/*
 * Updates a UserExtra row on subscription, through ServiceFactory.observe, and emits ORMLite's
 * count of changed rows.
 */
package com.lormevio.accounting.service;

import android.content.Context;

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
                // ORMLite matches the row by the entity's id; an extra whose id has no row updates
                // nothing and emits 0.
                return DBHelper.getInstance(context).getCachedDao(UserExtra.class)
                        .update(extra);
            }
        });
    }
}
