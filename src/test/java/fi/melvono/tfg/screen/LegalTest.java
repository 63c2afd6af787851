/*
 * Walks from Home through Settings and the legal list to the terms screen, then checks the title
 * and that the text starts and ends with the expected passages.
 */
package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;

public class LegalTest extends ServerTestBase {

    @Test
    public void readTheTermsAndConditions() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        click(home, R.id.home_settings_button);
        Settings settings = next(home);
        click(settings, R.id.settings_button_legal);
        LegalList legal = next(settings);
        click(legal, R.id.legal_list_button_terms);
        LegalDetails details = next(legal);

        assertEquals("Terms and conditions", text(details, R.id.legal_details_title));
        // Checking both ends catches a text that was cut short as well as a wrong one.
        assertTrue(text(details, R.id.legal_details_text).startsWith("1. This APP is owned and operated by"));
        assertTrue(text(details, R.id.legal_details_text).endsWith("in these terms or in law."));
    }
}
