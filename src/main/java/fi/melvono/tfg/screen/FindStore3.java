/*
 * Collects a typed suburb, town or city for the brand received from FindStore2. On the search
 * button it starts FindStore4 with that brand, SEARCH_TYPE_AREA and the trimmed text.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;

public class FindStore3 extends CustomActivity {
	
	private static final String DEBUG_NAME		= "[FindStore3]";
	
	private ProgressDialog progress_dialog;
	private Activity current_activity;
	/**
	 * Read once in onCreate and forwarded unchanged; it stays null if the extra was not supplied.
	 */
	private String brand_name;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_store3);
		setCustomTitle("Find a store");
		
		current_activity = this;
		brand_name = getIntent().getStringExtra("fi.melvono.tfg.find_store3.brand_name");
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	
	public void findStore3ClickHandler(View v) {
		// Only the search button id is handled; other ids do nothing.
		switch (v.getId()) {
			// continues to the searched brand list screen
			case R.id.find_store3_search: {
				Intent callback = new Intent(current_activity, FindStore4.class);
				callback.putExtra("fi.melvono.tfg.find_store4.brand_name", brand_name);
				callback.putExtra("fi.melvono.tfg.find_store4.search_type", FindStore4.SEARCH_TYPE_AREA);
				// Trimming drops leading and trailing spaces; empty input still starts the search,
				// with an empty area.
				String temp_search = ((EditText)findViewById(R.id.find_store3_search_string)).getText().toString().trim();
				callback.putExtra("fi.melvono.tfg.find_store4.area", temp_search);				
				startActivity(callback);
				break;
			}
		}
	}
	
	private void showNotificationSingle(String message) {
		// Centres the toast, using half of its default offsets.
		Toast msg = Toast.makeText(this, message, Toast.LENGTH_LONG);
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
}
