/*
 * Fetches location lists (countries, then provinces, regions and suburbs narrowed by a parent id)
 * and a per-user status summary from the server through one lazily created shared instance. Every
 * method follows the same path: it builds an Accept: application/json header and query parameters
 * from the static ServerInterface.channel and StateHelper.session_id, sends a GET through
 * ServerInterface.getFromServer, and folds the reply into a fresh ConnectionReturnType.
 * Server-reported failures, unparsable replies and three kinds of timeout come back as values with
 * success false; any other exception is logged and rethrown to the caller. No state is kept
 * between calls beyond the singleton itself.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Holds no request state of its own; each call reads the session and channel globals at the moment
 * it runs, so a session change takes effect on the next call.
 */
public class MiscDataHelper 
{
	private static final String DEBUG_NAME = "[AccountHelper]";
	
    /**
     * Null until the first getInstance call, then the one object every caller shares.
     */
    private static MiscDataHelper instance = null;
	
	//attributes
	public boolean busy = false; 
	
	/**
	 * Private so that getInstance is the only way to obtain an object.
	 */
	private MiscDataHelper()
	{
		
	}
	
	public static MiscDataHelper getInstance()
	{
		if (instance == null)
		{
			instance = new MiscDataHelper();
		}
		return instance;
	}
	
	/**
	 * Asks /location/countries for the country list with no parent filter. Example outcomes: a
	 * reply whose responsecode is "-1" gives success true with the whole parsed object in
	 * json_reply; a reply with responsecode "12" gives success false, error_code "12", and
	 * display_message filled only if the reply carried a message field.
	 */
	public ConnectionReturnType getCountryList() throws Exception
	{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try
		{
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			// Hashtable rejects null values, so a null session id (or a null parent id in the
			// sibling methods) throws NullPointerException here, which skips the timeout handlers
			// and is rethrown by the last catch.
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
		
			// Network failures surface from this call as exceptions; only the three timeout types
			// caught below are turned into a returned result.
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url+"/location/countries", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			try
			{
				// Kept in its own try so that any exception while reading or parsing the body,
				// including a null result object, is reported as parse_error rather than rethrown.
				JSONObject json_receive = new JSONObject(server_result.content);
				
				// Success is decided solely by responsecode being the exact string "-1"; a missing
				// responsecode throws and lands in the parse_error branch.
				if (json_receive.getString("responsecode").compareTo("-1") == 0)
				{
					toreturn.success = true;
				}
				else
				{
					toreturn.success = false;					
					// message is optional: a JSONException from a missing field is swallowed and
					// display_message keeps its prior value.
					try{toreturn.display_message = json_receive.getString("message");}catch(Exception e){}
				}
				
				// Read after the success flag is set, so a reply with responsecode "-1" but no
				// responsedesc first gets success true and is then switched to success false by
				// the parse_error branch.
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			}
			catch (Exception e)
			{
				// display_message set above is not cleared here, so a failure reply missing
				// responsedesc can carry both a server message and error_code parse_error.
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		}
		catch (NoHttpResponseException e)
		{
			// All three timeout kinds share error_code connection_timeout so callers can test one
			// code; only error_desc, which embeds the exception message, tells them apart.
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout on the server itself ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (ConnectTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (SocketTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (Exception e)
		{
			// Any other exception, such as a NullPointerException from a null parameter, is
			// printed, logged under DEBUG_NAME and rethrown unchanged, so callers of every method
			// here must handle Exception.
			e.printStackTrace();
			Log.i(DEBUG_NAME,"Exception thrown when retrieving country list");
			throw e;
		}
		
		return toreturn;
	}
	
	/**
	 * Same flow as getCountryList against /location/provinces, adding country_id so the server can
	 * narrow the list to one country; country_id must be non-null or the Hashtable put throws.
	 */
	public ConnectionReturnType getProvinceList(String country_id) throws Exception
	{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try
		{
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			params.put("country_id",country_id);
		
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url+"/location/provinces", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			try
			{
				JSONObject json_receive = new JSONObject(server_result.content);
				
				if (json_receive.getString("responsecode").compareTo("-1") == 0)
				{
					toreturn.success = true;
				}
				else
				{
					toreturn.success = false;					
					try{toreturn.display_message = json_receive.getString("message");}catch(Exception e){}
				}
				
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			}
			catch (Exception e)
			{
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		}
		catch (NoHttpResponseException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout on the server itself ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (ConnectTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (SocketTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(DEBUG_NAME,"Exception thrown when retrieving province list");
			throw e;
		}
		
		return toreturn;
	}
	
	/**
	 * Third level of the location chain: the province_id passed in is sent as a query parameter to
	 * /location/regions.
	 */
	public ConnectionReturnType getRegionList(String province_id) throws Exception
	{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try
		{
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			params.put("province_id",province_id);
		
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url+"/location/regions", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			try
			{
				JSONObject json_receive = new JSONObject(server_result.content);
				
				if (json_receive.getString("responsecode").compareTo("-1") == 0)
				{
					toreturn.success = true;
				}
				else
				{
					toreturn.success = false;					
					try{toreturn.display_message = json_receive.getString("message");}catch(Exception e){}
				}
				
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			}
			catch (Exception e)
			{
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		}
		catch (NoHttpResponseException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout on the server itself ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (ConnectTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (SocketTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(DEBUG_NAME,"Exception thrown when retrieving region list");
			throw e;
		}
		
		return toreturn;
	}
	
	/**
	 * Last level of the chain: region_id narrows /location/suburbs; reply handling matches the
	 * other list calls.
	 */
	public ConnectionReturnType getSuburbList(String region_id) throws Exception
	{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try
		{
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			params.put("region_id",region_id);
		
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url+"/location/suburbs", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			try
			{
				JSONObject json_receive = new JSONObject(server_result.content);
				
				if (json_receive.getString("responsecode").compareTo("-1") == 0)
				{
					toreturn.success = true;
				}
				else
				{
					toreturn.success = false;					
					try{toreturn.display_message = json_receive.getString("message");}catch(Exception e){}
				}
				
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			}
			catch (Exception e)
			{
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		}
		catch (NoHttpResponseException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout on the server itself ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (ConnectTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (SocketTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(DEBUG_NAME,"Exception thrown when retrieving suburb list");
			throw e;
		}
		
		return toreturn;
	}
	
	/**
	 * Fetches /ext/user/{user_id}/status for the logged-in user, where StateHelper.user_id is used
	 * both in the path and as the userid parameter.
	 */
	public ConnectionReturnType getSummary() throws Exception
	{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try
		{
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			params.put("userid", StateHelper.user_id);
			
			// user_id is concatenated into the path without encoding; a null user_id has already
			// failed at the userid put above, so the path never contains the text null.
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url+"/ext/user/"+StateHelper.user_id+"/status", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			try
			{
				JSONObject json_receive = new JSONObject(server_result.content);
				
				if (json_receive.getString("responsecode").compareTo("-1") == 0)
				{
					toreturn.success = true;
				}
				else
				{
					toreturn.success = false;					
					try{toreturn.display_message = json_receive.getString("message");}catch(Exception e){}
				}
				
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			}
			catch (Exception e)
			{
				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		}
		catch (NoHttpResponseException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout on the server itself ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (ConnectTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (SocketTimeoutException e)
		{
			toreturn.success = false; toreturn.error_code = "connection_timeout"; toreturn.error_desc = "Connection timeout while trying to reach the server ("+e.getMessage()+")"; toreturn.json_reply = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i(DEBUG_NAME,"Exception thrown when retrieving suburb list");
			throw e;
		}
		
		return toreturn;
	}
}
