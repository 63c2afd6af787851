/*
 * Fetches store listings from the /info/stores endpoint through ServerInterface.getFromServer and
 * folds the outcome into a ConnectionReturnType. Both queries follow one pattern: an Accept:
 * application/json header, then channel and the StateHelper session id as query parameters, then a
 * plain-http GET, then reading responsecode, responsedesc and an optional message from the JSON
 * body. A responsecode of "-1" counts as success. Parse failures and the three timeout exceptions
 * become failure results, while any other exception is logged and rethrown. The class is a lazily
 * created singleton; its public busy flag is only carried for callers, and nothing shown here
 * reads or sets it.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class StoreHelper {
    private static final String DEBUG_NAME = "[StoreHelper]";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static StoreHelper instance = null;
    public boolean busy = false;

    private StoreHelper() {

    }

    public static StoreHelper getInstance() {
        if (instance == null) {
            instance = new StoreHelper();
        }
        return instance;
    }

    /**
     * All four arguments go straight into a Hashtable, whose put throws NullPointerException on
     * null. That lands in the final catch and is rethrown, so callers must pass non-null strings.
     * An empty string is sent as an empty value, e.g. brand=.
     */
    public ConnectionReturnType getStores(String brand, String province, String city, String filter)
            throws Exception {
        ConnectionReturnType toreturn = new ConnectionReturnType();
        try {

            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("Accept", "application/json");

            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("channel", ServerInterface.channel);
            // A null StateHelper.session_id also throws here, so a session must exist before the
            // call.
            params.put("sessionid", StateHelper.session_id);
            params.put("brand", brand);
            params.put("province", province);
            params.put("city", city);
            params.put("filter", filter);

            String url = ServerInterface.server_url + "/info/stores";

            // The empty function name makes the query string follow /info/stores directly.
            HTTPReturnType server_result = ServerInterface.getFromServer(false, url, "", params, headers,
                    ServerInterface.HTTP_METHOD_GET);
            try {
                JSONObject json_receive = new JSONObject(server_result.content);
                // Success depends only on responsecode being exactly "-1". Any other code, such as
                // "0", is a failure, and the optional message becomes display_message.
                if (json_receive.getString("responsecode").compareTo("-1") == 0) {
                    toreturn.success = true;
                } else {
                    toreturn.success = false;
                    // message is optional; if the key is missing, display_message keeps its prior
                    // value.
                    try {
                        toreturn.display_message = json_receive.getString("message");
                    } catch (Exception ex) {
                    }
                }
                // These fields are set even on success. If responsedesc is missing, getString
                // throws and the whole reply is reported as parse_error, replacing the success
                // already recorded.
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
            toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
            toreturn.json_reply = null;
        } catch (SocketTimeoutException e) {
            toreturn.success = false;
            toreturn.error_code = "connection_timeout";
            toreturn.error_desc = "Connection timeout while trying to reach the server (" + e.getMessage() + ")";
            toreturn.json_reply = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(DEBUG_NAME, "Exception thrown when doing check if registered to airtime");
            throw e;
        }

        return toreturn;
    }

    /**
     * Unlike getStores, brand and query are optional and are sent only when non-null. query
     * travels under the parameter name filter, so the server sees the same keys as getStores plus
     * coordinates.
     */
    public ConnectionReturnType findStores(String brand, String query, float longitude, float latitude)
            throws Exception {
        ConnectionReturnType toreturn = new ConnectionReturnType();
        try {

            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("Accept", "application/json");

            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("channel", ServerInterface.channel);
            params.put("sessionid", StateHelper.session_id);

            if (brand != null) {
                params.put("brand", brand);
            }

            if (query != null) {
                params.put("filter", query);
            }
            // Coordinates are always sent, formatted with String.valueOf: 24.5f becomes "24.5" and
            // an unset 0 becomes "0.0".
            params.put("longitude", String.valueOf(longitude));
            params.put("latitude", String.valueOf(latitude));

            String url = ServerInterface.server_url + "/info/stores";

            HTTPReturnType server_result = ServerInterface.getFromServer(false, url, "", params, headers,
                    ServerInterface.HTTP_METHOD_GET);
            try {
                JSONObject json_receive = new JSONObject(server_result.content);
                if (json_receive.getString("responsecode").compareTo("-1") == 0) {
                    toreturn.success = true;
                } else {
                    toreturn.success = false;
                    try {
                        toreturn.display_message = json_receive.getString("message");
                    } catch (Exception ex) {
                    }
                }
                toreturn.error_code = json_receive.getString("responsecode");
                toreturn.error_desc = json_receive.getString("responsedesc");

                // The whole parsed body is kept so callers can read the store data themselves.
                toreturn.json_reply = json_receive;
            } catch (Exception e) {
                Log.d("server_result", "Exception");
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
            Log.i(DEBUG_NAME, "Exception thrown when doing check if registered to airtime");
            throw e;
        }

        return toreturn;
    }
}
