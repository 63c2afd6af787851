/*
 * Screen that subscribes a chosen account's card to an insurance product passed in the launching
 * intent. onCreate reads the product and both terms texts from extras, then fills the account
 * spinner. The accounts come from the shared PersistentHelper.accountList, or, when that is null,
 * from refreshList, which fetches, parses and caches accounts and linked cards on a worker thread
 * and then posts buildSpinner. The subscribe button requires at least one account and a ticked
 * terms box, then calls subscribeToProduct on another thread. Success clears the cached insurance
 * list and opens InsuranceSuc; failure shows an error dialog or, for code "226", returns to Login.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.Card;
import fi.melvono.tfg.datatypes.Product;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.AccountHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.ProductHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceActivate extends CustomActivity {

    private static final String DEBUG_NAME = "[InsuranceActivate]";
    /**
     * Context for the adapter, dialogs and intents created inside anonymous runnables and
     * listeners.
     */
    private Activity current_activity;
    /**
     * Its selected position is used directly as an index into account_list, so the two must stay
     * in the same order.
     */
    private Spinner account_spinner;
    /**
     * Account names in account_list order; it stays null while there are no accounts.
     */
    private String[] spinner_data;
    /**
     * Shown by refreshList or by a subscribe tap; null until one of them runs, which is why
     * onDestroy checks for null.
     */
    private ProgressDialog progress_dialog;
    /**
     * Either the shared cached list or the one refreshList builds; entry i matches spinner
     * position i.
     */
    private ArrayList<Account> account_list;
    /**
     * card_list.get(i) holds the linked cards of account_list.get(i); the whole structure is
     * published to PersistentHelper.accountCardsList.
     */
    private ArrayList<ArrayList<Card>> card_list;
    /**
     * Starts true, so subscribing is refused until buildSpinner has found at least one account.
     */
    private boolean noaccounts = true;
    /**
     * Its code is sent with the subscription, and its name fills the header and the success
     * message.
     */
    private Product insurance;
    /**
     * The full terms go to the TandC screen, while the summary is shown inline.
     */
    private String tc_full;
    private String tc_summary;
    private String error_code;
    private String error_message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_activate);
        setCustomTitle("Insurance");

        current_activity = this;
        account_spinner = (Spinner) findViewById(R.id.insurance_activate_account_spinner);
        insurance = (Product) getIntent().getSerializableExtra("fi.melvono.tfg.insuranceactivate.insurance");
        tc_full = getIntent().getStringExtra("fi.melvono.tfg.insuranceactivate.insurance_tandc_full");
        tc_summary = getIntent().getStringExtra("fi.melvono.tfg.insuranceactivate.insurance_tandc_summary");

        TextView header = (TextView) findViewById(R.id.insurance_activate_header);
        header.setText(insurance.name);

        TextView tandc = (TextView) findViewById(R.id.insurance_activate_text_terms_and_conditions);
        tandc.setText(tc_summary);

        // Only null forces a request. An empty cached list, such as the one Home sets when the
        // summary reports no accounts, goes straight to buildSpinner and shows "No accounts".
        if (PersistentHelper.accountList == null) {
            refreshList();
        } else {
            // The cached list is shared by reference, not copied.
            account_list = PersistentHelper.accountList;
            buildSpinner();

        }
    }

    public void buildSpinner() {
        //BUILD A SPINNER FOR THE AVAILABLE ACCOUNTS
        ArrayList<String> items = new ArrayList<String>();


        // Names are copied in list order. For example, accounts named "A" and "B" give the items
        // [A, B] and noaccounts false, so position 1 later selects "B".
        if ((account_list != null) && (account_list.size() > 0)) {
            int num_items = account_list.size();
            spinner_data = new String[num_items];
            for (int i = 0; i < num_items; i++) {
                spinner_data[i] = account_list.get(i).name;
            }

            int temp_size = spinner_data.length;
            for (int i = 0; i < temp_size; i++) {
                items.add(spinner_data[i]);
            }

            noaccounts = false;
        } else {
            // A single placeholder item fills the spinner. The spinner is then disabled and the
            // subscribe layout made unclickable, so the user cannot pick or submit it.
            noaccounts = true;
            items.add("No accounts");
        }


        //create an adapter to describe how the items are displayed
        ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(current_activity, android.R.layout.simple_spinner_item, items);
        cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //set the spinners adapter to the previously created one
        account_spinner.setAdapter(cAdapter);
        if (noaccounts) {
            account_spinner.setEnabled(false);
            ((RelativeLayout) findViewById(R.id.ia_button_subscribe)).setClickable(false);
        }
    }

    /**
     * Releases the progress dialog, so a request still running when the screen goes does not leak
     * its window; the worker's later dismiss is then a no-op.
     */
    @Override
    public void onDestroy() {
        if (progress_dialog != null) {
            progress_dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * This helper method refreshes the current account list
     **/
    private void refreshList() {
        // Posted to the UI thread only after parsing succeeds. The spinner is rebuilt before the
        // dialog is dismissed, so the user never sees the old, empty spinner without the dialog.
        final Runnable updateUI = new Runnable() {
            public void run() {
                buildSpinner();
                progress_dialog.dismiss();
            }
        };


        progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving accounts", true);

        Runnable temp_runnable = new Runnable() {
            public void run() {
                String response_code = "";
                String error_message = "";
                try {
                    ConnectionReturnType result = AccountHelper.getInstance().getAccountList();
                    if (result.success == false) {
                        try {
                            response_code = result.error_code;
                        } catch (Exception e2) {
                        }

                        // An empty display_message is turned into an exception, so the outer catch
                        // shows the generic error; otherwise the server's text is shown.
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
                        // Fresh lists are built on the worker thread and assigned to the fields,
                        // which the UI thread reads only after updateUI is posted.
                        account_list = new ArrayList<Account>();
                        card_list = new ArrayList<ArrayList<Card>>();

                        //work through op structure and populate list
                        try {
                            JSONArray temp_array = result.json_reply.getJSONArray("account_tfg");

                            JSONArray linked_cards;


                            int num_items = temp_array.length();

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            calendar.add(Calendar.MONTH, 2);

                            for (int i = 0; i < num_items; i++) {
                                Account temp_account = new Account();
                                // The card entry is added before the account is parsed, so
                                // card_list.get(i) below exists for account i.
                                card_list.add(new ArrayList<Card>());

                                // An account with no "linkedcard_tfg" array gets an empty card
                                // list instead of failing.
                                try {
                                    linked_cards = temp_array.getJSONObject(i).getJSONArray("linkedcard_tfg");
                                } catch (Exception e) {
                                    linked_cards = new JSONArray();
                                }
                                // Each getString, getLong or parse call throws when a key is
                                // missing or malformed, which abandons the whole reply through the
                                // catch below.
                                temp_account.logo_url = temp_array.getJSONObject(i).getString("image");
                                temp_account.server_id = "";
                                // The account's display name is its "type" value, and that is what
                                // the spinner shows.
                                temp_account.name = temp_array.getJSONObject(i).getString("type");
                                temp_account.type = temp_array.getJSONObject(i).getString("type");
                                temp_account.mandatory = 1;
                                temp_account.account_number = "";
                                temp_account.card_number = temp_array.getJSONObject(i).getString("card_number");

                                // The amount text goes through the shared decimal formatter and is
                                // stored as a float.
                                temp_account.available = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("available")).floatValue();
                                temp_account.available_text = temp_array.getJSONObject(i).getString("available_text");
                                temp_account.balance_text = temp_array.getJSONObject(i).getString("balance_text");
                                temp_account.balance = temp_array.getJSONObject(i).getLong("balance");
                                temp_account.due_date = MiscHelper.getWiWalletDateFormmater4().parse(temp_array.getJSONObject(i).getString("due_date"));
                                temp_account.mobile_available = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("mobile_available")).floatValue();
                                temp_account.mobile_available_text = temp_array.getJSONObject(i).getString("mobile_available_text");

                                // A missing or empty "pqa_amount" gives credit_increase_from -1
                                // and no increase date. Otherwise commas are removed before
                                // parsing, so "1,500" is parsed as "1500", and "pqa_end_date" is
                                // then required.
                                if (temp_array.getJSONObject(i).has("pqa_amount")) {
                                    if (temp_array.getJSONObject(i).getString("pqa_amount").compareTo("") == 0) {
                                        temp_account.credit_increase_from = -1;
                                    } else {
                                        temp_account.credit_increase_from = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("pqa_amount").replaceAll(",", "")).floatValue();
                                        temp_account.credit_increase_date = MiscHelper.getWiWalletDateFormmater4().parse(temp_array.getJSONObject(i).getString("pqa_end_date"));
                                    }
                                } else {
                                    temp_account.credit_increase_from = -1;
                                }

                                // The "limit" field has its commas stripped the same way and
                                // becomes credit_increase_to.
                                temp_account.credit_increase_to = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("limit").replaceAll(",", "")).floatValue();
                                temp_account.debt = temp_array.getJSONObject(i).getLong("due");
                                temp_account.due_text = temp_array.getJSONObject(i).getString("due_text");
                                // The comparison ignores case, so "FORCED_ON" and "forced_on" both
                                // force it on. Any value other than forced_on or forced_off,
                                // including an empty one, counts as optional.
                                if (temp_array.getJSONObject(i).getString("use_3dsecure").toLowerCase().compareTo("forced_on") == 0) {
                                    temp_account.secure3d_payment_option = Account.SECURE_FORCED_ON;
                                } else if (temp_array.getJSONObject(i).getString("use_3dsecure").toLowerCase().compareTo("forced_off") == 0) {
                                    temp_account.secure3d_payment_option = Account.SECURE_FORCED_OFF;
                                } else {
                                    temp_account.secure3d_payment_option = Account.SECURE_OPTIONAL;
                                }

                                account_list.add(temp_account);

                                for (int j = 0; j < linked_cards.length(); j++) {
                                    JSONObject temp_card = linked_cards.getJSONObject(j);
                                    // Cards go into the list made for this same index i; the name
                                    // on the card is read from the nested "details" object.
                                    card_list.get(i).add(new Card("",
                                            temp_card.getString("type"),
                                            temp_card.getString("number"),
                                            temp_card.getJSONObject("details").getString("name_on_card"),
                                            temp_card.getString("seq_num")
                                    ));
                                }


                            }
                        } catch (Exception e) {
                            // A missing account_tfg means no accounts. A bad entry fails the whole
                            // reply, so no partial list is cached.
                            if (result.json_reply.has("account_tfg")) {
                                // Rethrowing lets the outer catch replace the reply with the
                                // generic error; without account_tfg, the empty lists are cached
                                // instead.
                                throw e;
                            }
                        }

                        // The complete list becomes the shared cache, so later visits to this
                        // screen reuse it without a request.
                        PersistentHelper.accountList = account_list;
                        PersistentHelper.accountCardsList = card_list;
                    }
                } catch (Exception e) {
                    Log.e(DEBUG_NAME, "" + e);
                    e.printStackTrace();
                    // Every parse or connection failure ends with the generic error text.
                    error_message = getResources().getString(R.string.generic_error);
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

                            // Code "226" sends the user to Login with the stack cleared; any other
                            // error only shows a toast.
                            if (temp_response_code.equals("226")) {
                                Intent intent = new Intent(InsuranceActivate.this, Login.class);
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
                    // No error was found, so the spinner is built from the newly parsed list.
                    runOnUiThread(updateUI);
                }
            }
        };
        Thread thread = new Thread(null, temp_runnable, "getAccountsThread");
        thread.start();
    }

    public void insuranceActivateClickHandler(View view) {
        // The terms link opens TandC with the full text; it works even when there are no accounts.
        if (view.getId() == R.id.insurance_activate_terms_and_conditions_link) {

            Intent intent = new Intent(current_activity, TandC.class);
            intent.putExtra("fi.melvono.tfg.tandc.tc", tc_full);
            startActivity(intent);
        } else if (view.getId() == R.id.ia_button_subscribe) {
            if (noaccounts) {
                // Reached only if the tap gets through; with no accounts the layout is also made
                // unclickable in buildSpinner.
                showNotificationSingle("There are no accounts available");
            } else {
                // The position taken at tap time picks the account; it is final so the runnable
                // can use it.
                final int index = account_spinner.getSelectedItemPosition();

                try {
                    Log.d("index", "" + index);
                } catch (Exception e) {
                }
                CheckBox terms = (CheckBox) findViewById(R.id.insurance_activate_terms_and_conditions_checkbox);
                // The terms box must be ticked before any request is sent.
                if (!terms.isChecked()) {
                    showNotificationSingle("Please accept the terms and conditions, before continuing");
                } else {
                    // The card number is read on the UI thread before the worker starts, so the
                    // request uses the selection made at tap time.
                    final String account_card_num = account_list.get(index).card_number;
                    progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Activating insurance", true);

                    //initialise the connection
                    Runnable subscribeToInsurance = new Runnable() {
                        public void run() {
                            String response_code = "";
                            String error_message = "";
                            try {
                                // The product code and the chosen account's card number are the
                                // only inputs to the subscription.
                                ConnectionReturnType result = ProductHelper.getInstance().subscribeToProduct(insurance.code, account_card_num);
                                if (result.success == false) {
                                    try {
                                        response_code = result.error_code;
                                    } catch (Exception e2) {
                                    }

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
                                    // The cached insurance list is dropped after a successful
                                    // subscription, so the next load fetches it again.
                                    PersistentHelper.insuranceList = null;
                                    JSONObject json_reply = result.json_reply;
                                }
                            } catch (Exception e) {
                                Log.e(DEBUG_NAME, "" + e);
                                e.printStackTrace();
                                error_message = getResources().getString(R.string.generic_error);
                            }

                            //check if an error was found
                            if (error_message.compareTo("") != 0) {
                                final String temp_error = error_message;
                                final String temp_response_code = response_code;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progress_dialog.dismiss();
                                        if (isDestroyed()) {
                                            return;
                                        }

                                        if (temp_response_code.equals("226")) {
                                            Intent intent = new Intent(InsuranceActivate.this, Login.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // Errors here use a modal dialog rather than a toast;
                                            // it cannot be cancelled, so the user must press OK.
                                            CustomDialog.Builder alert = new CustomDialog.Builder(current_activity);
                                            alert.setTitle("Error");
                                            alert.setMessage(temp_error);
                                            alert.setCancelable(false);
                                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                            alert.create().show();
                                        }
                                    }
                                });
                            }
                            //continue normal control flow
                            else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progress_dialog.dismiss();

                                        // The message is built here with the product name and
                                        // handed to InsuranceSuc as an extra.
                                        String success_message = "Thank you for applying for " + insurance.name + " cover. A sms will be sent to you to notify you once the cover is activated and in force. \n\nYour Policy and Disclosure Notice and Membership Card will be mailed to you within 30 days after activation.";

                                        Intent intent = new Intent(current_activity, InsuranceSuc.class);
                                        intent.putExtra("fi.melvono.tfg.insurancelist.msg", success_message);
                                        startActivity(intent);
                                        // Finishing removes this screen, so Back from the success
                                        // screen does not return to a finished subscription form.
                                        finish();
                                    }
                                });
                            }

                        }
                    };

                    Thread thread = new Thread(null, subscribeToInsurance, "subscribeToInsuranceThread");
                    thread.start();
                }
            }
        }
    }

    /**
     * Helper method to show notification message to the user
     *
     * @param text
     */
    private void showNotificationSingle(String text) {

        Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
        // Centres the toast and keeps half of its default offsets, as on the Home screen.
        msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
        msg.show();
    }
}
