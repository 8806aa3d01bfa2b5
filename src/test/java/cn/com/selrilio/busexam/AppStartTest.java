/*
 * Starts MainActivity with the package's launcher intent while no one is logged in. It checks that
 * MainActivity finishes itself and that the next screen started is LoginActivity, printing that
 * screen's name.
 */
package cn.com.selrilio.busexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

public class AppStartTest extends AppTest {
    /** Launches the manifest's launcher activity with nobody logged in and prints the screen shown. */
    @Test
    public void launcherWithNobodyLoggedInOpensLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.com.selrilio.busexam");
        Activity main = start(MainActivity.class, launch);
        // Finishing at once shows MainActivity only redirects when there is no login.
        assertTrue(main.isFinishing());
        Activity shown = next(main);
        System.out.println("Screen shown: " + shown.getClass().getSimpleName());
        assertEquals(LoginActivity.class, shown.getClass());
    }
}
