/*
 * Holds a suburb's id, description and region id as plain strings; its saveToDB and deleteFromDB
 * overrides have empty bodies, so calling them does nothing.
 */
package fi.melvono.tfg.datatypes;

public class Suburb extends DBDatatype{
	public String id;
    public String description;
    public String region_id;

    public Suburb(String id,String description,String region_id) {
    	this.id = id;
        this.description = description;
        this.region_id = region_id;

    }
    public String toString(){
        return " province id:"+id+" description:"+description+" region id:"+region_id;
    }
    @Override
	public void saveToDB(boolean close_db) throws Exception{}
	@Override
	public void deleteFromDB(boolean close_db) throws Exception{}
}
