package fi.melvono.tfg.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.R;
import fi.melvono.tfg.VariableManager;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.custom.widget.CustomDialog;
import fi.melvono.tfg.datatypes.Pref;
import fi.melvono.tfg.datatypes.PrefBrand;
import fi.melvono.tfg.datatypes.PrefGroup;
import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.server_interface.ComPrefHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;

import java.util.ArrayList;

/**
 * Activity class for the communication preference screen. user is able change
 * set or unset communication preference
 * 
 */
public class ComPref extends CustomActivity {

	private ArrayList<PrefGroup> group_list;

	private boolean is_first;
	private ProgressDialog progress_dialog;
	private ArrayList<CheckBox> pref_checkbox_list;
	@SuppressWarnings("unused")
	private View view;
	private String title;
	private final String DEBUG_NAME = "[ComPref]";
	private final Context con = this;
	private boolean changed = false;

	ArrayList<PrefBrand> my_pref_brand_list;
	ArrayList<PrefGroup> my_list;
	PrefGroup my_PrefGroup;
	ArrayList<PrefBrand> myPrefBrand;
	ArrayList<PrefGroup> myPrefGroup;

	/**
	 * default on create method of the activity. checks if the activity come
	 * from com_prefs screen or from settings screen
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the layout
		setContentView(R.layout.com_pref);

		// Add grey title style.
		setTitleBarTheme("grey");

		changed = false;

		// Any exception during setup lands in this catch. That includes a null group_list reaching
		// drawScreen(). The user then gets a dialog that cannot be cancelled, and its OK button
		// goes to Login with FLAG_ACTIVITY_CLEAR_TOP.
		try {
			pref_checkbox_list = new ArrayList<CheckBox>();

			if (savedInstanceState != null) {
				is_first = savedInstanceState.getBoolean("is_first");
				title = savedInstanceState.getString("title");
				group_list = (ArrayList<PrefGroup>) savedInstanceState
						.getSerializable("group_list");
			} else {
				is_first = getIntent().getBooleanExtra(
						"fi.melvono.tfg.screen.com_pref.is_first", false);
				title = getIntent().getStringExtra(
						"fi.melvono.tfg.screen.com_pref.title");
				group_list = (ArrayList<PrefGroup>) getIntent()
						.getSerializableExtra(
								"fi.melvono.tfg.screen.com_pref.group_list");
			}

			// The first screen always shows the shared list in PersistentHelper.comPreferences,
			// replacing whatever came from the saved state or the intent.
			if (is_first) {
				group_list = PersistentHelper.comPreferences;
			}

			setCustomTitle(title);

			// set the instruction texts according to from where the activity
			// came
			if (!is_first) {
				((TextView) findViewById(R.id.com_pref_heading))
						.setText("Select how you receive communication from "
								+ title + " in one click");
				((LinearLayout) findViewById(R.id.com_pref_layout_second_screen))
						.setVisibility(LinearLayout.VISIBLE);
				((TextView) findViewById(R.id.com_pref_heading2))
						.setText("Select how you would like to receive communication for each "
								+ title + " individually");
				((LinearLayout) findViewById(R.id.com_pref_layout_all_brands))
						.removeAllViews();
				((LinearLayout) findViewById(R.id.com_pref_layout_all_brands)).
						addView(generateBrandView(this, generateConsolidatedPrefBrand("All " + title), true));
			}

			// draw the activity content based on the pref list
			drawScreen();

		} catch (Exception e) {
			e.printStackTrace();
			CustomDialog.Builder alert_builder = new CustomDialog.Builder(this);
			alert_builder.setTitle("Error");
			alert_builder
					.setMessage("Data got corrupted, please contact support");
			alert_builder.setCancelable(false);

			alert_builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent i = new Intent(ComPref.this, Login.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							dialog.cancel();
						}
					});
			alert_builder.create().show();
		}

	}

	/**
	 * is_first, title and group_list are stored under the same keys that onCreate() reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(DEBUG_NAME, "saving instance state " + savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putSerializable("is_first", is_first);
		savedInstanceState.putSerializable("title", title);
		savedInstanceState.putSerializable("group_list", group_list);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// start Settings activity
		if (is_first) {
			// The first screen always goes back to Settings and does not save here, because its
			// changes were already sent as each one was made.
			Intent myIntent = new Intent(this, Settings.class);
			startActivity(myIntent);
			finish();
		} else if (changed) {
			// show a progress dialog
			progress_dialog = ProgressDialog.show(this, getResources()
					.getString(R.string.default_connection_busy),
					"Saving Preferences", true);

			// Start lengthy operation in a background thread
			Thread thread = new Thread(null, new setComPrefsRunnable(this,
					group_list), "SetComPrefs");
			thread.start();
		} else {
			// Nested screens with no changes rebuild the top screen from the shared list.
			Intent myIntent = new Intent(this, ComPref.class);

			myIntent.putExtra("fi.melvono.tfg.screen.com_pref.is_first", true);
			myIntent.putExtra("fi.melvono.tfg.screen.com_pref.group_list",
					PersistentHelper.comPreferences);
			myIntent.putExtra("fi.melvono.tfg.screen.com_pref.title",
					"Communication preferences");
			startActivity(myIntent);
			finish();
		}
	}

	/**
	 * draws the screen. generate the view for the activity using the pref
	 * lists;
	 */
	private void drawScreen() {
		PrefGroup temp_group;
		int i, j, num_items, num_items2;

		num_items = group_list.size();

		LinearLayout layout_content = (LinearLayout) findViewById(R.id.com_pref_layout_content);

		for (i = 0; i < num_items; i++) {// for each pref group
			temp_group = group_list.get(i);

			// if there is no pref brand list for the given group, skip this
			// item
			num_items2 = temp_group.pref_brand_list.size();
			// Groups with no brands get no title in this pass. A group that has both brands and
			// subgroups therefore gets its title twice, once here and once in the second loop.
			if (num_items2 > 0) {
				layout_content.addView(generateTitleView(this, temp_group.name));
				Log.d(DEBUG_NAME, "temp_group.name: " + temp_group.name);
				for (j = 0; j < num_items2; j++) {// for each pref brand
					layout_content.addView(generateBrandView(this,
							temp_group.pref_brand_list.get(j), false));
				}
			}
		}

		// ======from pref_group list
		for (i = 0; i < num_items; i++) {// for each pref group
			temp_group = group_list.get(i);

			// if there is no pref group list for the given group, skip this
			// item
			num_items2 = temp_group.pref_group_list.size();
			if (num_items2 > 0) {
				layout_content.addView(generateTitleView(this, temp_group.name));
				Log.d(DEBUG_NAME, "temp_group.name: " + temp_group.name);
				for (j = 0; j < num_items2; j++) {// for each pref group in pref
													// group list
					layout_content.addView(generateGroupView(this,
							temp_group.pref_group_list.get(j)));
				}
			}
		}
	}

