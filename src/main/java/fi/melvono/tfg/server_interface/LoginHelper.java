/*
 * Wraps the account calls of the server (login, registration, resending activation, password reset
 * and setting a new password), each as one HTTP request through ServerInterface whose JSON reply
 * is folded into a ConnectionReturnType. Each request carries an Accept: application/json header
 * and the channel, app id and version from ServerInterface, and a responsecode of exactly "-1"
 * counts as success. A missing required reply field or unreadable content gives error_code
 * "parse_error", three timeout exceptions give "connection_timeout", and any other exception is
 * logged and rethrown. doLogin is the only method here that writes the shared login state in
 * StateHelper, which the other helpers read for user id and session id.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.StateHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class LoginHelper {
	private static final String DEBUG_NAME = "[LoginHelper]";

	//INSTANCE
	private static LoginHelper instance = null;

	// Flag to denote whether this instance is being used 
	public boolean busy = false;

	// Private constructor
	private LoginHelper() { }

	// Get instance of the singleton 
	public static LoginHelper getInstance() { 
		// Creates the instance on the first call and hands back that same object on every later
		// call.
		if(instance == null) 
			instance = new LoginHelper(); 
		return instance; 
	}

	/**
	 * Posts {"mobile": username, "password": password} to /session. The username argument is the
	 * mobile number, and on success it is stored as both the login name and the mobile number.
	 * Server refusals, parse problems and timeouts all come back in the result; only other
	 * exceptions propagate.
	 */
	public ConnectionReturnType doLogin(String username, String password) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			JSONObject json_send = new JSONObject();
			json_send.put("mobile", username);
			json_send.put("password", password);

			// Contact the server and receive the reply
			HTTPReturnType server_result = ServerInterface.postJSONToServer(false, ServerInterface.server_url+"/session"+
					"?channel="+ServerInterface.channel+ 
					"&appid="+ServerInterface.app_id+ 
					"&version="+ServerInterface.ver, json_send, headers);

			// Use the received reply to continue further.
			try {
				
				
				//reset the stored login state
				StateHelper.user_id = "";
				StateHelper.logged_in_username = "";
				StateHelper.logged_in_mobile_number = "";
				StateHelper.session_id = "";
				
				// The login state is cleared before parsing, so a refused or broken reply never
				// leaves an earlier user's id or session in StateHelper.
				JSONObject json_receive = new JSONObject(server_result.content);
				// compareTo(...) == 0 is a plain string equality test: only the exact text "-1" is
				// success, so "0" or "-1 " counts as a refusal.
				if(json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
					StateHelper.user_id = json_receive.getString("userid");
					StateHelper.logged_in_username = username;
					StateHelper.logged_in_mobile_number = username;
					
					StateHelper.session_id = json_receive.getString("sessionid");
					

				} else {
					toreturn.success = false;
					// On a refusal the message field is required as well. Without it getString
					// throws, and the caller sees parse_error instead of the server's code.
					toreturn.display_message = json_receive.getString("message");
				}

				// These fields are required in every reply. If one is missing, the parse_error
				// branch sets success back to false and clears the login state again.
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			} catch (Exception e) {
				// The state is cleared again because the success branch may already have stored
				// user_id or the names before a later getString failed. For example, a "-1" reply
				// with userid but no sessionid has set user_id by the time the exception arrives.
				StateHelper.user_id = "";
				StateHelper.logged_in_username = "";
				StateHelper.logged_in_mobile_number = "";
				StateHelper.session_id = "";
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
			
		} catch (org.apache.http.NoHttpResponseException e) {
			// The three timeout types are caught before the generic Exception, so they are
			// reported rather than thrown, with the exception text appended to error_desc.
			// StateHelper is left as it was, because the reset only happens once a reply has
			// arrived.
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
			// Any other exception, from building the request or from ServerInterface, is printed,
			// logged and rethrown, so callers must handle Exception. This path is also reached
			// before the state reset, so the earlier login state survives.
			e.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing login");
			throw e;
		}
		return toreturn;
	}
	
	
	public ConnectionReturnType doRegister(String username, String password, String user_type, String country_id, String mobile, String card_number) throws Exception {
		// Plain registration: resend_activation is false, so the request carries the card number.
		return doRegister(username, password, user_type, country_id, mobile, card_number, false);
	}
	
	/**
	 * Posts to /user a body shaped like {"details": {"user_type", "password", "country_id",
	 * "mobile"}, "card": {"number": card_number}}. Success is judged only by responsecode, and
	 * unlike doLogin it writes nothing to StateHelper.
	 */
	public ConnectionReturnType doRegister(String username, String password, String user_type, String country_id, String mobile, String card_number, boolean resend_activation) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			JSONObject json_send = new JSONObject();
			JSONObject json_temp = new JSONObject();
			
			json_temp.put("user_type", user_type);
			json_temp.put("password", password);
			json_temp.put("country_id", country_id);
			json_temp.put("mobile", mobile);
			
			json_send.put("details", json_temp);
			// With resend_activation true, the body becomes {"details": {...},
			// "resend_activation": true} and card_number is not sent at all.
			if(resend_activation == false) {
				JSONObject json_temp1 = new JSONObject();
				json_temp1.put("number", card_number);
				json_send.put("card", json_temp1);
			} else {
				json_send.put("resend_activation", true);
			}

			// Contact the server and receive the reply
			HTTPReturnType server_result = ServerInterface.postJSONToServer(false, ServerInterface.server_url+"/user"+
					"?channel="+ServerInterface.channel+
					"&appid="+ServerInterface.app_id+
					"&version="+ServerInterface.ver, json_send, headers);

			// Use the received reply to continue further.
			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if(json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;

				} else {
					toreturn.success = false;
					// A refusal without a message field makes getString throw, so the result turns
					// into parse_error rather than carrying the server's code.
					toreturn.display_message = json_receive.getString("message");
				}

				toreturn.error_code = json_receive.getString("responsecode");
				// responsedesc is not read here, so a reply without it still parses; error_desc is
				// empty on every parsed reply.
				toreturn.error_desc = "";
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
			Log.i(DEBUG_NAME, "Exception thrown when doing register");
			throw e;
		}
		return toreturn;
	}
	
	
	public ConnectionReturnType doReRegister(String username, String password, String user_type, String country_id, String mobile, String card_number) throws Exception {
		// Same request as doRegister, but with resend_activation true, so card_number has no
		// effect.
		return doRegister(username, password, user_type, country_id, mobile, card_number, true);
	}


	/**
	 * DELETE on /user/password with the mobile number in the query parameters, unlike the other calls
	 * here, which put channel, appid and version directly into the URL.
	 */
	public ConnectionReturnType resetPassword(String username) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			// Hashtable rejects null values. A null username or an unset ServerInterface field
			// throws NullPointerException here, which reaches the generic catch and is rethrown
			// rather than reported in the result.
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("appid", ServerInterface.app_id);
			params.put("version", ServerInterface.ver);
			params.put("mobile", username);
			
			// Contact the server and receive the reply
			HTTPReturnType server_result = ServerInterface.getFromServer(
					false,
					ServerInterface.server_url+"/user/password", 
					"", 
					params,
					headers, ServerInterface.HTTP_METHOD_DELETE);

			// Use the received reply to continue further.
			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if(json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					toreturn.display_message = json_receive.getString("message");
				}

				toreturn.error_code = json_receive.getString("responsecode");
				// Unlike doRegister and setPassword, responsedesc is required here; a reply
				// without it becomes parse_error even when responsecode is "-1".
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
			Log.i(DEBUG_NAME, "Exception thrown when doing reset password");
			throw e;
		}
		return toreturn;
	}
	
	
	/**
	 * Puts {"otp": otp, "new_password": password} to /user/password. It sends no session id or
	 * user id, only the one-time code and the new password, and writes nothing to StateHelper.
	 */
	public ConnectionReturnType setPassword(String otp, String password) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			JSONObject json_send = new JSONObject();
			json_send.put("otp", otp);
			json_send.put("new_password", password);

			// Contact the server and receive the reply
			HTTPReturnType server_result = ServerInterface.putJSONToServer(false, ServerInterface.server_url+"/user/password"+
					"?channel="+ServerInterface.channel+
					"&appid="+ServerInterface.app_id+
					"&version="+ServerInterface.ver, json_send, headers);

			// Use the received reply to continue further.
			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if(json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;

				} else {
					toreturn.success = false;
					toreturn.display_message = json_receive.getString("message");
				}

				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = "";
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
			Log.i(DEBUG_NAME, "Exception thrown when doing register");
			throw e;
		}
		return toreturn;
	}

}
