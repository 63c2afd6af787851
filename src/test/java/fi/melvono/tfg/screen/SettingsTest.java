/*
 * Logs in, opens Settings from Home and checks that each of its buttons starts its own screen. It
 * then walks ChangePassword through local field checks, a current password the server refuses, and
 * a successful change that a later login confirms.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;

public class SettingsTest extends ServerTestBase {

    @Test
    public void settingsOpensEachPart() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_settings_button);
        Settings settings = next(home);
        // buttons and screens are parallel arrays, so the button at index i must start the screen
        // at index i; for example, change_password at index 1 starts ChangePassword.
        int[] buttons = {R.id.settings_button_personal_details, R.id.settings_button_change_password,
                R.id.settings_button_contact_us, R.id.settings_button_help, R.id.settings_button_legal};
        Class<?>[] screens = {PersonalDetails.class, ChangePassword.class, ContactList.class, Help1.class, LegalList.class};
        for (int i = 0; i < buttons.length; i++) {
            click(settings, buttons[i]);
            assertEquals(screens[i].getName(), started(settings).getComponent().getClassName());
        }
    }

    @Test
    public void changePasswordChecksTheFieldsRefusesAWrongCurrentOneAndTheNewOneLogsIn() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_settings_button);
        Settings settings = next(home);
        click(settings, R.id.settings_button_change_password);
        ChangePassword change = next(settings);
        click(change, R.id.cp_button_go);
        assertEquals("Please provide your current password\nInvalid new password\nPlease try again", text(change, R.id.cp_notice_error_text));
        // Secret124 passes the local checks, but the empty confirmation still stops the change.
        type(change, R.id.cp_field0, "Secret124");
        type(change, R.id.cp_field1, "Brand789");
        click(change, R.id.cp_button_go);
        assertEquals("New password fields must match\nPlease try again", text(change, R.id.cp_notice_error_text));

        type(change, R.id.cp_field2, "Brand789");
        click(change, R.id.cp_button_go);
        // With all three fields filled the request is sent, and the server refuses the wrong
        // current password.
        waitUntil(() -> text(change, R.id.cp_notice_error_text).equals("Your current password is incorrect"));
        type(change, R.id.cp_field0, "Secret123");
        click(change, R.id.cp_button_go);
        waitUntil(change::isFinishing);
        assertEquals("Your password has been updated successfully!", ShadowToast.getTextOfLatestToast());
        // Logging in with Brand789 shows the new password was stored.
        loginAs("0821234567", "Brand789");
    }
}
