/*
 * Covers sign-up from Login. Signup1 takes the cell and card numbers, a password and the terms.
 * Signup2 then logs in and is refused until the profile is activated through the link in the SMS,
 * after which it starts Signup3 for a result to complete the personal details before Home opens.
 * Other tests check Signup1's local and server errors, the terms link, Signup2's SMS resend and
 * forgot password, and Signup3's error when the customer details could not be loaded. Static
 * StateHelper fields and the backend data are set directly to shape what the server replies.
 */
package fi.melvono.tfg.screen;

import static fi.melvono.tfg.screen.LoginTest.code;
import static fi.melvono.tfg.screen.LoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;

public class SignupTest extends ServerTestBase {

    @Test
    public void signUpActivateLogInCompleteTheDetailsAndOpenHome() throws Exception {
        Login login = start(Login.class);
        click(login, R.id.login_button_sign_up);
        Signup1 signup1 = next(login);
        type(signup1, R.id.signup1_username, "0845550000");
        type(signup1, R.id.signup1_card_number, "6007004000000018");
        type(signup1, R.id.signup1_password, "Start123");
        type(signup1, R.id.signup1_password_confirm, "Start123");
        click(signup1, R.id.signup3_checkbox_terms);
        click(signup1, R.id.signup1_button_next);
        Signup2 signup2 = next(signup1);

        type(signup2, R.id.signup2_username, "0845550000");
        type(signup2, R.id.signup2_password, "Start123");
        // The profile was created by Signup1 but is not yet activated, so this login is refused.
        click(signup2, R.id.signup2_button_next);
        waitUntil(() -> shown(signup2, R.id.signup2_layout_notice_error));
        assertEquals("Your profile has not been activated yet.", text(signup2, R.id.signup2_notice_error_text));

        // open requests the activation link held in the SMS for this number; 200 means it went
        // through, so the same login now succeeds.
        assertEquals(200, open(code("0845550000")));
        click(signup2, R.id.signup2_button_next);
        assertEquals(Signup3.class.getName(), started(signup2).getComponent().getClassName());
        // Each call takes the next intent started for a result, so the loop skips any others until
        // it reaches Signup3's, whose request code and intent are needed below.
        ShadowActivity.IntentForResult step3 = shadowOf(signup2).getNextStartedActivityForResult();
        while (!step3.intent.getComponent().getClassName().equals(Signup3.class.getName())) {
            step3 = shadowOf(signup2).getNextStartedActivityForResult();
        }
        assertEquals(VariableManager.CALLBACK_SIGNUP3_GENERAL, step3.requestCode);
        // Robolectric does not open the next screen here, so Signup3 is built from the captured
        // intent.
        Signup3 signup3 = Robolectric.buildActivity(Signup3.class, step3.intent).setup().get();
        // The details load after the screen opens, so the fields are checked only once the title
        // line is set.
        waitUntil(() -> text(signup3, R.id.signup3_title).equals("Title: "));
        assertEquals("0845550000", text(signup3, R.id.signup3_number_cell));

        type(signup3, R.id.signup3_number_home, "0115550000");
        type(signup3, R.id.signup3_physical_address_1, "5 Oak Avenue");
        type(signup3, R.id.signup3_physical_town, "Pretoria");
        type(signup3, R.id.signup3_physical_postal, "0181");
        type(signup3, R.id.signup3_physical_country, "South Africa");
        // postal_same copies the physical address to postal, as the stored postal line1 checked at
        // the end shows.
        click(signup3, R.id.signup3_checkbox_postal_same);
        click(signup3, R.id.signup3_checkbox_terms);
        // a welcome message waits for the new profile
        backend.data("messages").getJSONObject("messages").put("1004",
                new JSONArray().put(new JSONObject().put("id", "m1004a").put("read", false)));
        click(signup3, R.id.signup3_button_finish);
        Home home = next(signup3);
        waitUntil(() -> PersistentHelper.registered_accounts != null);
        // One unread message for 1004, the new profile's id, shows as 1.
        assertEquals("1", text(home, R.id.title_bar_message_number_indicator));
        assertEquals(Activity.RESULT_OK, shadowOf(signup3).getResultCode());
        // Robolectric does not deliver Signup3's result to Signup2 here, so it is passed by hand;
        // Signup2 then finishes with RESULT_OK too.
        shadowOf(signup2).receiveResult(step3.intent, Activity.RESULT_OK, null);
        assertTrue(signup2.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signup2).getResultCode());

