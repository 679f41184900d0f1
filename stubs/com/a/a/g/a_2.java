// Stand-in for ORMLite's ArgumentHolder under its shrunk name.
package com.a.a.g;

import com.j256.ormlite.stmt.ArgumentHolder;

public interface a_2 extends ArgumentHolder {
}
