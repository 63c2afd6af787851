/*
 * Builds request URLs from a scheme-less host-and-path prefix, a function name and query
 * parameters, picks a per-call timeout, and hands the request to HttpInterface as a GET, DELETE,
 * JSON PUT, JSON POST or form POST. All state is static and shared. Callers read server_url,
 * channel and the other fields to assemble their own URLs and parameters, and init overwrites
 * them, so it has to run before any request is built. Every send path has the same shape: compose
 * the URL, scan func_timeouts for a match, call the timeout-taking HttpInterface overload when one
 * is found and the default overload otherwise, then log and return the HTTPReturnType unchanged.
 */
package fi.melvono.tfg.server_interface;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ServerInterface {
    public static final String RESPONSE_CODE = "code";
    public static final String RESPONSE_DESC = "desc";
    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_MESSAGE = "message";
    public static String server_url = System.getProperty("tfg.server_url", "203.0.113.10:8080/tfg");
    public static String app_id = "Android";
    public static String channel = "tfg";
    public static String password = "test";
    public static String req_id = "123";
    public static String ver = "1.0";
    public static String username = null;
    public static String session_id = null;
    public static String uriAirtime = "/vas/purchases/airtime";
    /**
     * Selects the verb in getFromServer. Any value other than these two sends nothing, is logged
     * as DELETE and returns null.
     */
    public static final int HTTP_METHOD_GET = 0;
    public static final int HTTP_METHOD_DELETE = 1;
    // Per-function request timeouts in milliseconds
    static final String[][] func_timeouts = {
            {
                    "registerMeter",
                    "20000"
            }
    };


    // Parameter names whose values are sent without URL encoding
    static final HashMap<String, String> ignore_encoding_params = new HashMap<String, String>();

    /**
     * Resets the shared connection fields. live_environment only chooses which default server_url
     * is used when the tfg.server_url property is unset; both branches assign the same values to
     * the other fields.
     */
    public static void init(boolean live_environment) {
        if (!live_environment) {
            server_url = System.getProperty("tfg.server_url", "qa-server.example:8080/tfg");
            app_id = "Android";
            channel = "tfg";
            password = "test";
            req_id = "123";
            ver = "1.0";
        } else {
            server_url = System.getProperty("tfg.server_url", "203.0.113.10:8080/tfg");
            app_id = "Android";
            channel = "tfg";
            password = "test";
            req_id = "123";
            ver = "1.0";
        }
    }

    /**
     * Sends a GET with no extra headers.
     */
    public static HTTPReturnType getFromServer(boolean is_https, String url, String function_name, Hashtable<String, String> parameters) throws Exception {
        return getFromServer(is_https, url, function_name, parameters, null, HTTP_METHOD_GET);
    }

    public static HTTPReturnType getFromServer(boolean is_https, String url, String function_name, Hashtable<String, String> parameters, Hashtable<String, String> headers) throws Exception {
        return getFromServer(is_https, url, function_name, parameters, headers, HTTP_METHOD_GET);
    }

    /**
     * Builds the query by walking the Hashtable, so parameter order follows its enumeration, not
     * insertion order. Hashtable rejects null keys and values, so callers fail at put time rather
     * than here.
     */
    public static HTTPReturnType getFromServer(boolean is_https, String url, String function_name, Hashtable<String, String> parameters, Hashtable<String, String> headers, int method) throws Exception {
        int i = 0;
        String param_string = "";
        int custom_timeout = -1;
        HTTPReturnType server_response = null;
        if (parameters != null) {
            String key, value;
            Enumeration<String> e = parameters.keys();
            i = 0;
            while (e.hasMoreElements()) {
                key = e.nextElement();
                value = parameters.get(key);
                try {
                    // Each value is UTF-8 URL-encoded unless its name is in
                    // ignore_encoding_params. For example, {a=1, b="x y"} becomes a=1&b=x+y, with
                    // the pairs in enumeration order.
                    param_string += ((i == 0) ? "" : "&") + key.toString() + "=" + ((ignore_encoding_params.containsKey(key.toString())) ? value.toString() : URLEncoder.encode(value.toString(), "utf-8"));
                    i++;
                } catch (Exception e1) {
                    throw e1;
                }
            }

            // The ? is added only when parameters is non-null. An empty map still yields a bare ?,
            // and a null map adds nothing.
            param_string = "?" + param_string;
        }

        String s = ((is_https) ? "https://" : "http://") + url + URLEncoder.encode(function_name, "utf-8") + param_string;
        // The loop does not stop early, so the last matching entry wins. A function named
        // registerMeter gets 20000 ms.
        for (i = 0; i < func_timeouts.length; i++) {
            if (func_timeouts[i][0].compareTo(function_name) == 0) {
                custom_timeout = Integer.parseInt(func_timeouts[i][1]);
            }
        }

        Log.i("[ServerInterface]", "Doing " + ((method == HTTP_METHOD_GET) ? "GET" : "DELETE") + " from: " + s);
        // -1 means no table entry matched, so HttpInterface applies its default timeout.
        if (custom_timeout == -1) {
            if (method == HTTP_METHOD_GET) {
                server_response = HttpInterface.doGET(s, headers);
            } else if (method == HTTP_METHOD_DELETE) {
                server_response = HttpInterface.doDELETE(s, headers);
            }
        } else {
            Log.i("[ServerInterface]", "Using custom timeout for url " + s + " : " + custom_timeout);
            if (method == HTTP_METHOD_GET) {
                server_response = HttpInterface.doGET(s, headers, custom_timeout);
            } else if (method == HTTP_METHOD_DELETE) {
                server_response = HttpInterface.doDELETE(s, headers, custom_timeout);
            }
        }
        Log.i("[ServerInterface]", "Result is: |" + server_response + "|");
        return server_response;
    }

    /**
     * The timeout lookup compares table names against the complete URL including its scheme, not
     * against a function name.
     */
    public static HTTPReturnType putJSONToServer(boolean is_https, String url, JSONObject content, Hashtable<String, String> headers) throws Exception {
        int custom_timeout = -1;
        String s = ((is_https) ? "https://" : "http://") + url;
        for (int i = 0; i < func_timeouts.length; i++) {
            if (func_timeouts[i][0].compareTo(s) == 0) {
                custom_timeout = Integer.parseInt(func_timeouts[i][1]);
            }
        }

        HTTPReturnType server_response = null;

        Log.i("[ServerInterface]", "Doing PUT to: " + s);
        // Only the JSON field names are logged, never their values.
        Log.i("[ServerInterface]", "sending: " + content.names());
        if (custom_timeout == -1) {
            server_response = HttpInterface.doJSONPUT(s, content, headers);
        } else {
            Log.i("[ServerInterface]", "Using custom timeout for url " + s + " : " + custom_timeout);
            server_response = HttpInterface.doJSONPUT(s, content, headers, custom_timeout);
        }
        Log.i("[ServerInterface]", "Result is: |" + server_response + "|");
        return server_response;
    }

    public static HTTPReturnType postJSONToServer(boolean is_https, String url, JSONObject content, Hashtable<String, String> headers) throws Exception {
        int custom_timeout = -1;
        String s = ((is_https) ? "https://" : "http://") + url;
        for (int i = 0; i < func_timeouts.length; i++) {
            if (func_timeouts[i][0].compareTo(s) == 0) {
                custom_timeout = Integer.parseInt(func_timeouts[i][1]);
            }
        }
        // Airtime purchases get a fixed 60000 ms, which overrides any table match. The test runs
        // on the scheme-less url and needs a query right after the path, e.g. server_url +
        // "/vas/purchases/airtime?x=1".
        if(url.startsWith(server_url + uriAirtime + "?")){
            custom_timeout = 60000;
        }
        HTTPReturnType server_response = null;

        Log.i("[ServerInterface]", "Doing POST to: " + s);
        Log.i("[ServerInterface]", "sending: " + content.names());
        if (custom_timeout == -1) {
            server_response = HttpInterface.doJSONPOST(s, content, headers);
        } else {
            Log.i("[ServerInterface]", "Using custom timeout for url " + s + " : " + custom_timeout);
            server_response = HttpInterface.doJSONPOST(s, content, headers, custom_timeout);
        }
        Log.i("[ServerInterface]", "Result is: |" + server_response + "|");
        return server_response;
    }

    /**
     * url is passed through as given, so unlike the other senders it must already carry its
     * scheme. Table lookup uses that full string.
     */
    public static HTTPReturnType postToServer(String url, ArrayList<NameValuePair> parameters) throws Exception {
        int custom_timeout = -1;
        for (int i = 0; i < func_timeouts.length; i++) {
            if (func_timeouts[i][0].compareTo(url) == 0) {
                custom_timeout = Integer.parseInt(func_timeouts[i][1]);
            }
        }
        HTTPReturnType server_response = null;

        Log.i("[ServerInterface]", "Posting to: " + url);
        Log.i("[ServerInterface]", "Parameters is: " + parameters);
        if (custom_timeout == -1) {
            server_response = HttpInterface.doPOST(url, parameters);
        } else {
            Log.i("[ServerInterface]", "Using custom timeout for url " + url + " : " + custom_timeout);
            server_response = HttpInterface.doPOST(url, parameters, custom_timeout);
        }
        Log.i("[ServerInterface]", "Result is: |" + server_response + "|");
        return server_response;
    }
}
