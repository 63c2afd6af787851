package fi.melvono.tfg.server_interface;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Static helpers that each send one request. Every call builds its own client and shuts its
 * connection manager down once the body is read or the request fails, so no connection is shared
 * between calls. A reply without a body (e.g. 204) reads as empty content.
 */
public class HttpInterface {
	
	/**
	 * Milliseconds. The socket timeout is only the default for the overloads that take no timeout.
	 * Every do method applies the 20000 ms connection timeout, and no caller can change it.
	 */
	static int default_socket_timeout = 45 * 1000; //45 seconds
	static int default_connection_timeout = 20 * 1000; //20 seconds
	
	public static HTTPReturnType doGET(String url, Hashtable<String, String> headers) throws Exception{
		return doGET(url, headers, default_socket_timeout);
	}
	
	
	/**
	 * Keys and values are turned into strings by concatenation. setHeader replaces an earlier
	 * header of the same name. A null table adds no headers.
	 */
	public static HTTPReturnType doGET(String url, Hashtable<String, String> headers, int timeout) throws Exception{
		try{
			HttpGet http_get;
			
			//Loop through headers
			http_get = new HttpGet(url);
			
			if(headers != null){
				Enumeration<String> temp_header_keys = headers.keys();
				String temp_header_key;
				String temp_header_value;
				
				while(temp_header_keys.hasMoreElements()){
					temp_header_key = "" + temp_header_keys.nextElement();
					temp_header_value = "" + headers.get(temp_header_key);
					http_get.setHeader(temp_header_key, temp_header_value);
				}
			}
			
			// Only the headers set from the table are logged here, because the client adds its own
			// headers later, during execute.
			for(int index = 0; index < http_get.getAllHeaders().length; index++){
				Log.i("[HttpInterface]", "Header[" + index + "]" + " " + http_get.getAllHeaders()[index].getName() + " " + http_get.getAllHeaders()[index].getValue());
			}
			
			//Set the timeout in milliseconds until a connection is established.
			HttpParams httpParameters = new BasicHttpParams();
			
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int connection_timeout = default_connection_timeout;
			int socket_timeout = timeout;
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, connection_timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socket_timeout);
			
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			
			try{
				HttpResponse response = httpclient.execute(http_get);
			
				// The body must be read fully into a string before the connection manager is shut down
				// below, because shutdown closes the connection this stream reads from.
				InputStream content = getContent(response);
			
				Hashtable<String, String> temp_header_item = new Hashtable<String, String>();
			
				// Names are lower-cased, so callers must look them up in lower case. When a name
				// repeats, only the last value is kept: two Set-Cookie headers leave a single
				// "set-cookie" entry.
				for(int header_index = 0; header_index < response.getAllHeaders().length; header_index++){
					temp_header_item.put(response.getAllHeaders()[header_index].getName().toLowerCase(), response.getAllHeaders()[header_index].getValue());
				}
			
				HTTPReturnType toreturn = new HTTPReturnType(temp_header_item, convertInputStreamToString(content));
			
				return toreturn;			
			}
			finally{
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				httpclient.getConnectionManager().shutdown();
			}
		}
		catch(SocketTimeoutException ex){
			Log.e("[HttpInterface]", "Timeout while connecting to server: " + ex.getClass().getName() + " " + ex.getMessage());
			throw ex;
		}
		catch(Exception ex){
			Log.e("[HttpInterface]", "Got error while doing GET: " + ex.getClass().getName() + " " + ex.getMessage());
			throw ex;
		}
	}
	
	public static HTTPReturnType doDELETE(String url, Hashtable<String, String> headers) throws Exception{
		return doDELETE(url, headers, default_socket_timeout);
	}
	
	/**
	 * Same steps as doGET, with a DELETE request.
	 */
	public static HTTPReturnType doDELETE(String url, Hashtable<String, String> headers, int timeout) throws Exception{
		try{
			HttpDelete http_delete;
			
			//Loop through headers
			http_delete = new HttpDelete(url);
			
			if(headers != null){
				Enumeration<String> temp_header_keys = headers.keys();
				String temp_header_key;
				String temp_header_value;
				
				while(temp_header_keys.hasMoreElements()){
					temp_header_key = "" + temp_header_keys.nextElement();
					temp_header_value = "" + headers.get(temp_header_key);
					http_delete.setHeader(temp_header_key, temp_header_value);
				}
			}
			
			for(int index = 0; index < http_delete.getAllHeaders().length; index++){
				Log.i("[HttpInterface]", "Header[" + index + "]" + " " + http_delete.getAllHeaders()[index].getName() + " " + http_delete.getAllHeaders()[index].getValue());
			}
			
			//Set the timeout in milliseconds until a connection is established.
			HttpParams httpParameters = new BasicHttpParams();
			
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int connection_timeout = default_connection_timeout;
			int socket_timeout = timeout;
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, connection_timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, socket_timeout);
			
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			
			try{
				HttpResponse response = httpclient.execute(http_delete);
			
				InputStream content = getContent(response);
			
				Hashtable<String, String> temp_header_item = new Hashtable<String, String>();
			
				for(int header_index = 0; header_index < response.getAllHeaders().length; header_index++){
					temp_header_item.put(response.getAllHeaders()[header_index].getName().toLowerCase(), response.getAllHeaders()[header_index].getValue());
				}
			
				HTTPReturnType toreturn = new HTTPReturnType(temp_header_item, convertInputStreamToString(content));
			
				return toreturn;			
			}
			finally{
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				httpclient.getConnectionManager().shutdown();
			}
		}
		catch(SocketTimeoutException ex){
			Log.e("[HttpInterface]", "Timeout while connecting to server: " + ex.getClass().getName() + " " + ex.getMessage());
			throw ex;
		}
		catch(Exception ex){
			Log.e("[HttpInterface]", "Got error while doing DELETE: " + ex.getClass().getName() + " " + ex.getMessage());
			throw ex;
		}
	}
	
	public static HTTPReturnType doJSONPOST(String url, JSONObject content, Hashtable<String, String> headers) throws Exception{
		return doJSONPOST(url, content, headers, default_socket_timeout);
	}
	
	/**
	 * Unlike doGET, the timeouts are written into the parameters of the client after it is
	 * created. The JSON text becomes the body with content type application/json, encoded as
	 * UTF-8. Exceptions are rethrown without logging.
	 */
	public static HTTPReturnType doJSONPOST(String url, JSONObject content, Hashtable<String, String> headers, int timeout) throws Exception{
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			
			//Loop standard headers first
			
			if(headers != null){
				Enumeration<String> temp_header_keys = headers.keys();
				String temp_header_key;
				String temp_header_value;
				
				while(temp_header_keys.hasMoreElements()){
					temp_header_key = "" + temp_header_keys.nextElement();
					temp_header_value = "" + headers.get(temp_header_key);
					httppost.setHeader(temp_header_key, temp_header_value);
				}
			}
			
			//Set the timeout in milliseconds until a connection is established.
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int connection_timeout = default_connection_timeout;
			int socket_timeout = timeout;
			
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), connection_timeout);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), socket_timeout);
			
			StringEntity temp_entity = new StringEntity(content.toString(), HTTP.UTF_8); 
			temp_entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			
			httppost.setEntity(temp_entity); 
			
			try{
				HttpResponse response = httpclient.execute(httppost);
			
				InputStream content_input_stream = getContent(response);
			
				Hashtable<String, String> temp_header_item = new Hashtable<String, String>();
			
				//We assume that only one header item with a specific name can exist
				for(int header_index = 0; header_index < response.getAllHeaders().length; header_index++){
					temp_header_item.put(response.getAllHeaders()[header_index].getName().toLowerCase(), response.getAllHeaders()[header_index].getValue());
				}
			
				HTTPReturnType toreturn = new HTTPReturnType(temp_header_item, convertInputStreamToString(content_input_stream));
			
				return toreturn;
			}
			finally{
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				httpclient.getConnectionManager().shutdown();
			}
		}
		catch(Exception ex){
			throw ex;
		}
	}
	
	public static HTTPReturnType doJSONPUT(String url, JSONObject content, Hashtable<String, String> headers) throws Exception{
		return doJSONPUT(url, content, headers, default_socket_timeout);
	}
	
	/**
	 * Same steps as doJSONPOST with a PUT request. The body's keys are also logged before it is sent.
	 */
	public static HTTPReturnType doJSONPUT(String url, JSONObject content, Hashtable<String, String> headers, int timeout) throws Exception{
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPut httpput = new HttpPut(url);
			
			//Loop standard headers first
			
			if(headers != null){
				Enumeration<String> temp_header_keys = headers.keys();
				String temp_header_key;
				String temp_header_value;
				
				while(temp_header_keys.hasMoreElements()){
					temp_header_key = "" + temp_header_keys.nextElement();
					temp_header_value = "" + headers.get(temp_header_key);
					httpput.setHeader(temp_header_key, temp_header_value);
				}
			}
			
			//Set the timeout in milliseconds until a connection is established.
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int connection_timeout = default_connection_timeout;
			int socket_timeout = timeout;
			
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), connection_timeout);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), socket_timeout);
			
			Log.e("[JSONPOST]", "" + content.names());
			
			StringEntity temp_entity = new StringEntity(content.toString(), HTTP.UTF_8); 
			temp_entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			
			httpput.setEntity(temp_entity); 
			
			try{
				HttpResponse response = httpclient.execute(httpput);
			
				InputStream content_input_stream = getContent(response);
			
				Hashtable<String, String> temp_header_item = new Hashtable<String, String>();
			
				//We assume that only one header item with a specific name can exist
				for(int header_index = 0; header_index < response.getAllHeaders().length; header_index++){
					temp_header_item.put(response.getAllHeaders()[header_index].getName().toLowerCase(), response.getAllHeaders()[header_index].getValue());
				}
			
				HTTPReturnType toreturn = new HTTPReturnType(temp_header_item, convertInputStreamToString(content_input_stream));
			
				return toreturn;
			}
			finally{
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				httpclient.getConnectionManager().shutdown();
			}
		}
		catch(Exception ex){
			throw ex;
		}
	}
	
	public static HTTPReturnType doPOST(String url, ArrayList<NameValuePair> values) throws Exception{
		return doPOST(url, values, default_socket_timeout);
	}
	
	/**
	 * Sends the pairs as a URL-encoded form body. No custom headers can be passed here.
	 */
	public static HTTPReturnType doPOST(String url, ArrayList<NameValuePair> values, int timeout) throws Exception{
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			
			//Set the timeout in milliseconds until a connection is established.
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int connection_timeout = default_connection_timeout;
			int socket_timeout = timeout;
			
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), connection_timeout);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), socket_timeout);
			
			UrlEncodedFormEntity temp_entity = new UrlEncodedFormEntity(values);
			
			httppost.setEntity(temp_entity); 
			
			try{
				HttpResponse response = httpclient.execute(httppost);
			
				InputStream content_input_stream = getContent(response);
			
				Hashtable<String, String> temp_header_item = new Hashtable<String, String>();
			
				//We assume that only one header item with a specific name can exist
				for(int header_index = 0; header_index < response.getAllHeaders().length; header_index++){
					temp_header_item.put(response.getAllHeaders()[header_index].getName().toLowerCase(), response.getAllHeaders()[header_index].getValue());
				}
			
				HTTPReturnType toreturn = new HTTPReturnType(temp_header_item, convertInputStreamToString(content_input_stream));
			
				return toreturn;
			}
			finally{
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				httpclient.getConnectionManager().shutdown();
			}
		}
		catch(Exception ex){
			throw ex;
		}
	}
	
	/**
	 * Picks the reader encoding from a byte order mark, if the stream starts with one.
	 */
	public static Reader inputStreamToReader(BufferedInputStream in) throws IOException {
        InputStreamReader temp_reader;
        
        // A limit of 3 covers the most bytes read before the reset below; reading further could
        // make reset fail.
        in.mark(3);
        int byte1 = in.read();
        int byte2 = in.read();
        
        // When a mark matches, its bytes stay consumed, so the reader starts right after it. The
        // two-byte UTF-16 marks are checked first. The UTF-8 mark starts with 0xEF, so the checks
        // cannot overlap.
        if (byte1 == 0xFF && byte2 == 0xFE) {
            Log.i("[HttpInterface]", "Stream has BOM and is encoded in UTF-16LE");
            temp_reader = new InputStreamReader(in, "UTF-16LE");
        } 
        else if (byte1 == 0xFE && byte2 == 0xFF) {
        	Log.i("[HttpInterface]", "Stream has BOM and is encoded in UTF-16BE");
            temp_reader = new InputStreamReader(in, "UTF-16BE");
        } 
        else {
            int byte3 = in.read();
            if (byte1 == 0xEF && byte2 == 0xBB && byte3 == 0xBF) {
            	Log.i("[HttpInterface]", "Stream has BOM and is encoded in UTF-8");
                temp_reader = new InputStreamReader(in, "UTF-8");
            } 
            else {
            	Log.i("[HttpInterface]", "Stream has no BOM falling back to ISO 8859_1 (ISO-Latin-1)");
                // Rewinds all three bytes, so text without a mark, or a stream shorter than three
                // bytes (read returns -1), loses nothing. The reader then uses the platform
                // default charset.
                in.reset();
                temp_reader = new InputStreamReader(in);
            }
        }
        
		return temp_reader;
    }

	/** The reply's body, or an empty stream for a reply without one (e.g. 204). */
	private static InputStream getContent(HttpResponse response) throws IOException {
		return (response.getEntity() == null) ? new ByteArrayInputStream(new byte[0]) : response.getEntity().getContent();
	}

	/**
	 * readLine drops line terminators and the lines are joined with nothing between them, so
	 * "a\nb" comes back as "ab". Closing the reader also closes the given stream.
	 */
	public static String convertInputStreamToString(InputStream is) throws Exception {
		
        BufferedReader rd = new BufferedReader(inputStreamToReader(new BufferedInputStream(is)), 4096);
        String line;
        StringBuilder sb = new StringBuilder();
        try {
			while ((line = rd.readLine()) != null) {
			    sb.append(line);
			}
			rd.close();
		} catch (Exception e) {
			throw e;
		}
        return sb.toString();
    }
	
	/**
	 * Builds a client for HTTP/1.1 with UTF-8 as the content charset, a thread-safe connection
	 * manager, and schemes for http on port 80 and https on port 443. If building fails, a plain
	 * DefaultHttpClient without these settings is returned instead.
	 */
	public static DefaultHttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

}
