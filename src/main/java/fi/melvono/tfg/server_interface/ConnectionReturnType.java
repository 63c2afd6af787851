package fi.melvono.tfg.server_interface;

import org.json.JSONObject;

/**
 * Result of one server call as the helpers fill it. error_code holds the server's responsecode or
 * one of the local codes "parse_error" and "connection_timeout".
 */
public class ConnectionReturnType {
	/**
	 * Must match the literal the helpers write on timeouts.
	 */
	public static final String ERROR_CODE_TIMEOUT = "connection_timeout";
	public static final String SESSION_EXPIRED = "226";
	public static final String POSSIBLE_AIRTIME_FAILURE = "702";

	// the success status of the connection to the server
	public boolean success;
	// possible error code
	public String error_code;
	// possible error description
	public String error_desc;
	// message to show to the user in the activity, usually
	// just in case of an error
	public String display_message;
	// the JSON object received as a reply
	public JSONObject json_reply;

	/**
	 * Strings start empty rather than null, so callers can compare them directly. json_reply stays
	 * null until a reply parses.
	 */
	public ConnectionReturnType() {
		this.success = false;
		this.error_code = "";
		this.error_desc = "";
		this.display_message = "";
		this.json_reply = null;
	}

	public ConnectionReturnType(boolean success, String error_code,
			String error_desc, String display_message, JSONObject json_reply) {
		this.success = success;
		this.error_code = error_code;
		this.error_desc = error_desc;
		this.display_message = display_message;
		this.json_reply = json_reply;
	}

	@Override
	public String toString() {
		return "success: " + success + " | error_code: " + error_code
				+ " | error_desc: " + error_desc + " | json_reply: "
				+ json_reply;
	}
}
