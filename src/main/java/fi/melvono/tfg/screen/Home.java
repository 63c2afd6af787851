/*
 * Home screen that routes icon taps to other screens, clears the session on logout, and on a first
 * login loads an account and message summary on a worker thread. The summary worker writes shared
 * static state (the PersistentHelper registration flags, an emptied account list, and the
 * StateHelper unread count). It then posts back to the UI thread, which dismisses the progress
 * dialog and calls setNumberOfUnreadMessages. onActivityResult passes the account list's close-app
 * flag on to this screen's caller, and a back press sets VariableManager.finish_login before
 * finishing.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.MessageHelper;
import fi.melvono.tfg.server_interface.MiscDataHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class Home extends CustomActivity {

    private static final String DEBUG_NAME = "[Home]";
    /**
     * Holds this activity so the intents built in the click handler have a context; it is assigned
     * in onCreate before any click can arrive.
     */
    private CustomActivity current_activity;
    /**
     * Created only by refreshMessages, so it stays null on a normal visit; that is why onDestroy
     * checks it before dismissing.
     */
    private ProgressDialog progress_dialog;

    /**
     * Decides whether onCreate fetches the summary; it stays false unless the launching intent
     * asks for it.
     */
    private boolean first_login = false;

    /**
     * Override onCreate to perform any setup that only needs to run once
     **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        setCustomTitle("Home");
        setLogoIconClickable(false);

        current_activity = this;

        Intent intent = getIntent();
        // A missing "FirstLogin" extra gives false, so screens that reopen Home without the extra
        // never trigger a fetch.
        first_login = intent.getBooleanExtra("FirstLogin", false);

        if(first_login) {
            // Runs only from onCreate, not onResume, so coming back from a sub-screen does not
            // request the summary again.
            refreshMessages();
        }
    }

    /**
     * This method is the system resume method
     **/
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This method is the system pause method
     **/
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases the progress dialog, so a summary request still running when the screen goes does
     * not leak its window; the worker's later dismiss is then a no-op.
     **/
    @Override
    public void onDestroy() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * This method is used to handle a click from any of the icon buttons
     *
     * @param view
     */
    public void homeClickHandler(View view) {
        // Each branch matches one button id; a view whose id matches none of them does nothing.
        if (view.getId() == R.id.home_accounts_button) {
            Intent intent = new Intent(current_activity, AccountList.class);
            // This request code must match the check in onActivityResult, which passes the account
            // list's close-app request up to this screen's caller.
            startActivityForResult(intent, VariableManager.CALLBACK_ACCOUNT_LIST_GENERAL);
        } else if (view.getId() == R.id.home_vouchers_button) {
            Intent intent = new Intent(current_activity, VoucherList.class);
            startActivity(intent);
        } else if (view.getId() == R.id.home_find_a_store_button) {
            Intent intent = new Intent(current_activity, FindStore1.class);
            startActivity(intent);
        } else if (view.getId() == R.id.home_buy_airtime_button) {
            Intent intent = new Intent(current_activity, BuyAirtime1.class);
            startActivity(intent);
        } else if (view.getId() == R.id.home_magazines_button) {
            Intent intent = new Intent(current_activity, MagazineList.class);
            startActivity(intent);
        } else if (view.getId() == R.id.home_insurance_button) {
            Intent intent = new Intent(current_activity, InsuranceList.class);
            startActivity(intent);
        } else if (view.getId() == R.id.home_settings_button) {
            Intent intent = new Intent(current_activity, Settings.class);
            // onActivityResult here acts only on the account list's code, so a result for this one
            // just reaches super.
            startActivityForResult(intent, VariableManager.CALLBACK_SETTINGS_GENERAL);
        } else if (view.getId() == R.id.home_logout_button) {
            ((TextView) this.findViewById(R.id.home_settings_text)).setSelected(true);
            ((ImageView) this.findViewById(R.id.home_settings_icon)).setSelected(true);


            // clear the session state
            StateHelper.logged_in_username = "";
            StateHelper.logged_in_mobile_number = "";
            StateHelper.session_id = "";
            StateHelper.user_id = "";

            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Login in the task,
            // and finish() takes Home off the stack, so Back cannot return here after the session
            // fields are blanked.
            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        }
    }


    /**
     * Override the onActivityResult method - this is used to catch the result from
     * a previous sub-activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // Only the account list's result is acted on; every other request code, including
            // settings, goes straight through to super.
            if (requestCode == VariableManager.CALLBACK_ACCOUNT_LIST_GENERAL) {
                if (resultCode == Activity.RESULT_OK) {
                    // If the account list finished without a result intent, data is null and this
                    // call throws; the catch below swallows it, so the result is ignored rather
                    // than crashing.
                    if (data.getBooleanExtra("fi.melvono.tfg.screen.account_list.do_close_app", false)) {

                        Intent toreturn = new Intent();
                        // The flag is re-sent under this screen's own key, so the close request
                        // travels from the account list to Home and then to whoever started Home.
                        toreturn.putExtra("fi.melvono.tfg.screen.home.do_close_app", true);

                        setResult(Activity.RESULT_OK, toreturn);
                        // setResult comes before finish so the caller receives the close-app flag
                        // along with RESULT_OK.
                        finish();
                    }
                }
            }
        }
        //catch any exceptions i.e. from the data extra
        catch (Exception e) {
        }

        // Reached on every path, even after finish() has been called above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshMessages() {
        // The final true makes the dialog indeterminate; it covers the screen until a worker
        // callback or onDestroy dismisses it.
        progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving messages", true);

        // not started; the summary request below also returns the unread count
        Runnable getMessagesRunnable = new Runnable() {

            public void run() {
                String response_code = "";
                String error_message = "";

                try {
                    // On success the reply's "total_unread" integer becomes the shared unread
                    // count.
                    ConnectionReturnType result = MessageHelper.getInstance().getMessages(0);
                    if (result.success == false) {
                        try {
                            response_code = result.error_code;
                        } catch (Exception e2) {
                        }

                        // An empty display_message is turned into an exception, so the catch puts
                        // the generic error text in its place; a non-empty one is shown as the
                        // server sent it.
                        if (result.display_message.compareTo("") == 0) {
                            if (result.error_code.compareTo("connection_timeout") == 0) {
                                throw new Exception();
                            } else {
                                throw new Exception();
                            }
                        } else {
                            response_code = result.error_code;
                            error_message = result.display_message;
                        }
                    } else {
                        StateHelper.number_of_unread_messages = result.json_reply.getInt("total_unread");
                    }
                } catch (Exception e) {
                    Log.e(DEBUG_NAME, "" + e);
                    e.printStackTrace();
                    error_message = getResources().getString(R.string.generic_error);
                }

                //check if an error was found
                if (error_message.compareTo("") != 0) {
                    final String temp_response_code = response_code;
                    final String temp_error = error_message;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The dialog is dismissed before the isDestroyed check, so it is
                            // released even when the screen is already gone; after that check
                            // nothing touches the dead activity.
                            progress_dialog.dismiss();
                            if (isDestroyed()) {
                                return;
                            }

                            // Response code "226" sends the user to Login with the back stack
                            // cleared and closes Home; any other code only shows the message as a
                            // toast.
                            if (temp_response_code.equals("226")) {
                                Intent intent = new Intent(Home.this, Login.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                showNotificationSingle(temp_error);
                            }
                        }
                    });
                }
                //continue normal control flow
                else {
                    progress_dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setNumberOfUnreadMessages();
                        }
                    });
                }


            }
        };

        Runnable getSummary = new Runnable() {

            public void run() {
                String response_code = "";
                String error_message = "";

                try {
                    // The summary reply holds both the account registration flags and the message
                    // count, so this one request fills both.
                    ConnectionReturnType result = MiscDataHelper.getInstance().getSummary();
                    if (result.success == false) {
                        try {
                            response_code = result.error_code;
                        } catch (Exception e2) {
                        }

                        // Same rule as the messages worker: with no display text the failure
                        // becomes an exception, and the catch supplies the fixed airtime message.
                        if (result.display_message.compareTo("") == 0) {
                            if (result.error_code.compareTo("connection_timeout") == 0) {
                                throw new Exception();
                            } else {
                                throw new Exception();
                            }
                        } else {
                            response_code = result.error_code;
                            error_message = result.display_message;
                        }
                    } else {
                        // If "account_summary" is absent, the registration flags and the cached
                        // account list keep whatever values they had before.
                        if (result.json_reply.has("account_summary")) {
                            JSONObject json_object = result.json_reply.getJSONObject("account_summary");

                            // A missing key counts as not registered for airtime.
                            if (json_object.has("registered_airtime")) {
                                PersistentHelper.registered_airtime = json_object.getBoolean("registered_airtime");
                            } else {
                                PersistentHelper.registered_airtime = false;
                            }

                            // registered_accounts changes only when "up" is present. For example,
                            // {"up":true,"has_accounts":false} gives false. {"has_accounts":true}
                            // without "up" leaves the old value, because "has_accounts" is read
                            // only inside this branch.
                            if (json_object.has("up")) {
                                PersistentHelper.registered_accounts = json_object.getBoolean("up");

                                // "has_accounts" takes precedence when present
                                if (json_object.has("has_accounts")) {
                                    PersistentHelper.registered_accounts = json_object.getBoolean("has_accounts");
                                }
                            }

                            // With no accounts the cache becomes an empty, non-null list, so
                            // InsuranceActivate takes its cached path and shows "No accounts"
                            // without sending its own request.
                            if (PersistentHelper.registered_accounts == false) {
                                PersistentHelper.accountList = new ArrayList<>();
                            }
                        }

                        if (result.json_reply.has("message_summary")) {
                            JSONObject json_object = result.json_reply.getJSONObject("message_summary");

                            if (json_object.has("total_unread")) {
                                // The unread count is replaced only when the key is present;
                                // otherwise the previous count stays.
                                StateHelper.number_of_unread_messages = json_object.getInt("total_unread");
                            }
                        }

                    }
                } catch (Exception e) {
                    Log.e(DEBUG_NAME, "" + e);
                    e.printStackTrace();
                    // Any exception, including a JSON type mismatch or an empty display message,
                    // ends with this fixed text.
                    error_message = "An error occurred while trying to get airtime information. Please try again later";
                }

                //check if an error was found
                if (error_message.compareTo("") != 0) {
                    final String temp_response_code = response_code;
                    final String temp_error = error_message;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress_dialog.dismiss();
                            if (isDestroyed()) {
                                return;
                            }

                            if (temp_response_code.equals("226")) {
                                Intent intent = new Intent(Home.this, Login.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                showNotificationSingle(temp_error);
                            }
                        }
                    });
                }
                //continue normal control flow
                else {
                    // On success, dismissing and the follow-up update both happen on the UI
                    // thread. The inner post queues setNumberOfUnreadMessages to run after the
                    // current message finishes.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress_dialog.dismiss();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    setNumberOfUnreadMessages();
                                }
                            });
                        }
                    });
                }
            }
        };

        // Only the summary runnable is started; it also supplies the unread count.
        Thread thread = new Thread(null, getSummary, "getMessagesThread");
        thread.start();
    }

    /**
     * Helper method to show notification message to the user
     *
     * @param text
     */
    private void showNotificationSingle(String text) {

        Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
        // Centres the toast and keeps half of its default offsets.
        msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
        msg.show();
    }

    /**
     * This method is overriden as we want to close the application when the back button has been pressed
     **/
    @Override
    public void onBackPressed() {
        // The shared flag is set synchronously before finish(), so it is already true when the
        // previous screen resumes.
        VariableManager.finish_login = true;
        finish();
    }

}
