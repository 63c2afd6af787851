/*
 * Base class for screen tests that talk to a local Backend over HTTP. startBackend runs before
 * each test. It starts the backend once, resets its data and points the app at it. It also clears
 * the app's static login and cache state. The helpers then drive screens as a user would: start
 * builds an activity, type and click act on views, started and next follow the intents a screen
 * fires, and waitUntil lets worker threads and the main looper progress until a condition holds.
 */
package fi.melvono.tfg;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.Backend;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.screen.Home;
import fi.melvono.tfg.screen.Login;
import fi.melvono.tfg.helper.StateHelper;
import fi.melvono.tfg.server_interface.ServerInterface;

/** Runs screens under Robolectric against the backend stand-in, started once and reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Static, so the single server started by the first test serves every later one; reset gives
     * each test fresh data.
     */
    protected static Backend backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend(0, "stubs/seed");
            backend.start();
        }
        backend.reset();
        // The address uses the port the backend reports, not a fixed one, and it is set before
        // ServerInterface.init is called.
        System.setProperty("tfg.server_url", "127.0.0.1:" + backend.port() + "/tfg");
        ServerInterface.init(true);
        VariableManager.finish_login = false;
        VariableManager.initDatabase(MyApplication.getAppContext());
        // Clears the logged-in user, so every test starts logged out whatever the previous test
        // did.
        StateHelper.user_id = StateHelper.session_id = StateHelper.logged_in_username = StateHelper.logged_in_mobile_number = null;
        StateHelper.number_of_unread_messages = 0;
        // Tests detect a finished fetch by these fields turning non-null, so a list left over from
        // an earlier test would end such waits at once.
        PersistentHelper.comPreferences = null;
        PersistentHelper.accountList = null;
    }

    /** Logs in from the Login screen as its user does and returns the Home screen it opens. */
    protected static Home loginAs(String cell_number, String password) throws Exception {
        Login login = start(Login.class);
        type(login, R.id.login_username, cell_number);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button_login);
        Home home = next(login);
        // Home opens before its data arrives; waiting for registered_accounts lets the account
        // calls that follow login complete.
        waitUntil(() -> PersistentHelper.registered_accounts != null);
        return home;
    }

    /** Idles the main looper until the condition holds, letting worker threads reach the server. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up with an AssertionError after 15 s. Each pass runs pending main-thread work
        // before reading the condition, so results posted by worker threads are already applied.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep lets worker threads run between passes.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // setup takes the activity through create, start and resume, so its views exist on return.
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to start another one and returns the intent it started. */
    protected static Intent started(Activity from) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peek leaves the intent in place while waiting; getNext then removes it, so the next call
        // sees the following intent.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the screen to start another one, and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = started(from);
        assertNotNull(intent.getComponent());
        // The intent must name its component. That class is loaded by name and started with the
        // same intent, so its extras are kept.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void click(Activity screen, int id) {
        // performClick runs the click listener synchronously; work the listener hands to other
        // threads still needs waitUntil.
        screen.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, with no key events, so a field's KeyListener does not filter it.
     */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only the view's own visibility counts: INVISIBLE and GONE both give false, and a hidden
     * parent is not checked.
     */
    protected static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
