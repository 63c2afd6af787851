/*
 * Reads and updates the user's communication preferences on the backend, turning each exchange
 * into a ConnectionReturnType with the same success, parse-error and timeout rules as
 * AirtimeHelper. getComPrefs sends a GET to /ext/user/{user_id}/prefs, and setComPrefs and
 * setComPrefsBrand send a PUT to the same path. Before sending, preferences are flattened:
 * buildComPrefJSON walks groups through parseGroup, which collects brands through parseBrand and
 * recurses into subgroups. Each single preference becomes one entry of an "update_pref" array.
 * User id, session id, server URL and channel are read from StateHelper and ServerInterface at
 * call time.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.datatypes.Pref;
import fi.melvono.tfg.datatypes.PrefBrand;
import fi.melvono.tfg.datatypes.PrefGroup;
import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComPrefHelper {
	private static final String DEBUG_NAME = "[ComPrefHelper]";
	private static ComPrefHelper instance = null;
	public boolean busy = false;

	private ComPrefHelper() {

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static ComPrefHelper getInstance() {
		if (instance == null) {
			instance = new ComPrefHelper();
		}

		return instance;
	}

	// for fetching the preferences
	public ConnectionReturnType getComPrefs() throws Exception {
		// Fetches the stored preferences. The reply object is handed back whole in json_reply for
		// the caller to read.
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {

			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			HTTPReturnType server_result;

			Hashtable<String, String> params = new Hashtable<String, String>();
			// The user id travels twice: once as this query parameter and once as a path segment
			// in the URL below.
			params.put("userid", StateHelper.user_id);
			params.put("channel", ServerInterface.channel);
			params.put("sessionid", StateHelper.session_id);

			String url = ServerInterface.server_url + "/ext/user/" + StateHelper.user_id + "/prefs";

			// send the request
			server_result = ServerInterface.getFromServer(false, url, "", params,
					headers, ServerInterface.HTTP_METHOD_GET);

			try {
				JSONObject json_receive = new JSONObject(server_result.content);

				// Any code other than "-1" fails the call, and a missing responsecode or
				// responsedesc turns the result into parse_error.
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
			// The three timeout types share the error_code "connection_timeout", and only the
			// description separates them.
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
			Log.i(DEBUG_NAME, "Exception thrown when doing reset password");
			throw e;
		}

		return toreturn;
	}

	// for sending the preferences
	public ConnectionReturnType setComPrefs(ArrayList<PrefGroup> pref_group_list)
			throws Exception {
		// Sends every preference under the given groups in one PUT. An empty list still sends
		// {"update_pref":[]}.
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			HTTPReturnType server_result;
			JSONObject json_send = null;

			// build the the preferences json
			json_send = buildComPrefJSON(pref_group_list);

			// Session values go into the query string because putJSONToServer takes no parameter
			// table.
			String url = ServerInterface.server_url + "/ext/user/" + StateHelper.user_id + "/prefs" + "?channel=" + ServerInterface.channel + "&sessionid=" + StateHelper.session_id; 

			// send the request
			server_result = ServerInterface.putJSONToServer(false, url, json_send,
					headers);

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
				// error_desc is cleared instead of read, so unlike getComPrefs a reply without
				// responsedesc still counts. For example {"responsecode":"-1"} gives success true
				// with an empty error_desc.
				toreturn.error_desc = "";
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
			Log.i(DEBUG_NAME, "Exception thrown when doing register");
			throw e;
		}

		return toreturn;
	}

	// for sending the preferences
	public ConnectionReturnType setComPrefsBrand(
			ArrayList<PrefBrand> toparse) throws Exception {
		// Flat variant for a plain brand list with no group tree: each brand's preferences are
		// appended in list order.
		ArrayList<JSONObject> object_list = new ArrayList<JSONObject>();
		ConnectionReturnType toreturn = new ConnectionReturnType();

		try {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept", "application/json");

			HTTPReturnType server_result;
			
			for (PrefBrand temp_brand : toparse) {
				object_list.addAll(parseBrand(temp_brand));
			}

			JSONObject json_send = new JSONObject();
			// JSONArray(Collection) builds the same array that buildComPrefJSON fills element by
			// element, so both set methods send the same body shape.
			json_send.put("update_pref", new JSONArray(object_list));

			String url = ServerInterface.server_url + "/ext/user/" + StateHelper.user_id + "/prefs" + "?channel=" + ServerInterface.channel + "&sessionid=" + StateHelper.session_id; 

			// send the request
			server_result = ServerInterface.putJSONToServer(false, url, json_send,
					headers);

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
				toreturn.error_desc = "";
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
			Log.i(DEBUG_NAME, "Exception thrown when doing register");
			throw e;
		}

		return toreturn;
	}

	// to build the com preferences json
	private JSONObject buildComPrefJSON(ArrayList<PrefGroup> pref_group_list)
			throws Exception {
		// Top-level groups are flattened in list order, and their entries are then copied into a
		// JSONArray under the single key "update_pref".
		ArrayList<JSONObject> object_list = new ArrayList<JSONObject>();

		for (PrefGroup temp_group : pref_group_list) {
			object_list.addAll(parseGroup(temp_group));
		}

		JSONArray temp_array = new JSONArray();

		for (JSONObject temp_object : object_list) {
			temp_array.put(temp_object);
		}

		JSONObject toreturn = new JSONObject();
		toreturn.put("update_pref", temp_array);

		return toreturn;
	}

	// recursive method to parse the preferences by group
	private ArrayList<JSONObject> parseGroup(PrefGroup toparse) throws Exception {
		// Works depth-first, with a group's own brands before anything from its subgroups.
		// Example: group G with brand B (prefs p1, p2) and subgroup H with brand C (pref p3)
		// yields [B/p1, B/p2, C/p3]. Both lists must be non-null, otherwise a NullPointerException
		// reaches setComPrefs, which logs and rethrows it.
		ArrayList<JSONObject> toreturn = new ArrayList<JSONObject>();

		// handle the brands in the current group
		for (PrefBrand temp_brand : toparse.pref_brand_list) {
			toreturn.addAll(parseBrand(temp_brand));
		}

		// presuming this group has subgroups, recurse on them
		for (PrefGroup temp_group : toparse.pref_group_list) {
			toreturn.addAll(parseGroup(temp_group));
		}

		return toreturn;
	}

	// method to parse the preferences of a brand
	private ArrayList<JSONObject> parseBrand(PrefBrand toparse) throws Exception {
		// Emits one object per preference, so a brand with an empty pref_list contributes nothing.
		// The brand's id and type are copied onto each object, and reason is the fixed text
		// "Customer request".
		ArrayList<JSONObject> toreturn = new ArrayList<JSONObject>();

		for (Pref temp_pref : toparse.pref_list) {
			JSONObject temp_object = new JSONObject();
			temp_object.put("id", toparse.id);
			temp_object.put("brand_type", toparse.type);
			temp_object.put("reason", "Customer request");
			temp_object.put("type", temp_pref.type);
			temp_object.put("value", temp_pref.value);

			toreturn.add(temp_object);
		}

		return toreturn;
	}

}
