/*
 * Acts as a splash screen. It shows the main layout without a title bar, sets the debug flag,
 * calls ServerInterface.init(true) and opens the shared database. A background thread then waits
 * WAIT_TIME milliseconds and posts back to the UI thread to open Login and close this screen.
 */
package fi.melvono.tfg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import fi.melvono.tfg.screen.Login;
import fi.melvono.tfg.server_interface.ServerInterface;

@SuppressWarnings("deprecation")
public class Main extends Activity {

    /**
     * Delay in milliseconds, so the splash stays up for 2 seconds.
     */
    private final int WAIT_TIME = 2000;
    /** current activity object/context */
    private Activity current_activity;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.main);
        current_activity = this;
        // initialize debug variables and database
        VariableManager.init(BuildConfig.DEBUG);
        ServerInterface.init(true);
        VariableManager.initDatabase(MyApplication.getAppContext());
        // Sleeping here rather than in onCreate keeps the UI thread free to draw the splash.
        Thread thread = new Thread(null, halt, "ThreadHalt");
        thread.start();
    }

    /** MEthod to delay the start of the application */
    private Runnable halt = new Runnable() {
        public void run() {
            try {

                // If the sleep is interrupted, the catch below swallows it and Login is never
                // opened.
                Thread.sleep(WAIT_TIME);
                Runnable start_login = new Runnable() {

                    @Override
                    public void run() {

                        /** login screen intent */
                        Intent i = new Intent(Main.this, Login.class);
                        startActivity(i);
                        current_activity.finish();

                    }
                };
                // startActivity and finish touch the UI, so they are posted to the UI thread;
                // finishing removes the splash from the back stack, so Back from Login does not
                // return here.
                current_activity.runOnUiThread(start_login);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
