package fi.melvono.tfg.custom.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.helper.StateHelper;
import fi.melvono.tfg.screen.Login;
import fi.melvono.tfg.screen.Settings;

/**
 * base class for custom fragment activity
 */
public abstract class CustomFragmentActivity extends FragmentActivity {

    /** progress dialog */
    private ProgressDialog progress_dialog;
    /** activity name for debugging purposes */
    private final String DEBUG_NAME = "[CustomFragmentActivity]";

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike CustomActivity, the window feature and content view are set up before
        // super.onCreate. requestWindowFeature must still come before setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        super.onCreate(savedInstanceState);
        // The settings icon starts hidden. A subclass must call showSettingsIcon(true) to offer
        // it.
        showSettingsIcon(false);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {

        super.onPause();

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {

        super.onResume();

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return super.onContextItemSelected(item);
    }

    /**
     * method to set custom title to the main screen
     * 
     * @param text
     */
    public void setCustomTitle(String text) {
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        title.setText(text);
    }

    /**
     * method to get the custom title of the current activity
     */
    public String getCustomTitle() {
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        return title.getText().toString();
    }

    /**
     * method to show settings icon
     * 
     * @param do_show
     */
    public void showSettingsIcon(boolean do_show) {
        if (do_show) {
            ((ImageView) findViewById(R.id.title_bar_settings))
                    .setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.title_bar_settings))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * click handler of the title bar items
     * 
     * @param view
     */
    @SuppressWarnings("deprecation")
    public void titlebarClickHandler(View view) {

        switch (view.getId()) {

            // Only the settings icon is handled here. Taps on other title bar items do nothing.
            case R.id.title_bar_settings:

                // launch the settings activity screen and come back here
                Intent intent = new Intent(this, Settings.class);
                startActivityForResult(intent,
                        VariableManager.CALLBACK_SETTINGS_GENERAL);
                break;

        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Settings returning RESULT_OK is taken as a logout: the session fields are emptied, Login
        // is opened and this screen is closed. The mobile number and unread count are left as they
        // are. A cancelled Settings changes nothing.
        if (requestCode == VariableManager.CALLBACK_SETTINGS_GENERAL
                && resultCode == Activity.RESULT_OK) {
            // log out of the user
            StateHelper.logged_in_username = "";
            StateHelper.session_id = "";
            StateHelper.user_id = "";

            // Open login screen
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();

        } // Action or tasks when CANCEL is pressed do nothing
        // Called in every case, because FragmentActivity uses it to pass results on to fragments
        // that started a request.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
