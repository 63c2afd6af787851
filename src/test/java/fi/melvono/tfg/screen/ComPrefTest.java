/*
 * Exercises the communication-preferences screens against the test backend. comPref walks from
 * Home through Settings to the first preferences screen, and subgroup opens a group's second
 * screen from it. row and box search the view tree by visible text and by the numeric ids 11 and
 * 12, which they use in place of resource ids to reach a brand's row and a preference checkbox.
 * Tests tick boxes, then reopen the screens or read the backend's stored tree to check what was
 * saved and what was refused.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;

public class ComPrefTest extends ServerTestBase {

    /** Logs in and opens Home → Settings → Communication preferences. */
    private static ComPref comPref() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_settings_button);
        Settings settings = next(home);
        click(settings, R.id.settings_button_communication);
        return next(settings);
    }

    /** Taps a subgroup's row on the first screen and returns the screen it opens. */
    private static ComPref subgroup(ComPref first, String name) throws Exception {
        // The search starts at com_pref_layout_content, so only rows in the first screen's content
        // are found.
        row(first.findViewById(R.id.com_pref_layout_content), name).performClick();
        return next(first);
    }

    /** The row (id 11) whose label is that text, searched below the view. */
    private static View row(View under, String label) {
        // This is a depth-first search: a match is a TextView with exactly that text whose parent
        // has id 11, and that parent is returned as the row.
        if (under instanceof TextView && label.equals(((TextView) under).getText().toString())
                && ((View) under.getParent()).getId() == 11) {
            return (View) under.getParent();
        }
        if (under instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) under).getChildCount(); i++) {
                View found = row(((ViewGroup) under).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no match anywhere below; callers use the result without a check, so a wrong
        // label fails the test with a NullPointerException.
        return null;
    }

    /** The box of that preference type under the brand's row, which is opened first if closed. */
    private static CheckBox box(Activity screen, String brand, String type) {
        // The search covers the whole window, so it works on both the first screen and a subgroup
        // screen.
        View row = row(screen.getWindow().getDecorView(), brand);
        // The preference group is not inside the row; it is a sibling found by id 12 under the
        // row's parent.
        ViewGroup prefs = (ViewGroup) ((View) row.getParent()).findViewById(12);
        // The row is clicked only while the group is hidden, so a group that is already open stays
        // open.
        if (prefs.getVisibility() != View.VISIBLE) {
            row.performClick();
        }
        for (int i = 0; i < prefs.getChildCount(); i++) {
            ViewGroup pref = (ViewGroup) prefs.getChildAt(i);
            // Each preference holds its checkbox at child 0 and its label at child 1.
            if (type.equals(((TextView) pref.getChildAt(1)).getText().toString())) {
                return (CheckBox) pref.getChildAt(0);
            }
        }
        throw new AssertionError("no " + type + " for " + brand);
    }

    private static void waitForToast(String text) throws InterruptedException {
        // The toast text must match exactly, and the wait lasts until the latest toast shows it.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountBrandExpandsAndATickIsSavedAtOnce() throws Exception {
        ComPref first = comPref();
        View marlowe = row(first.getWindow().getDecorView(), "Marlowe");
        View prefs = ((View) marlowe.getParent()).findViewById(12);
        // The brand's group starts collapsed; one click shows it.
        assertFalse(prefs.isShown());
        marlowe.performClick();
        assertTrue(prefs.isShown());
        // The arrow inside the row is the view with id 1, and its drawable changes to the up
        // arrow.
        assertEquals(R.drawable.icon_arrow_up,
                shadowOf(((android.widget.ImageView) marlowe.findViewById(1)).getDrawable()).getCreatedFromResId());
        assertFalse(box(first, "Marlowe", "SMS").isChecked());
        box(first, "Marlowe", "SMS").performClick();
        // A tick on the first screen is saved at once, without leaving the screen.
        waitForToast("Preferences have been updated");

        ComPref again = comPref();
        assertTrue(box(again, "Marlowe", "SMS").isChecked());
        // The boxes that were already ticked keep their state through the save.
        assertTrue(box(again, "Marlowe", "Email").isChecked());
        assertTrue(box(again, "Fernlea", "SMS").isChecked());
    }

    @Test
    public void allRowSetsATypeForEveryBrandAndBackSavesTheSubgroup() throws Exception {
        ComPref fashion = subgroup(comPref(), "Fashion");
        assertEquals("Select how you receive communication from Fashion in one click", text(fashion, R.id.com_pref_heading));
        assertTrue(shown(fashion, R.id.com_pref_layout_second_screen));
        // Ticking a type on the "All" row ticks that type for every brand in the group.
        box(fashion, "All Fashion", "Post").performClick();
        for (String brand : new String[] {"Fernlea", "Marlowe", "Delia"}) {
            assertTrue(brand, box(fashion, brand, "Post").isChecked());
        }
        box(fashion, "Delia", "Email").performClick();
        // On a subgroup screen, Back saves the changes, and the screen finishes back to the first
        // screen.
        fashion.onBackPressed();
        waitForToast("Preferences have been updated");
        ComPref top = next(fashion);
        assertTrue(fashion.isFinishing());
        assertEquals("Communication preferences", text(top, R.id.title_bar_text));

        ComPref again = subgroup(comPref(), "Fashion");
        for (String brand : new String[] {"Fernlea", "Marlowe", "Delia"}) {
            assertTrue(brand, box(again, brand, "Post").isChecked());
            assertFalse(brand, box(again, brand, "SMS").isChecked());
        }
        assertTrue(box(again, "Marlowe", "Email").isChecked());
        // The single Email untick is stored, and the other brands' Email values stay as they were.
        assertFalse(box(again, "Delia", "Email").isChecked());
    }

    @Test
    public void refusedSaveShowsTheServerMessageAndStays() throws Exception {
        ComPref fashion = subgroup(comPref(), "Fashion");
        box(fashion, "Fernlea", "SMS").performClick();
        // Delia is withdrawn on the server while the screen shows it
        JSONArray tree = backend.data("prefs").getJSONObject("prefs").getJSONArray("1001");
        // This removes the third brand from the first group of the second entry in the stored
        // tree.
        tree.getJSONObject(1).getJSONArray("prefgroup").getJSONObject(0).getJSONArray("prefbrand").remove(2);
        fashion.onBackPressed();
        // The server's refusal text is shown as the toast unchanged.
        waitForToast("The preference SMS of brand 7 (marketing) can't be set");
        assertNull(shadowOf(fashion).peekNextStartedActivity());
        // A refused save neither starts a screen nor finishes this one.
        assertFalse(fashion.isFinishing());
        // nothing of the refused save was stored
        assertFalse(tree.getJSONObject(1).getJSONArray("prefgroup").getJSONObject(0).getJSONArray("prefbrand")
                .getJSONObject(0).getJSONArray("pref").getJSONObject(0).getBoolean("value"));
    }

    @Test
    public void tickOfABrandOutsideTheExistingAccountsGroupLeavesNoDialogUp() throws Exception {
        // a group of brands besides the existing accounts, shown on the first screen
        JSONArray tree = backend.data("prefs").getJSONObject("prefs").getJSONArray("1001");
        JSONObject delia = tree.getJSONObject(1).getJSONArray("prefgroup").getJSONObject(0).getJSONArray("prefbrand").getJSONObject(2);
        // The string round trip gives the new group its own copy of the brand, not the same object
        // as the original group.
        tree.put(new JSONObject().put("name", "Store cards").put("prefbrand", new JSONArray().put(new JSONObject(delia.toString()))));
        ComPref first = comPref();
        box(first, "Delia", "SMS").performClick();
        // Idling the main looper lets the save's reply be handled before the dialog is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
