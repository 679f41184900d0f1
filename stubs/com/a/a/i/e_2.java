// Stand-in for ORMLite's TableInfo under its shrunk name.
package com.a.a.i;

import com.a.a.b.a_2;
import com.a.a.d.i;
import com.a.a.h.c_2;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.table.TableInfo;

import java.sql.SQLException;

public class e_2<T, ID> extends TableInfo<T, ID> {
    public e_2(c_2 connectionSource, a_2<T, ID> dao, Class<T> dataClass) throws SQLException {
        super(connectionSource, dao, dataClass);
    }

    public e_2(DatabaseType databaseType, a_2<T, ID> dao, b_2<T> tableConfig) throws SQLException {
        super(databaseType, dao, tableConfig);
    }

    /**
     * Each call wraps the fields anew, whereas ORMLite's getFieldTypes returns its one stored
     * array.
     */
    public i[] c() {
        FieldType[] fieldTypes = getFieldTypes();
        i[] result = new i[fieldTypes.length];
        for (int index = 0; index < fieldTypes.length; index++) {
            result[index] = new i(fieldTypes[index]);
        }
        return result;
    }
}
