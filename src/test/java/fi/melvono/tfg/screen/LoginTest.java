package fi.melvono.tfg.screen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import fi.melvono.tfg.R;
import fi.melvono.tfg.ServerTestBase;
import fi.melvono.tfg.helper.StateHelper;

public class LoginTest extends ServerTestBase {

    @Test
    public void goodCredentialsOpenHome() throws Exception {
        Login login = start(Login.class);
        type(login, R.id.login_username, "0821234567");
        type(login, R.id.login_password, "Secret123");
        click(login, R.id.login_button_login);
        Intent home = started(login);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("1001", StateHelper.user_id);
    }
}
