/*
 * Checks the Contact us screens reached from Settings: the department list, whose entries expand
 * to show details and dial numbers, and the query form, which validates its fields before sending
 * to the backend. contactList and contactUs chain login and navigation, so every test starts on a
 * fresh screen and reads the stored query from the backend afterwards.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;

/** Contact us from Settings: the department list and the query form. */
public class ContactTest extends ServerTestBase {

    static ContactList contactList() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_settings_button);
        Settings settings = next(home);
        click(settings, R.id.settings_button_contact_us);
        return next(settings);
    }

    static ContactUs contactUs() throws Exception {
        ContactList list = contactList();
        click(list, R.id.cl_button_contact_you);
        return next(list);
    }

    @Test
    public void departmentsOpenAndCloseAndTheirNumbersDial() throws Exception {
        ContactList list = contactList();
        ViewGroup departments = (ViewGroup) list.findViewById(R.id.cl_layout_departments);
        assertEquals(4, departments.getChildCount());
        // Each department is a group whose child 0 is the header and child 1 is the hidden contact
        // view.
        ViewGroup collections = (ViewGroup) departments.getChildAt(3);
        View header = collections.getChildAt(0);
        View contact = collections.getChildAt(1);
        assertEquals(View.GONE, contact.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, contact.getVisibility());
        // The department's data decides which detail fields are shown.
        assertEquals(View.VISIBLE, contact.findViewById(R.id.item_contact_fax2).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.item_contact_sun).getVisibility());

        contact.findViewById(R.id.item_contact_int_text).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tap opens the dialer through ACTION_DIAL and places no call; the number is carried
        // as the URI's scheme-specific part.
        assertEquals("+27 21 000 0104", dial.getData().getSchemeSpecificPart());
        // A second tap on the header collapses the department again.
        header.performClick();
        assertEquals(View.GONE, contact.getVisibility());
    }

    @Test
    public void queryIsSentAndKeptForTheUser() throws Exception {
        ContactUs form = contactUs();
        ((Spinner) form.findViewById(R.id.cu_spinner_query)).setSelection(1);
        type(form, R.id.cu_comment, "Please send my statement by post");
        click(form, R.id.cu_option_mobile);
        click(form, R.id.cu_button_send);
        // The form finishes only after the server accepts the query, and the thanks toast follows.
        waitUntil(form::isFinishing);
        assertEquals("Thank you for your enquiry. We will get in touch with you as soon as possible", ShadowToast.getTextOfLatestToast());
        // The backend keeps queries under the customer's record in a "queries" array, with the
        // newest at index 0 in this test.
        JSONObject query = backend.customer("1001").getJSONArray("queries").getJSONObject(0);
        assertEquals("Account Query", query.getString("subject"));
        assertEquals("Please send my statement by post", query.getString("message"));
        assertEquals("mobile", query.getString("contact_type"));
    }

    @Test
    public void queryNeedsACommentAndAContactMedium() throws Exception {
        ContactUs form = contactUs();
        click(form, R.id.cu_button_send);
        assertTrue(shown(form, R.id.cu_layout_notice_error));
        // Every missing field adds its own line to the notice, and the notice always ends with
        // "Please try again".
        assertEquals("Please provide a comment\nPlease select through which medium we should contact you\nPlease try again",
                text(form, R.id.cu_notice_error_text));
        click(form, R.id.cu_option_email);
        click(form, R.id.cu_button_send);
        // Once a medium is chosen, only the comment error remains.
        assertEquals("Please provide a comment\nPlease try again", text(form, R.id.cu_notice_error_text));
        assertFalse(form.isFinishing());
        // A null array shows that no query reached the backend.
        assertNull(backend.customer("1001").optJSONArray("queries"));
    }
}
