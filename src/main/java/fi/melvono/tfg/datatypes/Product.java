/*
 * Serializable product offer. It has an id, code, type, name, description, availability and url.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;

public class Product implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * The PRODUCT_* strings are key names. No code in this class reads them.
	 */
	public static final String PRODUCT_DESCRIPTION = "product_description";
	public static final String PRODUCT_ID = "product_id";
	public static final String PRODUCT_CODE = "product_code";
	public static final String PRODUCT_TYPE = "product_type";
	public static final String PRODUCT_NAME = "product_name";
	public static final String PRODUCT_AVAILABILITY = "product_availability";

	/**
	 * Availability strings. The availability field is a plain String and is not checked against
	 * these.
	 */
	public static final String CAN_SUBSCRIBE = "CanSubscribe";
	public static final String SUBSCRIBED = "Subscribed";
	public static final String UNAVAILABLE = "Unavailable";
	
	public String id;
	public String code;
	public String type;
	public String name;
	public String description;
	public String availability;
	public String url;


	public Product(String id, String code, String type, String name, String description, String availability,String url){
		this.id=id;
		this.code=code;
		this.type=type;
		this.name=name;
		this.description=description;
		this.availability=availability;
		this.url = url;
	}
	
	@Override
	public String toString(){
		// Omits url, which the constructor does set.
		return "id: "+this.id+" code: "+this.code+" type: "+this.type+" name: "+this.name+" description: "+this.description+" availability: "+this.availability;
	}
	
}
