/*
 * Calls the rewards endpoints: a GET reads a user's vouchers in one state, and a JSON POST
 * registers a card for rewards. Both go through ServerInterface and turn the JSON reply into a
 * ConnectionReturnType. The session id and user id come from StateHelper, and a null session id
 * behaves differently in each call: getVoucherList throws from Hashtable.put, while
 * registerForRewards sends the text null. Result handling matches the store helper: responsecode
 * "-1" is success, an unparseable reply becomes parse_error, timeouts become connection_timeout,
 * and other exceptions are rethrown. Instances come from a lazily created singleton.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import fi.melvono.tfg.helper.StateHelper;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class VoucherHelper {
    /**
     * These are the voucher states getVoucherList accepts; each is sent as the same digit in the
     * voucher_type parameter.
     */
    public static final int VOUCHER_TYPE_UNREDEEMED = 1;
    public static final int VOUCHER_TYPE_REDEEMED = 2;
    public static final int VOUCHER_TYPE_EXPIRED = 3;
    public boolean busy = false;
    private static final String DEBUG_NAME = "[VoucherHelper]";
    private static VoucherHelper instance = null;

    private VoucherHelper() {

    }

    public static VoucherHelper getInstance() {
        if (instance == null) {
            instance = new VoucherHelper();
        }
        return instance;
    }

    /**
     * A type outside the three constants leaves voucher_type as an empty string, which is still
     * sent. max_count is sent as its decimal text with no range check, e.g. 10 becomes "10".
     */
    public ConnectionReturnType getVoucherList(int type, int max_count) throws Exception{
        String voucher_type_string = "";
        ConnectionReturnType toreturn = new ConnectionReturnType();
        try {

            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("Accept", "application/json");

            if(type == VOUCHER_TYPE_UNREDEEMED){
                voucher_type_string = "1";
            }else if(type == VOUCHER_TYPE_REDEEMED){
                voucher_type_string = "2";
            }else if(type == VOUCHER_TYPE_EXPIRED){
                voucher_type_string = "3";
            }

            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("channel", ServerInterface.channel);
            params.put("sessionid", StateHelper.session_id);
            params.put("voucher_type", voucher_type_string);
            params.put("max_count", "" + max_count);
            // user_id is concatenated unencoded into the path: user 42 gives
            // .../rewards/user/42/vouchers, and a null id gives the segment null.
            String url = ServerInterface.server_url + "/rewards/user/" +StateHelper.user_id+ "/vouchers";

            HTTPReturnType server_result = ServerInterface.getFromServer(false, url, "", params, headers,
                    ServerInterface.HTTP_METHOD_GET);
            try {
                JSONObject json_receive = new JSONObject(server_result.content);
                // As in the other helpers, only "-1" is success; any other code copies the
                // optional message into display_message.
                if (json_receive.getString("responsecode").compareTo("-1") == 0) {
                    toreturn.success = true;
                } else {
                    toreturn.success = false;
                    try {
                        toreturn.display_message = json_receive.getString("message");
                    } catch (Exception ex) {
                    }
                }
                // If responsedesc is missing, the reply falls into parse_error even when
                // responsecode was "-1".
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
            Log.i(DEBUG_NAME, "Exception thrown when getting voucher list");
            throw e;
        }

        return toreturn;
    }

    /**
     * The two arguments become the JSON body fields userid and card_number. With org.json, putting
     * a null value removes the key, so a null argument omits that field instead of failing.
     */
    public ConnectionReturnType registerForRewards(String userId, String cardNum)
            throws Exception {
        ConnectionReturnType toreturn = new ConnectionReturnType();
        try {

            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("Accept", "application/json");

            JSONObject to_send =  new JSONObject();
            to_send.put("userid",userId);
            to_send.put("card_number",cardNum);

            String url = ServerInterface.server_url + "/rewards/user?channel="+ServerInterface.channel+"&sessionid="+StateHelper.session_id;

            HTTPReturnType server_result = ServerInterface.postJSONToServer(false, url, to_send, headers);
            try {
                JSONObject json_receive = new JSONObject(server_result.content);
                // Success needs responsecode "-1"; otherwise the optional message is surfaced
                // through display_message.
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
            Log.i(DEBUG_NAME, "Exception thrown when doing get type and denominations for buy airtime");
            throw e;
        }

        return toreturn;
    }
}
