/*
 * Fetches the logged-in user's record from the server, using the user id and session id that
 * doLogin left in StateHelper. Both public methods send the same GET to /user/<user_id> with
 * channel and sessionid as query parameters, and fold the JSON reply into a ConnectionReturnType
 * in which a responsecode of "-1" means success. A missing message on a refusal is tolerated. A
 * missing responsecode or responsedesc, or content that cannot be parsed, gives parse_error. Three
 * timeout exceptions give connection_timeout, and other exceptions are logged and rethrown.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.StateHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class MagazineHelper {
	private static final String DEBUG_NAME = "[MagazineHelper]";

	//INSTANCE
	private static MagazineHelper instance = null;

	// Flag to denote whether this instance is being used 
	public boolean busy = false;

	// Private constructor
	private MagazineHelper() { }

	// Get instance of the singleton 
	public static MagazineHelper getInstance() { 
		// The instance is created on the first call, and every later call returns that same
		// object.
		if(instance == null) 
			instance = new MagazineHelper(); 
		return instance; 
	}
	
	/**
	 * StateHelper is read at call time, so this must run after doLogin has stored user_id and
	 * session_id. After a failed login both are empty strings, and the request goes to a URL
	 * ending in /user/ with an empty sessionid.
	 */
	public ConnectionReturnType doSubscribeToMagazine(String account, String magazine) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			// Hashtable refuses null values, so a session_id that is null throws
			// NullPointerException here, and that escapes through the generic catch.
			params.put("sessionid", StateHelper.session_id);
	
			// Example: user_id "42" gives server_url followed by "/user/42"; channel and sessionid
			// travel separately in params.
			String url = ServerInterface.server_url+"/user/"+StateHelper.user_id;			
			
			// Contact the server and receive the reply
			HTTPReturnType server_result = ServerInterface.getFromServer(
					false,
					url, 
					"", 
					params,
					headers, ServerInterface.HTTP_METHOD_GET);

			// Use the received reply to continue further.
			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if(json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					// The message lookup has its own catch, so a refusal without a message still
					// returns the server's responsecode with display_message unset. LoginHelper
					// treats the same case as parse_error.
					try {
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {}
				}

				toreturn.error_code = json_receive.getString("responsecode");
				// responsedesc is required: if it is missing, even a "-1" reply becomes
				// parse_error.
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			} catch (Exception e) {
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		} catch (org.apache.http.NoHttpResponseException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (java.net.SocketTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing check if registered to airtime");
			throw e;
		}
		return toreturn;
	}
	
	/**
	 * Sends the same GET to /user/<user_id> with the same parameters as doSubscribeToMagazine, and
	 * handles the reply, timeouts and other exceptions in the same way.
	 */
	public ConnectionReturnType getMagazines() throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
	
			String url = ServerInterface.server_url+"/user/"+StateHelper.user_id;

			// Contact the server and receive the reply
			HTTPReturnType server_result = ServerInterface.getFromServer(
					false,
					url, 
					"", 
					params,
					headers, ServerInterface.HTTP_METHOD_GET);

			// Use the received reply to continue further.
			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if(json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					try {
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {}
				}

				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			} catch (Exception e) {
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		} catch (org.apache.http.NoHttpResponseException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (java.net.SocketTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing check if registered to airtime");
			throw e;
		}
		return toreturn;
	}
}
