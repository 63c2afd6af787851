/*
 * Serializable bag of customer contact data. It holds names, phone numbers, and separate physical
 * and postal address fields. Every field is a public String, and the caller fills them either
 * directly or through the argument constructor.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;

public class Customer implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public String first_name;
	public String last_name;
	/**
	 * The argument constructor never sets date_of_birth, country_id, postal_address_country_id,
	 * postal_code or user_type. They remain null unless assigned directly.
	 */
	public String date_of_birth;
	public String gender;
	public String country_id;
	public String email;
	public String cell_number;
	public String home_number;
	public String work_number;
	public String physical_address1;
	public String physical_address2;
	public String physical_city;
	public String physical_province;
	public String physical_address_code;
	public String physical_address_country;
	public String postal_address_country_id;
	public String postal_address1;
	public String postal_address2;
	public String postal_city;
	public String postal_province;
	public String postal_code;
	public String postal_address_code;
	public String postal_address_country;
	public String user_type;
	
	/**
	 * Leaves every field null, for callers that assign fields one by one.
	 */
	public Customer(){
		
	}
	
	/**
	 * Arguments are matched by position. Note that gender comes before email and that there is no
	 * date_of_birth parameter, so reordering call sites risks silent swaps between String fields.
	 */
	public Customer(String title, String first_name, String last_name, String gender, String email, String cell_number, String home_number, String work_number, String physical_address1, String physical_address2, String physical_city, String physical_province, String physical_address_code, String physical_address_country, String postal_address1, String postal_address2, String postal_city, String postal_province, String postal_address_code, String postal_address_country){
		this.title=title;
		this.first_name=first_name;
		this.last_name=last_name;
		this.gender=gender;
		this.email=email;
		this.cell_number=cell_number;
		this.home_number=home_number;
		this.work_number=work_number;
		this.physical_address1=physical_address1;
		this.physical_address2=physical_address2;
		this.physical_city=physical_city;
		this.physical_province=physical_province;
		this.physical_address_code=physical_address_code;
		this.physical_address_country=physical_address_country;
		this.postal_address1=postal_address1;
		this.postal_address2=postal_address2;
		this.postal_city=postal_city;
		this.postal_province=postal_province;
		this.postal_address_code=postal_address_code;
		this.postal_address_country=postal_address_country;
	}
	
	@Override
	public String toString(){
		// Omits the five fields the argument constructor does not set, along with postal_code.
		return "title: "+title+" first_name: "+first_name+" last_name: "+last_name+" gender: "+gender+" email: "+email+" cell_number: "+cell_number+" home_number: "+home_number+" work_number: "+work_number+" physical_address1: "+physical_address1+" physical_address2: "+physical_address2+" physical_city: "+physical_city+" physical_province: "+physical_province+" physical_address_code: "+physical_address_code+" physical_address_country: "+physical_address_country+" postal_address1: "+postal_address1+" postal_address2: "+postal_address2+" postal_city: "+postal_city+" postal_province: "+postal_province+" postal_address_code: "+postal_address_code+" postal_address_country: "+postal_address_country;
	}
}
