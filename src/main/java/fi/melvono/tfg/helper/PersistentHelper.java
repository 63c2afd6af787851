/*
 * Keeps process-wide static caches of account, product, voucher, card, statement and
 * preference-group data for other classes to fill and read. Two getter/setter pairs store the last
 * username and the last FAQ fetch date in a private SharedPreferences file reached through the
 * application context. Most list fields start null, so readers must check them first. Only the
 * preference entries outlive the process; the static fields are lost with it.
 */
package fi.melvono.tfg.helper;

import android.app.Activity;
import android.content.SharedPreferences;

import fi.melvono.tfg.MyApplication;
import fi.melvono.tfg.datatypes.Account;
import fi.melvono.tfg.datatypes.Card;
import fi.melvono.tfg.datatypes.PrefGroup;
import fi.melvono.tfg.datatypes.Product;
import fi.melvono.tfg.datatypes.Statement;
import fi.melvono.tfg.datatypes.Voucher;

import java.util.ArrayList;

public class PersistentHelper 
{
	private final static String DEBUG_NAME = "[PersistentHelper]";
	/**
	 * All four methods open the preferences file under this name, so renaming it makes earlier
	 * saved values unreadable.
	 */
	private final static String PERSISTENT_HELPER_PREFS_NAME = "persistenthelper_preferences";
	public static String subscriber_name = null, total_savings = null;
	public static boolean accounts = false, rewards = false;

	/**
	 * Boxed Boolean fields give three states (null, true, false), unlike the primitive flags
	 * above.
	 */
	public static Boolean registered_accounts = null;
	public static Boolean registered_airtime = null;
	
	public static ArrayList<Account> accountList = null;
	public static ArrayList<Product> magazineList = null;
	public static ArrayList<Product> insuranceList = null;
	public static ArrayList<Voucher> voucherOfferList = null;
	public static ArrayList<Voucher> voucherRewardsList = null;
	public static ArrayList<Voucher> expVoucherList = null;
	public static ArrayList<Voucher> usedVoucherList = null;
	public static ArrayList<ArrayList<Card>> accountCardsList = null;
	/**
	 * Unlike the other lists, these two start empty rather than null.
	 */
	public static ArrayList<ArrayList<Statement>> statementList = new ArrayList<ArrayList<Statement>>();
	public static ArrayList<ArrayList<Statement>> statementDateList = new ArrayList<ArrayList<Statement>>();
	public static ArrayList<PrefGroup> comPreferences = null;
	
	public static String getLastLoggedInUsername()
	{
		SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Activity.MODE_PRIVATE);
		// Returns an empty string when nothing has been saved yet.
		return sharedPreferences.getString("last_username", "");
	}

	public static void setLastLoggedInUsername(String username)
	{
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_username", username);
		// commit writes to storage synchronously before it returns, so a read straight afterwards
		// sees the new value.
		editor.commit();
	}
	
	public static String getLastFAQgetDate()
	{
		SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Activity.MODE_PRIVATE);
		// Returns an empty string if the date was never set. The value comes back exactly as it
		// was stored, with no format applied.
		return sharedPreferences.getString("last_faq_get_date", "");
	}
	
	public static void setLastFAQgetDate(String date)
	{
		SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_faq_get_date", date);
		editor.commit();
	}
}
