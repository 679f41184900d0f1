package com.lormevio.accounting.service;

import android.content.Context;

import com.j256.ormlite.dao.DaoManager;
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
                return DaoManager.createDao(DBHelper.getInstance(context).getConnectionSource(), User.class)
                        .queryBuilder().where().eq("iregistered", false).queryForFirst();
            }
        });
    }
}
