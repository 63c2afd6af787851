/*
 * Wraps the airtime-purchase calls to the backend. Each call is one blocking request whose outcome
 * is folded into a ConnectionReturnType instead of being thrown. Every method reads the server
 * base URL and channel from ServerInterface, and the user and session ids from StateHelper, at
 * call time, so those fields must already hold the current login before any call. The four lookups
 * send GET query parameters through ServerInterface.getFromServer, while the purchase builds a
 * nested JSON body and posts it through ServerInterface.postJSONToServer. Every reply is judged
 * the same way: a "responsecode" of "-1" means success, any other code means failure, and the
 * three timeout exceptions become "connection_timeout" results.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Holds no per-request state, since every input comes from parameters or the static session
 * fields, so one shared instance serves all callers.
 */
public class AirtimeHelper {
	private static final String DEBUG_NAME = "[AirtimeHelper]";
	private static AirtimeHelper instance = null;
	public boolean busy = false;

	private AirtimeHelper() {

	}

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static AirtimeHelper getInstance() {
		if (instance == null) {
			instance = new AirtimeHelper();
		}

		return instance;
	}

	/**
	 * Sends a GET to /user/{user_id} with the channel and session id as query parameters, then
	 * maps the JSON reply into the result fields.
	 */
	public ConnectionReturnType getRegisteredToBuyAirtime() throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			// Accept asks for JSON, and the body below is parsed as JSON whatever content type
			// actually comes back.
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			HTTPReturnType server_result;

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);

			String url = ServerInterface.server_url + "/user/" + StateHelper.user_id;

			// send the request
			server_result = ServerInterface.getFromServer(false, url, "", params,
					headers, ServerInterface.HTTP_METHOD_GET);

			// Parsing has its own try, so a malformed or incomplete reply becomes a parse_error
			// result instead of reaching the outer catch-all and being rethrown.
			try {
				JSONObject json_receive = new JSONObject(server_result.content);

				// Success is a plain string comparison against "-1", and a missing responsecode
				// throws here and lands in the parse_error branch. For example
				// {"responsecode":"-1","responsedesc":"OK"} gives success true, while a code of
				// "226" (ConnectionReturnType.SESSION_EXPIRED) gives success false with that code
				// kept for the caller.
				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;

				} else {
					toreturn.success = false;
					// The user-facing message is optional: when it is absent, display_message
					// keeps the empty string set by the ConnectionReturnType constructor.
					try {
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {
					}
				}

				// These reads run after success has been set. A reply with responsecode "-1" but
				// no responsedesc therefore throws here, and the catch below overwrites every
				// field, ending as success false with error_code parse_error.
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;

			} catch (Exception e) {
				// if all else fails, resort to failure

				toreturn.success = false;
				// json_reply is nulled so a caller never sees a reply object on a parse failure,
				// and parse_error is a local marker, not a server code.
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}

		} catch (NoHttpResponseException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			// All three timeout types map to the same error_code, which equals
			// ConnectionReturnType.ERROR_CODE_TIMEOUT, so callers can test one value. Only the
			// description tells the no-response case apart from a failed connect or read.
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (ConnectTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (SocketTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (Exception e) {
			// something else was thrown. log it and
			// rethrow

			e.printStackTrace();
			// Any other failure from the request is logged and rethrown unchanged, so callers must
			// still catch Exception.
			Log.i(DEBUG_NAME, "Exception thrown when doing check if registered to airtime");
			throw e;
		}

		return toreturn;
	}
	
	/**
	 * Sends the identical GET to /user/{user_id} with channel and session id, and applies the same
	 * reply rules as getRegisteredToBuyAirtime. The caller decides which fields of json_reply to
	 * read.
	 */
	public ConnectionReturnType getAccountsForBuyAirtime() throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			HTTPReturnType server_result;

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);

			String url = ServerInterface.server_url + "/user/" + StateHelper.user_id;

			// send the request
			server_result = ServerInterface.getFromServer(false, url, "", params,
					headers, ServerInterface.HTTP_METHOD_GET);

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
				// if all else fails, resort to failure

				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}

		} catch (NoHttpResponseException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (ConnectTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (SocketTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (Exception e) {
			// something else was thrown. log it and
			// rethrow

			e.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing get accounts for buy airtime");
			throw e;
		}

		return toreturn;
	}
	
	/**
	 * Sends account_card_number as the "number" query parameter, together with channel and session
	 * id, to /ext/vas/products.
	 */
	public ConnectionReturnType getNetworkProvidersForBuyAirtime(String account_card_number) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			HTTPReturnType server_result;

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			// Hashtable rejects null values, so a null account_card_number throws
			// NullPointerException here, which the catch-all logs and rethrows.
			params.put("number", account_card_number);

			String url = ServerInterface.server_url + "/ext/vas/products";

			// send the request
			server_result = ServerInterface.getFromServer(false, url, "", params,
					headers, ServerInterface.HTTP_METHOD_GET);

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
				// if all else fails, resort to failure

				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}

		} catch (NoHttpResponseException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (ConnectTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (SocketTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (Exception e) {
			// something else was thrown. log it and
			// rethrow

			e.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing get network providers for buy airtime");
			throw e;
		}

		return toreturn;
	}
	
	/**
	 * Adds the provider as a "provider" query parameter on a GET to /user/{user_id}, and handles
	 * the reply exactly as the other lookups do.
	 */
	public ConnectionReturnType getTypeAndDenominations(String provider) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			HTTPReturnType server_result;

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			// A null provider throws here for the same Hashtable reason, before any request is
			// made.
			params.put("provider", provider);

			String url = ServerInterface.server_url + "/user/" + StateHelper.user_id;

			// send the request
			server_result = ServerInterface.getFromServer(false, url, "", params,
					headers, ServerInterface.HTTP_METHOD_GET);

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
				// if all else fails, resort to failure

				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}

		} catch (NoHttpResponseException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (ConnectTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (SocketTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (Exception e) {
			// something else was thrown. log it and
			// rethrow

			e.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing get type and denominations for buy airtime");
			throw e;
		}

		return toreturn;
	}
	
	/**
	 * Posts one purchase and returns the server's verdict. Every argument is a string copied into
	 * the body as-is, and amount is neither parsed nor checked. Body shape: local_datetime,
	 * amount, currency, userid, from {token_type CARD, card {number}}, optional to, and
	 * vas_product {service, supplier, type, stock {sku}}.
	 */
	public ConnectionReturnType doBuyAirtime(String amount, String account_card_number, String friend_mobile_number, String product_service, String network_provider, String product_type, String sku) throws Exception {
		JSONObject to = null;
		// The timestamp is taken before the try, so a failure in the formatter propagates without
		// the log line the catch-all writes.
		String local_datetime = MiscHelper.getWiWalletDateFormmater3().format(Calendar.getInstance().getTime());
		
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			HTTPReturnType server_result;
			
			JSONObject stock = new JSONObject();
			stock.put("sku", sku);
			
			JSONObject product = new JSONObject();
			product.put("service", product_service);
			product.put("supplier", network_provider);
			product.put("type", product_type);
			product.put("stock", stock);
			
			// An empty friend number leaves "to" out of the body entirely, while a non-empty one
			// adds a CUSTOMER token holding that mobile number. A null friend number throws
			// NullPointerException from compareTo, which is logged and rethrown.
			if (friend_mobile_number.compareTo("") != 0) {
				JSONObject customer = new JSONObject();
				customer.put("mobile_number", friend_mobile_number);
				
				to = new JSONObject();
				to.put("token_type", "CUSTOMER");
				to.put("customer", customer);
			}
			
			JSONObject card = new JSONObject();
			card.put("number", account_card_number);
			
			JSONObject from = new JSONObject();
			from.put("token_type", "CARD");
			from.put("card", card);
			
			JSONObject to_send = new JSONObject();
			to_send.put("local_datetime", local_datetime);
			to_send.put("amount", amount);
			// The currency is fixed to ZAR for every purchase, and no argument can change it.
			to_send.put("currency", "ZAR");
			to_send.put("userid", StateHelper.user_id);
			to_send.put("from", from);
			if (to != null) to_send.put("to", to);
			to_send.put("vas_product", product);
			
			// names() yields only the top-level key names, so the log line carries no values such
			// as the card or mobile number.
			Log.e(DEBUG_NAME, "JSON OBJECT:  " + to_send.names());

			// Channel and session id are appended to the query string by hand, because
			// postJSONToServer takes no parameter table. They are concatenated without URL
			// encoding.
			String url = ServerInterface.server_url + "/vas/purchases/airtime?channel=" + ServerInterface.channel + "&sessionid=" + StateHelper.session_id;

			// send the request
			server_result = ServerInterface.postJSONToServer(false, url, to_send, headers);

			// Reply handling matches the lookups. Code "702"
			// (ConnectionReturnType.POSSIBLE_AIRTIME_FAILURE) arrives here as an ordinary failure
			// with success false, and telling it apart from other failures is left to the caller.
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
				// if all else fails, resort to failure

				toreturn.success = false;
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}

		} catch (NoHttpResponseException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (ConnectTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (SocketTimeoutException e) {
			// if all else fails, resort to failure

			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server ("
					+ e.getMessage() + ")";
			toreturn.json_reply = null;

		} catch (Exception e) {
			// something else was thrown. log it and
			// rethrow

			e.printStackTrace();
			Log.i(DEBUG_NAME, "Exception thrown when doing get type and denominations for buy airtime");
			throw e;
		}

		return toreturn;
	}
	
}
