/*
 * Shows the settings menu and routes each button to its screen; the communication-preferences
 * button first makes sure a preference tree is available. On first use a progress dialog is shown,
 * and getComPrefsRunnable fetches the tree on a background thread. The three recursive parse
 * methods turn the JSON into nested PrefGroup, PrefBrand and Pref objects, and the runnable caches
 * the list in PersistentHelper.comPreferences and opens ComPref on the UI thread. Later clicks
 * reuse the cached list instead of fetching again, while setComPrefsRunnable sends a list to the
 * server and reports the outcome with a toast. Both runnables dismiss progress_dialog, so it must
 * be showing before either thread starts.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Pref;
import fi.melvono.tfg.datatypes.PrefBrand;
import fi.melvono.tfg.datatypes.PrefGroup;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.ComPrefHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Settings extends CustomActivity{

	private static final String DEBUG_NAME = "[Settings]";
	
	/**
	 * Holds this activity so the anonymous runnables and intents can use it as their Context; it
	 * is set in onCreate, so it is null before that.
	 */
	private CustomActivity current_activity;
	/**
	 * Shared state: the click handler shows this dialog and whichever runnable finishes later
	 * dismisses it.
	 */
	private ProgressDialog progress_dialog;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        setCustomTitle("Settings");
        setTitleBarTheme("grey");
        current_activity = this;
	 }
	 
	
	/**
	 * Dispatches on the clicked view's id; any id not listed in the switch does nothing.
	 */
	public void settingsClickHandler(View view){
		
		Intent intent;
		
		switch(view.getId()){
		
			case R.id.settings_button_personal_details:
				intent = new Intent(current_activity,PersonalDetails.class);
				startActivity(intent);
				break;
				
			case R.id.settings_button_communication:
				
				// A null cache means preferences have not been fetched, so a network call is
				// needed; the worker thread posts its outcome back through runOnUiThread.
				if(PersistentHelper.comPreferences == null){
					progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving Preferences", true);
					// The fetch runs off the UI thread so the progress dialog stays visible while
					// the network call blocks.
					Thread thread = new Thread(null, new getComPrefsRunnable(this), "SendOTPThread");
					thread.start();
					
				}else{
					
					// On the cached path the list travels as a Serializable extra, so the
					// PrefGroup objects it holds must serialize too. This path uses startActivity
					// and finishes Settings, so no result comes back here.
					Intent myIntent = new Intent(current_activity, ComPref.class);
					myIntent.putExtra("fi.melvono.tfg.screen.com_pref.is_first", true);	
					myIntent.putExtra("fi.melvono.tfg.screen.com_pref.group_list",PersistentHelper.comPreferences);
					myIntent.putExtra("fi.melvono.tfg.screen.com_pref.title", "Communication preferences");
					startActivity(myIntent);
					finish();
				}
				
				
				break;
				
			case R.id.settings_button_change_password:
				intent = new Intent(current_activity,ChangePassword.class);
				startActivity(intent);
				break;
				
			case R.id.settings_button_contact_us:
				intent = new Intent(current_activity,ContactList.class);
				startActivity(intent);
				break;
			
			case R.id.settings_button_help:
				intent = new Intent(current_activity,Help1.class);
				startActivity(intent);
				break;
				
			case R.id.settings_button_legal:
				intent = new Intent(current_activity,LegalList.class);
				startActivity(intent);
				break;
				
		}
		
	}
	
	/**
	 * Recursively turns a JSON array of group objects into PrefGroup objects; a missing name
	 * becomes an empty string, and a missing prefgroup or prefbrand key becomes an empty list.
	 * Each element is parsed in its own try, so a malformed element is logged and skipped while
	 * the others are kept. For example, an array of three where the second has a non-array
	 * prefgroup returns two groups.
	 */
	private ArrayList<PrefGroup> parsePrefGroup(JSONArray toparse){
		
		int num_items = toparse.length();
		ArrayList<PrefGroup> toreturn = new ArrayList<PrefGroup>();
		
		for (int i = 0; i < num_items; i++) {
			
			try {
				
				JSONObject temp_json_object = toparse.getJSONObject(i);
				String temp_name;
				ArrayList<PrefGroup> temp_group_list;
				ArrayList<PrefBrand> temp_brand_list;
				
				if(temp_json_object.has("name")){
					temp_name = temp_json_object.getString("name");
				}else{
					temp_name = "";
				}
				
				if(temp_json_object.has("prefgroup")){
					// The recursion follows the nesting depth of the JSON, so the returned tree
					// mirrors the reply's shape.
					temp_group_list = parsePrefGroup(temp_json_object.getJSONArray("prefgroup"));
				}else{
					temp_group_list = new ArrayList<PrefGroup>();
				}
				
				if(temp_json_object.has("prefbrand")){
					temp_brand_list = parsePrefBrand(temp_json_object.getJSONArray("prefbrand"));
					// Brands inside nested groups are sorted with PrefBrandComparatorByOrder
					// before being stored; that comparator decides where ORDER_NONE entries land.
					Collections.sort(temp_brand_list, new PrefBrand.PrefBrandComparatorByOrder());
				}else{
					temp_brand_list = new ArrayList<PrefBrand>();
				}
				
				toreturn.add(new PrefGroup(temp_name,temp_group_list,temp_brand_list));
				
			} catch (Exception e) {
				
				Log.i(DEBUG_NAME,"Could not parse PrefGroup");
				e.printStackTrace();
				
			}
		}
		
		return toreturn;
		
	}
	
	/**
	 * Builds PrefBrand objects from a JSON array. Missing string fields become empty strings, a
	 * missing order becomes PrefBrand.ORDER_NONE and a missing pref array becomes an empty list.
	 * An element that fails, for instance with an order getInt cannot convert, is logged and
	 * dropped without affecting its neighbours.
	 */
	private ArrayList<PrefBrand> parsePrefBrand(JSONArray toparse){
		
		int num_items = toparse.length();
		ArrayList<PrefBrand> toreturn = new ArrayList<PrefBrand>();
		
		for (int i = 0; i < num_items; i++) {
			
			try {
				
				JSONObject temp_json_object = toparse.getJSONObject(i);
				String temp_name, temp_id, temp_type;
				int temp_order;
				ArrayList<Pref> temp_pref_list;
				
				if(temp_json_object.has("name")){
					temp_name = temp_json_object.getString("name");
				}else{
					temp_name = "";
				}
				
				
				if(temp_json_object.has("id")){
					temp_id = temp_json_object.getString("id");
				}else{
					temp_id = "";
				}
				
				if(temp_json_object.has("order")){
					temp_order = temp_json_object.getInt("order");
				}else{
					temp_order = PrefBrand.ORDER_NONE;
				}
				
				if(temp_json_object.has("brand_type")){
					temp_type = temp_json_object.getString("brand_type");
				}else{
					temp_type = "";
				}
				
				if(temp_json_object.has("pref")){
					// The brand's name is handed down so each Pref records which brand it belongs
					// to.
					temp_pref_list = parsePref(temp_json_object.getJSONArray("pref"), temp_name);
				}else{
					temp_pref_list = new ArrayList<Pref>();
				}
				
				toreturn.add(new PrefBrand(temp_id,temp_name,temp_type,temp_order,temp_pref_list));
				
			} catch (Exception e) {
				
				Log.i(DEBUG_NAME,"Could not parse PrefBrand");
				e.printStackTrace();
				
			}
		}
		
		return toreturn;
		
	}
	
	/**
	 * Creates one Pref per element from its type and boolean value, with an empty type and false
	 * as defaults. A value that getBoolean cannot read throws, and only that element is skipped.
	 */
	private ArrayList<Pref> parsePref(JSONArray toparse,String brandName){
		
		int num_items = toparse.length();
		ArrayList<Pref> toreturn = new ArrayList<Pref>();
		
		for (int i = 0; i < num_items; i++) {
			
			try {
				
				JSONObject temp_json_object = toparse.getJSONObject(i);
				String temp_type;
				boolean temp_value;
				
				
				if(temp_json_object.has("type")){
					temp_type = temp_json_object.getString("type");
				}else{
					temp_type = "";
				}
				
				
				if(temp_json_object.has("value")){
					temp_value = temp_json_object.getBoolean("value");
				}else{
					temp_value = false;
				}
				
				
				toreturn.add(new Pref(temp_type,temp_value,brandName));
				
			} catch (Exception e) {
				
				Log.i(DEBUG_NAME,"Could not parse Pref");
				e.printStackTrace();
				
			}
		}
		
		return toreturn;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {

	    super.onActivityResult(requestCode, resultCode, data);

	}
	
	private void showError(String text){
    	
    	Toast msg = Toast.makeText( current_activity,
	    		   					text,
	    		   					Toast.LENGTH_LONG);
	    msg.setGravity( Gravity.CENTER , msg.getXOffset() / 2, msg.getYOffset() / 2);
	    msg.show();
    	
    }
	
	
	/**
	 * Worker that uploads a preference list and reports the result on the UI thread; it dismisses
	 * Settings' progress_dialog, so that dialog must already be showing when run starts.
	 */
	private class setComPrefsRunnable implements Runnable{

		Context context;
		ArrayList<PrefGroup> group_list;
		
		public setComPrefsRunnable(Context context,ArrayList<PrefGroup> group_list){
			this.context = context;
			this.group_list = group_list;
		}
		
		@Override
		public void run() {
			
			
			// An empty error_message after the try means success; any non-empty text selects the
			// failure branch below.
			String error_message = "";
			String error_code = "";
			
			try{
				
				Log.d("group_list",group_list.toString());
				final ConnectionReturnType result = ComPrefHelper.getInstance().setComPrefs(this.group_list);
				
				if(!result.success){
					
					try {
						error_code = result.error_code;
					} catch (Exception e) {}
					

					// A server-supplied display message is shown as is. Without one, both branches
					// throw, so the catch replaces the message with the generic error string.
					if(result.display_message.compareTo("")!=0){
						
						error_message = result.display_message;
						error_code = result.error_code;
						
					}else{
						
						if(result.error_code.compareTo("connection_timeout")==0){
							throw(new Exception());
						}else{
							throw(new Exception());
						}
						
					}
		
				}
				
			}catch (Exception e){
				
				Log.e(DEBUG_NAME,""+e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);	
			
			}
			
			//close dialog and display message according to success or failure
			
			if(error_message.compareTo("")!=0){
				
	        	final String temp_error = error_message;
	        	final String temp_response_code = error_code;
	        	runOnUiThread(new Runnable() {
		            public void run() {
		            	
		            	
		            	progress_dialog.dismiss();
		            	// Error code 226 sends the user to Login with FLAG_ACTIVITY_CLEAR_TOP and
		            	// closes Settings instead of showing a toast.
		            	if(temp_response_code.equals("226")){
		            		
	            			// will take the user to the login screen
	            			
	            			Intent intent = new Intent(Settings.this, Login.class);
                			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                			startActivity(intent);
                			finish();
	            			
	            		}else{
	            		
	            			showError(temp_error);
	            			
		            	}
	            		
		            }
	            });
				
	        }else{
	        	
	        	progress_dialog.dismiss();
	        	runOnUiThread(new Runnable() { 
		            public void run() {
		            	
		            	Toast msg = Toast.makeText( current_activity,
			    		   					"Preferences have been updated",
			    		   					Toast.LENGTH_LONG);
				    msg.setGravity( Gravity.CENTER , msg.getXOffset() / 2, msg.getYOffset() / 2);
				    msg.show();
		            	
		            }
	            });
	        	
	        }
			
		}
		
		
	}
	
	/**
	 * Worker that fetches the preference tree. On success it caches the parsed list and opens
	 * ComPref for a result; on failure it shows an error or returns to Login.
	 */
	private class getComPrefsRunnable implements Runnable{

		Context context;
		
		public getComPrefsRunnable(Context context){
			this.context = context;
		}
		
		@Override
		public void run() {
			
			ArrayList<PrefGroup> pref_group_list = null;
			String error_message = "";
			String error_code = "";
			
			try{
				
				final ConnectionReturnType result = ComPrefHelper.getInstance().getComPrefs();
				
				if(result.success){ //if successful retrieve data and pass it on to the next activity
					
					//------------------------ retrieved data in result.json_reply --------------------------------------
				
					pref_group_list = new ArrayList<PrefGroup>();
					
					// The reply must contain a prefgroup array; if it is absent, getJSONArray
					// throws and the fetch ends with the generic error. This top level repeats
					// parsePrefGroup's logic but has no per-element try, so one bad element fails
					// the whole fetch. Top-level brand lists also keep the server's order instead
					// of being sorted.
					int num_items = result.json_reply.getJSONArray("prefgroup").length();
					
					for(int i=0;i<num_items;i++){
						
						JSONObject temp_json_object = result.json_reply.getJSONArray("prefgroup").getJSONObject(i);
						String temp_name;
						ArrayList<PrefGroup> temp_group_list;
						ArrayList<PrefBrand> temp_brand_list;
						
						if(temp_json_object.has("name")){
							temp_name = temp_json_object.getString("name");
						}else{
							temp_name = "";
						}
						
						if(temp_json_object.has("prefgroup")){
							temp_group_list = parsePrefGroup(temp_json_object.getJSONArray("prefgroup"));
						}else{
							temp_group_list = new ArrayList<PrefGroup>();
						}
						
						if(temp_json_object.has("prefbrand")){
							temp_brand_list = parsePrefBrand(temp_json_object.getJSONArray("prefbrand"));
						}else{
							temp_brand_list = new ArrayList<PrefBrand>();
						}
						
						pref_group_list.add(new PrefGroup(temp_name,temp_group_list,temp_brand_list));
						
					}
					
					Log.i(DEBUG_NAME,"Got Data: "+pref_group_list);
					
				}else{
					
					try {
						// The code is captured first so the 226 check on the UI thread still sees
						// it when the branch below throws to the generic message.
						error_code = result.error_code;
					} catch (Exception e) {}
					
					if(result.display_message.compareTo("")!=0){
						
						error_message = result.display_message;
						
					}else{
						
						if(result.error_code.compareTo("connection_timeout")==0){
							throw(new Exception());
						}else{
							throw(new Exception());
						}
						
					}
					
				}
				
			}catch (Exception e){
				
				Log.e(DEBUG_NAME,""+e);
				e.printStackTrace();
				error_message = getResources().getString(R.string.generic_error);
			
			}
			
			//open com_pref activity and pass data
			
			if(error_message.compareTo("")!=0){
				
				final String temp_error = error_message;
				final String temp_response_code = error_code;
	        	runOnUiThread(new Runnable() {
		            public void run() {
		            	
		            	progress_dialog.dismiss();
		            	if(temp_response_code.equals("226")){
		            		
	            			// will take the user to the login screen
	            			
	            			Intent intent = new Intent(Settings.this, Login.class);
                			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                			startActivity(intent);
                			finish();
	            			
	            		}else{
	            		
	            			showError(temp_error);
	            			
		            	}
	            		
	            	}
	            });
				
	        }else{
	        	
	        	progress_dialog.dismiss();
	        	final ArrayList<PrefGroup> temp_pref_group_list = pref_group_list;
	        	// The cache is written before ComPref opens, so later clicks on the communication
	        	// button skip the network call.
	        	PersistentHelper.comPreferences = pref_group_list;
	        	runOnUiThread(new Runnable() {
		            public void run() {
		            	
		            	Intent intent;
		            	intent = new Intent(current_activity,ComPref.class);
		            	intent.putExtra("fi.melvono.tfg.screen.com_pref.is_first",true);
		            	intent.putExtra("fi.melvono.tfg.screen.com_pref.group_list",temp_pref_group_list);
		            	intent.putExtra("fi.melvono.tfg.screen.com_pref.title", "Communication preferences");
		            	// Unlike the cached path, Settings stays open and waits for a result under
		            	// CALLBACK_COM_PREF_GENERAL, which onActivityResult only passes to the
		            	// superclass.
		            	startActivityForResult(intent, VariableManager.CALLBACK_COM_PREF_GENERAL);		
		            	
		            }
	            });
	        	
	        }
			
		}
		
		
		
	}
	
	
}
