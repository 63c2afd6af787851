/*
 * Tests the personal details path reached from Settings against the test backend. It shows the
 * stored details, edits them on the update screen, and changes the cell number or e-mail through
 * the One Time PIN screen. Each of these screens is opened for a result. open clicks a button and
 * builds the screen from the intent that was started. returnTo waits for that screen to finish and
 * passes its result code and intent back to the caller, which is how an edit reaches the screen
 * below it. stored reads customer 1001 straight from the backend, so the tests check what the
 * server kept, separately from what the screens show.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;

/** Personal details from Settings: see them, edit them, change the cell number or e-mail by One Time PIN. */
public class ProfileTest extends ServerTestBase {

    /** Home, Settings, Personal details, loaded from the server. */
    static PersonalDetails personalDetails() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_settings_button);
        Settings settings = next(home);
        click(settings, R.id.settings_button_personal_details);
        PersonalDetails details = next(settings);
        // The cell field stays empty until the details arrive, so a non-empty value is used as the
        // ready signal.
        waitUntil(() -> !text(details, R.id.personal_details_cell).isEmpty());
        return details;
    }

    /** Clicks the screen's button, starts the screen it opens for a result and returns both. */
    static Object[] open(Activity from, int button) throws Exception {
        click(from, button);
        Intent intent = started(from);
        // The screen class is looked up by name from the started intent, so one helper serves
        // every screen; setup takes the new screen through create, start and resume.
        Activity to = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The intent is returned too, because returnTo needs it to match the result to its
        // request.
        return new Object[] {intent, to};
    }

    /** Waits for the screen to finish and hands its result to the screen that started it. */
    static void returnTo(Activity caller, Intent started, Activity screen) throws Exception {
        waitUntil(screen::isFinishing);
        // The shadow's receiveResult delivers the finished screen's result code and intent to the
        // caller's onActivityResult, which the test has to trigger by hand.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static JSONObject stored() throws Exception {
        // Customer 1001 is read as the logged-in user; its details object holds what the server
        // stored.
        return backend.customer("1001").getJSONObject("details");
    }

    static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must still be showing, so clicking a dismissed dialog fails the test instead
        // of passing unnoticed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
    }

    @Test
    public void personalDetailsShowTheServersData() throws Exception {
        PersonalDetails details = personalDetails();
        assertEquals("Ms", text(details, R.id.personal_details_title));
        assertEquals("Lerato", text(details, R.id.personal_details_first_name));
        assertEquals("Mokoena", text(details, R.id.personal_details_surname));
        assertEquals("lerato@example.com", text(details, R.id.personal_details_email));
        assertEquals("0118765432", text(details, R.id.personal_details_work_number));
        assertEquals("Melville", text(details, R.id.personal_details_address_two));
        assertEquals("2092", text(details, R.id.personal_details_code));
        assertEquals("PO Box 4410", text(details, R.id.personal_details_postal_address_one));
        assertEquals("2109", text(details, R.id.personal_details_postal_code));
        assertEquals("South Africa", text(details, R.id.personal_details_postal_country));
    }

    @Test
    public void editedDetailsAreStoredAndShownOnTheNextFetch() throws Exception {
        PersonalDetails details = personalDetails();
        Object[] opened = open(details, R.id.personal_details_button_bottom);
        UpdatePersonalDetails update = (UpdatePersonalDetails) opened[1];
        // The prefilled home number shows that the update screen received the current details.
        assertEquals("0114561234", text(update, R.id.update_details_home_numbers));
        type(update, R.id.update_details_work_numbers, "0119990000");
        type(update, R.id.update_details_physical_street, "7 Protea Road");
        // The accented suburb checks that non-ASCII text is stored and shown unchanged.
        type(update, R.id.update_details_physical_suburb, "Mélville");
        click(update, R.id.update_button_save);
        returnTo(details, (Intent) opened[0], update);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        assertEquals("0119990000", stored().getString("work_number"));
        assertEquals("7 Protea Road", stored().getJSONObject("home").getString("line1"));
        assertEquals("Mélville", stored().getJSONObject("home").getString("line2"));
        // The postal line is untouched, showing that an edit to the physical address leaves the
        // postal group as it was.
        assertEquals("PO Box 4410", stored().getJSONObject("postal").getString("line1"));
        // The details screen fetches again after the result comes back, and this wait lets that
        // reply arrive.
        waitUntil(() -> text(details, R.id.personal_details_work_number).equals("0119990000"));
        assertEquals("7 Protea Road", text(details, R.id.personal_details_address_one));
        assertEquals("Mélville", text(details, R.id.personal_details_address_two));
    }

    @Test
    public void onlyChangedDetailsCountAndLeavingAsksFirst() throws Exception {
        PersonalDetails details = personalDetails();
        UpdatePersonalDetails update = (UpdatePersonalDetails) open(details, R.id.personal_details_button_top)[1];
        // Saving with no edits shows the error notice and keeps the screen open.
        click(update, R.id.update_button_save);
        assertTrue(shown(update, R.id.signup3_layout_notice_error));
        assertEquals("No details have changed", text(update, R.id.signup3_notice_error_text));
        assertFalse(update.isFinishing());

        // a postal address "same as physical" is a change of the postal group alone
        click(update, R.id.update_checkbox_postal_same);
        // Ticking the box hides the postal fields. The saved postal address then takes the
        // physical street and code, while the mobile stays the same.
        assertFalse(shown(update, R.id.update_postal_address_layout));
        click(update, R.id.update_button_save);
        waitUntil(update::isFinishing);
        assertEquals("12 Jacaranda Street", stored().getJSONObject("postal").getString("line1"));
        assertEquals("2092", stored().getJSONObject("postal").getString("postalcode"));
        assertEquals("0821234567", stored().getString("mobile"));

        UpdatePersonalDetails again = (UpdatePersonalDetails) open(details, R.id.personal_details_button_top)[1];
        // The call button starts ACTION_DIAL, which opens the dialer with the number instead of
        // placing the call.
        click(again, R.id.upd_button_call);
        Intent dial = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0100000000", dial.getDataString());
        // Cancel and back both ask first: the negative button keeps the screen open, and the
        // positive one closes it.
        click(again, R.id.update_button_cancel);
        clickDialogButton(R.id.negativeButton);
        assertFalse(again.isFinishing());
        again.onBackPressed();
        clickDialogButton(R.id.positiveButton);
        assertTrue(again.isFinishing());
    }

    @Test
    public void newCellNumberIsConfirmedByPinAndLogsIn() throws Exception {
        PersonalDetails details = personalDetails();
        UpdatePersonalDetails update = (UpdatePersonalDetails) open(details, R.id.personal_details_button_top)[1];
        Object[] opened = open(update, R.id.update_details_button_cell);
        ConfirmOTP confirm = (ConfirmOTP) opened[1];
        assertEquals(update.getString(R.string.please_enter_otp_desc_mobi), text(confirm, R.id.cotp_notice_top_text2));
        // backend.lastCode gives the PIN issued for the current number, so the test does not need
        // to receive a message.
        String pin = backend.lastCode("0821234567");
        type(confirm, R.id.cotp_field0, pin);
        // Fields 1 and 2 hold the new number twice, and they must match.
        type(confirm, R.id.cotp_field1, "0831112222");
        type(confirm, R.id.cotp_field2, "0831112222");
        click(confirm, R.id.cotp_button_go);
        // The result carries the new number back, and the update screen shows it along with a
        // toast.
        returnTo(update, (Intent) opened[0], confirm);
        assertEquals("Field has been updated", ShadowToast.getTextOfLatestToast());
        assertEquals("0831112222", text(update, R.id.update_details_cell_numbers));
        assertEquals("0831112222", stored().getString("mobile"));

        // A login with the new number shows that the change reached the login details too.
        loginAs("0831112222", "Secret123");
    }

    @Test
    public void confirmOtpChecksItsFieldsAndRefusesAWrongOrUsedPin() throws Exception {
        PersonalDetails details = personalDetails();
        UpdatePersonalDetails update = (UpdatePersonalDetails) open(details, R.id.personal_details_button_top)[1];
        Object[] opened = open(update, R.id.update_details_button_email);
        ConfirmOTP confirm = (ConfirmOTP) opened[1];
        assertEquals(update.getString(R.string.please_enter_otp_desc_email), text(confirm, R.id.cotp_notice_top_text2));
        String first = backend.lastCode("lerato@example.com");

        // Field 0 is left empty and the two e-mails differ, so both errors appear together in one
        // notice.
        type(confirm, R.id.cotp_field1, "new@example.com");
        type(confirm, R.id.cotp_field2, "other@example.com");
        click(confirm, R.id.cotp_button_go);
        assertEquals("Please provide OTP number\nEmail fields must match\nPlease try again", text(confirm, R.id.cotp_notice_error_text));

        // the resend link makes a new PIN, and the old one no longer counts
        click(confirm, R.id.cotp_notice_bottom_text3);
        waitUntil(() -> "OTP has been resent".equals(ShadowToast.getTextOfLatestToast()));
        String second = backend.lastCode("lerato@example.com");
        assertNotEquals(first, second);
        // The first PIN is tried after the resend and refused, and the stored e-mail stays the old
        // one.
        type(confirm, R.id.cotp_field0, first);
        type(confirm, R.id.cotp_field2, "new@example.com");
        click(confirm, R.id.cotp_button_go);
        waitUntil(() -> text(confirm, R.id.cotp_notice_error_text).equals("The One Time PIN is not valid"));
        assertEquals("lerato@example.com", stored().getString("email"));

        // With the second PIN the change goes through, and the new address is both shown and
        // stored.
        type(confirm, R.id.cotp_field0, second);
        click(confirm, R.id.cotp_button_go);
        returnTo(update, (Intent) opened[0], confirm);
        assertEquals("new@example.com", text(update, R.id.update_details_email));
        assertEquals("new@example.com", stored().getString("email"));

        // The PIN already used for the e-mail change is tried again for a cell change and refused,
        // so each PIN counts only once.
        ConfirmOTP reused = (ConfirmOTP) open(update, R.id.update_details_button_cell)[1];
        type(reused, R.id.cotp_field0, second);
        type(reused, R.id.cotp_field1, "0831112222");
        type(reused, R.id.cotp_field2, "0831112222");
        click(reused, R.id.cotp_button_go);
        waitUntil(() -> text(reused, R.id.cotp_notice_error_text).equals("The One Time PIN is not valid"));
        assertEquals("0821234567", stored().getString("mobile"));
        // Leaving the PIN screen also asks for confirmation before it finishes.
        reused.onBackPressed();
        clickDialogButton(R.id.positiveButton);
        assertTrue(reused.isFinishing());
    }
}
