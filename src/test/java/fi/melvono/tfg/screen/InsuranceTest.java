/*
 * Tests the insurance screens: the product list with a status icon per row, the details with the
 * terms link, the activation form, and failures such as an expired session, a bad account in the
 * reply and a customer without accounts. The static helpers walk the flow in order, insurance then
 * info then activateForm. Each one waits for data the screen loads in the background before
 * returning it. forgetProducts clears the cached product lists before every test so each test
 * loads them again from the backend.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.datatypes.Product;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;

public class InsuranceTest extends ServerTestBase {

    @Before
    public void forgetProducts() {
        // These lists are static, so without clearing them one test's products would carry over
        // into the next.
        PersistentHelper.magazineList = null;
        PersistentHelper.insuranceList = null;
    }

    static InsuranceList insurance(String cell_number, String password, int rows) throws Exception {
        Home home = loginAs(cell_number, password);
        click(home, R.id.home_insurance_button);
        InsuranceList list = next(home);
        LinearLayout layout = (LinearLayout) list.findViewById(R.id.insurance_list_list_linear_layout);
        // rows is the exact expected count, so a list with any other number of rows never
        // satisfies the wait.
        waitUntil(() -> layout.getChildCount() == rows);
        return list;
    }

    static int icon(LinearLayout rows, int row) {
        // Returns the resource id the status image was created from, so a row's status can be
        // compared with a drawable id.
        return shadowOf(((ImageView) rows.getChildAt(row).findViewById(R.id.insurance_subscription_status)).getDrawable()).getCreatedFromResId();
    }

    static InsuranceInfo info(InsuranceList list, int row) throws Exception {
        ((LinearLayout) list.findViewById(R.id.insurance_list_list_linear_layout)).getChildAt(row).performClick();
        InsuranceInfo info = next(list);
        // The wait ends when the terms link is visible, which the tests take as the sign that the
        // details are on screen.
        waitUntil(() -> shown(info, R.id.insurance_info_terms_and_conditions_link));
        return info;
    }

    static InsuranceActivate activateForm(InsuranceInfo info) throws Exception {
        click(info, R.id.ii_button_subscribe);
        InsuranceActivate form = next(info);
        // The account spinner gets its adapter only once the accounts request returns.
        waitUntil(() -> ((Spinner) form.findViewById(R.id.insurance_activate_account_spinner)).getAdapter() != null);
        return form;
    }

    @Test
    public void browseInsuranceShowsEachWithItsStatus() throws Exception {
        InsuranceList list = insurance("0821234567", "Secret123", 3);
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.insurance_list_list_linear_layout);
        assertFalse(shown(list, R.id.insurance_list_empty));
        assertEquals("Funeral Plan", ((TextView) rows.getChildAt(0).findViewById(R.id.insurance_title)).getText().toString());
        // Row 0 can be activated, row 1 is already activated and row 2 cannot be activated; the
        // details test checks the same rows by their status text.
        assertEquals(R.drawable.unselected_tick, icon(rows, 0));
        assertEquals(R.drawable.selected_tick, icon(rows, 1));
        assertEquals(R.drawable.exclamation_icon, icon(rows, 2));
    }

    @Test
    public void anExpiredSessionOpensLoginOnce() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        // Changing the session id after login makes the list's request come back as expired.
        StateHelper.session_id = "expired";
        click(home, R.id.home_insurance_button);
        InsuranceList list = next(home);
        assertEquals(Login.class.getName(), started(list).getComponent().getClassName());
        // The pause and the looper run give any second reply time to arrive; even so, Login must
        // be started only once and the list must finish.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(list.isFinishing());
    }

    @Test
    public void detailsShowTheStatusAndTheTermsLinkOpensTheFullTerms() throws Exception {
        InsuranceList list = insurance("0821234567", "Secret123", 3);
        InsuranceInfo info = info(list, 0);
        assertEquals("Funeral Plan", text(info, R.id.insurance_info_header));
        // A product that can be activated shows no status text and does show the subscribe button;
        // the other two do the opposite.
        assertFalse(shown(info, R.id.insurance_info_subscribe_status));
        assertTrue(shown(info, R.id.ii_button_subscribe));
        click(info, R.id.insurance_info_terms_and_conditions_link);
        TandC terms = next(info);
        assertTrue(text(terms, R.id.tandc_text).startsWith("1. The premium of R45.00 a month"));

        InsuranceInfo activated = info(list, 1);
        assertEquals("(ACTIVATED)", text(activated, R.id.insurance_info_subscribe_status));
        assertFalse(shown(activated, R.id.ii_button_subscribe));
        InsuranceInfo unavailable = info(list, 2);
        assertEquals("(CAN'T ACTIVATE)", text(unavailable, R.id.insurance_info_subscribe_status));
        assertFalse(shown(unavailable, R.id.ii_button_subscribe));
    }

    @Test
    public void activateOnTheFirstAccountThenTheListShowsItActivated() throws Exception {
        InsuranceActivate form = activateForm(info(insurance("0821234567", "Secret123", 3), 0));
        // The spinner preselects the first account, and activating records a subscription with
        // that account's card number, read here from the last entry in the backend's
        // subscriptions.
        assertEquals("Fernlea Account", ((Spinner) form.findViewById(R.id.insurance_activate_account_spinner)).getSelectedItem());
        ((CheckBox) form.findViewById(R.id.insurance_activate_terms_and_conditions_checkbox)).setChecked(true);
        click(form, R.id.ia_button_subscribe);
        InsuranceSuc done = next(form);
        assertTrue(text(done, R.id.msg).startsWith("Thank you for applying for Funeral Plan cover."));
        JSONArray subscriptions = backend.data("products").getJSONArray("subscriptions");
        assertEquals("6007001000000011", subscriptions.getJSONObject(subscriptions.length() - 1).getString("card_number"));

        // Back from the success screen starts the insurance list again instead of returning. That
        // intent builds a fresh list, whose first row now shows the activated tick.
        done.onBackPressed();
        Intent back = started(done);
        InsuranceList again = start(InsuranceList.class, back);
        LinearLayout rows = (LinearLayout) again.findViewById(R.id.insurance_list_list_linear_layout);
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals(R.drawable.selected_tick, icon(rows, 0));
    }

    @Test
    public void closingTheFormWhileItLoadsReleasesTheDialogAndOpensNothing() throws Exception {
        loginAs("0821234567", "Secret123");
        StateHelper.session_id = "expired";
        // The form is opened directly with a Product in its extra, so it loads the accounts itself
        // on the worker closeWhileItLoads waits for.
        Intent intent = new Intent().putExtra("fi.melvono.tfg.insuranceactivate.insurance", new Product(
                "21", "INS-001", "Insurance", "Funeral Plan", "", "CanSubscribe", ""));
        InsuranceActivate form = HomeTest.closeWhileItLoads(InsuranceActivate.class, intent, "getAccountsThread");
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void aBadAccountInTheReplyShowsTheErrorAndCachesNoList() throws Exception {
        InsuranceInfo info = info(insurance("0821234567", "Secret123", 3), 0);
        // An unparsable due_date in one account makes the form fail to read the reply. The wait
        // ends on either an adapter or a toast, and the error toast and the null cache show that
        // the failure path ran.
        backend.data("accounts").getJSONArray("accounts").getJSONObject(1).put("due_date", "soon");
        click(info, R.id.ii_button_subscribe);
        InsuranceActivate form = next(info);
        Spinner accounts = (Spinner) form.findViewById(R.id.insurance_activate_account_spinner);
        waitUntil(() -> accounts.getAdapter() != null || ShadowToast.shownToastCount() > 0);
        assertEquals(form.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertNull(PersistentHelper.accountList);
    }

    @Test
    public void aUserWithoutAccountsCannotActivate() throws Exception {
        // This customer sees one product and has no accounts.
        InsuranceActivate form = activateForm(info(insurance("0725550001", "Pass4321", 1), 0));
        Spinner accounts = (Spinner) form.findViewById(R.id.insurance_activate_account_spinner);
        assertEquals("No accounts", accounts.getSelectedItem());
        assertFalse(accounts.isEnabled());
        ((CheckBox) form.findViewById(R.id.insurance_activate_terms_and_conditions_checkbox)).setChecked(true);
        // The button is not clickable, but click still invokes it, and the form answers with a
        // toast and starts nothing.
        assertFalse(form.findViewById(R.id.ia_button_subscribe).isClickable());
        click(form, R.id.ia_button_subscribe);
        assertEquals("There are no accounts available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());
    }
}
