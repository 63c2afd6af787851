/*
 * Wraps the customer-account server calls: fetching the signed-in user's details, partial profile
 * updates, creating and confirming one-time passwords, and sending a query message. Each call
 * takes the session id from StateHelper, and all but confirmOTP also use its user id. Each sends
 * an Accept: application/json header through ServerInterface and turns the JSON reply into a
 * ConnectionReturnType whose success is true only when responsecode is "-1". Reply-parsing
 * failures and the three timeout exceptions are folded into the returned object. Any other
 * exception is logged and rethrown, so callers must handle both a failed result and a thrown
 * exception.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class CustomerHelper {
	/**
	 * Tag for the Log.i calls made just before an unexpected exception is rethrown.
	 */
	private static final String DEBUG_NAME = "[CustomerHelper]";

	public static String OTP_DESTINATION_TYPE_SMS = "SMS";
	public static String OTP_DESTINATION_TYPE_EMAIL = "EMAIL";
	public static String OTP_DESTINATION_TYPE_DEFAULT = "DEFAULT";
	
	/**
	 * Created lazily on the first getInstance call and shared afterwards; with the constructor
	 * private, getInstance is the only way to obtain an object.
	 */
	private static CustomerHelper instance = null;

	public boolean busy = false;

	private CustomerHelper() {
	}

	public static CustomerHelper getInstance() {
		if (instance == null) {
			instance = new CustomerHelper();
		}

		return instance;
    }
    
	/**
	 * Reads the current user's record with a GET to /user/{user_id}, passing channel and session
	 * id as parameters; on success the whole reply object is handed back in json_reply for the
	 * caller to read.
	 */
	public ConnectionReturnType getPersonalDetails () throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			Hashtable<String,String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
	
			Hashtable<String,String> params = new Hashtable<String, String>();
			// Hashtable rejects null values, so a null channel or session id throws
			// NullPointerException here, which lands in the final catch and is rethrown.
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false,ServerInterface.server_url + "/user/" + StateHelper.user_id,"",params,headers,ServerInterface.HTTP_METHOD_GET);

			try {
				// Everything that can go wrong with the reply lands in the catch below as
				// parse_error: null content, text that is not JSON, or a missing responsecode or
				// responsedesc.
				JSONObject json_receive = new JSONObject(server_result.content);

				// The comparison is on the string, so only an exact "-1" counts as success; "0",
				// "1" or "-1 " all take the failure branch.
				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					
					try {
						// The message field is optional; when it is absent the exception is
						// swallowed and display_message keeps whatever ConnectionReturnType starts
						// with.
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {
						
					}
				}
					
				// Set on success too, so a successful result carries error_code "-1" rather than
				// an empty code.
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			} catch (Exception e) {
				// Success may already have been set to true before responsedesc turned out to be
				// missing, so it is reset here.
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

			Log.i(DEBUG_NAME,"Exception thrown when doing reset password");
			throw(e);
		}

		return(toreturn);
	}
	
	
	/**
	 * Sends a partial profile update as a JSON POST: each argument left null is not sent, so the
	 * server is asked to change only the fields supplied. Two rules are checked locally first; if
	 * either fails, no request is made and a parameter_error result is returned instead.
	 */
	public ConnectionReturnType updateUserData (String user_type,String old_password, String new_password, String country_id, String mobile, String email, String home_number, String work_number,
												String physical_country, String physical_province,String physical_city,String physical_suburb,String physical_postal_code,String physical_line1,String physical_line2,
												String postal_country, String postal_province,String postal_city,String postal_suburb,String postal_postal_code,String postal_line1,String postal_line2,
												String name, String surname, String gender, String dob,
												int allow_promo_email
												) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			// Stays empty while the arguments satisfy the local rules; any non-empty value stops
			// the request from being sent.
			String param_error_message = "";
			
			Hashtable<String,String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
	
			String url_extra = "";
			// Session id and old password travel in the query string, URL-encoded as UTF-8 so
			// characters such as & or + in them do not split or alter the parameters.
			if (old_password == null) {
				url_extra = "/user/" + StateHelper.user_id + "?channel="+ServerInterface.channel+"&sessionid="+URLEncoder.encode(StateHelper.session_id, "UTF-8");
			} else {
				url_extra = "/user/" + StateHelper.user_id + "?channel="+ServerInterface.channel+"&sessionid="+URLEncoder.encode(StateHelper.session_id, "UTF-8")+"&password="+URLEncoder.encode(old_password, "UTF-8");
			}
			
			JSONObject json_send = new JSONObject();
			if (user_type != null) {
				json_send.put("user_type",user_type);	
			}
			if (new_password != null) {
				// A new password is accepted only alongside the old one, which is sent in the URL
				// for the server to check.
				if (old_password != null) {
					json_send.put("password",new_password);	
				} else {
					param_error_message = "Current password required to change password\n";
				}
			}
			if (country_id != null) {
				json_send.put("country_id",country_id);
			}
			if (mobile != null) {
				// A mobile number is sent only when country_id is given in the same call, for
				// example mobile "0821234567" with country_id null fails the rule.
				if (country_id != null) {
					json_send.put("mobile",mobile);
				} else {
					param_error_message = "Country required when changing mobile number\n";
				}
			}
			if (email != null) {
				json_send.put("email",email);
			}
			if (home_number != null) {
				json_send.put("home_number",home_number);
			}
			if (work_number != null) {
				json_send.put("work_number",work_number);
			}
			// 0 = off, 1 = on, any other value leaves the setting untouched
			if (allow_promo_email == 0) {
				json_send.put("allow_promo_email",false);
			} else if (allow_promo_email == 1) {
				json_send.put("allow_promo_email",true);
			} 

			// The home address block is included only when its country is given; the other parts
			// are put as passed, and org.json's put with a null value stores no key, so missing
			// parts are simply left out of the block.
			if (physical_country != null) { 
				JSONObject json_send2 = new JSONObject();
				json_send2.put("country",physical_country);
				json_send2.put("province",physical_province);
				json_send2.put("city",physical_city);
				json_send2.put("suburb",physical_suburb);
				json_send2.put("line1",physical_line1);
				json_send2.put("line2",physical_line2);
				json_send2.put("postalcode",physical_postal_code);
				
				json_send.put("home",json_send2);
			} 

			// Same rule as the home block: a null postal_country sends no postal block at all,
			// whatever the other postal arguments hold.
			if (postal_country != null) { 
				JSONObject json_send2 = new JSONObject();
				json_send2.put("country",postal_country);
				json_send2.put("province",postal_province);
				json_send2.put("city",postal_city);
				json_send2.put("suburb",postal_suburb);
				json_send2.put("line1",postal_line1);
				json_send2.put("line2",postal_line2);
				json_send2.put("postalcode",postal_postal_code);
				
				json_send.put("postal",json_send2);
			} 

			// A broken rule short-circuits the call; display_message holds the rule text so the
			// screen can show it directly.
			if (param_error_message.compareTo("") != 0) {
				toreturn.success = false;
				toreturn.error_code = "parameter_error";
				toreturn.error_desc = "Bussiness rules not held up";
				toreturn.display_message = param_error_message;
				toreturn.json_reply = null;				
			} else {
				HTTPReturnType server_result = ServerInterface.postJSONToServer(false,ServerInterface.server_url + url_extra,json_send,headers);
	
				try {
					JSONObject json_receive = new JSONObject(server_result.content);
	
					// Unlike the other calls here, message is read on success as well, so a
					// confirmation text from the server reaches display_message.
					if (json_receive.getString("responsecode").compareTo("-1") == 0) {
						toreturn.success = true;
						try {
							toreturn.display_message = json_receive.getString("message");
						} catch (Exception e) {
						}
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

			Log.i(DEBUG_NAME,"Exception thrown when doing register");
			throw(e);
		}

		return(toreturn);
	}
	
	
	/**
	 * Asks the server to create a one-time password by POSTing type, user id, destination, context
	 * and country id to /user/otps; arguments passed as null are left out of the body by
	 * org.json's put.
	 */
	public ConnectionReturnType createOTP (String type,String destination,String context,String country_id) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			JSONObject to_send = new JSONObject();

			Hashtable<String,String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			to_send.put("type", type);
			to_send.put("userid", StateHelper.user_id);
			to_send.put("destination", destination);
			to_send.put("context", context);
			to_send.put("country_id", country_id);
			
			// Channel and session id go in the query string here rather than as separate
			// parameters, since this call posts a JSON body.
			HTTPReturnType server_result = ServerInterface.postJSONToServer(false,ServerInterface.server_url + "/user/otps"+"?channel="+ServerInterface.channel+"&sessionid="+StateHelper.session_id,to_send,headers);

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

			Log.i(DEBUG_NAME,"Exception thrown when doing create OTP");
			throw(e);
		}

		return(toreturn);
	}
	
	/**
	 * Checks a one-time password with a GET to /user/otp/{otp}, passing context alongside channel
	 * and session id; context must not be null because Hashtable rejects null values.
	 */
	public ConnectionReturnType confirmOTP (String otp,String context) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			Hashtable<String,String> params = new Hashtable<String, String>();
			Hashtable<String,String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			params.put("channel", ServerInterface.channel);
			params.put("context", context);
			params.put("sessionid", StateHelper.session_id);
			
			HTTPReturnType server_result = ServerInterface.getFromServer(false,ServerInterface.server_url + "/user/otp/"+otp,"",params,headers,ServerInterface.HTTP_METHOD_GET);
			
			try {
				JSONObject json_receive = new JSONObject(server_result.content);

				
				
				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
				}
				
				// Here display_message comes from responsedesc on both outcomes, so whenever the
				// reply parses it is always set, unlike the calls that read the optional message
				// field.
				toreturn.display_message = json_receive.getString("responsedesc");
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

			Log.i(DEBUG_NAME,"Exception thrown when doing update\n" + e.getMessage());
			throw(e);
		}

		return(toreturn);
	}
	
	/**
	 * Posts a contact query (subject, message, contact type) to /user/{user_id}/queries; the user
	 * id goes both in the path and in the query string, next to channel and session id.
	 */
	public ConnectionReturnType sendQuery (String subject,String message,String contact_type) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			Hashtable<String,String> params = new Hashtable<String, String>();
			Hashtable<String,String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			
			JSONObject json_send = new JSONObject();
			JSONObject to_send = new JSONObject();

			to_send.put("subject", subject);
			to_send.put("message", message);
			to_send.put("contact_type", contact_type);

			HTTPReturnType server_result = ServerInterface.postJSONToServer(false,ServerInterface.server_url + "/user/" + StateHelper.user_id + "/queries" + "?channel="+ServerInterface.channel+"&userid="+StateHelper.user_id+"&sessionid="+StateHelper.session_id,to_send,headers);
						
			try {
				JSONObject json_receive = new JSONObject(server_result.content);

				// Same reply handling as the other calls: only "-1" is success and the optional
				// message is read only on failure.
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

			Log.i(DEBUG_NAME,"Exception thrown when doing update\n" + e.getMessage());
			throw(e);
		}

		return(toreturn);
	}
	

}
