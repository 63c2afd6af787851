/*
 * Drives the airtime purchase flow against the test backend: log in, open the account list, tap an
 * account row, pick a network, choose a product in the spinner, then buy for the user's own number
 * or for another number. The helpers chain in that order: accountList feeds pickNetwork, and
 * products wraps pickNetwork. Each helper waits until the screen's rows are drawn before the next
 * tap, because the lists fill in only after a server reply. Tests edit and read the backend's JSON
 * directly, so a purchase lowers the balance that the next fetch of the account list shows within
 * the same test.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.custom.widget.CustomDialog;

/**
 * Login, navigation, typing, waiting and the shared backend all come from ServerTestBase; the
 * tests here only add screen-specific lookups and assertions.
 */
public class AirtimeTest extends ServerTestBase {

    @Test
    public void buyForMyself() throws Exception {
        BuyAirtime1 accounts = accountList();
        LinearLayout rows = accounts.findViewById(R.id.buy_airtime1_list_linear_layout);
        assertEquals("Fernlea Account", text(rows.getChildAt(0), R.id.item_account_title));
        // The first row shows the full 300.00 that the other tests spend from.
        assertEquals("300.00", text(rows.getChildAt(0), R.id.item_account_amount_available));
        assertEquals("0.00", text(rows.getChildAt(1), R.id.item_account_amount_available));
        // A row with 0.00 available is not clickable and gets the grey-out colour; the cast
        // assumes the rel view's background is a plain ColorDrawable.
        assertFalse(rows.getChildAt(1).isClickable());
        assertEquals(accounts.getColor(R.color.grey_out22),
                ((ColorDrawable) rows.getChildAt(1).findViewById(R.id.rel).getBackground()).getColor());

        // Row 0 is the account with 300.00, so every purchase in this class is charged to it.
        BuyAirtime2 products = products(accounts, 0, "MTN");
        assertEquals("0821234567", text(products, R.id.send_to_myself_number));
        // With only the placeholder selected, the tap shows a toast and no purchase is sent.
        click(products, R.id.send_to_self);
        assertEquals("Please select item for purchase", ShadowToast.getTextOfLatestToast());

        choose(products, "R10 Airtime");
        click(products, R.id.send_to_self);
        // The success text is built from the product name, the network, the number, the price with
        // two decimals and the account title.
        BuyAirtimeSuccess success = next(products);
        assertEquals("You bought R10 Airtime (MTN) for 0821234567. R10.00 was charged to your Fernlea Account.",
                text(success, R.id.bas_text));

        // the next fetch of the accounts shows the lower amount
        rows = accountList().findViewById(R.id.buy_airtime1_list_linear_layout);
        // The account started at 300.00 and the purchase cost R10, so 300.00 − 10.00 = 290.00.
        assertEquals("290.00", text(rows.getChildAt(0), R.id.item_account_amount_available));
    }

    @Test
    public void buyForFriend() throws Exception {
        BuyAirtime2 products = products(accountList(), 0, "MTN");
        // The data tab swaps the spinner's items from airtime to data products.
        click(products, R.id.data_tab);
        choose(products, "100MB Data R29");
        click(products, R.id.send_to_friend);
        AirtimeForFriend friend = next(products);

        // Nine digits fail the screen's own length check, so the error is a toast and nothing
        // reaches the server.
        type(friend, R.id.af_cell_number, "083111222");
        click(friend, R.id.af_button_send);
        assertEquals("Please enter a 10 digit cell number", ShadowToast.getTextOfLatestToast());

        // ten characters pass the screen's check; the server refuses what is not a cell number
        type(friend, R.id.af_cell_number, "08311122ab");
        click(friend, R.id.af_button_send);
        // The server's refusal arrives as an error dialog, not a toast, so errorDialogMessage
        // waits for it and dismisses it.
        assertEquals("Please enter a valid 10 digit cell number", errorDialogMessage());

        type(friend, R.id.af_cell_number, "0831112222");
        click(friend, R.id.af_button_send);
        // The friend's number replaces the user's own number in the success text.
        BuyAirtimeSuccess success = next(friend);
        assertEquals("You bought 100MB Data R29 (MTN) for 0831112222. R29.00 was charged to your Fernlea Account.",
                text(success, R.id.bas_text));
    }

