/*
 * Android screen for blocking one of an account's cards. The account and its card list arrive as
 * serialized intent extras. refreshList draws one row per card, and tapping a row's image records
 * the chosen index in selected_position. The block button asks for confirmation, then blockCard
 * sends a LOST or STOLEN request on a worker thread and posts the outcome back to the UI thread.
 * On success, blockSuccess switches to the done layout and redraws the list with only the blocked
 * card.
 */
package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.Card;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.AccountHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;

import java.util.ArrayList;

public class BlockCard extends CustomActivity{
	private final String DEBUG_NAME = "[BlockCard]";	
	
	private Account account;
	private ArrayList<Card> card_list;
	
	/**
	 * Index into card_list of the chosen card; -1 means nothing is chosen yet. The block button is
	 * enabled only where this is also set to a valid index.
	 */
	private int selected_position;
	private Context current_activity;
	/**
	 * Image of the last tapped row, kept so it can be reset to the unselected icon when another
	 * row is tapped, leaving only one marked. It is null before the first tap.
	 */
	private ImageView previous_image;
	
	/**
	 * Shown just before the worker thread starts and dismissed inside whichever runnable that
	 * thread posts back.
	 */
	private ProgressDialog progress_dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_card);
		setCustomTitle("Block Card");
		
		selected_position = -1;
		current_activity = this;
		
		// A missing extra makes card_list null, so size() throws, and a wrong type throws
		// ClassCastException. Either way the catch shows a non-cancelable dialog whose OK goes
		// back to Login with CLEAR_TOP.
		try{
			account = (Account)getIntent().getSerializableExtra("fi.melvono.tfg.screen.block_card.account");			
			card_list = (ArrayList<Card>)getIntent().getSerializableExtra("fi.melvono.tfg.screen.block_card.card_list");
			
			// With exactly one card the choice is implied, so index 0 is preselected and blocking
			// is enabled at once; refreshList also hides that row's selector.
			if(card_list.size() == 1){
				((TextView)findViewById(R.id.block_card_heading_text)).setText("You are about to block the following card:");
				((TextView)findViewById(R.id.select_reason_for_block)).setText("Please select a reason for blocking your "+account.type+" card/s");
				((Button)findViewById(R.id.block_card_button_block)).setEnabled(true);
				selected_position = 0;
			}
			
			refreshList();
		}catch(Exception e){
			e.printStackTrace();
			
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle("Error");
			alert.setMessage("Data got corrupted, please contact support");
			alert.setCancelable(false);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent i = new Intent(BlockCard.this, Login.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					dialog.cancel();
				}
			});		
			
			alert.create().show();
		}		
	}
	
	/**
	 * Rebuilds the list from scratch, putting a one-pixel divider between rows but not after the
	 * last. For 3 cards the layout gets row, divider, row, divider, row, which is 5 children.
	 */
	public void refreshList(){
		final LayoutInflater inflater = getLayoutInflater();
		final LinearLayout card_list_layout = (LinearLayout)findViewById(R.id.block_card_list);
		card_list_layout.removeAllViews();
		int tempi = 0;
		int num_items = card_list.size();
		
		for(tempi = 0; tempi < num_items; tempi++){
			LinearLayout divider = new LinearLayout(this);
			divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
			divider.setOrientation(LinearLayout.VERTICAL);
			divider.setBackgroundColor(getResources().getColor(R.color.dark_grey));
			
			View temprow = inflater.inflate(R.layout.list_item_block_card, null);
			
			((TextView)temprow.findViewById(R.id.item_bc_name)).setText(card_list.get(tempi).type);
			((TextView)temprow.findViewById(R.id.item_bc_card_number)).setText(card_list.get(tempi).number);
			((TextView)temprow.findViewById(R.id.item_bc_customer_name)).setText(card_list.get(tempi).details);
			
			
			((ImageView)temprow.findViewById(R.id.item_bc_radio)).setTag(""+tempi);
			((ImageView)temprow.findViewById(R.id.item_bc_radio)).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {					
					((Button)findViewById(R.id.block_card_button_block)).setEnabled(true);
					
					if(previous_image != null){
						previous_image.setImageResource(R.drawable.icon_blocked_unselected);
					}
					
					ImageView temp_image = (ImageView)v;					
					temp_image.setImageResource(R.drawable.icon_blocked);
					
					previous_image = temp_image;
					
					// The tag was set to the row index as a string when the row was built, so a
					// tag of "2" selects card_list.get(2).
					selected_position = Integer.parseInt(""+v.getTag());
				
				}
			});
			
			// Hidden because the single card was already preselected in onCreate, or in
			// blockSuccess after a block.
			if(num_items == 1){
				((ImageView)temprow.findViewById(R.id.item_bc_radio)).setVisibility(View.GONE);
			}			
			
			card_list_layout.addView(temprow);
			
			// Every row shows the account's logo, not a per-card image. It loads asynchronously
			// from the URL, with a placeholder shown meanwhile.
			UrlImageViewHelper.setUrlDrawable(((ImageView)temprow.findViewById(R.id.item_bc_image)), account.logo_url, R.drawable.loading_image, null);
			
			if(tempi != (num_items - 1))
				card_list_layout.addView(divider);			
		}
	}
	
	private void blockSuccess(){
		/**
		 * Destroy this such that information is reloaded, because a card has been cancelled!!
		 */
		PersistentHelper.accountList = null;		
		
		((LinearLayout)findViewById(R.id.block_card_layout_select)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.block_card_layout_done)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.block_card_heading_text)).setText("The following card has been successfully blocked:");
		((TextView)findViewById(R.id.block_card_done_text)).setText("Please go into any "+account.name +" store to replace your card.");
		
		// The card is read before card_list is replaced. Resetting the position to 0 lets
		// refreshList show just the blocked card, with its selector hidden because the list now
		// has one item.
		Card temp_card = card_list.get(selected_position);		
		card_list = new ArrayList<Card>();
		card_list.add(temp_card);
		selected_position = 0;
		refreshList();
	}
	
	private void blockCard(final Card card){
		final Card temp_card = card;
		// Runs on a separate thread so the network call does not block the UI. The reason sent is
		// "LOST" when that option is checked and "STOLEN" otherwise.
		final Runnable temp_runnable = new Runnable() {
			public void run() {
				ConnectionReturnType result;
				String error_message = "";
				String response_code = "";
				
				try{
					result = new ConnectionReturnType();
					
					if(((RadioButton)findViewById(R.id.block_card_option_lost)).isChecked()){
						result = AccountHelper.getInstance().blockCard(temp_card.number, account.card_number, temp_card.seq_num, "LOST");
					}else{
						result = AccountHelper.getInstance().blockCard(temp_card.number, account.card_number, temp_card.seq_num, "STOLEN");						
					}
					
					// An empty display_message throws into the catch, which substitutes the
					// generic error string. A null display_message or error_code throws
					// NullPointerException and ends the same way. A non-empty message is shown to
					// the user as-is.
					if(!result.success){
						try{
							response_code = result.error_code;
						}catch(Exception e){
							
						}
						
						if(result.display_message.compareTo("") == 0){
							if(result.error_code.compareTo("connection_timeout") == 0)
								throw new Exception();
							else
								throw new Exception();
						}else{
							response_code = result.error_code;
							error_message = result.display_message;
						}
					}
				}catch(Exception e){
					Log.e(DEBUG_NAME,""+e);
					e.printStackTrace();
					
					error_message = getResources().getString(R.string.generic_error);
				}
				
				// An empty error_message is the only success signal, since every failure path
				// above sets it.
				if(error_message.compareTo("") != 0){
					final String temp_error = error_message;
					final String temp_response_code = response_code;
					// View changes and dialog dismissal must run on the main thread, hence
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							
							// Response code "226" sends the user back to Login with CLEAR_TOP and
							// closes this screen. Any other failure shows its message in the
							// inline error notice.
							if(temp_response_code.equals("226")){
								Intent i = new Intent(BlockCard.this, Login.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}else{
								showNotificationSingle(temp_error);
							}
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							progress_dialog.dismiss();
							
							blockSuccess();
						}
					});
				}
			}
		};
		
		progress_dialog = ProgressDialog.show(BlockCard.this, getResources().getString(R.string.default_connection_busy), "Blocking card ("+card.type+")", true);
		
		Thread thread = new Thread(null,temp_runnable,"LoginThread");
		thread.start();  		
	}
	
	/**
	 * Handles clicks for the cancel, block and ok buttons by view id. Block reads card_list at
	 * selected_position, so it relies on the button being enabled only after a selection; a YES in
	 * the confirmation dialog starts blockCard.
	 */
	public void blockCardClickHandler(View v) {
		switch(v.getId()){
			case R.id.block_card_button_cancel:
				finish();
			break;
			case R.id.block_card_button_block:
				final Card card = card_list.get(selected_position);
				final Card temp_card = card;
				
				CustomDialog.Builder alert = new CustomDialog.Builder(current_activity);

				alert.setTitle("Are you sure you want to block the following card?");
				alert.setMessage(card.details+"\n"+card.number);
				alert.setCancelable(true);
				alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						blockCard(temp_card);					
	                	dialog.cancel();
					}
				});
				
				alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
	                	dialog.cancel();
					}
				});		
				
				alert.create().show();
			break;
			case R.id.block_card_button_ok:
				finish();
			break;
		}
	}
		
	/**
	 * Makes the error notice visible with the given text. Nothing here hides it again, so the last
	 * message stays on screen.
	 */
	private void showNotificationSingle(String text){
		((TextView)findViewById(R.id.block_card_notice_error_text)).setText(text);
		
		((RelativeLayout)findViewById(R.id.block_card_layout_notice_error)).setVisibility(View.VISIBLE);	
	}
}
