/*
 * Shows the user's redeemed ("used") and expired vouchers under two tabs, either reused from
 * static lists in PersistentHelper or fetched from the voucher service. When both cached lists
 * exist, onCreate draws them at once. Otherwise refreshList shows a progress dialog and runs one
 * request per voucher type on a worker thread. The worker builds Voucher objects from the JSON and
 * posts drawing back to the UI thread with runOnUiThread. The worker assigns the two list fields
 * and drawItems reads them on the UI thread. used_selected, flipped by the tab handler, picks
 * which list drawItems renders.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Voucher;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.VoucherHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpiredVoucherList extends CustomActivity {
	
	private final String DEBUG_NAME = "[ExpiredVoucherList]";
	
	/**
	 * Always this activity; drawItems looks up the list container through it.
	 */
	private Activity current_activity;
	private ProgressDialog progress_dialog;
	/**
	 * Both lists are replaced, not cleared, by each refresh. After a fully successful fetch the
	 * same instances are also stored in PersistentHelper, so the cache and these fields share
	 * objects.
	 */
	private ArrayList<Voucher> voucher_expired_list;
	private ArrayList<Voucher> voucher_used_list;
	/**
	 * True renders the used tab and false the expired tab. It starts true in onCreate.
	 */
	private boolean used_selected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_expired_list);
		setCustomTitle("My Vouchers");
		
		current_activity = this;
		used_selected = true;
		
		voucher_used_list = new ArrayList<Voucher>();
		voucher_expired_list = new ArrayList<Voucher>();
		
		// Both caches must be non-null. If only one is set, both types are fetched again.
		if((PersistentHelper.expVoucherList!=null)&&(PersistentHelper.usedVoucherList!=null)) {
			voucher_expired_list = PersistentHelper.expVoucherList;
			voucher_used_list = PersistentHelper.usedVoucherList;
			drawItems();
		} else {
			refreshList();
		}
	}
	
	private void refreshList() {
		
		// The dialog is dismissed on the UI thread in both outcome branches and again in onDestroy
		// if still set.
		progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy), "Retrieving vouchers", true);
		
		Runnable temp_runnable = new Runnable() {
			public void run() {
				
				String response_code = "";
				String error_message = "";

				// New lists are assigned before the requests, so a refresh never appends to
				// earlier results.
				voucher_used_list = new ArrayList<Voucher>();
				voucher_expired_list = new ArrayList<Voucher>();
				
				try {

					// The redeemed type fills the used list and the expired type the expired list, one
					// request each.
					for(int voucher_type=VoucherHelper.VOUCHER_TYPE_REDEEMED; voucher_type<=VoucherHelper.VOUCHER_TYPE_EXPIRED; voucher_type++) {
						ConnectionReturnType result = VoucherHelper.getInstance().getVoucherList(voucher_type,20);
						
						// A failure with an empty display message throws to reach the catch below,
						// which substitutes the generic error text. A failure with a message keeps
						// it, and the loop still goes on to the next voucher type.
						if(result.success==false) {
							
							try {
								response_code = result.error_code;
							} catch(Exception e) {}
							
							if(result.display_message.compareTo("")==0) {
								if(result.error_code.compareTo("connection_timeout")==0) {
									throw new Exception();
								} else {
									throw new Exception();
								}
							}

							response_code = result.error_code;
							error_message = result.display_message;
						} else {
							JSONObject temp_object = result.json_reply;
							
							// A reply without a "voucher" key adds nothing for that type and is
							// not an error.
							if(temp_object.has("voucher")) {
								JSONArray temp_array = temp_object.getJSONArray("voucher");
								int i;
								int num_items = temp_array.length();

								for(i=0; i<num_items; i++) {
									temp_object = temp_array.getJSONObject(i);
									Voucher temp_voucher = new Voucher();
									
									temp_voucher.server_id = "";
									// A non-numeric type or an unparseable date throws, which
									// aborts the whole fetch. The error path then draws whatever
									// vouchers were parsed before it.
									temp_voucher.type = Integer.parseInt(temp_object.getString("type"));
									temp_voucher.code = temp_object.getString("number");
									
									// Every voucher gets this fixed text, and drawItems hides that
									// field in each row.
									temp_voucher.time_left = "3 Days Left";
									
									temp_voucher.start_date = MiscHelper.getWiWalletDateFormmater4().parse(temp_object.getString("from_date"));
									temp_voucher.end_date = MiscHelper.getWiWalletDateFormmater4().parse(temp_object.getString("expiry_date"));

									// The image is optional. When it is absent, voucherUrl keeps
									// whatever the Voucher constructor set.
									try {
										temp_voucher.voucherUrl = temp_object.getString("image");
									} catch(Exception e) {}
									
									if(voucher_type==VoucherHelper.VOUCHER_TYPE_REDEEMED) {
										temp_voucher.redeemed = Voucher.IS_REDEEMED;
										temp_voucher.expired = Voucher.HAS_NOT_EXPIRED;
										// Redeemed vouchers require a "redemption" object. If it
										// is missing, a JSONException sends the fetch to the
										// generic error.
										temp_voucher.redeemed_date = temp_object.getJSONObject("redemption").getString("date");
										temp_voucher.redeemed_branch_id = temp_object.getJSONObject("redemption").getString("merchant_id"); 
										temp_voucher.redeemed_branch_name = temp_object.getJSONObject("redemption").getString("merchant_name");
									} else {
										temp_voucher.redeemed = Voucher.IS_NOT_REDEEMED;
										temp_voucher.expired = Voucher.HAS_EXPIRED;
									}
									
									// Both name and company fall back to "" when their enclosing
									// object or field is missing, so the rows never show null.
									if(temp_object.has("campaign")) {
										try {
											temp_voucher.name = temp_object.getJSONObject("campaign").getString("desc_long");
										} catch(Exception e) {
											temp_voucher.name = "";
										}
									} else {
										temp_voucher.name = "";
									}
									
									if(temp_object.has("valid_for")) {
										try {
											temp_voucher.company = temp_object.getJSONObject("valid_for").getString("merchant");
										} catch(Exception e) {
											temp_voucher.company = "";
										}
									} else {
										temp_voucher.company = "";
									}
									
									if(voucher_type==VoucherHelper.VOUCHER_TYPE_REDEEMED) {
										voucher_used_list.add(temp_voucher);
									} else {
										voucher_expired_list.add(temp_voucher);
									}
								}
							}
						}
					}
					
					// The cache is written only when both fetches succeeded, so a failure that came
					// with a message is fetched again on the next visit.
					if(error_message.compareTo("")==0) {
						PersistentHelper.expVoucherList = voucher_expired_list;
						PersistentHelper.usedVoucherList = voucher_used_list;
					}
				} catch(Exception e) {
					Log.e(DEBUG_NAME,""+e);
					e.printStackTrace();
					
					// Any exception replaces the message with the generic text, but response_code
					// keeps the code captured before the throw. A "226" failure without a display
					// message therefore still reaches the Login branch below.
					error_message = getResources().getString(R.string.generic_error);
				}

				if(error_message.compareTo("")!=0) {
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							// Once the activity has been destroyed while the fetch ran, nothing
							// more is drawn or shown.
							if(isDestroyed()) {
								return;
							}
							// Response code "226" goes to Login and closes this screen. Any other
							// error draws the lists as they stand and shows the message as a
							// toast.
							if("226".equals(temp_response_code)) {
								Intent i = new Intent(ExpiredVoucherList.this, Login.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							} else {
								drawItems();
								showNotificationSingle(temp_error);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							drawItems();
							progress_dialog.dismiss();
						}
					});
				}
			}
		};
		
		Thread thread = new Thread(null, temp_runnable, "GetVoucherThread");
		thread.start();
		
	}
	
	@Override
	public void onDestroy() {
		if(progress_dialog != null) {
			progress_dialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Rebuilds the list container from scratch on each call, so tab switches and refreshes never
	 * leave duplicate rows. It also sets the tab backgrounds to match used_selected.
	 */
	private void drawItems() {
		Log.i(DEBUG_NAME,"voucher_used_list:"+voucher_used_list);
		Log.i(DEBUG_NAME,"voucher_expired_list:"+voucher_expired_list);
		
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout content_layout = (LinearLayout)current_activity.findViewById(R.id.veu_layout_voucher_list);
		content_layout.removeAllViews();
		
		ArrayList<Voucher> active_list;
		int i;
		
		if(used_selected) {
			findViewById(R.id.veu_tab_used).setBackgroundResource(R.drawable.tab_statement_selected);
			findViewById(R.id.veu_tab_expired).setBackgroundResource(R.drawable.tab_statement_unselected);
			active_list = voucher_used_list;
		} else {
			findViewById(R.id.veu_tab_used).setBackgroundResource(R.drawable.tab_statement_unselected);
			findViewById(R.id.veu_tab_expired).setBackgroundResource(R.drawable.tab_statement_selected);
			active_list = voucher_expired_list;
		}
		
		int num_draw_items = active_list.size();
		if(num_draw_items == 0) {
			findViewById(R.id.veu_voucher_list_empty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.veu_voucher_list_empty).setVisibility(View.GONE);
			for(i=0; i<num_draw_items; i++) {
				
				// Only rewards and offers get a row. Any other type is skipped silently.
				if(active_list.get(i).type == Voucher.TYPE_REWARD) {
					LinearLayout temp_layout = (LinearLayout)inflater.inflate(R.layout.list_item_voucher_reward, null, false);
					((TextView)temp_layout.findViewById(R.id.item_voucher_reward_title)).setText(active_list.get(i).name);
					((TextView)temp_layout.findViewById(R.id.item_voucher_reward_left)).setText(active_list.get(i).time_left);
					((TextView)temp_layout.findViewById(R.id.item_voucher_reward_left)).setVisibility(View.INVISIBLE);
					// The tag holds the row index as a string, which the click listener parses
					// back. The lookup goes into temp_list, the list that was active when the row
					// was built. For example, tapping the third row of the used tab sends
					// voucher_used_list.get(2).
					temp_layout.setTag(""+i);
					final ArrayList<Voucher> temp_list = active_list;
					
					temp_layout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(ExpiredVoucherList.this, VoucherDetails.class);
				    		intent.putExtra("fi.melvono.tfg.screen.voucher_details.voucher", (Serializable)temp_list.get(Integer.parseInt(""+v.getTag())));
				    		startActivity(intent);
						}
					});
					content_layout.addView(temp_layout);
				} else if(active_list.get(i).type == Voucher.TYPE_OFFER) {
					LinearLayout temp_layout = (LinearLayout)inflater.inflate(R.layout.list_item_voucher_offer, null, false);
					// Failures while setting the row texts are ignored, and the row is still
					// added.
					try {
						((TextView)temp_layout.findViewById(R.id.item_voucher_offer_title)).setText(active_list.get(i).name);
						((TextView)temp_layout.findViewById(R.id.item_voucher_offer_left)).setText(active_list.get(i).time_left);
						((TextView)temp_layout.findViewById(R.id.item_voucher_offer_left)).setVisibility(View.INVISIBLE);
					} catch(Exception e) {}
					temp_layout.setTag(""+i);
					final ArrayList<Voucher> temp_list = active_list;
					
					temp_layout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								Intent intent = new Intent(ExpiredVoucherList.this, VoucherDetails.class);
								intent.putExtra("fi.melvono.tfg.screen.voucher_details.voucher", (Serializable)temp_list.get(Integer.parseInt(""+v.getTag())));
								startActivity(intent);
							} catch(Exception e) {}
						}
					});
					
					
					content_layout.addView(temp_layout);
				}
			}
		}
	}
	

	/**
	 * Each tab only sets used_selected and redraws from the lists already held. Neither tab
	 * fetches again.
	 */
	public void veuClickHandler(View caller) {
		switch(caller.getId()) {
		case R.id.veu_tab_used:
			used_selected = true;
			drawItems();
			break;
		case R.id.veu_tab_expired:
			used_selected = false;
			drawItems();
			break;
		}
	}
	
	/**
	 * Shows a long toast centered on screen, with the default offsets halved.
	 */
	private void showNotificationSingle(String text) {
		Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
}
