// Stand-in for ORMLite's PreparedQuery under its shrunk name; it wraps the PreparedQuery it hands on.
package com.a.a.g;

import com.j256.ormlite.stmt.PreparedQuery;

public class h<T> {
    public final PreparedQuery<T> query;

    h(PreparedQuery<T> query) {
        this.query = query;
    }
}
