package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import fi.melvono.tfg.datatypes.Product;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.ProductHelper;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Shows one magazine passed in the intent. It fetches the terms from the server and, if the
 * magazine allows it, offers a subscription.
 */
public class MagazineInfo extends CustomActivity
{
	private static final String DEBUG_NAME = "["+ "MagazineInfo" + "]";
	
	private Product magazine;
	private ImageView magazine_image;
	private ImageView magazine_image_status;
	private TextView title;
	private TextView subscription_status;
	private TextView text;
	
	private Activity current_activity;
	private Hashtable<String, String> product_details;
	
	private ProgressDialog progress_dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    
		//set the display content
		setContentView(R.layout.magazine2);
		
		//set the title
		setCustomTitle("Magazines");

		current_activity = this;
		
		//retrieve the magazine
		magazine = (Product) getIntent().getSerializableExtra("fi.melvono.tfg.magazineinfo.magazine");
		
		//retrieve the image view
		magazine_image = (ImageView) findViewById(R.id.magazine2_image);
		
		//retrieve the subscription status image view
		magazine_image_status = (ImageView) findViewById(R.id.magazine2_image_subscribe);
		
		//retrieve the title text view
		title = (TextView) findViewById(R.id.magazine2_magazine_header);
		
		//retrieve the subscription status text view
		subscription_status = (TextView) findViewById(R.id.magazine2_subscribe_status);
		
		//retrieve the text view
		text = (TextView) findViewById(R.id.magazine2_text);
		
		//load the magazine details
		refreshList();
	}
	
	/**
	 * onClick Handler for layout elements
	 * @param view
	 */
	public void magazine2ClickHandler(View view)
	{
		//handle the onclick event depending on who called this function
		if(view.getId() == R.id.magazine2_terms_and_conditions_link)
		{
			Intent tc = new Intent(current_activity, TandC.class);
			// product_details is filled only after a successful reply. updateUI, which makes the
			// link and subscribe button visible, runs only after that, so these lookups follow a
			// successful load.
			tc.putExtra("fi.melvono.tfg.tandc.tc", product_details.get("tc_full"));
			startActivity(tc);
		}
		else if(view.getId() == R.id.m2_button_subscribe)
		{
			Intent i = new Intent(current_activity, MagazineSubscribe.class);
			i.putExtra("fi.melvono.tfg.magazinesubscribe.magazine", magazine);
			i.putExtra("fi.melvono.tfg.magazinesubscribe.magazine_tandc_summary",product_details.get("tc_summary"));
			i.putExtra("fi.melvono.tfg.magazinesubscribe.magazine_tandc_full",product_details.get("tc_full"));
			startActivity(i);
		}
	}
	
	/**
	 * retrieve the magazine details from the server and display them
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
				//check if there's a image url
				if(magazine.url != null && !magazine.url.equals(""))
				{
					// loading_image is shown until the download finishes.
					UrlImageViewHelper.setUrlDrawable(magazine_image, magazine.url, R.drawable.loading_image, null);
					Log.d("MAG", "HERE");
				}
				
				//make everything visible
				magazine_image.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.magazine2_terms_and_conditions_link)).setVisibility(View.VISIBLE);
				
				//display the correct subscription information
				if(magazine.availability.compareTo("Subscribed") == 0)
				{
					magazine_image_status.setImageResource(R.drawable.checkbox_checked);
					((RelativeLayout) findViewById(R.id.m2_button_subscribe)).setVisibility(View.GONE);
				}
				else
				{
					magazine_image_status.setVisibility(View.GONE);
					if(magazine.availability.compareTo("CanSubscribe") == 0)
						((RelativeLayout) findViewById(R.id.m2_button_subscribe)).setVisibility(View.VISIBLE);
				}
				
				//set the title
				title.setText(magazine.name);
				
				//set the subscription status
				if(magazine.availability.compareTo("Subscribed") == 0)
				{
					subscription_status.setText("(SUBSCRIBED)");
					subscription_status.setTextColor(getResources().getColor(R.color.purple_default));
				}
				else if(magazine.availability.compareTo("CanSubscribe") == 0)
					subscription_status.setVisibility(View.GONE);
				else
				{
					subscription_status.setText("(UNAVAILABLE)");
					subscription_status.setTextColor(getResources().getColor(R.color.purple_default));
				}
				
				//set the text
				text.setText(magazine.description);
			}
		};
		
		//show a progress bar
		progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving magazine information", true);
		
		//this is the thread responsible for talking to the server
		Runnable getProductDetails = new Runnable()
		{
			public void run()
			{
				ConnectionReturnType result;
				String response_code = "";
				String error_message = "";
			
				try
				{
					// Runs on the worker thread. The views are touched only through runOnUiThread.
					result = ProductHelper.getInstance().getProductDetails(magazine.id, magazine.code);
					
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
						//retrieve the product
						JSONObject temp_json_object = result.json_reply.getJSONObject("product");
						
						//save the details
						product_details = new Hashtable<String, String>();
						product_details.put("id", temp_json_object.getString("id"));
						product_details.put("code", temp_json_object.getString("code"));
						product_details.put("name", temp_json_object.getString("name"));
						product_details.put("tc_full", temp_json_object.getString("tc_full"));
						product_details.put("tc_summary", temp_json_object.getString("tc_summary"));
					}
				}
				catch(Exception e)
				{
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					// Any failure lands here, including a missing JSON key, because getString
					// throws JSONException. response_code keeps whatever was set before the
					// exception.
					error_message = getResources().getString(R.string.generic_error);
				}
				
				//display the error message (if any) or refresh the content
				if(error_message.compareTo("") != 0)
				{
					// Final copies are needed so the anonymous Runnable can capture them.
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							progress_dialog.dismiss();
							//bring the user to the login screen if the server responded with code 226
							if(temp_response_code.equals("226"))
							{
								Intent home = new Intent(MagazineInfo.this, Login.class);
								home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(home);
								finish();
							}
							else
							{
								showNotificationSingle(temp_error);
								// The toast stays on screen after finish(), so the user still sees
								// why the screen closed.
								finish();
							}
						}
					});
				}
				else
				{
					progress_dialog.dismiss();
					// updateUI is posted to the main thread because views may only be changed
					// there.
					runOnUiThread(updateUI);
				}
			}
		};
		//start the thread
		Thread thread = new Thread(null, getProductDetails, "getMagazineThread"); 
		thread.start();
	}
	
	/**
	 * create a toast notification to display error messages
	 * @param none
	 * @return none
	 */
	private void showNotificationSingle(String text)
	{
		Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
		// Halves the toast's default offsets while centring it.
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
	
}
