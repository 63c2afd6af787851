/*
 * Province linked to a country by country_id. It extends DBDatatype, but saving and deleting do
 * nothing, so instances stay in memory only.
 */
package fi.melvono.tfg.datatypes;

public class Province extends DBDatatype{

	public String id;
	public String description;
	public String country_id;
	
	public Province(String id, String description, String country_id){
		this.id=id;
		this.description=description;
		this.country_id=country_id;
	}
	
	@Override
	public String toString(){
		return " province id:"+this.id+" description:"+this.description+" country id:"+this.country_id;
	}

	/**
	 * Empty bodies: neither save nor delete touches any database or throws.
	 */
	@Override
	public void saveToDB(boolean close_db) throws Exception {
	}

	@Override
	public void deleteFromDB(boolean close_db) throws Exception {
	}
	
}