        // The stored details show what Signup3 sent: the home number, the postal address copied
        // from the physical one, and the city under home.
        JSONObject details = backend.customer("1004").getJSONObject("details");
        assertEquals("0115550000", details.getString("home_number"));
        assertEquals("5 Oak Avenue", details.getJSONObject("postal").getString("line1"));
        assertEquals("Pretoria", details.getJSONObject("home").getString("city"));
    }

    @Test
    public void signup1ChecksItsFieldsAndTheServerRefusesAnUnknownCardOrATakenCellNumber() throws Exception {
        Signup1 signup1 = start(Signup1.class);
        click(signup1, R.id.signup1_button_next);
        // All four problems are listed at once, each on its own line.
        assertEquals("Invalid cell number\nInvalid card number\nInvalid password\n"
                + "Please accept terms and conditions before proceeding\nPlease try again", text(signup1, R.id.signup1_notice_error_text));
        type(signup1, R.id.signup1_username, "0845550000");
        // The card 6007009999999999 is unknown to the backend, but the differing confirmation is
        // reported first, alone, so the other fields passed their local checks.
        type(signup1, R.id.signup1_card_number, "6007009999999999");
        type(signup1, R.id.signup1_password, "Start123");
        type(signup1, R.id.signup1_password_confirm, "Start124");
        click(signup1, R.id.signup3_checkbox_terms);
        click(signup1, R.id.signup1_button_next);
        assertEquals("Password and confirm password do not match\nPlease try again", text(signup1, R.id.signup1_notice_error_text));

        type(signup1, R.id.signup1_password_confirm, "Start123");
        click(signup1, R.id.signup1_button_next);
        // With the local checks passed, the server refuses the unknown card; only the start of its
        // message is checked.
        waitUntil(() -> text(signup1, R.id.signup1_notice_error_text).startsWith("The card number 6007009999999999"));
        // 0821234567 already has a profile, so with the known card the refusal moves to the
        // number.
        type(signup1, R.id.signup1_username, "0821234567");
        type(signup1, R.id.signup1_card_number, "6007004000000018");
        click(signup1, R.id.signup1_button_next);
        waitUntil(() -> text(signup1, R.id.signup1_notice_error_text).equals("A profile is already registered for 0821234567"));
        // No next screen was started after either refusal.
        assertNull(shadowOf(signup1).peekNextStartedActivity());
    }

    @Test
    public void termsLinkShowsTheTerms() throws Exception {
        Signup1 signup1 = start(Signup1.class);
        // The text beside the checkbox opens the terms, not the box itself.
        click(signup1, R.id.signup3_checkbox_terms_text);
        TandC terms = next(signup1);
        assertTrue(text(terms, R.id.tandc_text).startsWith("1. This APP is owned"));
    }

    @Test
    public void signup2ResendsTheActivationSmsAndAsksAPinForTheTypedNumber() throws Exception {
        Signup2 signup2 = start(Signup2.class, new Intent(RuntimeEnvironment.getApplication(), Signup2.class)
                .putExtra("fi.melvono.tfg.screen.signup2.username", "0839876543")
                .putExtra("fi.melvono.tfg.screen.signup2.password", "Welcome1"));
        // The bottom notice link resends the activation SMS, and the SMS for this number then
        // holds an /activate/ link.
        click(signup2, R.id.signup2_notice_bottom_text);
        waitUntil(() -> text(signup2, R.id.signup2_notice_top_text1).equals("Activation SMS resent."));
        assertTrue(code("0839876543").contains("/activate/"));

        // Forgot password uses the number typed in the field, not the one from the extras: the
        // reset intent and a PIN are for 0725550001, while 0839876543 keeps its activation SMS.
        type(signup2, R.id.signup2_username, "0725550001");
        click(signup2, R.id.signup2_forgot_password);
        Intent reset = started(signup2);
        assertEquals(ResetPassword.class.getName(), reset.getComponent().getClassName());
        assertEquals("0725550001", reset.getStringExtra("fi.melvono.tfg.screen.rp.mobile"));
        assertNotNull(code("0725550001"));
        assertTrue(code("0839876543").contains("/activate/"));
    }

    @Test
    public void finishAfterTheDetailsFailedToLoadShowsAnError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Signup3.class)
                .putExtra("fi.melvono.tfg.screen.signup3.cell_number", "0821234567");
        // the session has expired
        StateHelper.user_id = "1001";
        StateHelper.session_id = "expired";
        Signup3 expired = start(Signup3.class, intent);
        waitUntil(() -> text(expired, R.id.signup3_notice_error_text).equals("Your session has expired, please log in again"));
        click(expired, R.id.signup3_checkbox_terms);
        // Finish needs the loaded details; without them it shows this error and opens nothing.
        click(expired, R.id.signup3_button_finish);
        assertEquals("Could not retrieve customer info", text(expired, R.id.signup3_notice_error_text));

        // the reply lacks most details of this profile
        StateHelper.user_id = "1002";
        // A working session for 1002 rules out the expiry seen above as the cause of the same
        // error.
        StateHelper.session_id = backend.openSession("1002");
        Signup3 partial = start(Signup3.class, intent);
        waitUntil(() -> shown(partial, R.id.signup3_layout_notice_error));
        click(partial, R.id.signup3_checkbox_terms);
        click(partial, R.id.signup3_button_finish);
        assertEquals("Could not retrieve customer info", text(partial, R.id.signup3_notice_error_text));
        assertNull(shadowOf(partial).peekNextStartedActivity());
    }
}
