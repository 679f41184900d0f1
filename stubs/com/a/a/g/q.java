// Stand-in for ORMLite's StatementExecutor under its shrunk name.
package com.a.a.g;

import com.a.a.b.a_2;
import com.a.a.i.e_2;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.StatementExecutor;

public class q<T, ID> extends StatementExecutor<T, ID> {
    public q(DatabaseType databaseType, e_2<T, ID> tableInfo, a_2<T, ID> dao) {
        super(databaseType, tableInfo, dao);
    }
}
