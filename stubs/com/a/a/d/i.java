// Stand-in for ORMLite's FieldType under its shrunk name; it wraps the FieldType it hands on to.
package com.a.a.d;

import com.a.a.h.c_2;
import com.j256.ormlite.field.FieldType;

import java.sql.SQLException;

public class i {
    private final FieldType fieldType;

    public i(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    public void a(c_2 connectionSource, Class<?> parentClass) throws SQLException {
        fieldType.configDaoInformation(connectionSource, parentClass);
    }
}
