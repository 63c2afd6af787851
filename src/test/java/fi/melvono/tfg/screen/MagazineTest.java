/*
 * Drives the magazine screens against the test backend. The path runs from login to the list, a
 * row's details, the subscribe form and the success screen, and the tests check both the views and
 * the subscriptions the backend recorded. The static helpers chain these steps, and each one
 * returns the next screen only after that screen's loaded content has appeared. The product caches
 * in PersistentHelper are cleared before every test, so each list is fetched afresh. Two tests
 * hold the backend's monitor to keep a load in flight while they close or resume a screen.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.Product;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;

public class MagazineTest extends ServerTestBase {

    @Before
    public void forgetProducts() {
        // Both caches are static fields, so they survive from one test to the next in the same
        // JVM; clearing them makes each test start with no products cached.
        PersistentHelper.magazineList = null;
        PersistentHelper.insuranceList = null;
    }

    /** Home → MagazineList, waiting until the rows are drawn. */
    static MagazineList magazines(String cell_number, String password, int rows) throws Exception {
        Home home = loginAs(cell_number, password);
        click(home, R.id.home_magazines_button);
        MagazineList list = next(home);
        LinearLayout layout = (LinearLayout) list.findViewById(R.id.magazine_list_linear_layout);
        waitUntil(() -> layout.getChildCount() == rows);
        return list;
    }

    /**
     * Reads the TextView with the given id inside one row; row indexes follow the order in which
     * the rows sit in the layout.
     */
    static String title(LinearLayout list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's shadow records the resource id a drawable was created from, so the icon can be
     * compared directly with R.drawable constants such as selected_tick.
     */
    static int icon(LinearLayout list, int row, int id) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The terms link being shown is taken as the sign that the details screen has been filled in.
     */
    static MagazineInfo info(MagazineList list, int row) throws Exception {
        ((LinearLayout) list.findViewById(R.id.magazine_list_linear_layout)).getChildAt(row).performClick();
        MagazineInfo info = next(list);
        waitUntil(() -> shown(info, R.id.magazine2_terms_and_conditions_link));
        return info;
    }

    /**
     * The wait treats a non-null adapter on the account spinner as the sign that the accounts have
     * arrived.
     */
    static MagazineSubscribe subscribeForm(MagazineInfo info) throws Exception {
        click(info, R.id.m2_button_subscribe);
        MagazineSubscribe form = next(info);
        waitUntil(() -> ((Spinner) form.findViewById(R.id.magazine3_account_spinner)).getAdapter() != null);
        return form;
    }

    @Test
    public void browseMagazinesShowsEachWithItsStatus() throws Exception {
        // This login has three magazines, one in each state: not subscribed, subscribed and
        // unavailable, in that order, matching the three icons checked below.
        MagazineList list = magazines("0821234567", "Secret123", 3);
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.magazine_list_linear_layout);
        assertFalse(shown(list, R.id.magazine_list_empty));
        assertEquals("Home and Garden", title(rows, 0, R.id.magazine_title));
        assertEquals(R.drawable.unselected_tick, icon(rows, 0, R.id.magazine_subscription_status));
        assertEquals("Style Edit", title(rows, 1, R.id.magazine_title));
        assertEquals(R.drawable.selected_tick, icon(rows, 1, R.id.magazine_subscription_status));
        assertEquals("Active Life", title(rows, 2, R.id.magazine_title));
        assertEquals(R.drawable.exclamation_icon, icon(rows, 2, R.id.magazine_subscription_status));
    }

    @Test
    public void noMagazinesOfferedShowsTheEmptyText() throws Exception {
        // The magazines helper cannot be used here, because it waits for a number of rows and this
        // customer is offered none.
        Home home = loginAs("0725550001", "Pass4321");
        click(home, R.id.home_magazines_button);
        MagazineList list = next(home);
        waitUntil(() -> shown(list, R.id.magazine_list_empty));
        assertFalse(shown(list, R.id.magazine_list_linear_layout));
    }

    @Test
    public void detailsShowTheMagazineAndTheTermsLinkOpensTheFullTerms() throws Exception {
        MagazineInfo info = info(magazines("0821234567", "Secret123", 3), 0);
        assertEquals("Home and Garden", text(info, R.id.magazine2_magazine_header));
        assertTrue(text(info, R.id.magazine2_text).startsWith("Ideas for your home"));
        assertFalse(shown(info, R.id.magazine2_subscribe_status));
        assertTrue(shown(info, R.id.m2_button_subscribe));

        click(info, R.id.magazine2_terms_and_conditions_link);
        TandC terms = next(info);
        assertTrue(text(terms, R.id.tandc_text).startsWith("1. The subscription costs R25.00 a month"));
    }

    @Test
    public void subscribedAndUnavailableMagazinesOfferNoSubscribeButton() throws Exception {
        MagazineList list = magazines("0821234567", "Secret123", 3);
        // Both detail screens are opened by clicking rows of the same list.
        MagazineInfo subscribed = info(list, 1);
        assertEquals("(SUBSCRIBED)", text(subscribed, R.id.magazine2_subscribe_status));
        assertFalse(shown(subscribed, R.id.m2_button_subscribe));
        MagazineInfo unavailable = info(list, 2);
        assertEquals("(UNAVAILABLE)", text(unavailable, R.id.magazine2_subscribe_status));
        assertFalse(shown(unavailable, R.id.m2_button_subscribe));
    }

    @Test
    public void subscribeOnTheChosenAccountThenTheListShowsItSubscribed() throws Exception {
        MagazineList list = magazines("0821234567", "Secret123", 3);
        MagazineSubscribe form = subscribeForm(info(list, 0));
        assertEquals("Home and Garden", text(form, R.id.magazine3_magazine_header));
        Spinner accounts = (Spinner) form.findViewById(R.id.magazine3_account_spinner);
        // Selecting index 1 puts the subscription on the second account, and that account's card
        // number is checked on the backend further down.
        assertEquals(2, accounts.getAdapter().getCount());
        assertEquals("Marlowe Account", accounts.getAdapter().getItem(1));
        accounts.setSelection(1);

        // The first press is made with the terms box unchecked. It must show the toast and start
        // no screen, which the null from peekNextStartedActivity confirms.
        click(form, R.id.m3_button_subscribe);
        assertEquals("Please accept the terms and conditions, before continuing", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).peekNextStartedActivity());

        ((CheckBox) form.findViewById(R.id.magazine3_terms_and_conditions_checkbox)).setChecked(true);
        click(form, R.id.m3_button_subscribe);
        MagSuc done = next(form);
        assertEquals("You have successfully subscribed to Home and Garden magazine and will start receiving"
                + " your subscription with your statement from next month", text(done, R.id.msg));
        // The last element of the array is taken as the subscription just made. Its code and card
        // number show that the right magazine and the account at index 1 were sent.
        JSONArray subscriptions = backend.data("products").getJSONArray("subscriptions");
        assertEquals("MAG-001", subscriptions.getJSONObject(subscriptions.length() - 1).getString("code"));
        assertEquals("6007002000000010", subscriptions.getJSONObject(subscriptions.length() - 1).getString("card_number"));

        // Back from the success screen goes to the magazine list, not to the form. The test starts
        // that list from the recorded intent and waits for a fresh fetch to mark the first row
        // subscribed.
        done.onBackPressed();
        Intent back = started(done);
        assertEquals(MagazineList.class.getName(), back.getComponent().getClassName());
        MagazineList again = start(MagazineList.class, back);
        LinearLayout rows = (LinearLayout) again.findViewById(R.id.magazine_list_linear_layout);
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals(R.drawable.selected_tick, icon(rows, 0, R.id.magazine_subscription_status));
    }

    @Test
    public void closingTheListOrTheFormWhileTheyLoadReleasesTheDialogAndOpensNothing() throws Exception {
        loginAs("0821234567", "Secret123");
        // The session is replaced with one the backend will not accept, so any reply the worker
        // delivers is a failure; the null checks show the closed screen starts no other screen in
        // response.
        StateHelper.session_id = "expired";
        MagazineList list = HomeTest.closeWhileItLoads(MagazineList.class, new Intent(), "getMagazinesThread");
        assertNull(shadowOf(list).peekNextStartedActivity());
        // The form is started directly, with the first magazine passed as a Product extra, instead
        // of being reached through the list and details screens.
        Intent intent = new Intent().putExtra("fi.melvono.tfg.magazinesubscribe.magazine", new Product(
                "11", "MAG-001", "Publication", "Home and Garden", "", "CanSubscribe", ""));
        MagazineSubscribe form = HomeTest.closeWhileItLoads(MagazineSubscribe.class, intent, "getAccountsThread");
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void resumingTheListWhileItLoadsLeavesNoDialogUp() throws Exception {
        loginAs("0821234567", "Secret123");
        ActivityController<MagazineList> controller;
        Dialog first;
        // the backend answers no request while the test holds it
        synchronized (backend) {
            controller = Robolectric.buildActivity(MagazineList.class).setup();
            first = ShadowDialog.getLatestDialog();
            // The pause and resume happen while the first fetch is still blocked, so a second load
            // can begin before the first one ends.
            controller.pause().resume();
        }
        // This wait sits outside the synchronized block, because the backend answers the worker
        // only after the monitor is released.
        HomeTest.afterWorker("getMagazinesThread");
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBadAccountInTheReplyShowsTheErrorAndCachesNoList() throws Exception {
        MagazineInfo info = info(magazines("0821234567", "Secret123", 3), 0);
        // A due_date that is not a date is written into the second account, so the form's accounts
        // request gets a reply that holds one bad account.
        backend.data("accounts").getJSONArray("accounts").getJSONObject(1).put("due_date", "soon");
        click(info, R.id.m2_button_subscribe);
        MagazineSubscribe form = next(info);
        Spinner accounts = (Spinner) form.findViewById(R.id.magazine3_account_spinner);
        // Either outcome ends the wait. If the form loads the accounts anyway, the test fails on
        // the assertion below instead of waiting out the timeout.
        waitUntil(() -> accounts.getAdapter() != null || ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof CustomDialog);
        assertEquals(form.getString(R.string.generic_error), ((TextView) error.findViewById(R.id.message)).getText().toString());
        // Nothing from the bad reply is left in the account cache for later screens.
        assertNull(PersistentHelper.accountList);
        error.findViewById(R.id.positiveButton).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void theServerRefusesAnotherUsersCardAndAProductNotOffered() throws Exception {
        MagazineList list = magazines("0821234567", "Secret123", 3);
        MagazineInfo info = info(list, 0);
        // The account cache is seeded with another customer's account, so the form offers that
        // card without fetching, and the server's own check is what refuses it.
        Account other = new Account();
        other.name = "Trailpace Account";
        other.card_number = "6007003000000019";
        PersistentHelper.accountList = new ArrayList<Account>();
        PersistentHelper.accountList.add(other);
        MagazineSubscribe form = subscribeForm(info);
        ((CheckBox) form.findViewById(R.id.magazine3_terms_and_conditions_checkbox)).setChecked(true);
        click(form, R.id.m3_button_subscribe);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("The card 6007003000000019 is not one of your accounts", ((TextView) error.findViewById(R.id.message)).getText().toString());
        error.findViewById(R.id.positiveButton).performClick();
        // Unlike the bad-reply case, this refusal leaves the form open after the dialog is
        // dismissed.
        assertFalse(form.isFinishing());

        // the same form for a magazine the user is not offered, on the user's own card
        PersistentHelper.accountList = null;
        Intent intent = new Intent().putExtra("fi.melvono.tfg.magazinesubscribe.magazine", new Product(
                "13", "MAG-003", "Publication", "Active Life", "", "Unavailable", ""));
        // The form is given a magazine marked unavailable and still lets it be submitted; the
        // refusal comes from the server.
        MagazineSubscribe unavailable = start(MagazineSubscribe.class, intent);
        waitUntil(() -> ((Spinner) unavailable.findViewById(R.id.magazine3_account_spinner)).getAdapter() != null);
        ((CheckBox) unavailable.findViewById(R.id.magazine3_terms_and_conditions_checkbox)).setChecked(true);
        click(unavailable, R.id.m3_button_subscribe);
        // The earlier error dialog stays the latest until a new one appears, so the wait also
        // requires a different dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog() != error);
        assertEquals("Active Life is not available to you",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }
}
