package com.lormevio.accounting.service;

import android.content.Context;

import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.User;

import java.util.concurrent.Callable;

import rx.Observable;

public class UserService {
    /**
     * The user that data is recorded under before login: the device's one unregistered user, with
     * its UserExtra.
     */
    public Observable<User> getCurrentUser(final Context context) {
        return ServiceFactory.observe(new Callable<User>() {
            @Override
            public User call() throws Exception {
                return DBHelper.getInstance(context).getCachedDao(User.class)
                        .queryBuilder().where().eq("iregistered", false).queryForFirst();
            }
        });
    }
}
