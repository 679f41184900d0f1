// Stand-in for ORMLite's TransactionManager under its shrunk name.
package com.a.a.f;

import com.a.a.h.c_2;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class f {
    public static <T> T a(c_2 connectionSource, Callable<T> callable) throws SQLException {
        return TransactionManager.callInTransaction(connectionSource, callable);
    }
}
