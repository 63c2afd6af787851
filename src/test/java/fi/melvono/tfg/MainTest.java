/*
 * Checks that the splash screen, once started, goes on to Login and finishes itself.
 */
package fi.melvono.tfg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fi.melvono.tfg.screen.Login;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void splashOpensLogin() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Real time has to pass before the looper runs its queued work; the assertions expect the
        // switch to Login within 2.3 seconds.
        Thread.sleep(2300);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals(true, main.isFinishing());
    }
}
