/*
 * Country with phone-number length limits and a dial code. It extends DBDatatype, but both
 * persistence methods are empty, so instances live only in memory.
 */
package fi.melvono.tfg.datatypes;

public class Country extends DBDatatype	{
	public String id;
	public String description;
	public int max_length;
	public int min_length;
	public int dial_code;
	
	
	public Country(String id,String description,int max,int min,int dial_code){
		this.id=id;
		this.description=description;
		// The parameter max goes to max_length and min goes to min_length. Neither value is
		// range-checked.
		this.max_length=max;
		this.min_length=min;
		this.dial_code = dial_code;
	}
	
	@Override
	public String toString(){
		return "id: "+this.id+" description: "+this.description+" max length: "+this.max_length+ " min length: " +this.min_length+" dial code: "+this.dial_code;
	}


	/**
	 * Empty body: calling it stores nothing and does not throw.
	 */
	@Override
	public void saveToDB(boolean close_db) throws Exception {
	}

	@Override
	public void deleteFromDB(boolean close_db) throws Exception {
	}
}
