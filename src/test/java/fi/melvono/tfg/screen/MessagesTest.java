/*
 * Exercises the inbox and single-message screens against the test backend. The tests cover message
 * order, bold unread rows, marking a message read by opening it, and the unread count kept in
 * StateHelper and shown on the title bar. Helpers open the inbox from any screen's title bar and
 * read its rows. Several tests change the backend's message data during the test to add, withdraw
 * or re-date a message, then reload or reopen a screen to see the change. Others hold a load in
 * flight to check that closing, resuming or recreating a screen leaves no dialog up and lowers the
 * count at most once.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.helper.StateHelper;

public class MessagesTest extends ServerTestBase {

    /** Opens the inbox from the title bar's message icon and waits for its list. */
    private static MessagesList inbox(android.app.Activity from) throws Exception {
        click(from, R.id.title_bar_layout_message);
        MessagesList list = next(from);
        // The inbox counts as loaded once it has a row or shows its empty text, so the same helper
        // works for full and empty inboxes.
        waitUntil(() -> rows(list).getChildCount() > 0 || shown(list, R.id.textView1));
        return list;
    }

    private static ViewGroup rows(MessagesList list) {
        return (ViewGroup) list.findViewById(R.id.messages_list_linear_layout);
    }

    /** Unread rows keep the layout's bold face; read ones are set to the default face. */
    private static boolean bold(View row, int id) {
        // The comparison is by reference, so a read row must be given the Typeface.DEFAULT
        // instance itself; any other face counts as bold.
        return ((TextView) row.findViewById(id)).getTypeface() != Typeface.DEFAULT;
    }

    @Test
    public void inboxListsNewestFirstWithUnreadMarked() throws Exception {
        // This user's inbox holds three messages, newest first. Only the top one is unread, which
        // matches the indicator showing 1.
        MessagesList list = inbox(loginAs("0821234567", "Secret123"));
        assertEquals(3, rows(list).getChildCount());
        View first = rows(list).getChildAt(0);
        assertEquals("10 Dec 2026", ((TextView) first.findViewById(R.id.message_date)).getText().toString());
        assertEquals("Your statement is ready", ((TextView) first.findViewById(R.id.message_part)).getText().toString());
        assertTrue(bold(first, R.id.message_part));
        assertEquals("Double points this weekend", ((TextView) rows(list).getChildAt(1).findViewById(R.id.message_part)).getText().toString());
        assertFalse(bold(rows(list).getChildAt(1), R.id.message_part));
        assertFalse(shown(list, R.id.textView1));
        assertEquals("1", text(list, R.id.title_bar_message_number_indicator));
    }

    @Test
    public void emptyInboxShowsItsText() throws Exception {
        MessagesList list = inbox(loginAs("0725550001", "Pass4321"));
        assertTrue(shown(list, R.id.textView1));
        assertEquals(0, rows(list).getChildCount());
        assertFalse(shown(list, R.id.title_bar_message_number_indicator));
    }

    @Test
    public void theEmptyTextGoesOnceMessagesArrive() throws Exception {
        loginAs("0725550001", "Pass4321");
        // The controller is kept so that the same screen can be paused and resumed after the
        // backend data changes.
        ActivityController<MessagesList> controller = Robolectric.buildActivity(MessagesList.class).setup();
        MessagesList list = controller.get();
        waitUntil(() -> shown(list, R.id.textView1));
        // One unread message is added under the key 1003. Resuming makes the screen fetch again,
        // and the new row must also hide the empty text.
        backend.data("messages").getJSONObject("messages").put("1003", new JSONArray().put(new JSONObject()
                .put("id", "m1003a").put("sender", "Fernlea").put("subject", "Welcome").put("content", "<p>Hello</p>")
                .put("timestamp", "2026-12-12 08:00:00").put("read", false)));
        controller.pause().resume();
        waitUntil(() -> rows(list).getChildCount() == 1);
        assertFalse(shown(list, R.id.textView1));
    }

    @Test
    public void resumingTheInboxWhileItLoadsLeavesNoDialogUp() throws Exception {
        loginAs("0821234567", "Secret123");
        ActivityController<MessagesList> controller;
        Dialog first;
        // the backend answers no request while the test holds it
        synchronized (backend) {
            controller = Robolectric.buildActivity(MessagesList.class).setup();
            first = ShadowDialog.getLatestDialog();
            // The pause and resume happen while the first fetch is blocked. After the worker ends,
            // both the first dialog and the latest one must be closed.
            controller.pause().resume();
        }
        HomeTest.afterWorker("getMessagesThread");
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void readingAnUnreadMessageMarksItReadOnTheServer() throws Exception {
        MessagesList list = inbox(loginAs("0821234567", "Secret123"));
        // Opening the unread top message drops the count from 1 to 0 and hides the indicator,
        // before the inbox is fetched again.
        rows(list).getChildAt(0).performClick();
        MessageInfo info = next(list);
        ViewGroup content = (ViewGroup) info.findViewById(R.id.message_content_layout);
        waitUntil(() -> content.getChildCount() > 0);
        assertTrue(content.getChildAt(0) instanceof WebView);
        assertEquals("Your statement is ready", text(info, R.id.message_title));
        assertEquals("10 Dec 2026 - 9:15am", text(info, R.id.message_date_time));
        assertEquals(0, StateHelper.number_of_unread_messages);
        assertFalse(shown(info, R.id.title_bar_message_number_indicator));

        // the next fetch of the inbox counts it read too
        MessagesList again = inbox(info);
        assertFalse(bold(rows(again).getChildAt(0), R.id.message_part));
        assertEquals(0, StateHelper.number_of_unread_messages);
    }

    @Test
    public void turningAReadMessageCountsItReadOnce() throws Exception {
        MessagesList list = inbox(loginAs("0821234567", "Secret123"));
        rows(list).getChildAt(0).performClick();
        // The message screen is built from the intent the list started, which lets the controller
        // recreate it.
        ActivityController<MessageInfo> controller = Robolectric.buildActivity(MessageInfo.class, started(list)).setup();
        ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.message_content_layout);
        waitUntil(() -> content.getChildCount() > 0);
        assertEquals(0, StateHelper.number_of_unread_messages);

        // Recreating loads a message that is now read. The count must stay at 0 and not drop below
        // it.
        controller.recreate();
        ViewGroup again = (ViewGroup) controller.get().findViewById(R.id.message_content_layout);
        waitUntil(() -> again.getChildCount() > 0);
        assertEquals("Your statement is ready", text(controller.get(), R.id.message_title));
        assertEquals(0, StateHelper.number_of_unread_messages);
    }

    @Test
    public void closingAMessageOrTheInboxWhileItLoadsReleasesTheDialogAndShowsNothing() throws Exception {
        MessagesList list = inbox(loginAs("0821234567", "Secret123"));
        rows(list).getChildAt(0).performClick();
        // Closing the message screen while its read update is in flight leaves its content layout
        // empty.
        MessageInfo info = HomeTest.closeWhileItLoads(MessageInfo.class, started(list), "updateMessageReadStatusThread");
        assertEquals(0, ((ViewGroup) info.findViewById(R.id.message_content_layout)).getChildCount());

        // With a session the backend refuses, the closed inbox must start no screen in response to
        // the failed fetch.
        StateHelper.session_id = "expired";
        MessagesList closed = HomeTest.closeWhileItLoads(MessagesList.class, new Intent(), "getMessagesThread");
        assertNull(shadowOf(closed).peekNextStartedActivity());
    }

    @Test
    public void readingAReadMessageLeavesTheCount() throws Exception {
        MessagesList list = inbox(loginAs("0821234567", "Secret123"));
        // Row 1 is already read, so opening it leaves the count and the indicator at 1.
        rows(list).getChildAt(1).performClick();
        MessageInfo info = next(list);
        ViewGroup content = (ViewGroup) info.findViewById(R.id.message_content_layout);
        waitUntil(() -> content.getChildCount() > 0);
        assertEquals("Double points this weekend", text(info, R.id.message_title));
        assertEquals(1, StateHelper.number_of_unread_messages);
        assertEquals("1", text(info, R.id.title_bar_message_number_indicator));
    }

    @Test
    public void unknownMessageIsRefusedAndClosesTheScreen() throws Exception {
        MessagesList list = inbox(loginAs("0821234567", "Secret123"));
        // the message is withdrawn on the server while the list shows it
        backend.data("messages").getJSONObject("messages").getJSONArray("1001").remove(0);
        rows(list).getChildAt(0).performClick();
        MessageInfo info = next(list);
        waitUntil(info::isFinishing);
        assertEquals("This message could not be found", ShadowToast.getTextOfLatestToast());
        // The refused message is not counted as read, and no content is added for it.
        assertEquals(1, StateHelper.number_of_unread_messages);
        assertEquals(0, ((ViewGroup) info.findViewById(R.id.message_content_layout)).getChildCount());
    }

    @Test
    public void timestampWithAnOffsetShowsItsDate() throws Exception {
        // The top message's timestamp is rewritten in ISO form with a zone offset instead of the
        // plain form; the list must still show the same day as before.
        backend.data("messages").getJSONObject("messages").getJSONArray("1001").getJSONObject(0)
                .put("timestamp", "2026-12-10T12:00:00.000+0200");
        MessagesList list = inbox(loginAs("0821234567", "Secret123"));
        assertEquals("10 Dec 2026", ((TextView) rows(list).getChildAt(0).findViewById(R.id.message_date)).getText().toString());
    }
}
