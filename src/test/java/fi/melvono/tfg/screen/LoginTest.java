/*
 * Tests logging in: success and the remembered cell number, the screen's own input checks, a wrong
 * password, an unactivated profile, and recreating the screen during the request. The static
 * helpers code and open let a test act as the customer's phone. code reads the last code the
 * backend logged as sent to a number, and open requests a link and returns its HTTP status.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.helper.StateHelper;

public class LoginTest extends ServerTestBase {

    @Test
    public void goodCredentialsOpenHome() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        // A good login stores the user id and the unread count, and the count also shows in the
        // title bar.
        assertEquals("1001", StateHelper.user_id);
        assertEquals(1, StateHelper.number_of_unread_messages);
        assertEquals("1", text(home, R.id.title_bar_message_number_indicator));
        // the cell number is remembered for the next start
        assertEquals("0821234567", text(start(Login.class), R.id.login_username));
    }

    @Test
    public void checksShowTheScreensMessagesAndAWrongPasswordTheServers() throws Exception {
        Login login = start(Login.class);
        // The number lacks its leading zero and no password is given, so both local messages show,
        // joined by newlines before the closing line.
        type(login, R.id.login_username, "821234567");
        click(login, R.id.login_button_login);
        assertEquals("Invalid cell number\nPlease provide your password\nPlease try again", text(login, R.id.login_notice_single_text));
        // Forgot-password needs a valid number first, so it replaces the notice with its own
        // message.
        click(login, R.id.login_forgot_password);
        assertEquals("Please enter your cell number before selecting forgotten password\nPlease try again",
                text(login, R.id.login_notice_single_text));

        type(login, R.id.login_username, "0821234567");
        type(login, R.id.login_password, "Secret124");
        click(login, R.id.login_button_login);
        // The server's message arrives from the background request, so the test waits for it; a
        // wrong password opens no screen.
        waitUntil(() -> text(login, R.id.login_notice_single_text).equals("Invalid cell number or password"));
        assertTrue(shown(login, R.id.login_layout_notice_single));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void unactivatedProfileResendsTheActivationSmsAndLogsInOnceActivated() throws Exception {
        Login login = start(Login.class);
        type(login, R.id.login_username, "0839876543");
        type(login, R.id.login_password, "Welcome1");
        click(login, R.id.login_button_login);
        // An unactivated profile makes the backend send the activation message again, so the wait
        // ends once a code is logged for that number and the double notice then explains it.
        waitUntil(() -> code("0839876543") != null);
        assertTrue(shown(login, R.id.login_layout_notice_double));
        assertEquals("Your profile has not been activated yet.", text(login, R.id.login_notice_top_text1));
        assertTrue(text(login, R.id.login_notice_top_text2).startsWith("We've resent your activation SMS"));

        // Opening the activation link activates the profile, and the same credentials then log in.
        assertEquals(200, open(code("0839876543")));
        click(login, R.id.login_button_login);
        next(login);
        assertEquals("1002", StateHelper.user_id);
    }

    @Test
    public void turningLoginWhileItLogsInReleasesTheDialogAndStillOpensHome() throws Exception {
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        Login login = controller.get();
        type(login, R.id.login_username, "0821234567");
        type(login, R.id.login_password, "Secret123");
        // the backend answers no request while the test holds it
        synchronized (backend) {
            // The click starts the login request, which cannot finish while the backend is held,
            // so the dialog is still up through recreate, which must dismiss it.
            click(login, R.id.login_button_login);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            controller.recreate();
            assertFalse(progress.isShowing());
        }
        // After LoginThread ends, its result must still start Home from the first instance even
        // though the screen was recreated.
        HomeTest.afterWorker("LoginThread");
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The code (PIN or activation link) last sent to that number, as the backend's outbox logged it. */
    static String code(String to) {
        try {
            // Checked exceptions from the lookup are rethrown unchecked, so callers, including the
            // wait condition above, need not handle them.
            return backend.lastCode(to);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a link as its owner's phone would, and returns the HTTP status. */
    static int open(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // Only the status is read, and the response body is left unread before disconnecting.
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }
}
