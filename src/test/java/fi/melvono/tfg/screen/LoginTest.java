package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.helper.StateHelper;

public class LoginTest extends ServerTestBase {

    @Test
    public void goodCredentialsOpenHome() throws Exception {
        Home home = loginAs("0821234567", "Secret123");
        assertEquals("1001", StateHelper.user_id);
        assertEquals(1, StateHelper.number_of_unread_messages);
        assertEquals("1", text(home, R.id.title_bar_message_number_indicator));
    }
}
