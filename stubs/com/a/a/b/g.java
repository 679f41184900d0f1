// Stand-in for ORMLite's Dao under its shrunk name.
package com.a.a.b;

import com.a.a.g.d_2;
import com.a.a.g.k;
import com.a.a.g.s;

import java.sql.SQLException;
import java.util.Collection;

public interface g<T, ID> {
    k<T, ID> d();

    s<T, ID> e();

    d_2<T, ID> f();

    long b(String sql, String... args) throws SQLException;

    int e(T data) throws SQLException;

    int h(T data) throws SQLException;

    int k(ID id) throws SQLException;

    int a(Collection<T> datas) throws SQLException;
}
