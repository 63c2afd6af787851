/*
 * Saves the application context in a static field during onCreate, so getAppContext can hand it to
 * code that has no activity; before onCreate runs it returns null.
 */
package fi.melvono.tfg;

import android.app.Application;
import android.content.Context;

/** The application object; gives its context to code that has no activity at hand. */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
