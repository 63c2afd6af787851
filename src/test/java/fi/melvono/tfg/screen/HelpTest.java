/*
 * Drives the Help screens end to end against the test backend: the topic list, a topic's
 * questions, an answer with its call button, the FAQ search, and the reuse of cached topics. Each
 * test reaches Help through settings() and help(), which log in, open Settings and wait until the
 * topic list has rows, because the list fills only after the FAQ request returns. The private
 * helpers read rows by position from the screens' LinearLayouts. item finds the clickable text of
 * one row, while texts and questions collect the row texts in order, so every assertion depends on
 * the order of the backend's data.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;

public class HelpTest extends ServerTestBase {

    @Test
    public void browseHelpTopicsAndReadAnAnswer() throws Exception {
        // The three topics come back in the backend's order, so index 1 below is the Accounts
        // topic.
        Help1 topics = help(settings());
        assertEquals(List.of("General", "Accounts", "Stores"), texts(topics, R.id.help_topics_linear_layout));

        // Clicking the second row's question text opens Help2 for that topic, and its heading
        // repeats the topic title.
        item(topics, R.id.help_topics_linear_layout, 1).performClick();
        Help2 questions = next(topics);
        assertEquals("Accounts", text(questions, R.id.help2_topic_heading));
        assertEquals(List.of("How do I pay my account?", "How do I block a lost card?"),
                texts(questions, R.id.help2_topic_sub_categories_linear_layout));

        item(questions, R.id.help2_topic_sub_categories_linear_layout, 1).performClick();
        Help3 answer = next(questions);
        assertEquals("How do I block a lost card?", text(answer, R.id.help3_topic_question_heading));
        assertEquals("Choose My Accounts, pick the account and tap Block card, or call us on 0800 000 000.",
                text(answer, R.id.help3_answer_text));

        // The call button opens the dialer instead of placing a call, and the tel: URI carries the
        // answer's number with its spaces removed.
        click(answer, R.id.help3_call);
        Intent dial = started(answer);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800000000", dial.getDataString());
    }

    @Test
    public void searchTheFaq() throws Exception {
        Help1 topics = help(settings());
        // With the search field still empty, searching only shows a toast.
        click(topics, R.id.help_search);
        assertEquals("No search string entered", ShadowToast.getTextOfLatestToast());

        // The surrounding spaces are dropped before the search, so the results line later quotes
        // the bare word.
        type(topics, R.id.help_search_string, "  Account ");
        click(topics, R.id.help_search);
        Help4 search = next(topics);
        // the results line is shown before the search ends; it gets its text when it ends
        waitUntil(() -> text(search, R.id.help4_show_results_for).length() > 0);
        assertEquals("Showing search results for \"Account\"", text(search, R.id.help4_show_results_for));
        LinearLayout results = search.findViewById(R.id.help4_search_results_linear_layout);
        // Results are grouped by topic, one block per topic with its own heading and its own list
        // of matching questions; Stores has no match and so gets no block.
        assertEquals(2, results.getChildCount());
        assertEquals("General", text(results.getChildAt(0), R.id.list_item_help4_topic_heading));
        assertEquals(List.of("What can I do with the app?"), questions(results.getChildAt(0)));
        assertEquals("Accounts", text(results.getChildAt(1), R.id.list_item_help4_topic_heading));
        assertEquals(List.of("How do I pay my account?", "How do I block a lost card?"), questions(results.getChildAt(1)));

        ((LinearLayout) results.getChildAt(1).findViewById(R.id.list_item_help4_linear_layout)).getChildAt(0)
                .findViewById(R.id.list_item_help_question_text).performClick();
        // A question picked from the results opens the same answer screen that browsing reaches.
        Help3 answer = next(search);
        assertEquals("How do I pay my account?", text(answer, R.id.help3_topic_question_heading));

        // Searching again from Help4 reuses that screen; a word with no matches hides the results
        // list and shows the no-results line, which the test waits for because the search runs in
        // the background.
        type(search, R.id.help4_search_string, "zebra");
        click(search, R.id.help4_search);
        waitUntil(() -> shown(search, R.id.help4_no_search_results));
        assertEquals("No search results found for \"zebra\"", text(search, R.id.help4_no_search_results));
        assertEquals(View.GONE, search.findViewById(R.id.help4_search_results_linear_layout).getVisibility());

        // After an empty result the results line must be shown again, so the wait is on its
        // visibility and not only on its text.
        type(search, R.id.help4_search_string, "  lost ");
        click(search, R.id.help4_search);
        waitUntil(() -> shown(search, R.id.help4_show_results_for));
        assertEquals("Showing search results for \"lost\"", text(search, R.id.help4_show_results_for));

        // A blank entry counts as empty once trimmed, so it gives the same toast as no text at
        // all.
        type(search, R.id.help4_search_string, " ");
        click(search, R.id.help4_search);
        assertEquals("No search string entered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unchangedFaqKeepsTheCachedTopicsAndAChangeReplacesThem() throws Exception {
        // One Settings screen is kept so Help can be opened from it several times; the first
        // opening loads and caches the topics.
        Settings settings = settings();
        help(settings);
        // Edits go straight into the backend's FAQ data, and a new title alone, with an unchanged
        // modified value, is not picked up.
        JSONObject general = backend.data("faq").getJSONArray("categories").getJSONObject(0);
        general.put("title", "About the app");

        Help1 unchanged = help(settings);
        assertEquals(List.of("General", "Accounts", "Stores"), texts(unchanged, R.id.help_topics_linear_layout));

        // Once the topic's modified value is later than the cached one, the next opening takes the
        // new list.
        general.put("modified", "2099-01-01T00:00:00.000+0000");
        Help1 changed = help(settings);
        assertEquals(List.of("About the app", "Accounts", "Stores"), texts(changed, R.id.help_topics_linear_layout));
        // Row 2 is Stores; its question still being listed shows that the replaced cache kept
        // every topic and not only the changed one.
        item(changed, R.id.help_topics_linear_layout, 2).performClick();
        assertEquals(List.of("How do I find a store near me?"),
                texts(next(changed), R.id.help2_topic_sub_categories_linear_layout));
    }

    private static Settings settings() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_settings_button);
        return next(home);
    }

    /** Opens Help from Settings and waits for its topics. */
    private static Help1 help(Settings settings) throws Exception {
        click(settings, R.id.settings_button_help);
        Help1 topics = next(settings);
        LinearLayout list = topics.findViewById(R.id.help_topics_linear_layout);
        // Rows appear only after the FAQ request finishes, so callers can read the list as soon as
        // this returns.
        waitUntil(() -> list.getChildCount() > 0);
        return topics;
    }

    /**
     * Returns the question-text view of the row at index, which is the view the tests click; an
     * index past the last row makes getChildAt return null and the lookup fail.
     */
    private static View item(android.app.Activity screen, int list_id, int index) {
        return ((LinearLayout) screen.findViewById(list_id)).getChildAt(index).findViewById(R.id.list_item_help_question_text);
    }

    private static List<String> texts(android.app.Activity screen, int list_id) {
        return questions(screen.findViewById(list_id));
    }

    /** The texts of the question (or topic) rows in a list. */
    private static List<String> questions(View list) {
        // Accepts either a list layout itself or a Help4 result block, whose rows sit in its inner
        // list_item_help4_linear_layout.
        LinearLayout rows = list instanceof LinearLayout ? (LinearLayout) list : list.findViewById(R.id.list_item_help4_linear_layout);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i), R.id.list_item_help_question_text));
        }
        return texts;
    }

    /**
     * Fails with a cast or null error when view holds no TextView with that id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
