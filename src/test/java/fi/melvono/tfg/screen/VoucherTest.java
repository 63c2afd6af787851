/*
 * Checks My Vouchers and the screens it leads to, with each test logging in through Home via the
 * vouchers helper. The assertions rest on the backend's voucher data for two profiles: one has an
 * account and offers but inactive rewards, the other has rewards but no account. That data's dates
 * are relative to today, so day builds the expected dates from offsets. The row helper text reads
 * a view inside a list row. Later tests change the backend data, reopen screens and turn them
 * while they load.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;

public class VoucherTest extends ServerTestBase {

    @Test
    public void myVouchersWithAnAccountAndOffers() throws Exception {
        VoucherList list = vouchers("0821234567", "Secret123");
        assertEquals("Lerato, you've saved R245.50 with Rewards and More", text(list, R.id.voucher_list_saved_text));
        // acc and noacc are alternative layouts picked by whether the profile has an account, and
        // exactly one of them shows.
        assertTrue(shown(list, R.id.acc));
        assertFalse(shown(list, R.id.noacc));
        // only the vouchers neither used nor expired, with the time left to their expiry date
        LinearLayout offers = list.findViewById(R.id.voucher_list_layout_offer_list);
        assertEquals(3, offers.getChildCount());
        assertEquals("20% off all shoes", text(offers.getChildAt(0), R.id.item_voucher_offer_title));
        // This offer ends 20 days from today, as the details test shows, and 20 days reads as 3
        // Weeks Left.
        assertEquals("3 Weeks Left", text(offers.getChildAt(0), R.id.item_voucher_offer_left));
        assertEquals("R50 off when you spend R300 or more", text(offers.getChildAt(1), R.id.item_voucher_offer_title));
        assertEquals("2 Months Left", text(offers.getChildAt(1), R.id.item_voucher_offer_left));
        // One day left uses the singular Day.
        assertEquals("1 Day Left", text(offers.getChildAt(2), R.id.item_voucher_offer_left));
        // rewards are not active yet
        assertTrue(shown(list, R.id.voucher_list_button_activate_rewards));
        assertEquals("ACTIVATE REWARDS & MORE", text(list, R.id.voucher_list_button_activate_rewards_text));
        // No reward rows are drawn while rewards are inactive.
        assertEquals(0, ((LinearLayout) list.findViewById(R.id.voucher_list_layout_rewards_list)).getChildCount());
    }

    @Test
    public void myVouchersWithRewardsAndNoAccount() throws Exception {
        VoucherList list = vouchers("0725550001", "Pass4321");
        assertEquals("Johan, you've saved R80.00 with Rewards and More", text(list, R.id.voucher_list_saved_text));
        // the offers move below the rewards, with the new account button
        assertFalse(shown(list, R.id.acc));
        assertTrue(shown(list, R.id.noacc));
        assertTrue(shown(list, R.id.voucher_list_button_new_account));
        assertFalse(shown(list, R.id.voucher_list_button_activate_rewards));
        LinearLayout rewards = list.findViewById(R.id.voucher_list_layout_rewards_list);
        assertEquals(1, rewards.getChildCount());
        assertEquals("R30 coffee reward", text(rewards.getChildAt(0), R.id.item_voucher_reward_title));
        assertEquals("3 Months Left", text(rewards.getChildAt(0), R.id.item_voucher_reward_left));
    }

    @Test
    public void voucherDetailsAndTerms() throws Exception {
        VoucherList list = vouchers("0821234567", "Secret123");
        ((LinearLayout) list.findViewById(R.id.voucher_list_layout_offer_list)).getChildAt(0).performClick();
        VoucherDetails details = next(list);
        assertEquals("20% off all shoes", text(details, R.id.vd_name));
        assertEquals("Voucher Code: OF100101", text(details, R.id.vd_voucher_code));
        // The validity range runs from 10 days ago to 20 days ahead, each date as dd MMM yyyy.
        assertEquals("Valid from: " + day(-10, "dd MMM yyyy") + " - " + day(20, "dd MMM yyyy"),
                text(details, R.id.vd_voucher_notification));
        // The reminder shows for a usable voucher; the used one below hides it.
        assertTrue(shown(details, R.id.vd_please_remember));

        click(details, R.id.vd_button_terms);
        TandC terms = next(details);
        assertTrue(text(terms, R.id.tandc_text).startsWith("Standard Voucher Terms and Conditions"));
    }

    @Test
    public void usedAndExpiredVouchers() throws Exception {
        VoucherList list = vouchers("0821234567", "Secret123");
        click(list, R.id.voucher_list_button_view_used);
        ExpiredVoucherList old = next(list);
        LinearLayout rows = old.findViewById(R.id.veu_layout_voucher_list);
        // The rows load after the screen opens, so the test waits for them.
        waitUntil(() -> rows.getChildCount() > 0);

        assertEquals(1, rows.getChildCount());
        assertEquals("Free gift wrapping", text(rows.getChildAt(0), R.id.item_voucher_offer_title));
        rows.getChildAt(0).performClick();
        VoucherDetails used = next(old);
        assertEquals("THIS VOUCHER HAS BEEN REDEEMED:", text(used, R.id.vd_voucher_notification));
        // A redeemed voucher names the branch and the day, 20 days ago, formatted as d MMMM yyyy
        // in upper case.
        assertEquals("042 - Acme Sandton City ON " + day(-20, "d MMMM yyyy").toUpperCase(Locale.US),
                text(used, R.id.vd_voucher_branch));
        assertFalse(shown(used, R.id.vd_please_remember));

        // The expired tab refills the same row layout, so rows is reused.
        click(old, R.id.veu_tab_expired);
        assertEquals(1, rows.getChildCount());
        assertEquals("15% off winter jackets", text(rows.getChildAt(0), R.id.item_voucher_offer_title));
        rows.getChildAt(0).performClick();
        VoucherDetails expired = next(old);
        assertEquals("THIS VOUCHER HAS EXPIRED", text(expired, R.id.vd_voucher_notification));
        // An expired voucher shows no branch, unlike a redeemed one.
        assertFalse(shown(expired, R.id.vd_voucher_branch));
    }

    @Test
    public void activateRewards() throws Exception {
        VoucherList list = vouchers("0821234567", "Secret123");
        click(list, R.id.voucher_list_button_activate_rewards);
        VoucherSuccess success = next(list);
        // Activating finishes the list, so backing out of VoucherSuccess starts a new list that
        // loads again.
        assertTrue(list.isFinishing());

        success.onBackPressed();
        VoucherList again = next(success);
        waitUntil(() -> text(again, R.id.voucher_list_saved_text).length() > 0);
        assertFalse(shown(again, R.id.voucher_list_button_activate_rewards));
        LinearLayout rewards = again.findViewById(R.id.voucher_list_layout_rewards_list);
        assertEquals(1, rewards.getChildCount());
        assertEquals("R100 birthday reward", text(rewards.getChildAt(0), R.id.item_voucher_reward_title));
        assertEquals("2 Weeks Left", text(rewards.getChildAt(0), R.id.item_voucher_reward_left));
    }

    @Test
    public void usedVouchersTheServerRefusedAreFetchedAgain() throws Exception {
        VoucherList list = vouchers("0821234567", "Secret123");
        // The fifth voucher of user 1001 holds a redemption; without its merchant_id the server
        // refuses the used-vouchers request with the message waited for below.
        JSONObject redemption = backend.data("vouchers").getJSONObject("users").getJSONObject("1001")
                .getJSONArray("vouchers").getJSONObject(4).getJSONObject("redemption");
        Object merchant_id = redemption.remove("merchant_id");
        click(list, R.id.voucher_list_button_view_used);
        ExpiredVoucherList old = next(list);
        // String.valueOf turns a null toast text, as before any toast, into the string null, so
        // startsWith never throws.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The request could not be processed"));
        assertEquals(0, ((LinearLayout) old.findViewById(R.id.veu_layout_voucher_list)).getChildCount());

        // Restoring merchant_id and opening the screen again from the same list shows the used
        // vouchers are fetched anew, not kept from the refused reply.
        redemption.put("merchant_id", merchant_id);
        click(list, R.id.voucher_list_button_view_used);
        ExpiredVoucherList again = next(list);
        LinearLayout rows = again.findViewById(R.id.veu_layout_voucher_list);
        waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("Free gift wrapping", text(rows.getChildAt(0), R.id.item_voucher_offer_title));
    }

    @Test
    public void turningTheScreenWhileVouchersLoadClosesTheProgressDialog() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_vouchers_button);
        // The turned screen still receives its content: the savings line gets filled in.
        VoucherList again = HomeTest.turnWhileItLoads(VoucherList.class, started(home)).get();
        waitUntil(() -> text(again, R.id.voucher_list_saved_text).length() > 0);

        click(again, R.id.voucher_list_button_view_used);
        LinearLayout rows = HomeTest.turnWhileItLoads(ExpiredVoucherList.class, started(home)).get().findViewById(R.id.veu_layout_voucher_list);
        // The used list also reaches its one row after the turn.
        waitUntil(() -> rows.getChildCount() == 1);
    }

    /** Logs in and opens My Vouchers from Home, once it is drawn. */
    private static VoucherList vouchers(String cell_number, String password) throws Exception {
        Home home = loginAs(cell_number, password);
        click(home, R.id.home_vouchers_button);
        VoucherList list = next(home);
        waitUntil(() -> text(list, R.id.voucher_list_saved_text).length() > 0);
        assertFalse(list.isFinishing());
        return list;
    }

    /**
     * Formats today plus days_from_today with pattern in the US locale, so month names are English
     * as in the expected texts; negative offsets give past days.
     */
    private static String day(int days_from_today, String pattern) {
        return LocalDate.now().plusDays(days_from_today).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    /**
     * Works on any view, such as a list row, not only on a screen; it throws if id is missing or
     * is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
