/*
 * Static fields hold the current user's session data process-wide. printState logs the username
 * and user id at info level.
 */
package fi.melvono.tfg.helper;

import android.util.Log;

public class StateHelper 
{
	private final static String DEBUG_NAME = "[StateHelper]";
	
	public static String logged_in_username = "";
	public static String logged_in_mobile_number = "";
	public static String user_id = "";
	public static String session_id = "";
	public static int number_of_unread_messages = 0;
	
	public static void printState()
	{
		// the session id is kept out of the log
		Log.i(DEBUG_NAME, "logged_in_username:" + logged_in_username + "|user_id:" + user_id);
	}
}
