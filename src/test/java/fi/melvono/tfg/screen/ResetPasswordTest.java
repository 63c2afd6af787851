/*
 * Drives ResetPassword, which is reached from Login's forgot-password link or started directly
 * with the mobile number as an extra, and which takes the PIN, a new password and its
 * confirmation. PINs are read with LoginTest.code. The tests cover local field errors and a
 * refused PIN, a reset that logs in and opens Home, and a reset whose caller only wants RESULT_OK
 * back.
 */
package fi.melvono.tfg.screen;

import static fi.melvono.tfg.screen.LoginTest.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;

public class ResetPasswordTest extends ServerTestBase {

    @Test
    public void forgottenPasswordIsSetWithThePinAndLogsIn() throws Exception {
        Login login = start(Login.class);
        // The number typed before tapping forgot password is the one that is reset, so the PIN
        // read below is for the same number.
        type(login, R.id.login_username, "0821234567");
        click(login, R.id.login_forgot_password);
        ResetPassword reset = next(login);
        type(reset, R.id.rp_field0, code("0821234567"));
        type(reset, R.id.rp_field1, "Fresh987");
        type(reset, R.id.rp_field2, "Fresh987");
        click(reset, R.id.rp_button_login);
        Home home = next(reset);
        // After a good reset the screen logs in, opens Home and closes itself with RESULT_OK.
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // 1001 is the profile of 0821234567, as the last test shows by reading that profile's
        // stored password.
        assertEquals("1001", StateHelper.user_id);
        // registered_accounts is set some time after Home opens, so waiting for it keeps the
        // unread indicator from being read too early.
        waitUntil(() -> PersistentHelper.registered_accounts != null);
        assertEquals("1", text(home, R.id.title_bar_message_number_indicator));

        home.onBackPressed();
        // A fresh Login stays open with the number already filled in, so the reset also kept the
        // number for later.
        Login again = start(Login.class);
        assertFalse(again.isFinishing());
        assertEquals("0821234567", text(again, R.id.login_username));
    }

    @Test
    public void checksTheFieldsResendsThePinAndRefusesAWrongOne() throws Exception {
        ResetPassword reset = start(ResetPassword.class, new Intent(RuntimeEnvironment.getApplication(), ResetPassword.class)
                .putExtra("fi.melvono.tfg.screen.rp.mobile", "0725550001"));
        click(reset, R.id.rp_button_login);
        // Both problems are listed on separate lines, then Please try again.
        assertEquals("Please provide OTP number\nInvalid password\nPlease try again", text(reset, R.id.rp_notice_error_text));
        type(reset, R.id.rp_field1, "Fresh987");
        click(reset, R.id.rp_button_login);
        // Fresh987 passes the password check, so that error gives way to the mismatch with the
        // still empty confirmation.
        assertEquals("Please provide OTP number\nPassword fields must match\nPlease try again", text(reset, R.id.rp_notice_error_text));

        click(reset, R.id.rp_notice_bottom_text);
        waitUntil(() -> text(reset, R.id.rp_notice_top_text1).equals("We've resent your SMS to 0725550001."));
        String pin = code("0725550001");
        // Types a PIN that differs from the one sent: 54321 if the code is 12345, otherwise 12345.
        type(reset, R.id.rp_field0, pin.equals("12345") ? "54321" : "12345");
        type(reset, R.id.rp_field2, "Fresh987");
        click(reset, R.id.rp_button_login);
        waitUntil(() -> shown(reset, R.id.rp_layout_notice_error));
        assertEquals("The One Time PIN is not valid", text(reset, R.id.rp_notice_error_text));
        // 1003 is the profile of 0725550001, and a refused PIN leaves its password unchanged.
        assertNotEquals("Fresh987", backend.customer("1003").getString("password"));
    }

    @Test
    public void aCallerThatAsksNotToContinueToLoginOnlyGetsTheResult() throws Exception {
        ResetPassword reset = start(ResetPassword.class, new Intent(RuntimeEnvironment.getApplication(), ResetPassword.class)
                .putExtra("fi.melvono.tfg.screen.rp.mobile", "0821234567")
                .putExtra("fi.melvono.tfg.screen.rp.continue_to_login", false));
        click(reset, R.id.rp_notice_bottom_text);
        waitUntil(() -> text(reset, R.id.rp_notice_top_text1).equals("We've resent your SMS to 0821234567."));
        type(reset, R.id.rp_field0, code("0821234567"));
        type(reset, R.id.rp_field1, "Fresh987");
        type(reset, R.id.rp_field2, "Fresh987");
        click(reset, R.id.rp_button_login);
        waitUntil(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("Fresh987", backend.customer("1001").getString("password"));
        // With continue_to_login false, nothing is started and no user is logged in, though the
        // new password is stored.
        assertNull(shadowOf(reset).peekNextStartedActivity());
        assertNull(StateHelper.user_id);
    }
}
