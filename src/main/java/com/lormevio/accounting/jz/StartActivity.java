package com.lormevio.accounting.jz;

import android.app.Activity;

/** The launcher. The merge screen is never opened on top of it. */
public class StartActivity extends Activity {
}
