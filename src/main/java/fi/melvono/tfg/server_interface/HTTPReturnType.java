/*
 * Holds one HTTP response as its header map and body text, and renders both as a single string for
 * logging.
 */
package fi.melvono.tfg.server_interface;

import java.util.Enumeration;
import java.util.Hashtable;

public class HTTPReturnType {
	public Hashtable<String, String> header;
	public String content;
    
	public HTTPReturnType(Hashtable<String, String> header, String content) {
		this.header = header;
		this.content = content;
    }
    
	@Override
	public String toString() {
		String temp_string = "";
		
		if (header != null) {
			String temp_key;
			String temp_value;
			Enumeration<String> temp_keys = header.keys();
			while (temp_keys.hasMoreElements()) {
				temp_key = "" + temp_keys.nextElement();
				temp_value = "" + header.get(temp_key);
	    	    
				temp_string = temp_string + "[" +temp_key + ":" + temp_value + "] ";
				
			}
		}
		
		return("Headers: " + temp_string + " | content: " + content);
	}    
}
