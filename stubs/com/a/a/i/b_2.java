// Stand-in for ORMLite's DatabaseTableConfig under its shrunk name.
package com.a.a.i;

import com.a.a.h.c_2;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

public class b_2<T> extends DatabaseTableConfig<T> {
    public b_2(Class<T> dataClass, String tableName, List<DatabaseFieldConfig> fieldConfigs) {
        super(dataClass, tableName, fieldConfigs);
    }

    public void a(c_2 connectionSource) throws SQLException {
        extractFieldTypes(connectionSource);
    }
}
