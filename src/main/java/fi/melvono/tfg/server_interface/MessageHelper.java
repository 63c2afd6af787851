/*
 * Reads and updates the logged-in user's messages on the server, using the user id and session id
 * stored in StateHelper by doLogin. getMessages sends a GET to /user/<user_id>/messages with
 * userid, channel, sessionid and count as query parameters. changeMessageStatusToRead PUTs
 * {"unread": false} to /user/<user_id>/message/id/<message_id>, with its parameters written
 * straight into the URL. Both treat responsecode "-1" as success and tolerate a missing message on
 * a refusal. Unreadable or incomplete replies become parse_error, timeouts become
 * connection_timeout, and other exceptions are logged and rethrown.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.StateHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class MessageHelper {
	private static final String DEBUG_NAME = "[MessageHelper]";

	//INSTANCE
	private static MessageHelper instance = null;

	// Flag to denote whether this instance is being used 
	public boolean busy = false;

	// Private constructor
	private MessageHelper() { }

	// Get instance of the singleton 
	public static MessageHelper getInstance() { 
		// The instance is created on the first call and reused afterwards.
		if(instance == null) 
			instance = new MessageHelper(); 
		return instance; 
	}
	
	/**
	 * count is sent as its decimal text, so 20 becomes "20". There is no range check, so 0 or a
	 * negative value is passed on as it is.
	 */
	public ConnectionReturnType getMessages(int count) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		toreturn.success = true;
		toreturn.error_code = "";
		toreturn.error_desc = "";
		toreturn.json_reply = null;
		
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			Hashtable<String, String> params = new Hashtable<String, String>();
			// The user id is sent both in the path and as the userid parameter. Hashtable rejects
			// null, so a null user_id or session_id throws NullPointerException here and is
			// rethrown by the generic catch.
			params.put("userid", StateHelper.user_id);
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			
			params.put("count", ""+count);
		
			// Contact the server and receive the reply
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url+"/user/"+StateHelper.user_id+"/messages", "", params, headers, ServerInterface.HTTP_METHOD_GET);

			// Use the received reply to continue further.
			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if(json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					try {
						// A missing message only leaves display_message unset; the refusal code is
						// still returned.
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {}
				}

				toreturn.error_code = json_receive.getString("responsecode");
				// responsedesc is required: without it, even a "-1" reply is reported as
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
			Log.i(DEBUG_NAME, "Exception thrown when doing FAQ call");
			throw e;
		}
		return toreturn;
	}
	
	
/**
 * Marks one message as read. The user id, message id and session id appear in both the path and
 * the query string. All values are concatenated into the URL without encoding, so they must
 * already be URL-safe.
 */
public ConnectionReturnType changeMessageStatusToRead(String message_id) throws Exception {
		
	
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			JSONObject to_send = new JSONObject();
			to_send.put("unread", false);
			
			// Example: user_id "42" and message_id "7" give server_url +
			// "/user/42/message/id/7?userid=42&channel=<channel>&msg_id=7&sessionid=<session id>".
			String url = ServerInterface.server_url+"/user/"+StateHelper.user_id+"/message/id/"+message_id+"?userid="+ StateHelper.user_id +
					"&channel="+ServerInterface.channel+
					"&msg_id="+ message_id +
					"&sessionid="+StateHelper.session_id;

			// Contact the server and receive the reply
			HTTPReturnType server_result = ServerInterface.putJSONToServer(false, url, to_send, headers);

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
				// As in getMessages, responsedesc must be present, or the reply is reported as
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
			// Exceptions other than the three timeouts, including any from building the body or
			// the URL, are printed, logged and rethrown to the caller.
			e.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing get type and denominations for buy airtime");
			throw e;
		}
		return toreturn;
	}}
