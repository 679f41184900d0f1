package com.lormevio.accounting.jz;

import android.app.Application;

import com.lormevio.accounting.db.User;
import com.lormevio.accounting.sync.UserAccountMergeHelper;

import org.greenrobot.eventbus.EventBus;

public class JZApp extends Application {
    private static JZApp instance;
    private static EventBus eBus;
    private static User currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the app's state afresh, also when a new application is made in the same process.
        instance = this;
        eBus = new EventBus();
        currentUser = null;
        registerActivityLifecycleCallbacks(new ActivityStack());
    }

    public static EventBus getEBus() {
        return eBus;
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    /** Called on login: keeps the user and offers to merge what was recorded before login. */
    public static void setCurrentUser(User user) {
        currentUser = user;
        new UserAccountMergeHelper(instance).checkMergeUnLoginUserMsg(user);
    }
}
