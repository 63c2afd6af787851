/*
 * Base class for screens that share a custom title bar. onCreate installs the title bar and, when
 * the activity is re-created, restores the logged-in user's StateHelper fields and the database.
 * It then applies defaults: settings icon hidden, home logo clickable, message icon shown and
 * unread badge refreshed. The other helpers change the title text, logo, theme and icons by
 * looking up title bar views, so they only work after onCreate has run. titlebarClickHandler
 * routes logo, message and settings taps, and onSaveInstanceState writes the same five StateHelper
 * keys that onCreate reads back; the get* helpers turn a JSON array string into a typed ArrayList
 * with Gson.
 */
package fi.melvono.tfg.custom.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fi.melvono.tfg.MyApplication;
import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.PrefGroup;
import fi.melvono.tfg.datatypes.Product;
import fi.melvono.tfg.datatypes.Voucher;
import fi.melvono.tfg.helper.StateHelper;
import fi.melvono.tfg.screen.Home;
import fi.melvono.tfg.screen.MessagesList;
import fi.melvono.tfg.screen.Settings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Needed for setBackgroundDrawable and Resources.getDrawable(int), both deprecated on newer
 * Android.
 */
@SuppressWarnings("deprecation")
public abstract class CustomActivity extends Activity {

    /** Title bar themes */
    public static final String TITLE_BAR_THEME_GREY = "grey";
    /**
     * setTitleBarTheme matches these names exactly; any other string gets the default look.
     */
    public static final String TITLE_BAR_THEME_PURPLE = "purple";
    /** List of communication preferences */
    public static ArrayList<PrefGroup> comPreferences = null;
    /** toggle logo clickable */
    private boolean logo_clickable;
    /**
     * Set only by setHomeButton and never cleared here; while true, tapping the logo closes this
     * screen instead of opening Home.
     */
    private boolean home_finish=false;
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and setFeatureInt must follow
        // it so the title_bar layout is in place before any findViewById call below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        // restore the state and database when the activity is re-created
        if (savedInstanceState != null) {
            // initiate state helper
            StateHelper.logged_in_mobile_number = savedInstanceState
                    .getString("stateHelper_logged_in_mobile_number");
            // On restore, a missing key yields null for the strings and 0 for the unread count,
            // which hides the badge.
            StateHelper.logged_in_username = savedInstanceState
                    .getString("stateHelper_logged_in_username");
            StateHelper.session_id = savedInstanceState
                    .getString("stateHelper_session_id");
            StateHelper.user_id = savedInstanceState
                    .getString("stateHelper_user_id");
            StateHelper.number_of_unread_messages = savedInstanceState
                    .getInt("stateHelper_number_of_unread_messages");
            // initiate the database helper obj
            VariableManager.initDatabase(MyApplication.getAppContext());
        }
        // Reset first; setLogoIconClickable(true) below sets it back to true together with the
        // matching visuals.
        logo_clickable = false;
        showSettingsIcon(false);
        setLogoIconClickable(true);
        showMessageIcon(true);
        setNumberOfUnreadMessages();
    }

    /**
     * method to get accounts from json
     * 
     * @param st
     * @return
     */
    public ArrayList<Account> getAccounts(String st) {

        // The anonymous TypeToken subclass keeps the generic type List<Account>, which Gson needs
        // to build Account elements; Gson builds a List as an ArrayList. For a null or empty
        // string Gson returns null rather than an empty list, so callers must check.
        Type type = new TypeToken<List<Account>>() {
        }.getType();
        ArrayList<Account> inpList = new Gson().fromJson(st, type);

        return inpList;
    }

    /**
     * method to get products from json
     * 
     * @param st
     * @return
     */
    public ArrayList<Product> getProducts(String st) {

        // Same parsing as getAccounts, with Product elements and the same null result for empty
        // input.
        Type type = new TypeToken<List<Product>>() {
        }.getType();
        ArrayList<Product> inpList = new Gson().fromJson(st, type);

        return inpList;
    }

    /**
     * method to get vouchers from json
     * 
     * @param st
     * @return
     */
    public ArrayList<Voucher> getVouchers(String st) {

        Type type = new TypeToken<List<Voucher>>() {
        }.getType();
        ArrayList<Voucher> inpList = new Gson().fromJson(st, type);

        return inpList;
    }

    /**
     * method to get preference groups from json
     * 
     * @param st
     * @return
     */
    public ArrayList<PrefGroup> getPrefGroups(String st) {

        Type type = new TypeToken<List<PrefGroup>>() {
        }.getType();
        ArrayList<PrefGroup> inpList = new Gson().fromJson(st, type);

        return inpList;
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
        // Refreshes the badge so a count changed while another screen was in front shows on
        // return.
        setNumberOfUnreadMessages();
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
        // findViewById returns null if the title bar is not installed yet, so calling this before
        // onCreate fails with a NullPointerException.
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        title.setText(text);
    }

    /**
     * @param clickable
     */
    public void setLogoIconClickable(boolean clickable) {
        // false shows the static home logo and keeps the spacer visible; true swaps in the button
        // drawable and removes the spacer. Either way the state is recorded in logo_clickable.
        ImageView logo = (ImageView) findViewById(R.id.title_bar_logo_image);
        logo.setClickable(clickable);
        logo_clickable = clickable;
        // set the logo visuals
        if (clickable == false) {
            logo.setImageResource(R.drawable.icon_home_logo);
            ((LinearLayout) findViewById(R.id.title_bar_home_logo_space))
                    .setVisibility(View.VISIBLE);
        } else {
            logo.setImageResource(R.drawable.button_home_logo_drawable);
            ((LinearLayout) findViewById(R.id.title_bar_home_logo_space))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * method to set the signup logo
     */
    public void setSignupLogo() {
        // Gives the same visuals as setLogoIconClickable(true) but leaves the view's clickable
        // flag and logo_clickable unchanged.
        ImageView logo = (ImageView) findViewById(R.id.title_bar_logo_image);
        logo.setImageResource(R.drawable.button_home_logo_drawable);
        ((LinearLayout) findViewById(R.id.title_bar_home_logo_space))
                .setVisibility(View.GONE);

    }

    /**
     * method to get the custom title of the current activity
     */
    public String getCustomTitle() {
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        return title.getText().toString();
    }

    /**
     * method to set the theme color
     * 
     * @param theme_name
     */
    public void setTitleBarTheme(String theme_name) {

        // apply color to each of the title bar component
        if (theme_name.compareTo(TITLE_BAR_THEME_PURPLE) == 0) {
            // Each branch sets logo_clickable to true but leaves the logo view's own clickable
            // flag as it was; the branches differ only in drawables, with grey using the _grey
            // variants. A null theme_name throws on compareTo.
            logo_clickable = true;
            // change the logo
            ImageView logo = (ImageView) findViewById(R.id.title_bar_logo_image);
            logo.setImageResource(R.drawable.button_home_logo_drawable);
            ((LinearLayout) findViewById(R.id.title_bar_home_logo_space))
                    .setVisibility(View.GONE);
            // change the icons
            ((ImageView) findViewById(R.id.title_bar_inbox_icon))
                    .setImageResource(R.drawable.button_inbox_drawable);
            // change the background
            RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
            header.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.title_bar_background));
        } else if (theme_name.compareTo(TITLE_BAR_THEME_GREY) == 0) {
            logo_clickable = true;
            // change the logo
            ImageView logo = (ImageView) findViewById(R.id.title_bar_logo_image);
            logo.setImageResource(R.drawable.button_home_logo_drawable_grey);
            ((LinearLayout) findViewById(R.id.title_bar_home_logo_space))
                    .setVisibility(View.GONE);
            // change the icons
            ((ImageView) findViewById(R.id.title_bar_inbox_icon))
                    .setImageResource(R.drawable.button_inbox_drawable_grey);
            // change the background
            RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
            header.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.title_bar_background_grey));
        } else {
            // Unknown names fall back to the same drawables as the purple theme.
            logo_clickable = true;
            // change the logo
            ImageView logo = (ImageView) findViewById(R.id.title_bar_logo_image);
            logo.setImageResource(R.drawable.button_home_logo_drawable);
            ((LinearLayout) findViewById(R.id.title_bar_home_logo_space))
                    .setVisibility(View.GONE);
            // change the icons
            ((ImageView) findViewById(R.id.title_bar_inbox_icon))
                    .setImageResource(R.drawable.button_inbox_drawable);
            // change the background
            RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
            header.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.title_bar_background));
        }
    }

    /**
     * method to show settings icon
     * 
     * @param do_show
     */
    public void showSettingsIcon(boolean do_show) {
        // GONE removes the icon from the layout, so the other title bar items close the gap.
        if (do_show) {
            ((ImageView) findViewById(R.id.title_bar_settings))
                    .setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.title_bar_settings))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * method to show message icon
     * 
     * @param do_show
     */
    public void showMessageIcon(boolean do_show) {
        if (do_show) {
            ((RelativeLayout) findViewById(R.id.title_bar_layout_message))
                    .setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) findViewById(R.id.title_bar_layout_message))
                    .setVisibility(View.GONE);
        }
    }

    /**
     * method to set the number of unread messages
     */
    public void setNumberOfUnreadMessages() {
        // A zero count uses INVISIBLE, so the badge keeps its space. Otherwise the count is
        // appended to an empty string because setText(int) would treat the number as a string
        // resource id; for example, 3 unread shows "3".
        if (StateHelper.number_of_unread_messages == 0) {
            ((TextView) findViewById(R.id.title_bar_message_number_indicator))
                    .setVisibility(View.INVISIBLE);
        } else {
            ((TextView) findViewById(R.id.title_bar_message_number_indicator))
                    .setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title_bar_message_number_indicator))
                    .setText(StateHelper.number_of_unread_messages + "");
        }
    }

    public void setHomeButton(){
        home_finish=true;
    }

    /**
     * click handler of the title bar items
     * 
     * @param view
     */
    @SuppressWarnings("deprecation")
    public void titlebarClickHandler(View view) {

        switch (view.getId()) {

            // With CLEAR_TOP, if Home is already in the back stack the screens above it are closed
            // and Home is brought forward, rather than a second Home being stacked.
            case R.id.title_bar_logo_image:

                // if true, close the current activity
                if (home_finish) {
                     finish();
                } else {
                    Intent intent = new Intent(this, Home.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            case R.id.title_bar_layout_message:
                // launch the messages list screen
                Intent intent = new Intent(this, MessagesList.class);
                startActivity(intent);
                break;

            case R.id.title_bar_settings:

                // launch the settings activity screen and come back here
                intent = new Intent(this, Settings.class);
                // The result comes back to onActivityResult with request code 4; this class only
                // passes it on to super.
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
        super.onActivityResult(requestCode, resultCode, data);

    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones onCreate reads, or the restored fields come back as null
        // or 0.
        savedInstanceState.putString("stateHelper_logged_in_mobile_number",
                StateHelper.logged_in_mobile_number);
        savedInstanceState.putString("stateHelper_logged_in_username",
                StateHelper.logged_in_username);
        savedInstanceState.putString("stateHelper_session_id",
                StateHelper.session_id);
        savedInstanceState.putString("stateHelper_user_id",
                StateHelper.user_id);
        savedInstanceState.putInt(
                "stateHelper_number_of_unread_messages",
                StateHelper.number_of_unread_messages);

        super.onSaveInstanceState(savedInstanceState);
    }
}
