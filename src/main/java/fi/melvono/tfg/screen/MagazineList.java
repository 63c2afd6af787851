package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Product;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.ProductHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the "Publication" products from the server, with each row showing the subscription state
 * and opening MagazineInfo when tapped.
 */
public class MagazineList extends CustomActivity
{
	private static final String DEBUG_NAME = "["+ "MagazineList" + "]";
	
	private TextView empty_list;
	private Activity current_activity;
	private ArrayList<Product> magazines;

	private ProgressDialog progress_dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    
		//set the display content
		setContentView(R.layout.magazine1);
		
		//set the title
		setCustomTitle("Magazines");

		current_activity = this;
		
		//retrieve the empty list text view
		empty_list = (TextView) findViewById(R.id.magazine_list_empty);
		// Hidden until updateUI knows whether the list is empty.
		empty_list.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The list is cached in PersistentHelper.magazineList and set only after a successful
		// parse. Later resumes redraw from the cache with no server call. After a failure it stays
		// null, so the next resume tries again.
		if(PersistentHelper.magazineList == null)
			refreshList();
		else
		{
			magazines = PersistentHelper.magazineList;
			updateUI();
		}
	}
	
	/**
	 * Releases the progress dialog, so a request still running when the screen goes does not leak
	 * its window; the worker's later dismiss is then a no-op.
	 */
	@Override
	public void onDestroy()
	{
		if(progress_dialog != null)
			progress_dialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * refresh the list of magazines and save the values to memory
	 * @param none
	 * @return none
	 */
	private void refreshList()
	{
		//create a runnable to run on the UI thread (this will be called by the thread below)
		final Runnable updateUI = new Runnable()
		{
			public void run()
			{
				// The list is drawn before the dialog is dismissed.
				updateUI();
				progress_dialog.dismiss();
			}
		};
		
		//show a progress bar, first dismissing that of a refresh still running from an earlier
		//resume, whose worker can no longer reach it
		if(progress_dialog != null)
			progress_dialog.dismiss();
		progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving magazines", true);
		
		//this is the thread responsible for talking to the server
		Runnable getMagazines = new Runnable()
		{
			public void run()
			{
				ConnectionReturnType result;
				String response_code = "";
				String error_message = "";
			
				try
				{
					result = ProductHelper.getInstance().getProducts("Publication");
					
					//check if it was a success or not
					if(!result.success)
					{
						try
						{
							response_code = result.error_code;
						}catch (Exception e) {;}
						
						//did the server return any error messages?
						if(result.display_message.compareTo("") != 0)
						{
							//set the error message to display
							response_code = result.error_code;
							error_message = result.display_message;
						}
						else//no error message from the server
						{
							if (result.error_code.compareTo("connection_timeout") == 0)
								throw new Exception();
							else
								throw new Exception();
						}
					}
					else//response from the server was good
					{
						//initialise the array
						magazines = new ArrayList<Product>();
						
						//if there was more than 0 magazines
						if(result.json_reply.has("product"))
						{
							//retrieve the reply
							JSONObject temp_json_object = result.json_reply;
							JSONArray temp_json_array;
							int num_items;
							
							//get the amount of items in the list and create a counter
							temp_json_array = temp_json_object.getJSONArray("product");
							num_items = temp_json_array.length();
							
							//on each iteration of this loop, fetch the details of a magazine and save it to the array
							for(int i = 0; i < num_items; i++)
							{
								//extract the magazine from the json reply
								temp_json_object = temp_json_array.getJSONObject(i);
								
								//create a new Product object to save the temporary values
								Product temp_product = new Product(
										temp_json_object.getString("id"),
										temp_json_object.getString("code"),
										temp_json_object.getString("type"),
										temp_json_object.getString("name"),
										temp_json_object.getString("description"),
										temp_json_object.getString("availability"),
										temp_json_object.getString("image"));
								
								//add the object to the array list
								magazines.add(temp_product);
							}
						}
						
						//save to memory
						PersistentHelper.magazineList = magazines;
					}
				}
				catch(Exception e)
				{
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					error_message = getResources().getString(R.string.generic_error);
				}
				
				//display the error message (if any) or refresh the content
				if(error_message.compareTo("") != 0)
				{
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							progress_dialog.dismiss();
							if(isDestroyed())
								return;
							//bring the user to the login screen if the server responded with code 226
							if(temp_response_code.equals("226"))
							{
								Intent home = new Intent(MagazineList.this, Login.class);
								home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(home);
								finish();
							}
							else
							{
								showNotificationSingle(temp_error);
								finish();
							}
						}
					});
				}
				else
				{
					runOnUiThread(updateUI);
				}
			}
		};
		//start the thread
		Thread thread = new Thread(null, getMagazines, "getMagazinesThread"); 
		thread.start();
	}
	
	/*
	 * this is done in the runOnUI thread
	 */
	public void updateUI()
	{
		//create the inflater and layout elements
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout main_linear_layout = (LinearLayout) findViewById(R.id.magazine_list_linear_layout);
		int num_items = magazines.size();
		
		//clear the existing layout
		main_linear_layout.removeAllViews();
		
		//check if there are any magazines to be shown
		//if there isn't, show the specified message
		if(num_items == 0)
		{
			empty_list.setVisibility(View.VISIBLE);
			main_linear_layout.setVisibility(View.GONE);
		}
		else
		{
			empty_list.setVisibility(View.GONE);
			main_linear_layout.setVisibility(View.VISIBLE);
		}
		
		//add all the new ones
		for(int i = 0; i < num_items; i++)
		{
			final RelativeLayout list_item_layout = (RelativeLayout) inflater.inflate(R.layout.list_item_magazine, null);
			
			//hide the top divider
			if(i == 0)
				((LinearLayout)list_item_layout.findViewById(R.id.magazine_divider)).setVisibility(View.INVISIBLE);
			
			//retrieve all the list item elements
			ImageView subscribed_status = (ImageView) list_item_layout.findViewById(R.id.magazine_subscription_status);
			TextView magazine_name = (TextView) list_item_layout.findViewById(R.id.magazine_title);
			
			//set the magazine values
			magazine_name.setText(magazines.get(i).name);
			
			// Any availability other than these three leaves the row's default image from the
			// layout.
			if(magazines.get(i).availability.compareTo("Subscribed") == 0)
				subscribed_status.setImageResource(R.drawable.selected_tick);
			else if(magazines.get(i).availability.compareTo("Unavailable") == 0)
				subscribed_status.setImageResource(R.drawable.exclamation_icon);
			else if(magazines.get(i).availability.compareTo("CanSubscribe") == 0)
				subscribed_status.setImageResource(R.drawable.unselected_tick);
			
			list_item_layout.setTag(i);
			list_item_layout.setClickable(true);
			list_item_layout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent magazine_info = new Intent(current_activity, MagazineInfo.class);
					// The row's tag holds its index in magazines. updateUI rebuilds every row and
					// tag each time, so the index always matches the current list.
					magazine_info.putExtra("fi.melvono.tfg.magazineinfo.magazine", magazines.get(Integer.parseInt(v.getTag().toString())));
					startActivity(magazine_info);
				}
			});
			
			
			main_linear_layout.addView(list_item_layout);
		}
	}
	
	/**
	 * create a toast notification to display error messages
	 * @param none
	 * @return none
	 */
	private void showNotificationSingle(String text)
	{
		Toast msg = Toast.makeText(this,  text, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
	
}
