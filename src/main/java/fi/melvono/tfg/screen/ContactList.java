/*
 * Builds a fixed list of departments, each a map of contact fields, and draws one collapsible
 * block per department into the screen's container. drawScreen needs setupDepartments to have
 * filled department_list first. Each block has a header row that shows or hides a details panel
 * and flips its arrow icon. Only the fields a department's map actually holds are shown. Tapping a
 * phone number opens the dialer. If setup or drawing throws, a dialog that cannot be dismissed
 * sends the user back to Login.
 */
package fi.melvono.tfg.screen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactList extends CustomActivity {
	
	// Debug
	private final String DEBUG_NAME = "[ContactList]";
	
	// Local data
	
	private ArrayList<HashMap<String, String>> department_list;
	
	// Global Variables 
    // General
    private static String KEY_NAME = "name";
    /**
     * These keys are shared by setupDepartments, which fills the maps, and generateDepartmentView,
     * which checks them with containsKey; a key left out of a department hides the matching row in
     * its details panel.
     */
    private static String KEY_NUMBER_RSA = "number_rsa";
    private static String KEY_NUMBER_INTERNATIONAL = "number_international";
    private static String KEY_EMAIL = "email";
    private static String KEY_HOURS_MON_SAT = "hours_mon_sat";
    private static String KEY_HOURS_SUN = "hours_sun";
    private static String KEY_HOURS_HOLIDAY = "hours_holiday";
    private static String KEY_HOURS_MON_THUR = "hours_mon_thur";
    private static String KEY_HOURS_MON_FRI = "hours_mon_fri";
    private static String KEY_HOURS_FRI = "hours_friday";
    private static String KEY_HOURS_SAT = "hours_sat";
    private static String KEY_FAX1 = "fax1";
    private static String KEY_FAX2 = "fax2";
    
    @Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
        // The layout must be set before drawScreen runs, because drawScreen looks up
        // cl_layout_departments in it.
        setContentView(R.layout.contact_list);
        
        setCustomTitle("Contact us");
	    setTitleBarTheme("grey");
        
        // Any exception from building the data or the views ends up in the error dialog below
        // instead of leaving a half-drawn screen.
        try {
            setupDepartments(); // Setup the department contact details
            
            // Draw screen 
            drawScreen();			
		} catch (Exception e) {
			e.printStackTrace();
            
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle("Error");
			alert.setMessage("Data got corrupted, please contact support");
			// Because the dialog cannot be cancelled, pressing OK is the only way out, and it
			// always leads to Login.
			alert.setCancelable(false);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int id) {
					Intent i = new Intent(ContactList.this,Login.class);
					// With CLEAR_TOP, if Login is already in the back stack, the activities above
					// it, including this one, are removed rather than a second Login being stacked
					// on top.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					dialog.cancel();
				}
			});
			alert.create().show();
		}
	}
	
	/**
	 * Adds four departments in the order they are displayed, and each uses a different set of
	 * keys; for example, New Accounts has no international number and gives separate mon_thur,
	 * friday and sat hours instead of mon_sat.
	 */
	private void setupDepartments () {
		department_list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> temp_department = new HashMap<String, String>();
		
		temp_department.put(KEY_NAME, "Customer Service");
		temp_department.put(KEY_NUMBER_RSA, "0800 000 101");
		temp_department.put(KEY_NUMBER_INTERNATIONAL, "+27 21 000 0101");
		temp_department.put(KEY_EMAIL, "help@store.example");
		temp_department.put(KEY_HOURS_MON_SAT, "09h00 - 21h00");
		temp_department.put(KEY_HOURS_SUN, "09h00 - 19h00");
		temp_department.put(KEY_HOURS_HOLIDAY, "09h00 - 17h00");
		
		department_list.add(temp_department);
		
		// A fresh map is needed for each department; putting into the previous one would change
		// the entry already added to the list.
		temp_department = new HashMap<String, String>();
		temp_department.put(KEY_NAME, "Acme Online or APP Queries");
		temp_department.put(KEY_NUMBER_RSA, "0800 000 102");
		temp_department.put(KEY_NUMBER_INTERNATIONAL, "+27 21 000 0102");
		temp_department.put(KEY_EMAIL, "help@store.example");
		temp_department.put(KEY_HOURS_MON_SAT, "08h30 - 21h00");
		temp_department.put(KEY_HOURS_SUN, "09h00 - 19h00");
		temp_department.put(KEY_HOURS_HOLIDAY, "08h30 - 17h00");
		
		department_list.add(temp_department);
		
		temp_department = new HashMap<String, String>();
		temp_department.put(KEY_NAME, "New Accounts Department");
		temp_department.put(KEY_NUMBER_RSA, "0800 000 103");
		temp_department.put(KEY_EMAIL, "accounts@store.example");
		temp_department.put(KEY_HOURS_MON_THUR, "08h00 - 18h00");
		temp_department.put(KEY_HOURS_FRI, "08h00 - 19h00");
		temp_department.put(KEY_HOURS_SAT, "08h00 - 17h00");
		temp_department.put(KEY_HOURS_SUN, "09h00 - 17h00");
		temp_department.put(KEY_HOURS_HOLIDAY, "08h30 - 17h00");

		department_list.add(temp_department);
		
		temp_department = new HashMap<String, String>();	
		temp_department.put(KEY_NAME, "Collections");
		temp_department.put(KEY_NUMBER_RSA, "0800 000 104");
		temp_department.put(KEY_NUMBER_INTERNATIONAL, "+27 21 000 0104");
		temp_department.put(KEY_EMAIL, "billing@store.example");
		temp_department.put(KEY_FAX1, "+27 21 000 0105");
		temp_department.put(KEY_FAX2, "+27 21 000 0106");
		temp_department.put(KEY_HOURS_MON_FRI, "08h00 - 21h00");
		temp_department.put(KEY_HOURS_SAT, "08h00 - 12h00");
		temp_department.put(KEY_HOURS_HOLIDAY, "08h00 - 12h00");
		
		department_list.add(temp_department);
	}
	
	/**
	 * Appends one block per department in list order, so the screen order is the order set in
	 * setupDepartments.
	 */
	private void drawScreen () {
		int num_items = department_list.size();
		
		LinearLayout layout_content = (LinearLayout)findViewById(R.id.cl_layout_departments);
		
		for (int i = 0; i < num_items; i++) {
			HashMap<String, String> temp_department = department_list.get(i);			
			layout_content.addView(generateDepartmentView(this,temp_department));
		}
	}
	
	/**
	 * Returns a vertical block made of the header row followed by the details panel. The panel
	 * starts hidden and is filled only with the fields present in the department map.
	 */
	private LinearLayout generateDepartmentView (Context context, HashMap<String, String> department) {
		RelativeLayout.LayoutParams rel_layout_params;
		LinearLayout.LayoutParams lin_layout_params;
		LayoutInflater inflater = getLayoutInflater();
		
		// Converts 10 dp to pixels for the current screen density; at a density of 2.0 this gives
		// 20 px, which is used for both padding and icon margins.
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		LinearLayout toreturn = new LinearLayout(context);
		toreturn.setOrientation(LinearLayout.VERTICAL);
		toreturn.setBackgroundColor(getResources().getColor(R.color.dark_black));
		// The dark background shows only through this 1 px bottom padding, which draws a thin
		// divider under each block.
		toreturn.setPadding(0, 0, 0, 1);
		lin_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0f);
		toreturn.setLayoutParams(lin_layout_params);
	
		// Header row; ids 11 (header), 12 (details) and 1 (arrow icon) are looked up on click
		RelativeLayout temp_relative_layout = new RelativeLayout(context);
		temp_relative_layout.setBackgroundColor(getResources().getColor(R.color.light_grey_black));
		temp_relative_layout.setId(11);
		temp_relative_layout.setOnClickListener(new View.OnClickListener() {
		   public void onClick (View v) {
			   // v is the header, and its parent is this block, so the search for id 12 stays
			   // inside the block; every block reuses id 12, and searching from the Activity would
			   // always find the first one.
			   LinearLayout pref_list_layout = (LinearLayout)((ViewGroup)v.getParent()).findViewById(12);
			   
			   // Hide/show details
			   if (pref_list_layout.getVisibility() == View.VISIBLE) {
				   // Collapsing sets the arrow back to down, the same state the block is created
				   // in.
				   pref_list_layout.setVisibility(View.GONE);
				   ((ImageView)v.findViewById(1)).setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down));
			   } else {
				   pref_list_layout.setVisibility(View.VISIBLE);
				   ((ImageView)v.findViewById(1)).setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up));
			   }
		   }
		});		
		temp_relative_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));	
		
		ImageView temp_icon = new ImageView(context);
		 // The id also anchors the title's LEFT_OF rule below, so it must be set before that rule
		 // is built.
		 temp_icon.setId(1);
		temp_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down));
		rel_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The arrow is pinned to the right edge and centred vertically against the title's height.
		rel_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	rel_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
		rel_layout_params.setMargins(padding, 0, padding, 0);
		temp_icon.setLayoutParams(rel_layout_params);
				
		temp_relative_layout.addView(temp_icon);
		
		TextView temp_textview = new TextView(context);
		temp_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		temp_textview.setTextColor(getResources().getColor(R.color.white));
		temp_textview.setText(department.get(KEY_NAME));
		temp_textview.setGravity(Gravity.CENTER_VERTICAL);
		temp_textview.setPadding(padding, padding, padding, padding);
		rel_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	// The title stretches from the left edge up to the arrow, so long names wrap instead of
    	// running under the icon.
    	rel_layout_params.addRule(RelativeLayout.LEFT_OF, temp_icon.getId());
		rel_layout_params.setMargins(0, 0, 0, 0);
		temp_textview.setLayoutParams(rel_layout_params);
		temp_relative_layout.addView(temp_textview);
				
		toreturn.addView(temp_relative_layout);
		
		// Add contact details to layout
		LinearLayout details_layout = (LinearLayout)inflater.inflate(R.layout.list_item_contact, null, false);
		// Id 12 is what the header's click listener searches for; it must match the lookup there.
		details_layout.setId(12);
		// Hidden to match the down arrow the header starts with; the first tap on the header
		// reveals it.
		details_layout.setVisibility(View.GONE); 
		
		//Setup click listeners here
		( (TextView) details_layout.findViewById(R.id.item_contact_rsa_text) ).setText("RSA: " + department.get(KEY_NUMBER_RSA) );
		( (TextView) details_layout.findViewById(R.id.item_contact_rsa_text) ).setTag(department);
		( (TextView) details_layout.findViewById(R.id.item_contact_rsa_text) ).setOnClickListener(new View.OnClickListener() {
			   // The department map is read back from the view's tag that was set just above, so
			   // each number opens the dialer for its own department.
			   public void onClick (View v) {
				   HashMap<String,String> department = (HashMap<String,String>)v.getTag();										
				   // ACTION_DIAL opens the dialer with the number filled in but does not place the
				   // call; the stored text, spaces included, goes straight after "tel:".
				   startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + department.get(KEY_NUMBER_RSA))));	   				   
			   }			    
		}); 
		// Only the first, second and fourth departments have an international number; for the
		// third, the whole item_contact_int row is hidden, so its label goes too.
		if (department.containsKey(KEY_NUMBER_INTERNATIONAL)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_int_text) ).setText("Non-SA: " + department.get(KEY_NUMBER_INTERNATIONAL) );
			( (TextView) details_layout.findViewById(R.id.item_contact_int_text) ).setTag(department);
			( (TextView) details_layout.findViewById(R.id.item_contact_int_text) ).setOnClickListener(new View.OnClickListener() {
				   public void onClick (View v) {
					   HashMap<String,String> department = (HashMap<String,String>)v.getTag();								
					   startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + department.get(KEY_NUMBER_INTERNATIONAL))));
				   }			    
			}); 
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_int) ).setVisibility(View.GONE);
		}
		( (TextView) details_layout.findViewById(R.id.item_contact_email_text) ).setText( department.get(KEY_EMAIL) );
		// Each optional field follows the same rule: if the key is present, its text is filled in;
		// if not, its container row is hidden. Only Collections has both fax keys, so both fax
		// rows are hidden in the other three blocks.
		if (department.containsKey(KEY_FAX1)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_fax1_text) ).setText("Fax: " + department.get(KEY_FAX1) );
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_fax1) ).setVisibility(View.GONE);
		}
		if (department.containsKey(KEY_FAX2)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_fax2_text) ).setText("Fax: " + department.get(KEY_FAX2) );
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_fax2) ).setVisibility(View.GONE);
		}
		// For Customer Service, only the mon_sat, sun and holiday rows survive these checks;
		// mon_thur, mon_fri, friday and sat are all hidden.
		if (department.containsKey(KEY_HOURS_MON_THUR)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_mon_thur_text) ).setText( department.get(KEY_HOURS_MON_THUR) );
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_mon_thur) ).setVisibility(View.GONE);
		}
		if (department.containsKey(KEY_HOURS_MON_FRI)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_mon_fri_text) ).setText( department.get(KEY_HOURS_MON_FRI) );
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_mon_fri) ).setVisibility(View.GONE);
		}
		if (department.containsKey(KEY_HOURS_MON_SAT)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_mon_sat_text) ).setText( department.get(KEY_HOURS_MON_SAT) );
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_mon_sat) ).setVisibility(View.GONE);
		}
		if (department.containsKey(KEY_HOURS_FRI)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_fri_text) ).setText( department.get(KEY_HOURS_FRI) );
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_fri) ).setVisibility(View.GONE);
		}
		if (department.containsKey(KEY_HOURS_SAT)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_sat_text) ).setText( department.get(KEY_HOURS_SAT) );
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_sat) ).setVisibility(View.GONE);
		}
		if (department.containsKey(KEY_HOURS_SUN)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_sun_text) ).setText( department.get(KEY_HOURS_SUN) );
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_sun) ).setVisibility(View.GONE);
		}
		if (department.containsKey(KEY_HOURS_HOLIDAY)) {
			( (TextView) details_layout.findViewById(R.id.item_contact_hol_text) ).setText( department.get(KEY_HOURS_HOLIDAY) );
		} else {
			( (RelativeLayout) details_layout.findViewById(R.id.item_contact_hol) ).setVisibility(View.GONE);
		}
				
		// Added after the header, so the details panel always sits under the row that toggles it.
		toreturn.addView(details_layout);	
		
		return toreturn;
	}	
	
	/***************************************************************************
	 * Handles clicks on the layout
	 **************************************************************************/
	public void contactListClickHandler (View view){
		Intent i = null;
		
		// A public void method taking a View is the form Android requires for a handler named in a
		// layout's onClick attribute; dispatch is by the id of the tapped view.
		switch (view.getId()){
		// Only this button does anything here; every other id falls through to default and is
		// ignored.
		case R.id.cl_button_contact_you:
			i = new Intent(this,ContactUs.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows text as a long toast centred on screen.
	 */
	private void showError (String text) {
    	Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG); 
    	// The default x and y offsets are halved, so the toast stays near the centre.
    	msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
    	msg.show();
    	return;
	}
	
}
