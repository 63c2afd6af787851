/*
 * Sends an account payment request to the server as a JSON POST and turns the reply into a
 * ConnectionReturnType, using one shared lazily created instance. The body is built from the
 * arguments plus the current local time and StateHelper.user_id, while the session id and channel
 * travel in the query string; reply parsing and timeout handling follow the same pattern as the
 * other server helpers, except that error_desc is left empty on a parsed reply.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class PaymentHelper 
{
	private static final String DEBUG_NAME = "[PaymentHelper]";
	
    private static PaymentHelper instance = null;  
	
	//attributes
	public boolean busy = false; 
	
	private PaymentHelper()
	{
		
	}
	
	public static PaymentHelper getInstance()
	{
		if (instance == null)
		{
			instance = new PaymentHelper();
		}
		return instance;
	}
	
	/**
	 * amount_cent is placed in the body as a number widened from float; a NaN or infinite amount
	 * makes JSONObject.put throw JSONException before any request is sent, and that exception is
	 * rethrown by the final catch.
	 */
	public ConnectionReturnType payAccount(float amount_cent, String currency,String card_number, boolean is_3d_secure) throws Exception
	{
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try
		{
			Date current_date = Calendar.getInstance().getTime();
			
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			JSONObject json_send = new JSONObject();
			json_send.put("local_datetime",MiscHelper.getWiWalletDateFormmater3().format(current_date));
			json_send.put("amount",amount_cent);
			json_send.put("currency",currency);
			json_send.put("userid",StateHelper.user_id);
			json_send.put("is_3dsecure",is_3d_secure);
			// The card number goes in a nested object, so the body takes the shape {..., "card":
			// {"number": ...}}.
			JSONObject json_send2 = new JSONObject();
			json_send2.put("number",card_number);
			json_send.put("card",json_send2);
		
			// session_id and channel are appended to the URL as raw text without URL encoding.
			HTTPReturnType server_result = ServerInterface.postJSONToServer(false, ServerInterface.server_url+"/tran/payments/account?sessionid="+StateHelper.session_id+"&channel="+ServerInterface.channel, json_send, headers);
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
				// Unlike the GET helpers, responsedesc is never read, so a successful parse always
				// leaves error_desc empty.
				toreturn.error_desc = "";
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
			Log.i(DEBUG_NAME,"Exception thrown when doing account payment");
			throw e;
		}
		
		return toreturn;
	}
}
