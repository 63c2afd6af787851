/*
 * Shows a payment form for one account and submits the entered amount to the payment server.
 * onCreate fills the fields from the launching intent, or from the saved bundle after a recreate,
 * and sets the 3D Secure option. The proceed handler converts the typed amount into a whole-cent
 * string, checks it, and starts PayAccountRunnable on a worker thread with a progress dialog. On
 * success the runnable clears the shared account list, returns RESULT_OK with a close flag, and
 * opens the server's redirect URL. On failure it either goes to Login or shows the error inline.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.PaymentHelper;

public class PayAccount extends CustomActivity{

	private final String DEBUG_NAME = "[PayAccount]";
	
	/**
	 * Display values for the account; they are written to the bundle in onSaveInstanceState and
	 * read back in onCreate.
	 */
	public String name;
	public String card_number;
	public String current_owe;
	public String current_due;
	public int secure_option;
	public String url;
	
	private ProgressDialog progress_dialog;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account);
		setCustomTitle("Pay Account");
		
		try{
		// A non-null bundle means the activity is being recreated, so the saved values are used
		// instead of the intent extras.
		if(savedInstanceState != null){
			name = savedInstanceState.getString("name");
			card_number = savedInstanceState.getString("card_number");
			current_owe = savedInstanceState.getString("current_owe");
			current_due = savedInstanceState.getString("current_due");
			secure_option = savedInstanceState.getInt("secure_option");
			url = savedInstanceState.getString("url");
		}
		else{
	    	name = getIntent().getStringExtra("fi.melvono.tfg.screen.pay_account.name");
	    	card_number = getIntent().getStringExtra("fi.melvono.tfg.screen.pay_account.card_number");
	    	current_owe = getIntent().getStringExtra("fi.melvono.tfg.screen.pay_account.current_owe");
	    	current_due = getIntent().getStringExtra("fi.melvono.tfg.screen.pay_account.current_due");
	    	// A missing extra gives -1, which matches neither forced option and falls through to
	    	// the optional checkbox.
	    	secure_option = getIntent().getIntExtra("fi.melvono.tfg.screen.pay_account.secure_option", -1);
	    	url = getIntent().getStringExtra("fi.melvono.tfg.screen.pay_account.url");
		}
		
		
		((TextView)findViewById(R.id.pa_name)).setText(name);
		((TextView)findViewById(R.id.pa_card_number)).setText("Card number: " + card_number);
		((TextView)findViewById(R.id.pa_what_i_owe)).setText("Balance: " + current_owe);
		((TextView)findViewById(R.id.pa_to_pay)).setText("Amount to pay ");
		((TextView)findViewById(R.id.pa_note)).setText("You may pay your account with either a cheque or credit card.");
		((EditText)findViewById(R.id.pa_amount)).setText(current_due);
		
		// FORCED_ON shows the box checked and locked, FORCED_OFF hides the row and unchecks it,
		// and any other value leaves the choice to the user.
		if(secure_option ==  Account.SECURE_FORCED_ON){
			((TextView)findViewById(R.id.pa_checkbox_3dsecure_text)).setText("I want to make my payment 3D secure");
			((CheckBox)findViewById(R.id.pa_checkbox_3dsecure)).setChecked(true);
			((CheckBox)findViewById(R.id.pa_checkbox_3dsecure)).setEnabled(false);
		} else if(secure_option == Account.SECURE_FORCED_OFF){
			((LinearLayout)findViewById(R.id.pa_layout_3dsecure)).setVisibility(LinearLayout.GONE);
			((CheckBox)findViewById(R.id.pa_checkbox_3dsecure)).setChecked(false);
		} else{
			((TextView)findViewById(R.id.pa_checkbox_3dsecure_text)).setText("I want to make my payment 3D secure (optional).");
			((CheckBox)findViewById(R.id.pa_checkbox_3dsecure)).setChecked(false);
			((CheckBox)findViewById(R.id.pa_checkbox_3dsecure)).setEnabled(true);
		}		
		
		ImageView im = (ImageView)findViewById(R.id.pa_logo);
		// Loads the logo from url, showing loading_image until it arrives.
		UrlImageViewHelper.setUrlDrawable(im, url, R.drawable.loading_image, null);
		}
		catch(Exception e){
			// Any exception during setup replaces the form with a dialog that cannot be cancelled;
			// OK goes to Login with CLEAR_TOP.
			e.printStackTrace();
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
        	alert.setTitle("Error");
        	alert.setMessage("Data got corrupted, please contact support");
        	alert.setCancelable(false);
        	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			Intent i = new Intent(PayAccount.this,Login.class);
        			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(i);
        			dialog.cancel();
        		}
        	});
        	alert.create().show();
		}
	}
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	Log.i(DEBUG_NAME, "saving instance state " + savedInstanceState);
        // These keys must match the ones read in onCreate, or a recreated screen shows nulls and a
        // secure_option of 0.
        savedInstanceState.putString("name", name);
        savedInstanceState.putString("card_number", card_number);
        savedInstanceState.putString("current_owe", current_owe);
        savedInstanceState.putString("current_due", current_due);
        savedInstanceState.putInt("secure_option", secure_option);
        savedInstanceState.putString("url", url);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    public void payAccountClickHandler(View v) {
    	switch(v.getId()){
			case R.id.pa_button_cancel:
				finish();
				break;
			case R.id.pa_button_proceed:
				String error_list = "";
				String amount = "" + ((EditText)findViewById(R.id.pa_amount)).getText();
				// Thousands separators are removed before the cents conversion, e.g. "1,234.5"
				// becomes "1234.5".
				amount = amount.replace(",", "");
				// the amount is converted to cents: two digits after the dot, dot removed
				if(amount.indexOf('.') == 0){
					int after_dot_length = amount.substring(amount.indexOf('.')).length() -1; // number of characters after the dot
					switch(after_dot_length){
						case 0: // only a dot
							// A lone "." becomes "0", which is then rejected by the
							// positive-amount check.
							amount = "0";
							break;
						case 1:
							// ".5" becomes ".50" and then "50" cents.
							amount = amount + "0";
							amount = amount.replace(".", "");
							break;
						case 2:
							amount = amount.replace(".", "");
							break;
						default: // truncate anything after the second digit after the dot
							// ".567" is cut to ".56", which gives "56" cents.
							amount = amount.substring(0, amount.indexOf('.') + 3);
							amount = amount.replace(".", "");
							break;
					}
				}
				else if(amount.indexOf('.') > 0){
					int after_dot_length = amount.substring(amount.indexOf('.')).length() -1; // number of characters after the dot
					switch(after_dot_length){
						case 0:
							// "12." becomes "12.00" and then "1200".
							amount = amount + "00";
							amount = amount.replace(".", "");
							break;
						case 1:
							amount = amount + "0";
							// "1234.5" becomes "1234.50" and then "123450".
							amount = amount.replace(".", "");
							break;
						case 2:
							amount = amount.replace(".", "");
							break;
						default: // truncate anything after the second digit after the dot
							// "12.345" is cut to "12.34", which gives "1234".
							amount = amount.substring(0, amount.indexOf('.') + 3);
							amount = amount.replace(".", "");
							break;
					}
				}
				else if(amount.compareTo("") != 0){
					// No dot means whole units, so "12" becomes "1200". An empty amount stays empty.
					amount = amount + "00";
				}
				
				
				boolean is_3d_secure;
				
				if(((CheckBox)findViewById(R.id.pa_checkbox_3dsecure)).isChecked()){
					is_3d_secure = true;
				}
				else{
					is_3d_secure = false;
				}

				
				// Error messages are collected into one string, with a newline between them, and
				// shown together.
				if(amount.compareTo("") == 0){
					if(error_list.compareTo("") == 0){
						error_list = error_list + "Please enter an amount to pay";
					}
					else {
						error_list = error_list + "\nPlease enter an amount to pay";
					}
				}
				else {
					float amount_float = (float) 0.0;
					try {
						// If parsing fails, amount_float stays 0, so the positive-amount message
						// is added after the invalid-amount one.
						amount_float = Float.parseFloat(amount);
					} catch (Exception e){
						if(error_list.compareTo("") == 0){
							error_list = error_list + "Please enter a valid amount";
						}
						else {
							error_list = error_list + "\nPlease enter a valid amount";
						}
					}
					if(amount_float <= 0.0){
						if(error_list.compareTo("") == 0){
							error_list = error_list + "Please enter a positive amount";
						}
						else {
							error_list = error_list + "\nPlease enter a positive amount";
						}
					}
				}

				if(error_list.compareTo("") != 0){
					showNotificationSingle(error_list);
				}
				
				else{
					progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving data",true);

					// The value sent is the cents string parsed as a float, e.g. "1250" becomes
					// 1250.0.
					Thread thread =  new Thread(null, new PayAccountRunnable(this, Float.parseFloat(amount), is_3d_secure), "PayAccountThread");
					thread.start();
				}
				break;
    	}
    }
    
    /**
     * Worker that runs the payment call; the result comes back through runOnUiThread and the
     * progress_dialog field of the outer activity.
     */
    private class PayAccountRunnable implements Runnable{
    	
    	Context context;
    	boolean is_3d_secure;
    	float amount;
    	
    	public PayAccountRunnable(Context context, float amount, boolean is_3d_secure){
    		this.context = context;
    		this.amount = amount;
    		this.is_3d_secure = is_3d_secure;
    	}
    	
        @Override
		public void run() {
        	
        	String error_message = "";
        	String error_code = "";
        	String redirect_url = "";

        	try{
        		PaymentHelper PH = PaymentHelper.getInstance();
        		
        		
        		// Uses the outer card_number field and the fixed currency code "ZAR".
        		ConnectionReturnType result = PH.payAccount(amount, "ZAR", card_number, is_3d_secure);

        		if(!result.success){
        			try{
        				error_code = result.error_code;
        			}
        			catch(Exception e){
        				// do nothing
        			}
        			
        			// Both branches throw, so a failure without a display message becomes the
        			// generic error.
        			if(result.display_message.compareTo("") == 0){
        				if(result.error_code.compareTo("connection_timeout") == 0){
        					throw new Exception();
        				}
        				else{
        					// TODO: handle when custom error message is not available
        					throw new Exception();
        				}
        			}
        			else{
        				error_message = result.display_message;
        				error_code = result.error_code;
        			}
        		}
        		else{
        			// The tran_id value is not kept, but getString throws if it is absent, which
        			// sends the reply down the error path.
        			result.json_reply.getString("tran_id");
        			redirect_url = result.json_reply.getString("redirect");
        		}
        	}

        	catch(Exception e){
        		Log.e(DEBUG_NAME,"" + e);
        		e.printStackTrace();
        		error_message = getResources().getString(R.string.generic_error);
        	}

        	if(error_message.compareTo("") != 0){
        		final String temp_error = error_message;
        		final String temp_response_code = error_code;
        		runOnUiThread(new Runnable() {
	    			public void run() {
	    				progress_dialog.dismiss();
	    				// Error code 226 goes to Login with CLEAR_TOP and closes this screen;
	    				// other errors stay on screen so the amount can be edited.
	    				if (temp_response_code.equals("226")){
	    					Intent intent = new Intent(PayAccount.this,Login.class);
	    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    					startActivity(intent);
	    					finish();
	    				}
	    				else {
	    					showNotificationSingle(temp_error);
	    				}
	    			}
	    		});
        	}
        	else{
        		progress_dialog.dismiss();
        		final String url = redirect_url;
        		runOnUiThread(new Runnable() {
	    			public void run() {
	    				// Clears the shared account list after a successful payment.
	    				PersistentHelper.accountList = null;
	    				Intent toreturn = new Intent();
	    				toreturn.putExtra("fi.melvono.tfg.screen.pay_account.do_close_app", true);
	    				// The result is set before finish so the calling activity receives
	    				// RESULT_OK and the do_close_app flag.
	    				setResult(RESULT_OK, toreturn);
	    				finish();
	    				// Opens the redirect URL in whatever app handles ACTION_VIEW for it, after
	    				// this screen has been finished.
	    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    			}
	    		});
        	}
        }
    }
    
    private void showError(String s){
    	Toast msg = Toast.makeText(this,
                s
                , Toast.LENGTH_LONG);
    		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
    		msg.show();
    }
    
    /**
     * Shows the text in the inline error notice and makes it visible; the screen stays open.
     */
    private void showNotificationSingle(String text){
    	((TextView) findViewById(R.id.pa_notice_error_text)).setText(text);
		((RelativeLayout) findViewById(R.id.pa_layout_notice_error)).setVisibility(View.VISIBLE);
    }
}