	/**
	 * generate new title text view from the provided value.
	 * 
	 * @param context
	 *            : application environment needed create new views
	 * @param text
	 *            : the value of the title
	 * @return the title view
	 */
	private TextView generateTitleView(Context context, String text) {
		// 10 dp is converted to pixels for the current screen density; at density 2.0 that gives
		// 20 px.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());

		TextView toreturn = new TextView(context);
		toreturn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		toreturn.setTextColor(this.getResources().getColor(R.color.white));
		toreturn.setBackgroundColor(this.getResources().getColor(
				R.color.dark_black));
		toreturn.setText(text);
		toreturn.setGravity(Gravity.CENTER_VERTICAL);
		toreturn.setPadding(padding, padding, padding, padding);
		toreturn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		return toreturn;
	}

	/**
	 * generate new expandable view for pref brand given.
	 * 
	 * @param context
	 *            : application environment needed create new views
	 * @param pref_brand
	 *            : the pref brand details
	 * @return the expandable view for the pref brand
	 */
	private LinearLayout generateBrandView(Context context,
			PrefBrand pref_brand, boolean is_consolidated) {
		int num_items, i, padding;

		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());

		// generate the main view for brand
		LinearLayout toreturn = new LinearLayout(context);
		toreturn.setOrientation(LinearLayout.VERTICAL);
		toreturn.setBackgroundColor(this.getResources().getColor(
				R.color.dark_black));
		// The dark background shows through this 1 px bottom padding as a separator line below
		// each brand.
		toreturn.setPadding(0, 0, 0, 1);
		toreturn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));

		// create relative layout where brand name and the expand icon is added
		RelativeLayout temp_relative_layout = new RelativeLayout(context);
		temp_relative_layout.setBackgroundColor(this.getResources().getColor(
				R.color.light_grey_black));
		// Fixed ids: 11 is the header row and 12 is the pref list; the header's click handler
		// finds both by these ids. Id 1 must stay unique inside the header row, because
		// findViewById(1) there has to return the arrow icon.
		temp_relative_layout.setId(11);
		temp_relative_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header and the pref list are siblings under the same parent, so the list is
				// looked up through the parent.
				LinearLayout pref_list_layout = (LinearLayout) ((ViewGroup) v
						.getParent()).findViewById(12);// get the layout
														// containing pref list
														// layouts

				if (pref_list_layout.getVisibility() == LinearLayout.VISIBLE) {// if(
																				// expanded
																				// )
																				// hide
																				// view
					pref_list_layout.setVisibility(LinearLayout.GONE);
					((ImageView) v.findViewById(1)).setImageDrawable(getResources()
							.getDrawable(R.drawable.icon_arrow_down));// set the
																	// icon to
																	// arrow
																	// facing
																	// down
				} else {// if( not expanded ) expand view
					pref_list_layout.setVisibility(LinearLayout.VISIBLE);
					((ImageView) v.findViewById(1)).setImageDrawable(getResources()
							.getDrawable(R.drawable.icon_arrow_up));// set the
																	// icon to
																	// arrow
																	// facing
																	// up
				}
			}
		});
		temp_relative_layout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

		// add the icon to the relative layout
		ImageView temp_icon = new ImageView(context);
		temp_icon.setId(1);
		temp_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_arrow_down));
		RelativeLayout.LayoutParams rel_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rel_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
		rel_layout_params.setMargins(padding, 0, padding, 0);
		temp_icon.setLayoutParams(rel_layout_params);
		temp_relative_layout.addView(temp_icon);

		// add the text view to the relative layout
		TextView temp_textview = new TextView(context);
		temp_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		temp_textview.setTextColor(this.getResources()
				.getColor(R.color.white));
		temp_textview.setText(pref_brand.name);
		temp_textview.setGravity(Gravity.CENTER_VERTICAL);
		temp_textview.setPadding(padding, padding, padding, padding);
		rel_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The name is placed left of the icon (id 1), so long names do not run under the arrow.
		rel_layout_params.addRule(RelativeLayout.LEFT_OF, temp_icon.getId());
		rel_layout_params.setMargins(0, 0, 0, 0);
		temp_textview.setLayoutParams(rel_layout_params);
		temp_relative_layout.addView(temp_textview);

		// add relative layout to main view
		toreturn.addView(temp_relative_layout);

		// create the pref list view which will be
		// hidden on initiating the view
		num_items = pref_brand.pref_list.size();

		LinearLayout pref_list_layout = new LinearLayout(context);
		pref_list_layout.setOrientation(LinearLayout.VERTICAL);
		pref_list_layout.setBackgroundColor(this.getResources().getColor(
				R.color.light_grey_black));
		pref_list_layout.setId(12);
		pref_list_layout.setVisibility(LinearLayout.GONE);

		for (i = 0; i < num_items; i++) {// for each pref
			// add the check box where user can select the preference
			temp_relative_layout = new RelativeLayout(context);
			temp_relative_layout.setBackgroundColor(this.getResources()
					.getColor(R.color.dark_grey));
			rel_layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The 1 px bottom margin lets the parent background show as a divider between pref
			// rows.
			rel_layout_params.setMargins(0, 0, 0, 1);
			temp_relative_layout.setLayoutParams(rel_layout_params);

			CheckBox temp_check = new CheckBox(context);
			// This reuses id 1, which the icon also has. That works only because the checkbox sits
			// in its own row inside the pref list, outside the header row that v.findViewById(1)
			// searches.
			temp_check.setId(1);
			// The Pref object is the tag, so listeners write the new value straight into the
			// objects inside group_list. That list is what gets saved, serialized and sent to the
			// server.
			temp_check.setTag(pref_brand.pref_list.get(i));
			rel_layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rel_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rel_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
			temp_check.setLayoutParams(rel_layout_params);

			if (pref_brand.pref_list.get(i).value) {// if the value is true,
													// check the check box
				temp_check.setChecked(true);
			} else {// if the value is false, uncheck the check box
				temp_check.setChecked(false);
			}

			// On the consolidated view, a change is copied to every checkbox with the same Pref
			// type. The check boxes on individual brands write only their own Pref.
			if (!is_consolidated) {
				temp_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button_view,
							boolean is_checked) {
						((Pref) button_view.getTag()).value = is_checked;

						// This flag decides whether onBackPressed() sends group_list to the server
						// or just leaves the screen.
						changed = true;

						// on the first screen, send the matching existing
						// account's preferences to the server right away
						if (is_first) {
							// On the first screen a change is saved right away. Only brands under
							// the "Your existing accounts" group are sent, and only those whose
							// name matches the Pref's parentName. Both names are compared ignoring
							// case.
							progress_dialog = ProgressDialog
									.show(context,
											getResources()
													.getString(
															R.string.default_connection_busy),
											"Saving Preferences", true);

							myPrefBrand = new ArrayList<PrefBrand>();
							myPrefGroup = new ArrayList<PrefGroup>();

							if (PersistentHelper.comPreferences != null
									&& PersistentHelper.comPreferences.size() > 0) {
								for (int i = 0; i < PersistentHelper.comPreferences
										.size(); i++) {
									if (PersistentHelper.comPreferences.get(i).name
											.equalsIgnoreCase("Your existing accounts")) {
										for (int j = 0; j < PersistentHelper.comPreferences
												.get(i).pref_brand_list.size(); j++) {
											if (PersistentHelper.comPreferences
													.get(i).pref_brand_list
													.get(j).name
													.equalsIgnoreCase(((Pref) button_view
															.getTag()).parentName)) {
												myPrefBrand
														.add(PersistentHelper.comPreferences
																.get(i).pref_brand_list
																.get(j));
											}
										}

										// The matching brands are wrapped in a single group so
										// they fit the group-list form that setComPrefs() takes.
										PrefGroup pr = new PrefGroup("name",
												new ArrayList<PrefGroup>(),
												myPrefBrand);
										myPrefGroup.add(pr);
									}
								}
							}

							// The server call starts only if at least one brand matched;
							// otherwise nothing is sent and the dialog goes at once.
							if (myPrefBrand.size() > 0) {
								Thread thread = new Thread(
										null,
										new setComPrefsRunnable(context,
												myPrefGroup), "SetComPrefs");
								thread.start();
							} else {
								progress_dialog.dismiss();
							}
						}
					}
				});
			} else {
				temp_check
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton button_view,
									boolean is_checked) {
								CheckBox temp_checkbox;
								changed = true;

								// pref_checkbox_list also holds the consolidated boxes, this one
								// included. Calling setChecked() with the state the box already
								// has does not fire its listener again. The other boxes' listeners
								// do fire and set their own Pref values.
								int num_items = pref_checkbox_list.size();
								for (int i = 0; i < num_items; i++) {
									temp_checkbox = pref_checkbox_list.get(i);
									if (((Pref) button_view.getTag()).type
											.compareTo(((Pref) temp_checkbox
													.getTag()).type) == 0) {
										temp_checkbox.setChecked(is_checked);
										((Pref) temp_checkbox.getTag()).value = is_checked;
									}
								}

								((Pref) button_view.getTag()).value = is_checked;
							}
						});
			}

			pref_checkbox_list.add(temp_check);
			temp_relative_layout.addView(temp_check);

			// add the pref name to the relative layout
			TextView temp_textview1 = new TextView(context);
			temp_textview1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			temp_textview1.setTextColor(this.getResources().getColor(
					R.color.white));
			temp_textview1.setText(pref_brand.pref_list.get(i).type);
			temp_textview1.setGravity(Gravity.CENTER_VERTICAL);
			temp_textview1.setPadding(padding, padding, padding, padding);
			rel_layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rel_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// LEFT_OF needs the checkbox's id (1) inside this row, so the label does not overlap
			// the box.
			rel_layout_params.addRule(RelativeLayout.LEFT_OF, temp_check.getId());
			temp_textview1.setLayoutParams(rel_layout_params);
			temp_relative_layout.addView(temp_textview1);

			// add relative layout to pref list layout
			pref_list_layout.addView(temp_relative_layout);
		}

		toreturn.addView(pref_list_layout);

		return toreturn;
	}

	/**
	 * generate new clickable view for group view given.
	 * 
	 * @param context
	 *            : application environment needed create new views
	 * @param pref_group
	 *            : the pref group details
	 * @return the clickable view for the pref group
	 */
	private LinearLayout generateGroupView(Context context,
			PrefGroup pref_group) {
		int padding;

		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());

		// generate the main view for brand
		LinearLayout toreturn = new LinearLayout(context);
		toreturn.setOrientation(LinearLayout.VERTICAL);
		toreturn.setBackgroundColor(this.getResources().getColor(
				R.color.dark_black));
		toreturn.setPadding(0, 0, 0, 1);
		toreturn.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));

		// create relative layout where brand name and the expand icon is added
		RelativeLayout temp_relative_layout = new RelativeLayout(context);
		temp_relative_layout.setBackgroundColor(this.getResources().getColor(
				R.color.light_grey_black));
		temp_relative_layout.setId(11);
		temp_relative_layout.setTag(pref_group);
		temp_relative_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a subgroup opens a new ComPref that holds only that group, with is_first
				// set to false, and closes this one. Returning to the top screen is left to
				// onBackPressed() or to a successful save.
				ArrayList<PrefGroup> next_list = new ArrayList<PrefGroup>();

				next_list.add((PrefGroup) v.getTag());// add group to a list

				// create and start the new intent
				Intent intent = new Intent(v.getContext(), ComPref.class);
				intent.putExtra("fi.melvono.tfg.screen.com_pref.is_first",
						false);
				intent.putExtra("fi.melvono.tfg.screen.com_pref.group_list",
						next_list);
				intent.putExtra("fi.melvono.tfg.screen.com_pref.title",
						((PrefGroup) v.getTag()).name);
				startActivity(intent);
				finish();
			}
		});
		temp_relative_layout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

		// add the icon to the relative layout
		ImageView temp_icon = new ImageView(context);
		temp_icon.setId(1);
		temp_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_arrow_right));
		RelativeLayout.LayoutParams rel_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rel_layout_params.addRule(RelativeLayout.CENTER_VERTICAL);
		rel_layout_params.setMargins(padding, 0, padding, 0);
		temp_icon.setLayoutParams(rel_layout_params);
		temp_relative_layout.addView(temp_icon);

		// add the text view to the relative layout
		TextView temp_textview = new TextView(context);
		temp_textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		temp_textview.setTextColor(this.getResources()
				.getColor(R.color.white));
		temp_textview.setText(pref_group.name);
		temp_textview.setGravity(Gravity.CENTER_VERTICAL);
		temp_textview.setPadding(padding, padding, padding, padding);
		rel_layout_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rel_layout_params.addRule(RelativeLayout.LEFT_OF, temp_icon.getId());
		rel_layout_params.setMargins(0, 0, 0, 0);
		temp_textview.setLayoutParams(rel_layout_params);
		temp_relative_layout.addView(temp_textview);

		// add relative layout to main view
		toreturn.addView(temp_relative_layout);

		return toreturn;
	}

	/**
	 * generate a consolidated pref brand object using all the pref brands
	 * available in the originally passed group list
	 * 
	 * @param name
	 *            : name of the pref brand name
	 * @return the consolidated pref brand
	 */
	public PrefBrand generateConsolidatedPrefBrand(String name) {
		PrefGroup temp_group;
		PrefBrand temp_brand;
		Pref temp_pref;
		int i, j, k, l, num_items, num_items2, num_items3, num_items4;

		ArrayList<Pref> temp_pref_list = new ArrayList<Pref>();

		num_items = group_list.size();
		for (i = 0; i < num_items; i++) {// for each pref group
			temp_group = group_list.get(i);

			// skip if no pref brands
			num_items2 = temp_group.pref_brand_list.size();
			if (num_items2 > 0) {
				for (j = 0; j < num_items2; j++) {// for each pref brand
					temp_brand = temp_group.pref_brand_list.get(j);

					num_items3 = temp_brand.pref_list.size();
					for (k = 0; k < num_items3; k++) {// for each pref type
						temp_pref = temp_brand.pref_list.get(k);

						num_items4 = temp_pref_list.size();
						boolean found = false;
						for (l = 0; l < num_items4 && found == false; l++) {// check
																			// if
																			// pref
																			// already
																			// added
							if (temp_pref_list.get(l).type
									.compareTo(temp_pref.type) == 0) {
								Log.i(DEBUG_NAME, "found old " + temp_pref.type);
								found = true;
							}

						}

						// add to consolidated list if not in list
						if (!found) {
							// Each type is kept once, with the value from the first brand that has
							// it. For example, brands {Email:true, SMS:false} and {Email:false,
							// Post:true} give Email:true, SMS:false, Post:true.
							temp_pref_list.add(new Pref(temp_pref.type,
									temp_pref.value, ""));
						}
					}
				}
			}
		}

		PrefBrand toreturn = new PrefBrand("", name, "", 0, temp_pref_list);

		return (toreturn);
	}

	/**
	 * click handler for the clickable views
	 * 
	 * @param view
	 */
	public void comPrefClickHandler(View view) {

		switch (view.getId()) {
		default:
		}
	}

	/**
	 * default activity return handler. returns the group list to the caller
	 * on getting the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// For CALLBACK_COM_PREF_GENERAL with RESULT_OK, the current group_list, with any edits, is
		// passed back to the caller and this screen closes.
		if (requestCode == VariableManager.CALLBACK_COM_PREF_GENERAL && resultCode == RESULT_OK) {
			Intent toreturn = new Intent();
			toreturn.putExtra("fi.melvono.tfg.screen.com_pref.group_list",
					group_list);
			setResult(RESULT_OK, toreturn);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * show an error toast
	 * 
	 * @param text
	 *            : error text
	 */
	private void showError(String text) {
		Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
		// Half of the toast's default offsets are kept while it is centred.
		msg.setGravity(Gravity.CENTER,
				(msg.getXOffset() / 2),
				(msg.getYOffset() / 2));
		msg.show();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("restore", "restore");
		// Any restore that has saved state sends the user to Settings and closes this screen, so a
		// restored instance never stays open here.
		if (savedInstanceState != null) {
			Log.d("restore", "restore");
			Intent myIntent = new Intent(this, Settings.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			finish();
		}
	}

	/**
	 * Runnable class for making a server call to set the communication
	 * preferences. returns the user back to the main communication
	 * preferences screen if setting pref is success.
	 * 
	 */
	private class setComPrefsRunnable implements Runnable {
		Context context;
		/**
		 * This field hides the activity's group_list. The run() method saves and uses the list
		 * passed to the constructor, which on the first screen is the one-group wrapper.
		 */
		ArrayList<PrefGroup> group_list;
		ArrayList<PrefBrand> toparse;
		/**
		 * When set by the second constructor, toparse is sent through setComPrefsBrand() instead
		 * of setComPrefs().
		 */
		boolean send_brands = false;

		public setComPrefsRunnable(Context context,
				ArrayList<PrefGroup> group_list) {
			this.context = context;
			this.group_list = group_list;
		}

		public setComPrefsRunnable(Context context,
				ArrayList<PrefBrand> toparse, boolean send_brands) {
			this.send_brands = send_brands;
			this.context = context;
			this.toparse = toparse;
		}

		@Override
		public void run() {
			String error_message = "", error_code = "";
			ConnectionReturnType result;
			try {

				if (send_brands)
					result = ComPrefHelper.getInstance().setComPrefsBrand(
							toparse);
				else
					result = ComPrefHelper.getInstance()
							.setComPrefs(group_list);

				if (result.success == true) {// if parsing successful

				} else {// if parsing not successful, check error
					try {
						error_code = result.error_code;
					} catch (Exception e) {

					}
					// A non-empty display_message is shown as it is. Every other failure, a
					// connection timeout included, throws and ends in the generic_error text.
					if (result.display_message.compareTo("") != 0) {
						error_message = result.display_message;
						error_code = result.error_code;
					} else if (result.error_code.compareTo("connection_timeout") == 0) {
						throw new Exception();
					} else {
						throw new Exception();
					}
				}
			} catch (Exception e) {
				Log.e(DEBUG_NAME, "" + e);
				e.printStackTrace();
				error_message = ComPref.this.getResources().getString(
						R.string.generic_error);
			}

			// A non-empty error_message means failure. Dialog and activity changes are posted to
			// the UI thread.
			if (error_message.compareTo("") != 0) {
				final String temp_error = error_message;
				final String temp_response_code = error_code;
				ComPref.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progress_dialog.dismiss();
						// Error code "226" sends the user to Login and clears the activities above
						// it, instead of showing a toast.
						if (temp_response_code.equals("226")) {
							Intent intent = new Intent(ComPref.this,
									Login.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else
							showError(temp_error);
					}
				});
			} else {
				progress_dialog.dismiss();
				ComPref.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Toast msg = Toast.makeText(con,
									"Preferences have been updated",
									Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER,
									(msg.getXOffset() / 2),
									(msg.getYOffset() / 2));
							msg.show();

							// After a save, the subgroup of "Other communication preferences"
							// whose name matches the saved group (ignoring case) is replaced in
							// the shared list. The top screen then shows the new values.
							if (PersistentHelper.comPreferences != null
									&& PersistentHelper.comPreferences.size() > 0) {
								for (int i = 0; i < PersistentHelper.comPreferences
										.size(); i++) {
									if (PersistentHelper.comPreferences.get(i).name
											.equalsIgnoreCase("Other communication preferences")) {
										for (int j = 0; j < PersistentHelper.comPreferences
												.get(i).pref_group_list.size(); j++) {
											if (PersistentHelper.comPreferences
													.get(i).pref_group_list
													.get(j).name
													.equalsIgnoreCase(group_list
															.get(0).name)) {
												Log.d("group_list YES",
														PersistentHelper.comPreferences
																.get(i).pref_group_list
																.get(j).name);
												PersistentHelper.comPreferences
														.get(i).pref_group_list
														.set(j, group_list
																.get(0));
											}
										}
									}
								}
							}
							// Only nested screens go back to the top screen after saving; the
							// first screen stays open.
							if (!is_first) {
								Intent myIntent = new Intent(ComPref.this,
										ComPref.class);

								myIntent.putExtra(
										"fi.melvono.tfg.screen.com_pref.is_first",
										true);
								myIntent.putExtra(
										"fi.melvono.tfg.screen.com_pref.group_list",
										PersistentHelper.comPreferences);
								myIntent.putExtra(
										"fi.melvono.tfg.screen.com_pref.title",
										"Communication preferences");
								startActivity(myIntent);
								finish();

							}
						}

						catch (Exception e) {
							Toast msg = Toast.makeText(con,
									"A technical error has occured",
									Toast.LENGTH_LONG);
							msg.setGravity(Gravity.CENTER,
									(msg.getXOffset() / 2),
									(msg.getYOffset() / 2));
							msg.show();
						}

					}
				});
			}
		}
	}

}
