/*
 * Fetches a user's product list and one product's details with GET calls, and subscribes a card to
 * a product with a JSON POST, all through one lazily created shared instance. Each request carries
 * the session id, channel and StateHelper.user_id, which also forms part of every URL path.
 * Replies are turned into a ConnectionReturnType: responsecode "-1" means success, an unparsable
 * reply becomes parse_error, the three timeout exceptions become connection_timeout, and any other
 * exception is logged and rethrown.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class ProductHelper 
{
	private static final String DEBUG_NAME = "[ProductHelper]";
	
	/**
	 * Type names available to callers; getProducts sends whatever product_type string it is given
	 * without checking it against these.
	 */
	public static final String INSURANCE = "Insurance";
	public static final String PUBLICATION = "Publication";
	
    /**
     * Null until the first getInstance call, then shared by every caller.
     */
    private static ProductHelper instance = null;
	
	//attributes
	public boolean busy = false; 
	
	private ProductHelper()
	{
		
	}
	
	public static ProductHelper getInstance()
	{
		if (instance == null)
		{
			instance = new ProductHelper();
		}
		return instance;
	}
	
	/**
	 * Lists the user's products of the given type from /ext/user/{user_id}/products. The defaults
	 * set first are replaced on every path that returns: the inner try or its catch always rewrite
	 * success, error_code, error_desc and json_reply, as do the timeout handlers.
	 */
	public ConnectionReturnType getProducts(String product_type) throws Exception
	{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		toreturn.success = true;
		toreturn.error_code = "";
		toreturn.error_desc = "";
		toreturn.json_reply = null;
		
		try
		{
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			
			// Hashtable forbids null values, so a null user id, session id or product_type throws
			// NullPointerException here and is rethrown rather than returned as a failed result.
			params.put("userid", StateHelper.user_id);
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			params.put("type", product_type);
		
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url+"/ext/user/"+StateHelper.user_id+"/products", "", params, headers, ServerInterface.HTTP_METHOD_GET);
			try
			{
				JSONObject json_receive = new JSONObject(server_result.content);
				
				// Exact string match on "-1"; any other code, such as "5", yields success false
				// with that code kept in error_code.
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
				// A reply without responsedesc throws here even after success was set to true, and
				// the catch below then reports parse_error.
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
			Log.i(DEBUG_NAME,"Exception thrown when doing FAQ call");
			throw e;
		}
		
		return toreturn;
	}
	
	/**
	 * Fetches one product from /ext/user/{user_id}/product/detail; both id and code are sent and
	 * both must be non-null for the Hashtable puts to succeed.
	 */
	public ConnectionReturnType getProductDetails(String product_id,String product_code) throws Exception
	{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		toreturn.success = true;
		toreturn.error_code = "";
		toreturn.error_desc = "";
		toreturn.json_reply = null;
		
		try
		{
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			Hashtable<String, String> params = new Hashtable<String, String>();
			
			params.put("userid", StateHelper.user_id);
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			params.put("code", product_code);
			params.put("id", product_id);
		
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url+"/ext/user/"+StateHelper.user_id+"/product/detail", "", params, headers, ServerInterface.HTTP_METHOD_GET);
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
			Log.i(DEBUG_NAME,"Exception thrown when doing FAQ call");
			throw e;
		}
		
		return toreturn;
	}

	
	/**
	 * Subscribes the card card_num to the product product_code by POSTing {"code": product_code};
	 * the card number is a path segment and the session, channel and user id are query parameters,
	 * all concatenated without URL encoding.
	 */
	public ConnectionReturnType subscribeToProduct(String product_code,String card_num) throws Exception
	{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try
		{	
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			JSONObject to_send = new JSONObject();
			to_send.put("code",product_code);
			
			// A null card_num or user id is not rejected here: string concatenation turns it into
			// the text null inside the URL.
			String url = ServerInterface.server_url+"/ext/user/"+StateHelper.user_id+"/card/"+card_num+"/product?channel="+ServerInterface.channel+"&sessionid="+StateHelper.session_id+"&userid="+StateHelper.user_id;
			
			HTTPReturnType server_result = ServerInterface.postJSONToServer(false, url, to_send, headers);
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
					// display_message is filled only when the failure reply includes a message
					// field; otherwise it stays unset.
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
			// Exceptions other than the three timeouts, including any failure before the request
			// is sent, are printed, logged and rethrown to the caller.
			e.printStackTrace();
			Log.i(DEBUG_NAME,"Exception thrown when doing get type and denominations for buy airtime");
			throw e;
		}
		
		return toreturn;
	}
}
