/*
 * Wraps the account calls a signed-in user makes to the backend: listing accounts, fetching a card
 * statement for a date range, blocking a card, linking a card and confirming an action with a
 * one-time code. Each method reads the session id, and for user paths the user id, from
 * StateHelper and builds the request. It sends the request through ServerInterface, then parses
 * the reply body as JSON into a ConnectionReturnType. A responsecode of "-1" marks success, and
 * any other code keeps the server's message for display. Timeouts become results with code
 * connection_timeout, while other exceptions are logged and rethrown.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class AccountHelper {
	
	@SuppressWarnings("unused")
	private static final String DEBUG_NAME = "[AccountHelper]";
	
	/**
	 * Single shared instance, created lazily by getInstance on first use.
	 */
	private static AccountHelper instance = null;
	
	public boolean busy = false;
	
	private AccountHelper() {
		
	}
	
	/**
	 * Returns the shared instance and builds it on the first call; the private constructor makes
	 * this the only way to get one.
	 */
	public static AccountHelper getInstance() {
		if (AccountHelper.instance == null) {
			AccountHelper.instance = new AccountHelper();
		}
		return AccountHelper.instance;
	}
	
	/**
	 * Fetches the user's accounts with a GET to /ext/user/{user_id}/accounts, sending channel and
	 * session id as parameters. On success the account data is read from json_reply, and
	 * error_code and error_desc mirror the reply's responsecode and responsedesc.
	 */
	public ConnectionReturnType getAccountList() throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			// The body is always parsed as a JSONObject below, so JSON is requested explicitly.
			headers.put("Accept", "application/json");

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);

			// Exceptions from the request itself reach the outer catches; exceptions while reading
			// the reply are handled by the inner catch.
			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url + "/ext/user/" + StateHelper.user_id + "/accounts", "", params, headers, ServerInterface.HTTP_METHOD_GET);

			try {
				Log.d("response_code", "BEGIN");
				JSONObject json_receive = new JSONObject(server_result.content);
				// compareTo is 0 only for an exact string match, so responsecode "-1" sets success
				// true, while "12" sets it false. A reply with no responsecode throws here and is
				// reported as parse_error.
				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					// message is optional on failure; if it is absent the exception is swallowed,
					// display_message stays unset and the rest of the reply is still recorded.
					try {
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {}
				}
				toreturn.error_code = json_receive.getString("responsecode");
				Log.d("response_code", toreturn.error_code);
				// responsedesc is required. If it is missing, getString throws and the inner catch
				// replaces the result with parse_error, even when success had already been set
				// true.
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
				Log.d("response_code", "END");
			} catch (Exception e) {
				//Error parsing json itself
				toreturn.success = false;
				// Reached for a body that is not JSON or lacks a required field; success is forced
				// to false and json_reply is cleared, so a half-filled reply is never reported as
				// success.
				toreturn.error_code = "parse_error";
				toreturn.error_desc = "Could not parse reply";
				toreturn.json_reply = null;
			}
		} catch (NoHttpResponseException e) {
			// All three timeout kinds share error_code connection_timeout, so callers test a
			// single value, and only the description differs by carrying the exception message.
			// These catches must precede the general Exception catch, since Java rejects a subtype
			// catch placed after its supertype.
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout on the server itself (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (ConnectTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (SocketTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (Exception e) {
			// Any other exception is printed and logged, then rethrown unchanged, so the caller
			// gets the exception instead of a ConnectionReturnType.
			e.printStackTrace();
			Log.i("[AccountHelper]", "Exception thrown when doing reset password");
			throw e;
		}
		return toreturn;
	}
	
	/**
	 * Requests a card's statement with a GET to /card/statement. The card number and both dates
	 * travel as parameters next to channel and session id, and both dates go through the same
	 * MiscHelper formatter so start and end share one string format.
	 */
	public ConnectionReturnType getStatementList(String card_number, Date start_date, Date end_date) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);
			params.put("number", card_number);
			params.put("start", MiscHelper.getWiWalletDateFormmater4().format(start_date));
			params.put("end", MiscHelper.getWiWalletDateFormmater4().format(end_date));

			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url + "/card/statement", "", params, headers, ServerInterface.HTTP_METHOD_GET);

			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					try {
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {}
				}
				// As in getAccountList, a reply without responsedesc turns the whole result into
				// parse_error.
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = json_receive.getString("responsedesc");
				toreturn.json_reply = json_receive;
			} catch (Exception e) {
				//Error parsing json itself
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
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (SocketTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("[AccountHelper]", "Exception thrown when doing reset password");
			throw e;
		}
		return toreturn;
	}
	
	/**
	 * Blocks a card with a PUT to /ext/card/{card_number}, sending only block_code in the JSON
	 * body. The session id, channel, the account's primary card number and the sequence number are
	 * concatenated as given into the query string.
	 */
	public ConnectionReturnType blockCard(String card_number, String account_primary_card_number, String seq_num, String block_code) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			JSONObject json_send = new JSONObject();
			json_send.put("block_code", block_code);
			HTTPReturnType server_result = ServerInterface.putJSONToServer(false, ServerInterface.server_url + "/ext/card/" + card_number + "?sessionid=" + StateHelper.session_id + "&channel=" + ServerInterface.channel + "&primary_card="+ account_primary_card_number + "&sequence=" + seq_num, json_send, headers);

			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					try {
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {}
				}
				toreturn.error_code = json_receive.getString("responsecode");
				// responsedesc is not read here and error_desc is always empty, so a reply without
				// responsedesc still parses as long as responsecode is present.
				toreturn.error_desc = "";
				toreturn.json_reply = json_receive;
			} catch (Exception e) {
				//Error parsing json itself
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
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (SocketTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("[AccountHelper]", "Exception thrown when doing block card");
			throw e;
		}
		return toreturn;
	}
	
	/**
	 * Links a card to the current user with a POST of a JSON body holding the card number under
	 * "number" to /user/{user_id}/cards, with session id and channel in the query string.
	 */
	public ConnectionReturnType linkCard(String card_number) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");
			JSONObject json_send = new JSONObject();
			json_send.put("number", card_number);
			HTTPReturnType server_result = ServerInterface.postJSONToServer(false, ServerInterface.server_url + "/user/" + StateHelper.user_id + "/cards?sessionid=" + StateHelper.session_id + "&channel=" + ServerInterface.channel, json_send, headers);

			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					// message is read here without its own try. A failure reply that lacks message
					// throws into the inner catch, so the caller gets parse_error instead of the
					// server's responsecode.
					toreturn.display_message = json_receive.getString("message");
				}
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = "";
				toreturn.json_reply = json_receive;
			} catch (Exception e) {
				//Error parsing json itself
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
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (SocketTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("[AccountHelper]", "Exception thrown when doing account payment");
			throw e;
		}
		return toreturn;
	}
	
	/**
	 * Confirms a pending action by placing the one-time code as the last path segment of a GET to
	 * /user/{user_id}/action/otp/{otp}, with channel and session id as parameters. The reply is
	 * read as in blockCard: success on "-1", an optional message and an empty error_desc.
	 */
	public ConnectionReturnType completeAction(String otp) throws Exception {
		ConnectionReturnType toreturn = new ConnectionReturnType();
		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);

			HTTPReturnType server_result = ServerInterface.getFromServer(false, ServerInterface.server_url + "/user/" + StateHelper.user_id + "/action/otp/" + otp, "", params, headers, ServerInterface.HTTP_METHOD_GET);

			try {
				JSONObject json_receive = new JSONObject(server_result.content);
				if (json_receive.getString("responsecode").compareTo("-1") == 0) {
					toreturn.success = true;
				} else {
					toreturn.success = false;
					try {
						toreturn.display_message = json_receive.getString("message");
					} catch (Exception e) {}
				}
				toreturn.error_code = json_receive.getString("responsecode");
				toreturn.error_desc = "";
				toreturn.json_reply = json_receive;
			} catch (Exception e) {
				//Error parsing json itself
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
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (SocketTimeoutException e) {
			toreturn.success = false;
			toreturn.error_code = "connection_timeout";
			toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
			toreturn.json_reply = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("[AccountHelper]", "Exception thrown when doing account payment");
			throw e;
		}
		return toreturn;
	}

}
