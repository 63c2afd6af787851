/*
 * End-to-end tests of the account screens against the local backend: the account list, details
 * with statements and date ranges, paying, blocking cards, credit increase, and linking a card
 * with a one-time PIN. Each test logs in and walks the screens with the base-class helpers. It
 * then checks what the screens show and, through account and cardsOf, what the backend recorded.
 * The dialog helpers act on the latest dialog shown. Some tests hold the backend's monitor to
 * force a timing case, or swap the default time zone and restore it.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.Backend;
import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.custom.widget.SimplePieChart;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;

public class AccountsTest extends ServerTestBase {

    /**
     * FERNLEA and MARLOWE are the cards of the first user's two accounts, in list order; UNLINKED
     * has no owner until the link tests claim it.
     */
    private static final String FERNLEA = "6007001000000011", MARLOWE = "6007002000000010", UNLINKED = "6007001000000037";

    /** Logs in and opens My Accounts from Home, waiting for the list. */
    private static AccountList accounts(String cell_number, String password) throws Exception {
        Home home = loginAs(cell_number, password);
        click(home, R.id.home_accounts_button);
        AccountList list = next(home);
        // Besides a fetched list, the wait needs the list screen to still be open, so a list that
        // closed itself fails the wait.
        waitUntil(() -> PersistentHelper.accountList != null && !list.isFinishing());
        return list;
    }

    /** Taps an account row and returns the details screen with its statements loaded. */
    private static AccountDetails details(AccountList list, int position) throws Exception {
        ListView view = list.findViewById(R.id.account_list_list);
        // Builds the row view from the adapter and passes the position as both position and id, so
        // the tap reaches the screen's item click listener.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        AccountDetails details = next(list);
        // Loading ends either with statement rows or with a message starting No transactions;
        // either one ends the wait.
        waitUntil(() -> statementsShown(details) > 0 || text(details, R.id.ad_statement_info).startsWith("No transactions"));
        return details;
    }

    private static int statementsShown(Activity details) {
        return ((LinearLayout) details.findViewById(R.id.ad_layout_statement_list)).getChildCount();
    }

    private static String row(Activity details, int index, int id) {
        // Statement rows are the children of this layout, in the order shown.
        View row = ((LinearLayout) details.findViewById(R.id.ad_layout_statement_list)).getChildAt(index);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // The most recent dialog of any kind, whether a CustomDialog alert or the date picker.
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static void press(int button_id) {
        dialog().findViewById(button_id).performClick();
        // Idling afterwards makes sure whatever the button's listener posted to the main thread
        // has run before the test goes on.
        ShadowLooper.idleMainLooper();
    }


    private static String daysAgo(int days, String pattern) {
        // Counts back in calendar days in the default time zone; for example, daysAgo(2, "dd MMM
        // yyyy") gives the date two days before today in that form.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Picks a date in the screen's managed date picker and confirms it. */
    private static void pickDate(Activity details, int field, int days_ago) {
        click(details, field);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days_ago);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Calling onClick with BUTTON_POSITIVE acts as the OK tap and delivers the picked date to
        // the screen's listener.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject account(String card_number) throws Exception {
        // Searches the backend's current accounts data by card number; returns null when none
        // matches.
        JSONArray all = backend.data("accounts").getJSONArray("accounts");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("card_number").equals(card_number)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String cardsOf(String card_number) throws Exception {
        JSONArray cards = account(card_number).getJSONArray("linkedcard_tfg");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cards.length(); i++) {
            sb.append(cards.getJSONObject(i).getString("number")).append(' ');
        }
        // Joins the card numbers with spaces: two cards give "A B", and no card gives an empty
        // string.
        return sb.toString().trim();
    }

    @Test
    public void listShowsEachAccount() throws Exception {
        AccountList list = accounts("0821234567", "Secret123");
        ListView view = list.findViewById(R.id.account_list_list);
        // The first user has two accounts, so the list has two rows.
        assertEquals(2, view.getAdapter().getCount());
        View row = view.getAdapter().getView(0, null, view);
        assertEquals("Fernlea Account", ((TextView) row.findViewById(R.id.item_account_title)).getText().toString());
        assertEquals("Avail Credit: R750.00", ((TextView) row.findViewById(R.id.item_account_available)).getText().toString());
        // The icon is still the loading_image drawable when the row is first built.
        assertEquals(R.drawable.loading_image, shadowOf(((ImageView) row.findViewById(R.id.item_account_icon)).getDrawable()).getCreatedFromResId());
        // The bottom bar stays hidden while there are accounts; the link test shows it for a user
        // with none.
        assertFalse(shown(list, R.id.account_list_layout_bottom));
    }

    @Test
    public void detailsShowAmountsOfferChartAndLast30Days() throws Exception {
        AccountList list = accounts("0821234567", "Secret123");
        AccountDetails details = details(list, 0);
        assertEquals("R750.00", text(details, R.id.ad_can_spend));
        assertEquals("R250.00", text(details, R.id.ad_owe));
        assertEquals("120.00", text(details, R.id.ad_next_payment));
        // The due date is parsed from yyyy-MM-dd and must appear as dd MMM yyyy in the default
        // locale.
        assertEquals("Due by " + new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse("2027-01-05")), text(details, R.id.ad_next_payment_due));
        assertTrue(shown(details, R.id.ad_layout_credit_increase));
        assertEquals("1,000.00", text(details, R.id.ad_from_value));
        assertEquals("2,000.00", text(details, R.id.ad_to_value));
        // The graph layout's first child must be the pie chart view.
        assertTrue(((LinearLayout) details.findViewById(R.id.ad_layout_graph)).getChildAt(0) instanceof SimplePieChart);
        // the records of the last 30 days (2, 9, 17 and 28 days ago), newest first, purchases purple, payments green
        assertEquals(4, statementsShown(details));
        assertEquals("PURCHASE", row(details, 0, R.id.item_statement_type));
        // The date line joins the store name and the transaction date with a dash.
        assertEquals("Fernlea Sandton City - " + daysAgo(2, "dd MMM yyyy"), row(details, 0, R.id.item_statement_date));
        assertEquals("-R349.90", row(details, 0, R.id.item_statement_amount));
        View amount0 = ((LinearLayout) details.findViewById(R.id.ad_layout_statement_list)).getChildAt(0).findViewById(R.id.item_statement_amount);
        View amount1 = ((LinearLayout) details.findViewById(R.id.ad_layout_statement_list)).getChildAt(1).findViewById(R.id.item_statement_amount);
        // The purchase in row 0 is purple and the payment in row 1 is green.
        assertEquals(details.getResources().getColor(R.color.purple_default), ((TextView) amount0).getCurrentTextColor());
        assertEquals(details.getResources().getColor(R.color.green), ((TextView) amount1).getCurrentTextColor());

        AccountDetails marlowe = details(list, 1);
        // The second account has no credit-increase offer and no records in the last 30 days.
        assertFalse(shown(marlowe, R.id.ad_layout_credit_increase));
        assertEquals("No transactions occurred within the last 30 days.", text(marlowe, R.id.ad_statement_info));
    }

    @Test
    public void dateRangeTabShowsThatRangeAndWarnsAYearBack() throws Exception {
        AccountDetails details = details(accounts("0821234567", "Secret123"), 0);
        click(details, R.id.ad_tab_select_date);
        // The date tab shows the date fields and, before any date is picked, the wording for
        // selected days.
        assertTrue(shown(details, R.id.ad_layout_dates));
        assertEquals("No transactions occurred within the last selected days.", text(details, R.id.ad_statement_info));

        pickDate(details, R.id.ad_select_from_date, 365);
        // A date 365 days back is refused with a warning dialog, and its OK button reopens the
        // picker instead of keeping that date.
        assertEquals("Please select a date less than one year ago", dialogText(R.id.message));
        press(R.id.positiveButton);
        assertTrue(dialog() instanceof DatePickerDialog && dialog().isShowing());

        DatePickerDialog picker = (DatePickerDialog) dialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -364);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // A date 364 days back is accepted; from then until today there are seven records, three
        // more than in the last 30 days.
        waitUntil(() -> statementsShown(details) == 7);
        assertEquals(daysAgo(364, "dd MMM yyyy"), text(details, R.id.ad_select_from_date));

        pickDate(details, R.id.ad_select_to_date, 60);
        // Ending the range 60 days ago leaves two of the seven records, and the payment is the
        // newer one.
        waitUntil(() -> statementsShown(details) == 2);
        assertEquals("PAYMENT", row(details, 0, R.id.item_statement_type));
        assertEquals("PURCHASE", row(details, 1, R.id.item_statement_type));
    }

    @Test
    public void payNowSendsTheAmountAndOpensTheGatewayPage() throws Exception {
        AccountDetails details = details(accounts("0821234567", "Secret123"), 0);
        click(details, R.id.ad_button_pay_now);
        PayAccount pay = next(details);
        // The amount starts as the next payment due, 120.00.
        assertEquals("120.00", text(pay, R.id.pa_amount));
        type(pay, R.id.pa_amount, "");
        click(pay, R.id.pa_button_proceed);
        // An emptied amount is refused by the screen itself.
        assertEquals("Please enter an amount to pay", text(pay, R.id.pa_notice_error_text));

        type(pay, R.id.pa_amount, "250.5");
        ((CheckBox) pay.findViewById(R.id.pa_checkbox_3dsecure)).setChecked(true);
        click(pay, R.id.pa_button_proceed);
        Intent browser = started(pay);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The payment is sent to the backend, the screen finishes, and the gateway page opens
        // through a browser intent.
        assertTrue(pay.isFinishing());
        JSONObject payment = account(FERNLEA).getJSONArray("payments").getJSONObject(0);
        assertEquals(250.50, payment.getDouble("amount"), 0.001);
        assertTrue(payment.getBoolean("is_3dsecure"));
        // The page is fetched over HTTP from the intent's URL and must show the amount in rand and
        // a pending state.
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("ZAR 250.50") && page.contains("PENDING"));
        }
    }

    /** Starts PayAccount for an account of the logged-in user, enters the amount and proceeds. */
    private static PayAccount pay(String amount) throws Exception {
        // Starts the screen directly with the extras it reads: MARLOWE, with 3-D Secure forced on.
        // The earlier login supplies the session.
        Intent intent = new Intent().putExtra("fi.melvono.tfg.screen.pay_account.card_number", MARLOWE)
                .putExtra("fi.melvono.tfg.screen.pay_account.secure_option", Account.SECURE_FORCED_ON);
        PayAccount pay = start(PayAccount.class, intent);
        type(pay, R.id.pa_amount, amount);
        click(pay, R.id.pa_button_proceed);
        return pay;
    }

    @Test
    public void payAmountIsSentInCentsAndBadAmountsAreRefused() throws Exception {
        loginAs("0821234567", "Secret123");
        // Each pair is the typed amount and the value the backend must receive. ".5" becomes 0.50,
        // and "1,234.567" loses its comma and its third decimal, giving 1234.56, not 1234.57.
        String[][] sent = {{"12", "12.00"}, {".5", "0.50"}, {"1,234.567", "1234.56"}};
        for (int i = 0; i < sent.length; i++) {
            PayAccount pay = pay(sent[i][0]);
            // Each payment is read only after the browser intent, and it sits at index i because
            // payments are appended in order.
            started(pay);
            JSONObject payment = account(MARLOWE).getJSONArray("payments").getJSONObject(i);
            assertEquals(sent[i][0], Double.parseDouble(sent[i][1]), payment.getDouble("amount"), 0.001);
            assertTrue(payment.getBoolean("is_3dsecure"));
        }
        // "abc" fails both checks, so both messages appear, joined by a newline; 0.00 is a valid
        // number but not positive.
        assertEquals("Please enter a valid amount\nPlease enter a positive amount", text(pay("abc"), R.id.pa_notice_error_text));
        assertEquals("Please enter a positive amount", text(pay("0.00"), R.id.pa_notice_error_text));
        // a negative amount is refused by the screen itself, before any request
        assertEquals("Please enter a positive amount", text(pay("-50"), R.id.pa_notice_error_text));
        // Only the three good amounts reached the backend.
        assertEquals(3, account(MARLOWE).getJSONArray("payments").length());
    }

    @Test
    public void blockTheOnlyCardThenTheAccountHasNoneLeft() throws Exception {
        AccountDetails details = details(accounts("0821234567", "Secret123"), 1);
        click(details, R.id.ad_button_block_card);
        BlockCard block = next(details);
        assertEquals("You are about to block the following card:", text(block, R.id.block_card_heading_text));
        // With a single card, the block button starts enabled; with several cards it waits for a
        // choice.
        assertTrue(block.findViewById(R.id.block_card_button_block).isEnabled());
        block.findViewById(R.id.block_card_option_stolen).performClick();
        click(block, R.id.block_card_button_block);
        // The confirmation dialog names the holder and the card about to be blocked.
        assertEquals("L MOKOENA\n" + MARLOWE, dialogText(R.id.message));
        press(R.id.positiveButton);
        waitUntil(() -> shown(block, R.id.block_card_layout_done));
        assertEquals("Please go into any Marlowe Account store to replace your card.", text(block, R.id.block_card_done_text));
        // After the block, the account has no linked card, and the backend records the chosen
        // STOLEN reason.
        assertEquals("", cardsOf(MARLOWE));
        assertEquals("STOLEN", account(MARLOWE).getJSONArray("blocked_cards").getJSONObject(0).getString("block_code"));
        click(block, R.id.block_card_button_ok);
        assertTrue(block.isFinishing());

        // the next fetch no longer has the card
        Home home = start(Home.class);
        // A fresh Home, started under the same login, fetches the accounts again.
        click(home, R.id.home_accounts_button);
        AccountList list = next(home);
        waitUntil(() -> PersistentHelper.accountList != null);
        AccountDetails again = details(list, 1);
        click(again, R.id.ad_button_block_card);
        // With no card left, the block button shows a "Please note." dialog instead of opening
        // BlockCard.
        assertEquals("Please note.", dialogText(R.id.title));
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void blockOneOfSeveralCardsChosenByItsRadioImage() throws Exception {
        AccountDetails details = details(accounts("0821234567", "Secret123"), 0);
        click(details, R.id.ad_button_block_card);
        BlockCard block = next(details);
        assertFalse(block.findViewById(R.id.block_card_button_block).isEnabled());
        LinearLayout rows = block.findViewById(R.id.block_card_list);
        ImageView first = rows.getChildAt(0).findViewById(R.id.item_bc_radio);
        // The radio images sit in children 0 and 2 of the card list.
        ImageView second = rows.getChildAt(2).findViewById(R.id.item_bc_radio);
        first.performClick();
        second.performClick();
        assertEquals(R.drawable.icon_blocked_unselected, shadowOf(first.getDrawable()).getCreatedFromResId());
        // Tapping the second radio clears the first, so only one card is chosen.
        assertEquals(R.drawable.icon_blocked, shadowOf(second.getDrawable()).getCreatedFromResId());
        assertTrue(block.findViewById(R.id.block_card_button_block).isEnabled());

        click(block, R.id.block_card_button_block);
        assertEquals("T MOKOENA\n6007001000000029", dialogText(R.id.message));
        // Cancelling the confirmation leaves both cards linked.
        press(R.id.negativeButton);
        assertEquals(FERNLEA + " 6007001000000029", cardsOf(FERNLEA));
        click(block, R.id.block_card_button_block);
        press(R.id.positiveButton);
        waitUntil(() -> shown(block, R.id.block_card_layout_done));
        // The blocked card's row is removed; no reason option was tapped, and the block is
        // recorded as LOST.
        assertEquals(1, rows.getChildCount());
        assertEquals(FERNLEA, cardsOf(FERNLEA));
        assertEquals("LOST", account(FERNLEA).getJSONArray("blocked_cards").getJSONObject(0).getString("block_code"));
    }

    @Test
    public void creditIncreaseShowsTheStepsAndDials() throws Exception {
        AccountDetails details = details(accounts("0821234567", "Secret123"), 0);
        click(details, R.id.ad_button_credit_increase);
        CreditIncrease increase = next(details);
        assertEquals("Card number: " + FERNLEA, text(increase, R.id.ci_card_number));
        assertEquals("Step4:", text(increase, R.id.ci_label_step4));
        click(increase, R.id.ci_button_call);
        Intent dial = shadowOf(increase).getNextStartedActivity();
        // The call button opens the dialler with the number; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800000000", dial.getDataString());
    }

    @Test
    public void linkACardWithThePinFromTheSms() throws Exception {
        AccountList list = accounts("0725550001", "Pass4321");
        // The second user has no accounts: the empty view and the bottom bar show, and the minus
        // button is hidden.
        assertTrue(shown(list, R.id.account_list_list_empty));
        assertTrue(shown(list, R.id.account_list_layout_bottom));
        assertFalse(shown(list, R.id.account_list_button_minus));

        click(list, R.id.account_list_button_add);
        LinkCard link = next(list);
        // Linking needs the customer details the screen loads first.
        waitUntil(() -> link.current_customer != null);
        click(link, R.id.lc_button_link);
        // An empty card number is refused before any request is made.
        assertEquals("Please enter a card number", text(link, R.id.lc_notice_error_text));
        click(link, R.id.lc_help);
        assertEquals("TFG Card Number", dialogText(R.id.title));
        press(R.id.positiveButton);
        type(link, R.id.lc_card_number, UNLINKED);
        click(link, R.id.lc_button_link);
        ConfirmOTPCard confirm = next(link);
        // The PIN screen offers to resend the code to the user's phone and e-mail.
        assertEquals("Resend OTP to 0725550001", text(confirm, R.id.cotpc_notice_bottom_text2));
        assertEquals("Resend OTP to johan@example.com", text(confirm, R.id.cotpc_notice_bottom_text3));

        click(confirm, R.id.cotpc_button_cancel);
        assertEquals("All unsaved changes will be lost", dialogText(R.id.message));
        // The negative button keeps the PIN screen open.
        press(R.id.negativeButton);
        assertFalse(confirm.isFinishing());

        // The PIN is the last code the backend sent to the user's phone.
        type(confirm, R.id.cotpc_field0, backend.lastCode("0725550001"));
        click(confirm, R.id.cotpc_button_go);
        waitUntil(confirm::isFinishing);
        assertEquals("Card has been linked", ShadowToast.getTextOfLatestToast());
        // Success finishes the screen with RESULT_OK and a toast; a fresh list then holds only the
        // linked card.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        Home home = start(Home.class);
        click(home, R.id.home_accounts_button);
        AccountList again = next(home);
        waitUntil(() -> PersistentHelper.accountList != null);
        ListView view = again.findViewById(R.id.account_list_list);
        assertEquals(1, view.getAdapter().getCount());
        assertEquals(UNLINKED, PersistentHelper.accountList.get(0).card_number);
    }

    @Test
    public void linkRefusesUnknownCardsAndWrongPinsAndTakesAResentPin() throws Exception {
        AccountList list = accounts("0725550001", "Pass4321");
        click(list, R.id.account_list_button_add);
        LinkCard link = next(list);
        waitUntil(() -> link.current_customer != null);
        type(link, R.id.lc_card_number, FERNLEA);
        click(link, R.id.lc_button_link);
        waitUntil(() -> shown(link, R.id.lc_layout_notice_error));
        // A card already on a profile is refused by the server, so the error shows only after the
        // request completes.
        assertEquals("The card number " + FERNLEA + " is already linked to a profile", text(link, R.id.lc_notice_error_text));

        type(link, R.id.lc_card_number, UNLINKED);
        click(link, R.id.lc_button_link);
        ConfirmOTPCard confirm = next(link);
        // Prefixing x makes the code wrong whatever it is, and the account stays without an owner.
        type(confirm, R.id.cotpc_field0, "x" + backend.lastCode("0725550001"));
        click(confirm, R.id.cotpc_button_go);
        waitUntil(() -> shown(confirm, R.id.cotpc_layout_notice_error));
        assertEquals("The One Time PIN is not valid", text(confirm, R.id.cotpc_notice_error_text));
        assertFalse(account(UNLINKED).has("owner"));

        // the PIN resent by e-mail
        click(confirm, R.id.cotpc_notice_bottom_text3);
        // Tapping the e-mail line makes the backend send a new code to that address, and that code
        // then links the card.
        waitUntil(() -> backend.lastCode("johan@example.com") != null);
        type(confirm, R.id.cotpc_field0, backend.lastCode("johan@example.com"));
        click(confirm, R.id.cotpc_button_go);
        waitUntil(confirm::isFinishing);
        assertEquals("1003", account(UNLINKED).getString("owner"));
    }

    @Test
    public void fetchedAccountsReachTheAdapterOnlyWithTheListToldOfThem() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_accounts_button);
        AccountList list;
        synchronized (backend) {
            // the fetch gets its reply only once the screen is up
            list = next(home);
        }
        ListView view = list.findViewById(R.id.account_list_list);
        // the fetch is done, but what it posts to the UI thread has not run yet
        long end = System.currentTimeMillis() + 15000;
        // Polls without idling the looper, so only the worker thread moves while the test waits.
        while (PersistentHelper.accountList == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Before the looper runs, the ListView's count must still equal its adapter's: the
        // adapter's data must not change ahead of the list being notified, a mismatch ListView
        // throws on at layout.
        assertEquals(view.getCount(), view.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        // Once the posted work has run, both counts show the two accounts.
        assertEquals(2, view.getCount());
        assertEquals(2, view.getAdapter().getCount());
    }

    @Test
    public void recentRangeOverADaylightSavingChangeStillReads30Days() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Calendar forward = Calendar.getInstance();
        forward.add(Calendar.DAY_OF_YEAR, -10);
        // The rule starts on the day ten days back and ends on the first of the month 100 days
        // ahead, so it is in force today. A day-of-week of 0 makes each rule fall on that exact
        // day of the month, and 7200000 ms is 02:00, the switch time. Keeping the raw offset and
        // the ID changes only the daylight-saving rule.
        Calendar back = Calendar.getInstance();
        back.add(Calendar.DAY_OF_YEAR, 100);
        // the clocks went forward an hour ten days ago
        TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset(), zone.getID(),
                forward.get(Calendar.MONTH), forward.get(Calendar.DAY_OF_MONTH), 0, 7200000,
                back.get(Calendar.MONTH), 1, 0, 7200000));
        try {
            AccountDetails marlowe = details(accounts("0821234567", "Secret123"), 1);
            // A 30-day window that contains the 23-hour day must still be worded as 30 days.
            assertEquals("No transactions occurred within the last 30 days.", text(marlowe, R.id.ad_statement_info));
        } finally {
            // Restores the zone so later tests use the real one, even when this test fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFailedFetchForANewRangeLeavesNoRowsOfTheOldOne() throws Exception {
        AccountDetails details = details(accounts("0821234567", "Secret123"), 0);
        click(details, R.id.ad_tab_select_date);
        pickDate(details, R.id.ad_select_from_date, 364);
        waitUntil(() -> statementsShown(details) == 7);

        // A non-numeric days_ago in the first statement makes the next statements fetch fail.
        account(FERNLEA).getJSONArray("statements").getJSONObject(0).put("days_ago", "unknown");
        pickDate(details, R.id.ad_select_to_date, 60);
        waitUntil(() -> text(details, R.id.ad_statement_info).equals("Could not retrieve statements."));
        assertEquals(daysAgo(60, "dd MMM yyyy"), text(details, R.id.ad_select_to_date));
        // The to-date still updates, and the seven rows of the old range are cleared, not left
        // under the error.
        assertEquals(0, statementsShown(details));
    }

    @Test
    public void linkWithARestoredCustomerWhoseReloadFailsStillOpensThePinScreen() throws Exception {
        AccountList list = accounts("0725550001", "Pass4321");
        click(list, R.id.account_list_button_add);
        LinkCard before = next(list);
        waitUntil(() -> before.current_customer != null);
        Bundle state = new Bundle();
        // Saves LinkCard's state with its loaded customer; setup(state) then recreates the screen
        // from it, and the new screen reloads the details.
        before.onSaveInstanceState(state);
        LinkCard link;
        synchronized (backend) {
            // the details reload waits at the server while its session expires and the app takes a new one
            link = Robolectric.buildActivity(LinkCard.class).setup(state).get();
            // While the backend's monitor is held, the reload stays waiting; thread stacks show
            // when it has been sent.
            waitUntil(AccountsTest::detailsRequestSent);
            // Resetting ends the session the pending reload used, and a new session is taken for
            // the same user before the link tap.
            backend.reset();
            StateHelper.session_id = backend.openSession(StateHelper.user_id);
            type(link, R.id.lc_card_number, UNLINKED);
            click(link, R.id.lc_button_link);
        }
        long end = System.currentTimeMillis() + 15000;
        // Waits up to 15 s for current_customer to become null, and goes on either way.
        while (link.current_customer != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Even though the reload failed, the screen must start ConfirmOTPCard with the phone and
        // e-mail extras.
        Intent confirm = started(link);
        assertEquals(ConfirmOTPCard.class.getName(), confirm.getComponent().getClassName());
        assertEquals("0725550001", confirm.getStringExtra("fi.melvono.tfg.screen.confirmotpc.mobile_number"));
        assertEquals("johan@example.com", confirm.getStringExtra("fi.melvono.tfg.screen.confirmotpc.email"));
    }

    /** Whether the details request has left the app (with the session it read) and waits for its reply. */
    private static boolean detailsRequestSent() {
        // Matches method names only, in any class: a single thread must be inside both
        // getPersonalDetails and getFromServer at once.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("getPersonalDetails"))
                && Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("getFromServer")));
    }
}
