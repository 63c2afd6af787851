/*
 * Shows a subscription screen for the magazine passed in the intent: the user picks a paying
 * account from a spinner, accepts the terms, and the subscription request runs on a background
 * thread. Accounts come from the PersistentHelper cache when it is set. Otherwise refreshList
 * fetches them on a worker thread, parses and caches them, and posts buildSpinner back to the UI
 * thread. Spinner positions map one-to-one onto account_list indexes, which magazine3ClickHandler
 * relies on to pick the card number. Both worker flows share progress_dialog, which onDestroy
 * dismisses. Any failed reply whose response code is "226" opens Login, and other failures show a
 * dialog.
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

public class MagazineSubscribe extends CustomActivity{
    private static final String DEBUG_NAME = "[MagazineSubscribe]";
    private Activity current_activity;
    private Spinner account_spinner;
    /**
     * Account names in account_list order, rebuilt on each buildSpinner call; index i names
     * account_list.get(i).
     */
    private String[] spinner_data;
    private ArrayList<Account> account_list;
    /**
     * One inner card list per account at the same index, filled only by refreshList and cached in
     * PersistentHelper.accountCardsList; when the accounts come from the cache this field stays
     * null.
     */
    private ArrayList<ArrayList<Card>> card_list;
    private ProgressDialog progress_dialog;
    private String error_message;
    private String error_code;
    private String tc_full;
    private String tc_summary;
    private Product magazine;

    /**
     * Starts true, so a subscribe tap before buildSpinner has found at least one account gets the
     * no-accounts toast instead of indexing an empty list.
     */
    private boolean noaccounts = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine3);
        setCustomTitle("Magazines");
        current_activity = this;
        account_spinner = (Spinner)findViewById(R.id.magazine3_account_spinner);

        // The magazine extra must be present: its name is read a few lines below, so a missing
        // extra fails onCreate with a NullPointerException, and its code is later sent when
        // subscribing.
        magazine = (Product)getIntent().getSerializableExtra("fi.melvono.tfg.magazinesubscribe.magazine");
        tc_full = getIntent().getStringExtra("fi.melvono.tfg.magazinesubscribe.magazine_tandc_full");
        tc_summary = getIntent().getStringExtra("fi.melvono.tfg.magazinesubscribe.magazine_tandc_summary");

        TextView text_magazine_header = (TextView)findViewById(R.id.magazine3_magazine_header);
        text_magazine_header.setText(magazine.name);
        TextView text_tandc_summary = (TextView)findViewById(R.id.magazine3_text_terms_and_conditions);
        text_tandc_summary.setText(tc_summary);

        // A null cache means no list has been fetched yet, so the network path runs; a cached
        // list, even an empty one, is reused as is and ends in the "No accounts" state.
        if(PersistentHelper.accountList==null){
            refreshList();
        }else{
            account_list = PersistentHelper.accountList;
            buildSpinner();
        }
    }

    /**
     * Touches views, so it must run on the UI thread; refreshList reaches it through
     * runOnUiThread. With two accounts the adapter gets their two names and noaccounts becomes
     * false; with a null or empty list it gets the single "No accounts" entry and subscribing is
     * blocked.
     */
    public void buildSpinner(){
        ArrayList<String> items = new ArrayList<String>();
        if(account_list!=null && account_list.size() > 0){
            int temp_size;
            int num_items = account_list.size();
            spinner_data = new String[num_items];
            for(int i=0;i<num_items;i++)
            {
                spinner_data[i] = account_list.get(i).name;
            }
            temp_size = spinner_data.length;
            for(int j=0;j<temp_size;j++)
            {
                items.add(spinner_data[j]);
            }
            // This is the only place noaccounts turns false, so the subscribe button's handler
            // trusts account_list to be non-empty from here on.
            this.noaccounts = false;
        }
        else{
            this.noaccounts = true;
            items.add("No accounts");
        }

        ArrayAdapter<String> cAdapter = new ArrayAdapter<String>(current_activity, android.R.layout.simple_spinner_item, items);
        cAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        account_spinner.setAdapter(cAdapter);

        // With no accounts the spinner is disabled and the subscribe button is made non-clickable,
        // on top of the noaccounts check in the click handler.
        if (this.noaccounts)
        {
            account_spinner.setEnabled(false);
            RelativeLayout temp = (RelativeLayout)findViewById(R.id.m3_button_subscribe);
            temp.setClickable(false);
        }

    }

    /**
     * Releases the progress dialog, so a request still running when the screen goes does not leak
     * its window; the worker's later dismiss is then a no-op.
     */
    @Override
    public void onDestroy(){
        if(progress_dialog != null){
            progress_dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fetches accounts and linked cards off the UI thread and then hands the result back to it. On
     * success the lists are parsed, cached and shown. On any failure the screen ends up at Login
     * or at an alert that closes it.
     */
    private void refreshList() {
        // Runs on the UI thread after a successful fetch; the spinner is built before the dialog
        // goes, so the user never sees an empty spinner behind a dismissed dialog.
        final Runnable updateUI = new Runnable() {
            public void run() {
                buildSpinner();
                progress_dialog.dismiss();
            }
        };

        // Shown on the UI thread before the worker starts, so the field is already set when either
        // worker callback dismisses it.
        progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving accounts", true);

        Runnable temp_runnable = new Runnable() {
        public void run() {
            // Shadows the field of the same name; an empty string here means success and drives
            // the branch after the try.
            String error_message;
            String response_code = "";
            try {
                error_message = "";
                ConnectionReturnType result = AccountHelper.getInstance().getAccountList();
                if(!result.success){
                    // The server code is copied before any throw, so a reply that ends in the
                    // generic error still keeps its code for the "226" check below.
                    try{
                        response_code = result.error_code;
                    }catch(Exception e){
                    }
                    // An empty display message throws in either branch, so the outer catch
                    // substitutes the generic error text while response_code keeps the server
                    // code; a non-empty message is shown to the user as it is.
                    if(result.display_message.compareTo("") == 0){
                        if(result.error_code.compareTo("connection_timeout") == 0){
                            throw new Exception();
                        }
                        else{
                            throw new Exception();
                        }
                    }
                    else{ // display message from server
                        response_code = result.error_code;
                        error_message = result.display_message;
                    }
                }
                else{ // successful call
                    JSONArray temp_array;
                    // Both lists are replaced before parsing starts.
                    account_list = new ArrayList<Account>();
                    card_list = new ArrayList<ArrayList<Card>>();
                    try{
                        // getJSONArray throws when the key is absent; the catch further down tells
                        // that case apart from a malformed entry.
                        temp_array = result.json_reply.getJSONArray("account_tfg");
                        int num_items = temp_array.length();

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.MONTH,2);

                        for(int i=0;i<num_items;i++){
                            Account temp_account = new Account();
                            JSONArray linked_cards;
                            // The inner card list is added before the account is parsed, so
                            // card_list.get(i) always lines up with account index i.
                            card_list.add(new ArrayList<Card>());
                            try{
                                linked_cards = temp_array.getJSONObject(i).getJSONArray("linkedcard_tfg");
                            }catch(Exception e){
                                linked_cards = new JSONArray();
                            }

                            // Each getString and getLong throws on a missing key, so any absent
                            // required field aborts the whole reply rather than yielding a
                            // half-filled account.
                            temp_account.logo_url = temp_array.getJSONObject(i).getString("image");
                            temp_account.server_id = "";
                            temp_account.name = temp_array.getJSONObject(i).getString("type");
                            temp_account.type = temp_array.getJSONObject(i).getString("type");
                            temp_account.mandatory = 1;
                            temp_account.account_number = "";
                            temp_account.card_number = temp_array.getJSONObject(i).getString("card_number");
                            // Amounts arrive as strings and go through the shared decimal
                            // formatter, then are narrowed to float.
                            temp_account.available = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("available")).floatValue();
                            temp_account.available_text = temp_array.getJSONObject(i).getString("available_text");
                            temp_account.balance_text = temp_array.getJSONObject(i).getString("balance_text");
                            temp_account.balance= temp_array.getJSONObject(i).getLong("balance");
                            temp_account.due_date = MiscHelper.getWiWalletDateFormmater4().parse(temp_array.getJSONObject(i).getString("due_date"));
                            temp_account.mobile_available = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("mobile_available")).floatValue();
                            temp_account.mobile_available_text = temp_array.getJSONObject(i).getString("mobile_available_text");
                            // An absent or empty pqa_amount stores -1.0f in credit_increase_from,
                            // and credit_increase_date is left unset. Otherwise commas are
                            // stripped first, so "1,500.00" reaches the parser as "1500.00", and
                            // pqa_end_date becomes required.
                            if(temp_array.getJSONObject(i).has("pqa_amount")){
                                if((temp_array.getJSONObject(i).getString("pqa_amount")).compareTo("")==0){
                                    temp_account.credit_increase_from = -1.0f;
                                }
                                else{
                                    temp_account.credit_increase_from = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("pqa_amount").replaceAll(",", "")).floatValue();
                                    temp_account.credit_increase_date = MiscHelper.getWiWalletDateFormmater4().parse(temp_array.getJSONObject(i).getString("pqa_end_date"));
                                }
                            }
                            else{
                                temp_account.credit_increase_from = -1.0f;
                            }
                            // The limit gets the same comma stripping as pqa_amount before
                            // parsing.
                            temp_account.credit_increase_to = MiscHelper.getDecimalFormatter().parse(temp_array.getJSONObject(i).getString("limit").replaceAll(",", "")).floatValue();
                            // Unlike the string amounts above, debt and balance are read directly
                            // as JSON longs.
                            temp_account.debt= temp_array.getJSONObject(i).getLong("due");
                            temp_account.due_text = temp_array.getJSONObject(i).getString("due_text");
                            // Matching is case-insensitive, so "Forced_On" counts as forced on.
                            // Any value other than the two forced ones falls back to optional. A
                            // missing key throws and fails the whole list.
                            if(temp_array.getJSONObject(i).getString("use_3dsecure").toLowerCase().compareTo("forced_on") == 0){
                                temp_account.secure3d_payment_option = Account.SECURE_FORCED_ON;
                            }
                            else if(temp_array.getJSONObject(i).getString("use_3dsecure").toLowerCase().compareTo("forced_off") == 0){
                                temp_account.secure3d_payment_option = Account.SECURE_FORCED_OFF;
                            }
                            else{
                                temp_account.secure3d_payment_option = Account.SECURE_OPTIONAL;
                            }
                            // An account is added only after all of its fields have parsed. A
                            // failing linked card afterwards fails the whole list as well.
                            account_list.add(temp_account);

                            // Cards go into the list at index i. Each card needs type, number,
                            // seq_num and details.name_on_card, and the first Card argument is
                            // always an empty string.
                            for(int j=0;j<linked_cards.length();j++){
                                JSONObject temp_card = linked_cards.getJSONObject(j);
                                card_list.get(i).add(new Card("",
                                        temp_card.getString("type"),
                                        temp_card.getString("number"),
                                        temp_card.getJSONObject("details").getString("name_on_card"),
                                        temp_card.getString("seq_num")
                                ));
                            }
                        }
                    }
                    catch(Exception e){
                        // A missing account_tfg means no accounts. A bad entry fails the whole
                        // reply, so no partial list is cached.
                        if(result.json_reply.has("account_tfg")){
                            // Rethrowing sends the failure to the outer catch, which replaces it
                            // with the generic error text, so the cache lines below are skipped.
                            throw e;
                        }
                    }
                    // Reached only with the complete list, which is cached so later screens reuse it
                    // without refetching.
                    PersistentHelper.accountList = account_list;
                    PersistentHelper.accountCardsList = card_list;
                }
            } catch (Exception e) {
                // Every exception from the request or the parsing ends here, so a malformed reply
                // and a network failure look the same to the user.
                Log.e(DEBUG_NAME, "" + e);
                e.printStackTrace();
                error_message = getResources().getString(R.string.generic_error);
            }// end of catch

            // error happened?
            if (error_message.compareTo("") != 0) {
                final String temp_response_code = response_code;
                final String temp_error = error_message;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog is dismissed before the isDestroyed check, so a screen that
                        // has already gone gets no alert and starts no activity.
                        progress_dialog.dismiss();
                        if(isDestroyed()){
                            return;
                        }
                        // Response code "226" opens Login with FLAG_ACTIVITY_CLEAR_TOP and closes
                        // this screen instead of showing the error.
                        if(temp_response_code.equals("226")){
                            Intent intent = new Intent(MagazineSubscribe.this, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else{
                            // The alert cannot be cancelled, and OK also finishes the screen,
                            // since without accounts there is nothing to subscribe with.
                            CustomDialog.Builder alert = new CustomDialog.Builder(current_activity);
                            alert.setTitle("Alert");
                            alert.setMessage(temp_error);
                            alert.setCancelable(false);
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                            alert.create().show();
                        }
                    }
                });
            } else {
                // Success posts updateUI, which builds the spinner and then dismisses the dialog.
                runOnUiThread(updateUI);
            }
        }// end of run
    };

    Thread thread = new Thread(null, temp_runnable, "getAccountsThread");
        thread.start();
    }


    /**
     * Receives clicks from the terms link and the subscribe button and dispatches on the view id.
     * The subscribe path checks for accounts, then the terms checkbox, and only then starts the
     * request thread.
     */
    public void magazine3ClickHandler(View view){
        final int index;
        // Passes the full terms text to TandC, while the summary stays on this screen.
        if(view.getId()==R.id.magazine3_terms_and_conditions_link){
            Intent intent = new Intent(current_activity, TandC.class);
            intent.putExtra("fi.melvono.tfg.tandc.tc", tc_full);
            startActivity(intent);
        }
        else if(view.getId()==R.id.m3_button_subscribe){
            if(this.noaccounts){
                showNotificationSingle("There are no accounts available");
            }
            else{
                // Spinner position equals the account_list index because buildSpinner adds names
                // in list order; for example, the second entry picks account_list.get(1).
                index = account_spinner.getSelectedItemPosition();
                try{
                    Log.d("index",""+index);
                }catch(Exception e){
                }

                boolean checked = ((CheckBox)findViewById(R.id.magazine3_terms_and_conditions_checkbox)).isChecked();
                if(!checked){
                    showNotificationSingle("Please accept the terms and conditions, before continuing");
                }
                else{
                    // The card number is read on the UI thread into a final local, so the worker
                    // does not read account_list later.
                    final String account_card_num = account_list.get(index).card_number;
                    // Reassigns the shared progress_dialog field, which this request's callbacks
                    // and onDestroy then dismiss.
                    progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Subscribing to magazine", true);

                    Runnable subscribeToMagazine = new Runnable() {
                        public void run() {
                            String error_message = "";
                            String response_code = "";
                            try {
                                // The subscription is identified by the magazine's code and the
                                // selected account's card number.
                                ConnectionReturnType result = ProductHelper.getInstance().subscribeToProduct(magazine.code, account_card_num);
                                if(!result.success){
                                    try{
                                        response_code = result.error_code;
                                    }catch(Exception e){
                                    }
                                    // Same error mapping as in refreshList: an empty display
                                    // message becomes the generic error, and the server code is
                                    // kept for the "226" check.
                                    if(result.display_message.compareTo("") == 0){
                                        if(result.error_code.compareTo("connection_timeout") == 0){
                                            throw new Exception();
                                        }
                                        else{
                                            throw new Exception();
                                        }
                                    }
                                    else{ // display message from server
                                        response_code = result.error_code;
                                        error_message = result.display_message;
                                    }
                                }
                                else{ // successful call
                                    // On success the cached magazine list is set to null, dropping
                                    // data that predates this subscription.
                                    PersistentHelper.magazineList = null;
                                }
                            } catch (Exception e) {
                                Log.e(DEBUG_NAME, "" + e);
                                e.printStackTrace();
                                error_message = getResources().getString(R.string.generic_error);
                            }// end of catch

                            // error happened?
                            if (error_message.compareTo("") != 0) {
                                final String temp_error = error_message;
                                final String temp_response_code = response_code;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progress_dialog.dismiss();
                                        if(isDestroyed()){
                                            return;
                                        }
                                        if(temp_response_code.equals("226")){
                                            Intent intent = new Intent(MagazineSubscribe.this, Login.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        } else{
                                            // Unlike the account fetch failure, OK here only
                                            // closes the dialog and leaves the user on this screen
                                            // with the selection intact.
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
                            } else {
                                // Success dismisses the dialog, opens MagSuc with a message naming
                                // the magazine, and finishes this screen so Back does not return
                                // to it.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progress_dialog.dismiss();
                                        String success_message;
                                        success_message = "You have successfully subscribed to "+magazine.name+" magazine and will start receiving your subscription with your statement from next month";
                                        Intent intent = new Intent(current_activity, MagSuc.class);
                                        intent.putExtra("fi.melvono.tfg.magazinelist.msg", success_message);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }// end of run
                    };

                    Thread thread = new Thread(null, subscribeToMagazine, "subscribeToMagazineThread");
                    thread.start();
                }// end of tandc checked
            }
        }
    }

    /**
     * Shows a long toast centred on screen, with the default x and y offsets halved.
     */
    private void showNotificationSingle(String text) {
        Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
        msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
        msg.show();
    }
}
