/*
 * Region linked to a province by province_id. It extends DBDatatype, but both persistence methods
 * are empty, so regions are never saved or deleted by this class.
 */
package fi.melvono.tfg.datatypes;

public class Region extends DBDatatype{
	public String id;
	public String description;
	public String province_id;
	
	public Region(String id, String description, String province_id){
		this.id=id;
		this.description=description;
		this.province_id=province_id;
	}
	
	@Override
	public String toString(){
		return " province id:"+this.id+" description:"+this.description+" province id:"+this.province_id;
	}

	/**
	 * No-op: saves nothing and does not throw.
	 */
	@Override
	public void saveToDB(boolean close_db) throws Exception {
	}

	@Override
	public void deleteFromDB(boolean close_db) throws Exception {
	}
}
