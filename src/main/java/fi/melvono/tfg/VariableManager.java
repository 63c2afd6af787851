/*
 * Holds app-wide static values shared by the screens: the preferences name, request codes passed
 * to startActivityForResult, a fallback error message, an XML tag name, flags and the single
 * DataHelper database. Main calls init and then initDatabase at start-up. CustomActivity calls
 * initDatabase again when a screen is restored from saved state.
 */
package fi.melvono.tfg;

import android.content.Context;

import fi.melvono.tfg.database.DataHelper;

public class VariableManager {
    // /////////////////////////////////////////////////////
    // GENERAL VARIABLES BETWEEN APPS
    // local shared preferences name
    public static final String PREFS_NAME = "tfg_preferences";
    // value 4 -> app settings
    public static final int CALLBACK_RESET_PASSWORD_GENERAL = 0;
    /**
     * The codes run from 0 to 14 and must stay distinct, since onActivityResult tells returning
     * screens apart only by this number.
     */
    public static final int CALLBACK_SIGNUP1_GENERAL = 1;
    public static final int CALLBACK_SIGNUP2_GENERAL = 2;
    public static final int CALLBACK_SIGNUP3_GENERAL = 3;
    public static final int CALLBACK_SETTINGS_GENERAL = 4;
    public static final int CALLBACK_CONFIRM_OTP_GENERAL = 5;
    public static final int CALLBACK_ACCOUNT_LIST_GENERAL = 6;
    public static final int CALLBACK_ACCOUNT_DETAILS_GENERAL = 7;
    public static final int CALLBACK_PAY_ACCOUNT_GENERAL = 8;
    public static final int CALLBACK_LINK_CARD_GENERAL = 9;
    public static final int CALLBACK_CONFIRM_OTP_CARD_GENERAL = 10;
    public static final int CALLBACK_COM_PREF_GENERAL = 11;
    public static final int CALLBACK_GPS_SETTINGS_GENERAL = 12;
    public static final int CALLBACK_EDIT_PERSONAL_DETAILS = 13;
    public static final int CALLBACK_LOGIN = 14;
    public static final String UNHANDLED_ERROR_MESSAGE = "Data got corrupted, please contact support";
    public static final String XML_TAG_MAIN = "wiapp";
    public static boolean finish_login=false;
   
    /** debug mode **/
    public static boolean debug_mode = false;
    /** Database object */
    public static DataHelper database;

    /**
     * method to initialize debug mode
     * 
     * @param debug_mode
     */
    public static void init(boolean debug_mode) {
        // The parameter shadows the field, so the class name is needed to assign the static.
        VariableManager.debug_mode = debug_mode;

    }

    public static void initDatabase(Context context) {
        // Each call replaces the shared instance; code still holding the previous object keeps
        // using that one.
        database = new DataHelper(context, true);
    }

}