    @Test
    public void onlyEnabledProductsUnderTheMobileAvailableAmountAreOffered() throws Exception {
        BuyAirtime2 mtn = products(accountList(), 0, "MTN");
        // R20 is disabled, R300 is the whole 300.00 available, R500 is over it
        assertEquals(List.of("Select amount", "R10 Airtime", "R30 Airtime", "R50 Airtime", "R100 Airtime"), spinnerItems(mtn));
        click(mtn, R.id.data_tab);
        // The data tab has its own placeholder text at index 0.
        assertEquals(List.of("No data selected", "100MB Data R29", "500MB Data R85", "1GB Data R149", "3GB Data R299"),
                spinnerItems(mtn));

        BuyAirtime2 telkom = products(accountList(), 0, "Telkom");
        click(telkom, R.id.data_tab);
        // With no products of a type, the buy layout is hidden and ba2_not_available names both
        // the network and the tab.
        assertFalse(shown(telkom, R.id.ba2_buy_linear_layout));
        assertEquals("Sorry there are no Telkom data packages available at this time.", text(telkom, R.id.ba2_not_available));
        click(telkom, R.id.bundles_tab);
        assertEquals("Sorry there are no Telkom bundle packages available at this time.", text(telkom, R.id.ba2_not_available));
    }

    @Test
    public void aPurchaseOverTheMobileAvailableAmountIsRefused() throws Exception {
        BuyAirtime2 products = products(accountList(), 0, "MTN");
        click(products, R.id.data_tab);
        choose(products, "3GB Data R299");
        click(products, R.id.send_to_self);
        // The R299 purchase succeeds and leaves 300.00 − 299.00 = 1.00; the success screen is
        // ignored and the product screen is used again.
        next(products);

        // the screen still offers the product, but only 1.00 is left
        click(products, R.id.send_to_self);
        // This refusal comes from the server, because the product screen still lists the item.
        assertEquals("Your Fernlea Account has R1.00 available for airtime, not enough for 3GB Data R299 (MTN)",
                errorDialogMessage());
        LinearLayout rows = accountList().findViewById(R.id.buy_airtime1_list_linear_layout);
        // The refused purchase charged nothing, so the balance stays at 1.00.
        assertEquals("1.00", text(rows.getChildAt(0), R.id.item_account_amount_available));
    }

    @Test
    public void anAccountThatDoesNotParseFailsTheListAndIsFetchedAgain() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        JSONObject marlowe = backend.data("accounts").getJSONArray("accounts").getJSONObject(1);
        // The original value is kept so the same account can parse again later in the test.
        String due_date = marlowe.getString("due_date");
        marlowe.put("due_date", "soon");
        click(home, R.id.home_buy_airtime_button);
        BuyAirtime1 accounts = next(home);
        // A single account that fails to parse fails the whole list with the generic error, and
        // the screen closes itself.
        assertEquals(accounts.getString(R.string.generic_error), errorDialogMessage());
        assertTrue(accounts.isFinishing());

