// Stand-in for ORMLite's Where under a shrunk name; it wraps the Where it hands on to.
package com.a.a.g;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class t<T, ID> {
    private final Where<T, ID> where;

    t(Where<T, ID> where) {
        this.where = where;
    }

    public t<T, ID> a(String columnName, Object value) throws SQLException {
        where.eq(columnName, value);
        return this;
    }

    public t<T, ID> b(String columnName, Object value) throws SQLException {
        where.gt(columnName, value);
        return this;
    }

    public t<T, ID> f(String columnName, Object value) throws SQLException {
        where.like(columnName, value);
        return this;
    }

    public t<T, ID> g(String columnName, Object value) throws SQLException {
        where.lt(columnName, value);
        return this;
    }

    public t<T, ID> a(int numClauses) {
        where.and(numClauses);
        return this;
    }

    public t<T, ID> a(String rawStatement, a_2... args) {
        where.raw(rawStatement, args);
        return this;
    }
}
