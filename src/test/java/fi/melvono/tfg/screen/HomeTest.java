/*
 * Tests the Home screen's buttons, logout, back handling, the summary loaded after login, and what
 * happens when the session is unknown or the screen closes during loading. It also holds the
 * helpers closeWhileItLoads, turnWhileItLoads and afterWorker, which other screen tests call. They
 * hold the backend's monitor so no request is answered, change the activity's lifecycle while its
 * progress dialog shows, then release the backend. Through afterWorker they wait for the named
 * worker thread and run what it posted to the main looper.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;

public class HomeTest extends ServerTestBase {

    @Test
    public void buttonsOpenEachFeatureLogOutReturnsToLoginAndBackLeavesTheApp() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        // buttons and screens are parallel arrays, so the button at index i must open the screen
        // class at index i, and both must change together.
        int[] buttons = {R.id.home_accounts_button, R.id.home_vouchers_button, R.id.home_find_a_store_button,
                R.id.home_buy_airtime_button, R.id.home_magazines_button, R.id.home_insurance_button, R.id.home_settings_button};
        Class<?>[] screens = {AccountList.class, VoucherList.class, FindStore1.class, BuyAirtime1.class, MagazineList.class,
                InsuranceList.class, Settings.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            // Only the component of the started intent is checked; the target screens are never
            // created.
            assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
        }

        click(home, R.id.home_logout_button);
        Intent login = started(home);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Logout restarts Login with FLAG_ACTIVITY_CLEAR_TOP, finishes Home and clears the session
        // id.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing());
        assertEquals("", StateHelper.session_id);

        // A paused Login lies below a fresh Home. Back on Home must finish Home and also make
        // Login finish once it resumes, so back leaves the app instead of showing the login
        // screen.
        ActivityController<Login> beneath = Robolectric.buildActivity(Login.class).setup().pause();
        Home again = start(Home.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(beneath.resume().get().isFinishing());
    }

    @Test
    public void summaryOfACustomerWithoutAccounts() throws Exception {
        // For this customer without accounts, login leaves both registration flags false, the
        // account list empty and no unread messages.
        loginAs("0725550001", "Pass4321");
        assertFalse(PersistentHelper.registered_accounts);
        assertFalse(PersistentHelper.registered_airtime);
        assertTrue(PersistentHelper.accountList.isEmpty());
        assertEquals(0, StateHelper.number_of_unread_messages);
    }

    @Test
    public void anUnknownSessionTakesHomeBackToLogin() throws Exception {
        // A session id the backend does not know makes Home's summary request fail, and Home then
        // starts Login and finishes itself.
        StateHelper.user_id = "1001";
        StateHelper.session_id = "expired";
        Home home = start(Home.class, new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("FirstLogin", true));
        Intent login = started(home);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void closingHomeWhileItsSummaryLoadsReleasesTheDialogAndOpensNothing() throws Exception {
        StateHelper.user_id = "1001";
        StateHelper.session_id = "expired";
        // getMessagesThread is the worker's thread name; it is joined after Home is destroyed, and
        // its expired-session reply must then start nothing.
        Home home = closeWhileItLoads(Home.class,
                new Intent(RuntimeEnvironment.getApplication(), Home.class).putExtra("FirstLogin", true), "getMessagesThread");
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /**
     * Starts the screen while the backend is held, closes it with its progress dialog still up, then lets the
     * worker end and runs what it posted.
     */
    static <T extends Activity> T closeWhileItLoads(Class<T> screen, Intent intent, String worker) throws InterruptedException {
        ActivityController<T> controller;
        // the backend answers no request while the test holds it
        synchronized (backend) {
            // setup runs create, start and resume, so the request begins and the dialog shows
            // while the backend still blocks the reply.
            controller = Robolectric.buildActivity(screen, intent).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Tearing the screen down must dismiss its own dialog, which is checked at once.
            controller.pause().stop().destroy();
            assertFalse(progress.isShowing());
        }
        // The backend can answer only after the synchronized block, so the worker finishes here
        // and its posted result runs against the destroyed screen.
        afterWorker(worker);
        return controller.get();
    }

    /** Starts the screen while the backend is held and turns it with its progress dialog still up, which must close. */
    static <T extends Activity> ActivityController<T> turnWhileItLoads(Class<T> screen, Intent intent) {
        ActivityController<T> controller;
        // the backend answers no request while the test holds it
        synchronized (backend) {
            controller = Robolectric.buildActivity(screen, intent).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            // recreate destroys and rebuilds the activity, and the first instance's dialog must be
            // closed by then.
            controller.recreate();
            assertFalse(loading.isShowing());
        }
        return controller;
    }

    /** Waits for the named worker thread to end, then runs what it posted to the main thread. */
    static void afterWorker(String name) throws InterruptedException {
        // Every live thread with that name is joined for at most 15 seconds each; if none is
        // running, only the looper is drained.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(name)) {
                thread.join(15000);
            }
        }
        // The tasks the worker posted do not run on their own in these tests, so the main looper
        // is drained explicitly.
        ShadowLooper.idleMainLooper();
    }
}
