/*
 * Fetches FAQ content from the server's /info/faq endpoint, either the whole list or entries
 * matching a search filter. Both calls send channel and session id from StateHelper as GET
 * parameters. The full fetch also adds a last_modified date kept by PersistentHelper when one is
 * stored. Replies become a ConnectionReturnType whose success is true only when responsecode is
 * "-1". Parse failures and timeouts are returned as error codes, while other exceptions are logged
 * and rethrown.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.PersistentHelper;
import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class FAQHelper {
	private static final String DEBUG_NAME = "[FAQHelper]";
	
	/**
	 * Created lazily on the first getInstance call and reused afterwards; the private constructor
	 * leaves getInstance as the only way to obtain one.
	 */
	private static FAQHelper instance = null;

	public boolean busy = false;

	private FAQHelper() {
	}

	public static FAQHelper getInstance() {
		if (instance == null) {
			instance = new FAQHelper();
		}

		return instance;
    }
    
	/**
	 * Requests the FAQ list, sending the stored last-modified date when there is one; the reply is
	 * returned whole in json_reply for the caller to read.
	 */
	public ConnectionReturnType getFAQs () throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		toreturn.success = true;
		toreturn.error_code = "";
		toreturn.error_desc = "";
		toreturn.json_reply = null;
		
		try {
			Hashtable<String,String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			// This value decides whether the request is conditional; this method only reads it and
			// does not store a new date.
			String last_modified_date = PersistentHelper.getLastFAQgetDate();
	
			Hashtable<String,String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			// An empty string means no date is stored, so the parameter is omitted and the server
			// is asked for the full list; a null return would throw NullPointerException here,
			// fall to the final catch and be rethrown.
			if (last_modified_date.compareTo("") != 0) {
				params.put("last_modified", last_modified_date);
			}
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false,ServerInterface.server_url + "/info/faq","",params,headers,ServerInterface.HTTP_METHOD_GET);

			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				
				// Only the exact string "-1" marks success; on failure the optional message field
				// is copied into display_message when present.
				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					try {
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {
						
					}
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

		} catch (NoHttpResponseException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (ConnectTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (SocketTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (Exception e) {
			e.printStackTrace();

			Log.i(DEBUG_NAME,"Exception thrown when doing FAQ call");
			throw(e);
		}

		return(toreturn);
	}

	/**
	 * Same request as getFAQs but with a filter parameter holding the search text and no
	 * last_modified date, so results never depend on the stored date.
	 */
	public ConnectionReturnType getFAQSearch (String searchString) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		toreturn.success = true;
		toreturn.error_code = "";
		toreturn.error_desc = "";
		toreturn.json_reply = null;
		
		try {
			Hashtable<String,String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String,String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			
			// Hashtable rejects null values, so a null searchString throws NullPointerException,
			// which is logged and rethrown by the final catch.
			params.put("filter", searchString);
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false,ServerInterface.server_url + "/info/faq","",params,headers,ServerInterface.HTTP_METHOD_GET);

			try {
				JSONObject json_receive = new JSONObject(server_result.content);

				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					try {
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {
						
					}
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

		} catch (NoHttpResponseException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (ConnectTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (SocketTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (Exception e) {
			e.printStackTrace();

			Log.i(DEBUG_NAME,"Exception thrown when doing FAQ call");
			throw(e);
		}

		return(toreturn);
	}

}