        // the next visit fetches the accounts again instead of showing a shorter list
        marlowe.put("due_date", due_date);
        click(home, R.id.home_buy_airtime_button);
        BuyAirtime1 again = next(home);
        // Two rows prove that both accounts were fetched and parsed again, not a list cut short by
        // the earlier failure.
        waitUntil(() -> ((LinearLayout) again.findViewById(R.id.buy_airtime1_list_linear_layout)).getChildCount() == 2);
    }

    @Test
    public void noServicesForTheCardShowsNoNetworks() throws Exception {
        BuyAirtime1 accounts = accountList();
        // The services are emptied after the accounts load and before the tap, so only the network
        // fetch sees an empty list.
        backend.data("vas").put("services", new JSONArray());
        ((LinearLayout) accounts.findViewById(R.id.buy_airtime1_list_linear_layout)).getChildAt(0).performClick();
        BuyAirtime1 networks = next(accounts);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the network request.
        waitUntil(() -> !progress.isShowing());
        assertEquals(0, ((LinearLayout) networks.findViewById(R.id.buy_airtime1_list_linear_layout)).getChildCount());
        // An empty service list leaves zero rows without an error, and the screen stays open.
        assertFalse(networks.isFinishing());
    }

    @Test
    public void turningTheScreenWhileLoadingOrBuyingClosesTheProgressDialog() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_buy_airtime_button);
        // The account list built through HomeTest.turnWhileItLoads must still draw both rows after
        // being recreated.
        ActivityController<BuyAirtime1> accounts = HomeTest.turnWhileItLoads(BuyAirtime1.class, started(home));
        LinearLayout rows = accounts.get().findViewById(R.id.buy_airtime1_list_linear_layout);
        waitUntil(() -> rows.getChildCount() == 2);

        // Building the product screen from the intent the network screen started gives a
        // controller, so the test can recreate it.
        ActivityController<BuyAirtime2> products = Robolectric.buildActivity(BuyAirtime2.class,
                started(pickNetwork(accounts.get(), 0, "MTN"))).setup();
        choose(products.get(), "R10 Airtime");
        // The tap and the recreate run while this thread holds the backend's monitor, so backend
        // code that synchronizes on the same object waits until the dialog check is done.
        synchronized (backend) {
            click(products.get(), R.id.send_to_self);
            Dialog buying = ShadowDialog.getLatestDialog();
            products.recreate();
            // The dialog shown for the purchase must be closed when its activity is destroyed and
            // rebuilt, not left showing.
            assertFalse(buying.isShowing());
        }
        // After the lock is released the purchase still completes and starts the success screen.
        assertEquals(BuyAirtimeSuccess.class.getName(), started(home).getComponent().getClassName());

        // The recreated product screen is used again, this time for a purchase for a friend.
        choose(products.get(), "R10 Airtime");
        click(products.get(), R.id.send_to_friend);
        ActivityController<AirtimeForFriend> friend = Robolectric.buildActivity(AirtimeForFriend.class, started(home)).setup();
        type(friend.get(), R.id.af_cell_number, "0831112222");
        synchronized (backend) {
            click(friend.get(), R.id.af_button_send);
            Dialog buying = ShadowDialog.getLatestDialog();
            friend.recreate();
            assertFalse(buying.isShowing());
        }
        assertEquals(BuyAirtimeSuccess.class.getName(), started(home).getComponent().getClassName());
    }

    /** Logs in as the user with accounts and opens Buy Airtime from Home, once its rows are drawn. */
    private static BuyAirtime1 accountList() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_buy_airtime_button);
        BuyAirtime1 accounts = next(home);
        // The test user has exactly two accounts, so two rows means the list is complete.
        waitUntil(() -> ((LinearLayout) accounts.findViewById(R.id.buy_airtime1_list_linear_layout)).getChildCount() == 2);
        return accounts;
    }

    /** Picks the account row, then the network, and returns the product screen. */
    private static BuyAirtime2 products(BuyAirtime1 accounts, int account_row, String network) throws Exception {
        return next(pickNetwork(accounts, account_row, network));
    }

    /** Picks the account row, then the network, and returns the network screen, which starts the product screen. */
    private static BuyAirtime1 pickNetwork(BuyAirtime1 accounts, int account_row, String network) throws Exception {
        ((LinearLayout) accounts.findViewById(R.id.buy_airtime1_list_linear_layout)).getChildAt(account_row).performClick();
        BuyAirtime1 networks = next(accounts);
        LinearLayout rows = networks.findViewById(R.id.buy_airtime1_list_linear_layout);
        // Four rows are expected: the user's card offers four networks in the backend data.
        waitUntil(() -> rows.getChildCount() == 4);
        assertEquals(networks.getString(R.string.select_network_provider), text(networks, R.id.buy_airtime1_list_header));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.network_provider_name).equals(network)) {
                // The click goes to the row's inner_relative_layout, not the row itself.
                rows.getChildAt(i).findViewById(R.id.inner_relative_layout).performClick();
                // Returns the network screen, not the product screen; products calls next on it.
                return networks;
            }
        }
        // A network name that matches no row fails the test here.
        throw new AssertionError("no network " + network);
    }

    /**
     * Reads every adapter entry as text, including the placeholder at index 0, so list positions
     * match spinner positions.
     */
    private static List<String> spinnerItems(Activity screen) {
        Spinner spinner = screen.findViewById(R.id.type_select_spinner);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static void choose(Activity screen, String item) {
        ((Spinner) screen.findViewById(R.id.type_select_spinner)).setSelection(spinnerItems(screen).indexOf(item));
    }

    private static String text(View row, int id) {
        // The id must name a TextView below the row, or the cast fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the error dialog and returns its message. */
    private static String errorDialogMessage() throws InterruptedException {
        // Progress dialogs can be the latest dialog at first, so the wait lasts until a showing
        // CustomDialog is the latest.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.title)).getText().toString().equals("Error"));
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        // Tapping the positive button dismisses the dialog, so it does not stay up for later
        // steps.
        dialog.findViewById(R.id.positiveButton).performClick();
        return message;
    }

    @Test
    public void aPurchaseKeepsItsCardOutOfTheLogAndWaitsAMinuteForTheReply() throws Exception {
        BuyAirtime2 products = products(accountList(), 0, "MTN");
        choose(products, "R10 Airtime");
        // Clearing first leaves only the log lines written by this purchase.
        ShadowLog.clear();
        click(products, R.id.send_to_self);
        next(products);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // No log message may contain this digit string.
            assertFalse(item.msg, item.msg.contains("6007001000000011"));
        }
        // The purchase request to the airtime URL must log a custom timeout of 60000 milliseconds,
        // the minute in the test name.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("Using custom timeout for url ")
                && item.msg.contains("/vas/purchases/airtime?") && item.msg.endsWith(" : 60000")));
    }
}
