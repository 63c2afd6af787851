/*
 * Shows the signed-in user's unredeemed vouchers in two lists, offers and rewards, and lets the
 * user open a voucher, view used and expired ones, or sign up for rewards. Data comes either from
 * the static cache in PersistentHelper or from a server call on a background thread. That thread
 * fills the list and flag fields and then posts drawItems to the UI thread, which rebuilds both
 * lists and picks which empty-state and error layouts to show. Signing up for rewards may first
 * fetch the account list, then calls the server and clears the voucher cache so the next visit
 * fetches fresh data.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.Card;
import fi.melvono.tfg.datatypes.Voucher;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;
import fi.melvono.tfg.server_interface.AccountHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.VoucherHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherList extends CustomActivity {
	/**
	 * Log tag used by the catch blocks and by the list dumps in drawItems.
	 */
	private final String DEBUG_NAME = "[VoucherList]";

	private LinearLayout topAcc;
	private LinearLayout bottomAcc;
	/**
	 * Written by the background thread in refreshList or copied from the cache in onCreate, then
	 * read by drawItems and by the row click listeners, which look items up by index.
	 */
	private ArrayList<Voucher> voucher_offer_list;
	private ArrayList<Voucher> voucher_reward_list;
	private String subscriber_name;
	private String total_savings;
	/**
	 * Set from the server's "has_account" and "has_rewards" strings. onCreate starts them at false
	 * and true, and drawItems branches on both.
	 */
	private boolean got_accounts;
	private boolean registered_for_rewards;
	private DecimalFormat money_formatter;
	private Activity current_activity;
	private ProgressDialog progress_dialog;
	/**
	 * Rebuilt by the account fetch in registerForRewards. card_list holds one inner list per
	 * account, so card_list.get(i) holds the linked cards of account_list.get(i).
	 */
	private ArrayList<Account> account_list;
	private ArrayList<ArrayList<Card>> card_list;
	/**
	 * Lets the nested Runnables reach the activity for ProgressDialog.show, because inside them
	 * 'this' is the Runnable.
	 */
	final Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.voucher_list);
		setCustomTitle("My Vouchers");

		current_activity = this;
		got_accounts = false;
		registered_for_rewards = true;
		money_formatter = MiscHelper.getDecimalFormatter();

		((TextView) findViewById(R.id.voucher_list_button_new_account_text))
				.setText("APPLY FOR NEW ACCOUNT");
		
		((TextView) findViewById(R.id.voucher_list_button_new_account_text1))
		.setText("APPLY FOR NEW ACCOUNT");
		
		((TextView) findViewById(R.id.voucher_list_button_view_used_text))
				.setText("VIEW USED AND EXPIRED VOUCHERS");
		
		// drawItems swaps these two containers, hiding acc and showing noacc in two of the offer
		// cases.
		topAcc = ((LinearLayout) findViewById(R.id.acc));
		bottomAcc = ((LinearLayout) findViewById(R.id.noacc));
		

		// All three error layouts start hidden, and drawItems reveals only the ones its branch
		// needs.
		findViewById(R.id.voucher_list_layout_offer_error).setVisibility(
				View.GONE);
		
		findViewById(R.id.voucher_list_layout_offer_error1).setVisibility(
				View.GONE);
		
		findViewById(R.id.voucher_list_layout_rewards_error).setVisibility(
				View.GONE);

		voucher_offer_list = new ArrayList<Voucher>();
		voucher_reward_list = new ArrayList<Voucher>();

		// The cache is reused only when both lists are non-null. registerForRewards sets them to
		// null after a sign-up, which forces a server fetch the next time this screen opens.
		if (PersistentHelper.voucherOfferList == null
				|| PersistentHelper.voucherRewardsList == null) {
			refreshList();
		} else {
			voucher_offer_list = PersistentHelper.voucherOfferList;
			voucher_reward_list = PersistentHelper.voucherRewardsList;
			got_accounts = PersistentHelper.accounts;
			registered_for_rewards = PersistentHelper.rewards;
			subscriber_name = PersistentHelper.subscriber_name;
			total_savings = PersistentHelper.total_savings;
			drawItems();
		}
	}

	/**
	 * Shows a blocking progress dialog, then runs the voucher fetch on its own thread. Every view
	 * change goes back through runOnUiThread.
	 */
	private void refreshList() {
		progress_dialog = ProgressDialog.show(this, getResources().getString(
				R.string.default_connection_busy), "Retrieving vouchers", true);

		Runnable temp_runnable = new Runnable() {
			@Override
			public void run() {
				// connect to the server and get data
				String response_code = "";
				String error_message = "";
				// Fresh lists are made for each fetch, so entries from an earlier run are not
				// appended to. The cached lists stay the old objects until the assignment after
				// parsing.
				voucher_offer_list = new ArrayList<Voucher>();
				voucher_reward_list = new ArrayList<Voucher>();

				try {
					ConnectionReturnType result = VoucherHelper.getInstance()
							.getVoucherList(VoucherHelper.VOUCHER_TYPE_UNREDEEMED, 20);

					// On failure, an empty display_message throws so the catch swaps in the
					// generic_error text. response_code is captured before the throw, so code
					// "226" still leads to the login screen. A non-empty message is shown as the
					// server sent it.
					if (!result.success) {
						try {
							response_code = result.error_code;
						} catch (Exception e) {
						}

						if (result.display_message.compareTo("") == 0) {
							if (result.error_code
									.compareTo("connection_timeout") == 0) {
								throw new Exception();
							} else {
								throw new Exception();
							}
						} else {
							response_code = result.error_code;
							error_message = result.display_message;
						}
					} else {
						JSONObject temp_object = result.json_reply;

						Voucher temp_voucher;

						// org.json getString throws when a key is missing, so a reply without
						// name, total_savings or the flags ends in the catch with the generic
						// error.
						subscriber_name = temp_object.getString("name");
						total_savings = temp_object.getString("total_savings");

						// Only the exact string "true" counts as set. Any other value clears the
						// flag.
						if (temp_object.getString("has_rewards").compareTo(
								"true") == 0)
							registered_for_rewards = true;
						else
							registered_for_rewards = false;

						if (temp_object.getString("has_account").compareTo(
								"true") == 0)
							got_accounts = true;
						else
							got_accounts = false;

						// With no "voucher" key, both lists stay empty, and they are still cached
						// below as a valid result.
						if (temp_object.has("voucher")) {
							JSONArray temp_array = temp_object
									.getJSONArray("voucher");

							int num_items = temp_array.length();

							for (int i = 0; i < num_items; ++i) {
								temp_object = temp_array.getJSONObject(i);
								temp_voucher = new Voucher();
								temp_voucher.server_id = "";
								// A non-numeric type throws NumberFormatException, which abandons
								// the whole fetch rather than just this voucher.
								temp_voucher.type = Integer
										.parseInt(temp_object
												.getString("type"));
								// The image is optional. A missing key leaves voucherUrl as the
								// Voucher constructor set it.
								try{
								temp_voucher.voucherUrl = temp_object.getString("image");
								}
								catch(Exception e){
									
								}
								temp_voucher.code = temp_object
										.getString("number");
								// A date the formatter cannot parse throws ParseException and ends
								// the fetch in the catch.
								temp_voucher.start_date = MiscHelper
										.getWiWalletDateFormmater4().parse(
												temp_object
														.getString("from_date"));
								temp_voucher.end_date = MiscHelper
										.getWiWalletDateFormmater4()
										.parse(
												temp_object
														.getString("expiry_date"));

								Date now = new Date();
								long diff = (temp_voucher.end_date.getTime() - now
										.getTime());

								// The day count is the whole days left in the remaining span,
								// rounded down, plus two, so a voucher ending today counts 1. The
								// count feeds the label below.
								int days = (int) Math.floorDiv(diff, 86400000L) + 2;

								Log.d("DAYS", days + "");
								// Worked examples: days 3 gives "3 Days Left", days 10 gives 0.33
								// months and round(1.43)=1 for "1 Week Left", days 29 gives
								// round(4.14)=4 for "4 Weeks Left", and days 45 gives round(1.5)=2
								// for "2 Months Left". Counts below 7 other than 1, including zero
								// or negatives, use the plain "N Days Left" form.
								if (days == 1)
									temp_voucher.time_left = "1 Day Left";
								else {
									if (days < 7)
										temp_voucher.time_left = days
												+ " Days Left";
									else {
										// Spans under 30 days are shown in rounded weeks, and 30
										// days or more in rounded months.
										double month = days / 30.0;

										if (month < 1.0) {
											double myweek = days / 7.0;
											int weeks = (int) (Math
													.round(myweek));

											if (weeks == 1)
												temp_voucher.time_left = weeks
														+ " Week Left";
											else
												temp_voucher.time_left = weeks
														+ " Weeks Left";
										} else {

											int mymonth = (int) (Math
													.round(month));
											if (mymonth == 1)
												temp_voucher.time_left = mymonth
														+ " Month Left";
											else
												temp_voucher.time_left = mymonth
														+ " Months Left";
										}
									}
								}

								// Every voucher from this call is marked unredeemed and unexpired,
								// matching the VOUCHER_TYPE_UNREDEEMED request.
								temp_voucher.redeemed = Voucher.IS_NOT_REDEEMED;
								temp_voucher.expired = Voucher.HAS_NOT_EXPIRED;

								// The title comes from campaign.desc_long. A missing campaign, or
								// one without that field, gives an empty name rather than failing
								// the fetch.
								if (temp_object.has("campaign")) {
									try {
										temp_voucher.name = temp_object
												.getJSONObject("campaign")
												.getString("desc_long");
									} catch (Exception e) {
										temp_voucher.name = "";
									}
								} else {
									temp_voucher.name = "";
								}

								// The merchant under valid_for becomes the company, with the same
								// empty-string fallback as the name.
								if (temp_object.has("valid_for")) {
									try {
										temp_voucher.company = temp_object
												.getJSONObject("valid_for")
												.getString("merchant");
									} catch (Exception e) {
										temp_voucher.company = "";
									}
								} else {
									temp_voucher.company = "";
								}

								// Only TYPE_OFFER counts as an offer. Every other type value,
								// including unknown ones, goes to the rewards list.
								if (temp_voucher.type == Voucher.TYPE_OFFER)
									voucher_offer_list.add(temp_voucher);
								else
									voucher_reward_list.add(temp_voucher);
							}
						}

						// The cache is written only after every voucher has parsed, so a failed
						// fetch leaves the earlier cache in place.
						PersistentHelper.voucherOfferList = voucher_offer_list;
						PersistentHelper.voucherRewardsList = voucher_reward_list;
						PersistentHelper.accounts = got_accounts;
						PersistentHelper.rewards = registered_for_rewards;
						PersistentHelper.subscriber_name = subscriber_name;
						PersistentHelper.total_savings = total_savings;
					}

				} catch (Exception e) {
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					error_message = getResources().getString(
							R.string.generic_error);
				}

				// A non-empty error_message is the only failure signal. It is set either from the
				// server's display_message or by the catch.
				if (error_message.compareTo("") != 0) {
					// a problem has been found
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							// The dialog is dismissed before the isDestroyed check, so it never
							// stays up even when the activity is already gone.
							progress_dialog.dismiss();
							if (isDestroyed()) return;

							// Code "226" reopens Login with FLAG_ACTIVITY_CLEAR_TOP and closes
							// this screen.
							if ("226".equals(temp_response_code)) {
								// go back to login screen
								Intent intent = new Intent(VoucherList.this,
										Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else {
								// show an error result
								drawItems();
								showNotificationSingle(temp_error);
								finish();
							}
						}
					});
				} else {
					// no problems, draw the items normally
					runOnUiThread(new Runnable() {
						public void run() {
							drawItems();
							progress_dialog.dismiss();
						}
					});
				}
			}
		};

		// Runs the fetch off the UI thread. Its callbacks report back through runOnUiThread.
		Thread thread = new Thread(null, temp_runnable, "GetVoucherThread");
		thread.start();
	}

	@Override
	public void onDestroy() {
		// Dismisses a progress dialog still showing so that it does not outlive the activity that
		// owns it.
		if (progress_dialog != null) {
			progress_dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Rebuilds the offer and reward lists from the fields and chooses which placeholder views to
	 * show. It touches views, so callers run it on the UI thread, either directly in onCreate or
	 * through runOnUiThread.
	 */
	private void drawItems() {
		Log.i(DEBUG_NAME, "voucher_offer_list:" + voucher_offer_list);
		Log.i(DEBUG_NAME, "voucher_reward_list:" + voucher_reward_list);
		LinearLayout offer_layout = (LinearLayout) current_activity
				.findViewById(R.id.voucher_list_layout_offer_list);
		LinearLayout reward_layout = (LinearLayout) current_activity
				.findViewById(R.id.voucher_list_layout_rewards_list);
		LayoutInflater inflater = this.getLayoutInflater();

		// Old rows are removed first so that a repeat call does not add duplicate rows.
		offer_layout.removeAllViews();

		int num_draw_items = voucher_offer_list.size();

		// No account, signed up for rewards, and at least one reward: the offer empty text is
		// hidden, the error layout is shown, and topAcc and bottomAcc are swapped. The next branch
		// covers every other no-account case using the "1" variants.
		if (!got_accounts && registered_for_rewards && voucher_reward_list.size()!=0) {
			findViewById(R.id.voucher_list_offer_empty_text).setVisibility(
					View.GONE);
			findViewById(R.id.voucher_list_layout_offer_error).setVisibility(
					View.VISIBLE);
			topAcc.setVisibility(View.GONE);
			bottomAcc.setVisibility(View.VISIBLE);
		} 
		else if (!got_accounts){
			findViewById(R.id.voucher_list_offer_empty_text1).setVisibility(
					View.GONE);
			findViewById(R.id.voucher_list_layout_offer_error1).setVisibility(
					View.VISIBLE);
		}
		else if (num_draw_items == 0 && registered_for_rewards && voucher_reward_list.size()!=0) {
			findViewById(R.id.voucher_list_layout_offer_purple).setVisibility(
					View.GONE);
			findViewById(R.id.voucher_list_button_new_account).setVisibility(
					View.GONE);
			findViewById(R.id.voucher_list_offer_empty_text).setVisibility(
					View.VISIBLE);
			findViewById(R.id.voucher_list_layout_offer_error).setVisibility(
					View.VISIBLE);
			topAcc.setVisibility(View.GONE);
			bottomAcc.setVisibility(View.VISIBLE);
		} else if(num_draw_items == 0){
			findViewById(R.id.voucher_list_layout_offer_error1).setVisibility(
					View.VISIBLE);
			findViewById(R.id.voucher_list_offer_empty_text1).setVisibility(
					View.VISIBLE);
			findViewById(R.id.voucher_list_layout_offer_purple1).setVisibility(
					View.GONE);
			findViewById(R.id.voucher_list_button_new_account1).setVisibility(
					View.GONE);
			findViewById(R.id.voucher_list_offer_empty_text1).setVisibility(
					View.VISIBLE);
		}
		else{
			
			findViewById(R.id.voucher_list_layout_offer_error).setVisibility(
					View.GONE);
			offer_layout.setVisibility(View.VISIBLE);
			// Rows are drawn only when an account exists and there is at least one offer.
			for (int i = 0; i < num_draw_items; ++i) {
				LinearLayout temp_layout = (LinearLayout) inflater
						.inflate(R.layout.list_item_voucher_offer, null, false);
				((TextView) temp_layout
						.findViewById(R.id.item_voucher_offer_title))
						.setText(voucher_offer_list.get(i).name);
				((TextView) temp_layout
						.findViewById(R.id.item_voucher_offer_left))
						.setText(voucher_offer_list.get(i).time_left);
				// The tag stores the row's index as a string. The click listener parses it back to
				// find the voucher in voucher_offer_list when the row is clicked.
				temp_layout.setTag("" + i);
				temp_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(VoucherList.this,
								VoucherDetails.class);
						i.putExtra("fi.melvono.tfg.screen.voucher_details.voucher",
								voucher_offer_list.get(Integer.parseInt(""
										+ v.getTag())));
						startActivity(i);
					}
				});
				offer_layout.addView(temp_layout);

			}

		}

		// The rewards section is chosen separately. Not signed up shows the activate button,
		// signed up with nothing shows the empty text, and otherwise each reward gets a row.
		reward_layout.removeAllViews();

		num_draw_items = voucher_reward_list.size();

		if (!registered_for_rewards) {
			findViewById(R.id.voucher_list_rewards_empty_text).setVisibility(
					View.GONE);
			findViewById(R.id.voucher_list_layout_rewards_error)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.voucher_list_button_activate_rewards)
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.voucher_list_button_activate_rewards_text))
					.setText("ACTIVATE REWARDS & MORE");
		} else if (num_draw_items == 0) {
			findViewById(R.id.voucher_list_layout_rewards_error)
					.setVisibility(View.VISIBLE);

			findViewById(R.id.voucher_list_button_activate_rewards)
					.setVisibility(View.GONE);

			findViewById(R.id.voucher_list_rewards_text1).setVisibility(
					View.GONE);
			findViewById(R.id.voucher_list_rewards_text2).setVisibility(
					View.GONE);

			findViewById(R.id.voucher_list_layout_rewards_purple)
					.setVisibility(View.GONE);
			findViewById(R.id.voucher_list_rewards_empty_text).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.voucher_list_button_activate_rewards)
					.setVisibility(View.GONE);
			findViewById(R.id.voucher_list_layout_rewards_error).setVisibility(
					View.GONE);
			reward_layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < num_draw_items; ++i) {
				LinearLayout temp_layout = (LinearLayout) inflater.inflate(
						R.layout.list_item_voucher_reward, null, false);
				((TextView) temp_layout
						.findViewById(R.id.item_voucher_reward_title))
						.setText(voucher_reward_list.get(i).name);
				((TextView) temp_layout
						.findViewById(R.id.item_voucher_reward_left))
						.setText(voucher_reward_list.get(i).time_left);
				// Same index-in-tag scheme as the offer rows, looked up in voucher_reward_list.
				temp_layout.setTag("" + i);
				temp_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(VoucherList.this,
								VoucherDetails.class);
						i.putExtra("fi.melvono.tfg.screen.voucher_details.voucher",
								voucher_reward_list.get(Integer.parseInt(""
										+ v.getTag())));
						startActivity(i);
					}
				});
				reward_layout.addView(temp_layout);
			}
		}

		// A null name or savings, which happens before a fetch succeeds or after it fails, gives
		// the "Could not reach server" text instead of the savings line.
		if (subscriber_name == null || total_savings == null)
			((TextView) findViewById(R.id.voucher_list_saved_text))
					.setText("Could not reach server");
		else
			((TextView) findViewById(R.id.voucher_list_saved_text))
					.setText(subscriber_name + ", you've saved " + total_savings
							+ " with Rewards and More");

		if (!got_accounts) {
		}
	}

	/**
	 * Dispatches on the clicked view's id. Only the activate-rewards button leads to a server
	 * call, and ids not listed are ignored.
	 */
	public void voucherListClickHandler(View view) {
		switch (view.getId()) {
		case R.id.voucher_list_button_new_account1:
			Toast msg1 = Toast.makeText(this,
					  "functionality not in current sprint", Toast.LENGTH_LONG);
			// The toast is centred, with the default offsets halved.
			msg1.setGravity(Gravity.CENTER, msg1.getXOffset() / 2, msg1.getYOffset() / 2);
					msg1.show();
			break;
			
		case R.id.voucher_list_button_activate_rewards:
			registerForRewards();
			break;

		case R.id.voucher_list_button_new_account:
			Toast msg = Toast.makeText(this,
					  "functionality not in current sprint", Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
					msg.show();
			break;

		case R.id.voucher_list_button_view_used:
			Intent i1 = new Intent(this,ExpiredVoucherList.class);
			startActivity(i1);
			break;
		}
	}
	
	/**
	 * Starts the rewards sign-up. If no account list is cached, temp_runnable2 fetches accounts
	 * first and, on success, starts temp_runnable. Otherwise temp_runnable starts at once. A
	 * progress dialog covers each network step.
	 */
	public void registerForRewards() {

		// local runnable
		Runnable temp_runnable = new Runnable() {
			@Override
			public void run() {
				// connect to the server and get data
				String response_code = "";
				String error_message = "";

				try {
					// The sign-up sends the first cached account's card number, so at least one
					// account must be cached. With an empty list, get(0) throws and the catch
					// shows the generic error.
					ConnectionReturnType result = VoucherHelper.getInstance()
							.registerForRewards(StateHelper.user_id,
									PersistentHelper.accountList.get(0).card_number);

					if (!result.success) {
						try {
							response_code = result.error_code;
						} catch (Exception e) {
						}

						if (result.display_message.compareTo("") == 0) {
							if (result.error_code
									.compareTo("connection_timeout") == 0) {
								throw new Exception();
							} else {
								throw new Exception();
							}
						} else {
							response_code = result.error_code;
							error_message = result.display_message;
						}
					}
				} catch (Exception e) {
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					error_message = getResources().getString(
							R.string.generic_error);
				}

				if (error_message.compareTo("") != 0) {
					// a problem has been found
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							if (isDestroyed()) return;

							// Same "226" route to Login as in refreshList. Other errors only show
							// the message and keep this screen open.
							if ("226".equals(temp_response_code)) {
								// go back to login screen
								Intent intent = new Intent(VoucherList.this,
										Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else {
								// show an error result
								showNotificationSingle(temp_error);
							}
						}
					});
				} else {
					// After a sign-up, the voucher cache is cleared so the lists are fetched
					// again, then VoucherSuccess opens and this screen finishes.
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							PersistentHelper.voucherOfferList = null;
							PersistentHelper.voucherRewardsList = null;
							startActivity(new Intent(VoucherList.this,
									VoucherSuccess.class));
							finish();
						}
					});
				}
			}
		};

		// local runnable
		Runnable temp_runnable2 = new Runnable() {
			// Fetches the account list and caches it in PersistentHelper.accountList. On success
			// it chains into the sign-up runnable on a new thread. On error it handles the failure
			// the same way as the other fetches.
			@Override
			public void run() {
				// connect to the server and get data
				String response_code = "";
				String error_message = "";

				try {
					ConnectionReturnType result = AccountHelper.getInstance()
							.getAccountList();

					if (!result.success) {
						try {
							response_code = result.error_code;
						} catch (Exception e) {
						}

						if (result.display_message.compareTo("") == 0) {
							if (result.error_code
									.compareTo("connection_timeout") == 0) {
								throw new Exception();
							} else {
								throw new Exception();
							}
						} else {
							response_code = result.error_code;
							error_message = result.display_message;
						}
					} else {
						Account temp_account;
						account_list = new ArrayList<Account>();

						// A reply without "account_tfg" still caches an empty account list, and
						// accountCardsList is left unchanged.
						if (result.json_reply.has("account_tfg")) {
							JSONArray temp_array = result.json_reply
									.getJSONArray("account_tfg");

							int num_items = temp_array.length();
							card_list = new ArrayList<ArrayList<Card>>();
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(new Date());
							calendar.add(Calendar.MONTH, 2);

							for (int i = 0; i < num_items; ++i) {
								temp_account = new Account();

								// One card list is added per account before parsing it, keeping
								// card_list index-aligned with account_list.
								card_list.add(new ArrayList<Card>());

								JSONArray linked_cards;

								// An account without linked cards, or with an unreadable
								// "linkedcard_tfg", gets an empty card array instead of failing.
								try {
									linked_cards = temp_array.getJSONObject(i)
											.getJSONArray("linkedcard_tfg");
								} catch (Exception e) {
									linked_cards = new JSONArray();
								}

								temp_account.logo_url = temp_array
										.getJSONObject(i).getString("image");
								temp_account.server_id = "";
								// Both name and type are taken from the "type" field.
								temp_account.name = temp_array.getJSONObject(i)
										.getString("type");
								temp_account.type = temp_array.getJSONObject(i)
										.getString("type");
								temp_account.mandatory = 1;
								temp_account.account_number = "";
								temp_account.card_number = temp_array
										.getJSONObject(i).getString(
												"card_number");
								// The amount strings are parsed with the app's DecimalFormat. A
								// ParseException from any of them ends the whole fetch in the
								// catch.
								temp_account.available = MiscHelper
										.getDecimalFormatter().parse(
												temp_array.getJSONObject(i)
														.getString("available"))
										.floatValue();
								temp_account.available_text = temp_array
										.getJSONObject(i).getString(
												"available_text");
								temp_account.balance_text = temp_array
										.getJSONObject(i).getString(
												"balance_text");
								temp_account.balance = temp_array
										.getJSONObject(i).getLong("balance");
								temp_account.due_date = MiscHelper
										.getWiWalletDateFormmater4().parse(
												temp_array.getJSONObject(i)
														.getString("due_date"));
								temp_account.mobile_available = MiscHelper
										.getDecimalFormatter().parse(
												temp_array.getJSONObject(i)
														.getString(
																"mobile_available"))
										.floatValue();
								temp_account.mobile_available_text = temp_array
										.getJSONObject(i).getString(
												"mobile_available_text");

								// A missing or empty pqa_amount stores -1f. Otherwise commas are
								// stripped before parsing, and pqa_end_date is then required.
								if (temp_array.getJSONObject(i)
										.has("pqa_amount")) {
									if (temp_array.getJSONObject(i)
											.getString("pqa_amount")
											.compareTo("") == 0) {
										temp_account.credit_increase_from = -1f;
									} else {
										temp_account.credit_increase_from = MiscHelper
												.getDecimalFormatter()
												.parse(temp_array
														.getJSONObject(i)
														.getString("pqa_amount")
														.replaceAll(",", ""))
												.floatValue();

										temp_account.credit_increase_date = MiscHelper
												.getWiWalletDateFormmater4()
												.parse(temp_array
														.getJSONObject(i)
														.getString(
																"pqa_end_date"));
									}
								} else {
									temp_account.credit_increase_from = -1f;
								}

								// Commas are stripped from the limit before parsing, for example
								// "1,500" is parsed as "1500".
								temp_account.credit_increase_to = MiscHelper
										.getDecimalFormatter()
										.parse(temp_array.getJSONObject(i)
												.getString("limit")
												.replaceAll(",", ""))
										.floatValue();
								temp_account.debt = temp_array.getJSONObject(i)
										.getLong("due");
								temp_account.due_text = temp_array
										.getJSONObject(i).getString("due_text");

								// use_3dsecure is compared in lower case: "forced_on" or
								// "forced_off" choose the forced options, and any other value
								// gives SECURE_OPTIONAL.
								if (temp_array.getJSONObject(i)
										.getString("use_3dsecure")
										.toLowerCase()
										.compareTo("forced_on") == 0) {
									temp_account.secure3d_payment_option = Account.SECURE_FORCED_ON;
								} else if (temp_array.getJSONObject(i)
										.getString("use_3dsecure")
										.toLowerCase()
										.compareTo("forced_off") == 0) {
									temp_account.secure3d_payment_option = Account.SECURE_FORCED_OFF;
								} else {
									temp_account.secure3d_payment_option = Account.SECURE_OPTIONAL;
								}

								account_list.add(temp_account);

								// Each linked card needs type, number, seq_num and
								// details.name_on_card. A missing key throws and ends the fetch.
								for (int j = 0; j < linked_cards.length(); ++j) {
									JSONObject temp_card = linked_cards
											.getJSONObject(j);
									card_list
											.get(i)
											.add(new Card(
													"",
													temp_card
															.getString("type"),
													temp_card
															.getString("number"),
													temp_card
															.getJSONObject(
																	"details")
															.getString(
																	"name_on_card"),
													temp_card
															.getString("seq_num")));
								}
							}
							PersistentHelper.accountCardsList = card_list;
						}
						PersistentHelper.accountList = account_list;
					}
				} catch (Exception e) {
					Log.e(DEBUG_NAME, "" + e);
					e.printStackTrace();
					error_message = getResources().getString(
							R.string.generic_error);
				}

				if (error_message.compareTo("") != 0) {
					// a problem has been found
					final String temp_response_code = response_code;
					final String temp_error = error_message;
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							if (isDestroyed()) return;

							if ("226".equals(temp_response_code)) {
								// go back to login screen
								Intent intent = new Intent(VoucherList.this,
										Login.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else {
								// show an error result
								showNotificationSingle(temp_error);
								finish();
							}
						}
					});
				} else {
					// The account dialog is dismissed, a new one is shown through context for the
					// sign-up step, and temp_runnable then runs on its own thread.
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							if (isDestroyed()) return;
							progress_dialog = ProgressDialog
									.show(context,
											getResources()
													.getString(
															R.string.default_connection_busy),
											"Activating Rewards & More", true);
							Thread thread = new Thread(null, temp_runnable,
									"GetVoucherThread");
							thread.start();
						}
					});
				}
			}
		};

		// The branch chooses whether the account fetch has to run before the sign-up call. Both
		// paths show the same dialog text.
		if (PersistentHelper.accountList == null) {
			progress_dialog = ProgressDialog.show(this, getResources()
					.getString(R.string.default_connection_busy),
					"Activating Rewards & More", true);

			Thread thread2 = new Thread(null, temp_runnable2, "LoginThread");
			thread2.start();
		} else {
			progress_dialog = ProgressDialog.show(this, getResources()
					.getString(R.string.default_connection_busy),
					"Activating Rewards & More", true);
			Thread thread = new Thread(null, temp_runnable, "GetVoucherThread");
			thread.start();
		}
	}


	/**
	 * Shows text as a long toast centred on screen, with the default offsets halved.
	 */
	private void showNotificationSingle(String text) {
		Toast msg = Toast.makeText(this,text, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				msg.show();
	}
}
