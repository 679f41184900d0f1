/*
 * Boots the app under Robolectric, resolves the package's launch intent from the manifest and
 * drives StartActivity through setup. It then checks that the application is a JZApp, that the
 * launch component is StartActivity, and that ActivityStack reports that very activity on top.
 */
package com.lormevio.accounting.jz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does; the README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsTheAppAndItsLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // Null here would mean the manifest names no launcher activity, and the getComponent call
        // below would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

        assertTrue(app instanceof JZApp);
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        // Holds only because JZApp.onCreate registered an ActivityStack before the activity was
        // created. assertSame compares identity.
        assertSame(activity, ActivityStack.getTopActivity());
        System.out.println("Started " + app.getClass().getName() + " and resumed "
                + activity.getClass().getName());
    }
}
