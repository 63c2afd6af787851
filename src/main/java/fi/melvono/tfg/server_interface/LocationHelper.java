/*
 * Fetches four location lists (countries, provinces, regions, suburbs) from the server, each
 * through its own method that differs only in the path it requests. Every method sends a GET
 * through ServerInterface.getFromServer with the channel and the current StateHelper session id as
 * parameters. The reply body is parsed as JSON and turned into a ConnectionReturnType, whose
 * json_reply keeps the whole object for the caller to read. Timeouts come back as a failed result
 * with code connection_timeout, while any other exception is logged and rethrown.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.StateHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class LocationHelper {
	/**
	 * Tag for the log line written when an unexpected exception is rethrown.
	 */
	private static final String DEBUG_NAME = "[LocationHelper]";
	
	/**
	 * Returns a result for server-side errors and timeouts alike, so the caller must check success
	 * rather than wait for an exception.
	 */
	public static ConnectionReturnType getCountries() throws Exception{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			// Asks for a JSON body, the only format the parsing below accepts.
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			// Hashtable rejects null values, so a null session id or channel throws
			// NullPointerException here, which reaches the last catch and is rethrown.
			params.put("sessionid", StateHelper.session_id);
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url + "/location/countries/", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			
			try{
				// Any failure from here on, including a body that is not JSON, stays inside this
				// inner try and becomes parse_error instead of propagating.
				JSONObject json_receive = new JSONObject(server_result.content);
				
				// Success means responsecode is exactly the text -1; any other code, such as 0 or
				// 200, counts as a server-side failure.
				if(json_receive.getString("responsecode").compareTo("-1") == 0){ //Success
					toreturn.success = true;
				}
				else{
					toreturn.success = false;
					// The message key is optional, so a missing key leaves display_message as it
					// was instead of failing the parse.
					try{
						toreturn.display_message = json_receive.getString("message");
					}
					catch(Exception ex){
						; //Do nothing
					}
				}
				
				// These lines run after success is decided; if responsedesc is missing, getString
				// throws and the catch below turns even a -1 reply into a failure.
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			}
			catch(Exception ex){
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		}
		catch(org.apache.http.NoHttpResponseException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(org.apache.http.conn.ConnectTimeoutException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(java.net.SocketTimeoutException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(Exception ex){
			ex.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing reset password");
			throw ex;
		}
		
		// Reached only through the parse path, the parse_error catch or a timeout handler, and
		// each of these sets success and error_code, so neither is left at its default.
		return toreturn;
	}
	/**
	 * Same steps as getCountries, requesting the provinces path.
	 */
	public static ConnectionReturnType getPronvices() throws Exception{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url + "/location/provinces/", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			
			try{
				JSONObject json_receive = new JSONObject(server_result.content);
				
				if(json_receive.getString("responsecode").compareTo("-1") == 0){ //Success
					toreturn.success = true;
				}
				else{
					toreturn.success = false;
					try{
						toreturn.display_message = json_receive.getString("message");
					}
					catch(Exception ex){
						; //Do nothing
					}
				}
				
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			}
			catch(Exception ex){
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		}
		catch(org.apache.http.NoHttpResponseException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(org.apache.http.conn.ConnectTimeoutException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(java.net.SocketTimeoutException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(Exception ex){
			ex.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing reset password");
			throw ex;
		}
		
		return toreturn;
	}
	/**
	 * Same steps as getCountries, requesting the regions path.
	 */
	public static ConnectionReturnType getRegions() throws Exception{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url + "/location/regions/", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			
			try{
				JSONObject json_receive = new JSONObject(server_result.content);
				
				if(json_receive.getString("responsecode").compareTo("-1") == 0){ //Success
					toreturn.success = true;
				}
				else{
					toreturn.success = false;
					try{
						toreturn.display_message = json_receive.getString("message");
					}
					catch(Exception ex){
						; //Do nothing
					}
				}
				
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			}
			catch(Exception ex){
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		}
		catch(org.apache.http.NoHttpResponseException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(org.apache.http.conn.ConnectTimeoutException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(java.net.SocketTimeoutException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(Exception ex){
			ex.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing reset password");
			throw ex;
		}
		
		return toreturn;
	}
	/**
	 * Same steps as getCountries, requesting the suburbs path; the whole reply object is kept in
	 * json_reply, so reading the list out of it is left to the caller.
	 */
	public static ConnectionReturnType getSuburbs() throws Exception{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url + "/location/suburbs/", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			
			try{
				JSONObject json_receive = new JSONObject(server_result.content);
				
				if(json_receive.getString("responsecode").compareTo("-1") == 0){ //Success
					toreturn.success = true;
				}
				else{
					toreturn.success = false;
					try{
						toreturn.display_message = json_receive.getString("message");
					}
					catch(Exception ex){
						; //Do nothing
					}
				}
				
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			}
			catch(Exception ex){
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		}
		catch(org.apache.http.NoHttpResponseException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(org.apache.http.conn.ConnectTimeoutException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(java.net.SocketTimeoutException ex){
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + ex.getMessage() + ")";
			toreturn.json_reply = null;
		}
		catch(Exception ex){
			ex.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing reset password");
			throw ex;
		}
		
		return toreturn;
	}
}
