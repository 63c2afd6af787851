/*
 * Maps rows of the store table to Store objects and back, holding one branch's codes, contact
 * details, address and coordinates. The three retrieveFromDB overloads fill in defaults and end in
 * the last one, which opens the shared VariableManager.database, selects rows as string maps and
 * builds one Store per row, parsing latitude and longitude as doubles. saveToDB writes every
 * field, inserting when row_id is empty and updating the row with that _id otherwise; deleteFromDB
 * removes the row with that _id. Every method opens the database before working and closes it in
 * finally only when close_db is true, so the caller owns the connection otherwise.
 */
package fi.melvono.tfg.datatypes;

import android.content.ContentValues;
import android.util.Log;

import fi.melvono.tfg.VariableManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class Store extends DBDatatype implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each name is both a table column and a key in the row maps from select; retrieveFromDB reads
	 * and strips fields with these exact strings.
	 */
	public static final String TABLE = "store";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SERVER_ID = "server_id";
	public static final String COLUMN_IW_BRANCH_CODE = "iw_branch_code";
	public static final String COLUMN_LOGO = "logo";
	public static final String COLUMN_PROVINCE = "province";
	public static final String COLUMN_TOWN_CENTRE = "town_centre";
	public static final String COLUMN_AREA_CODE = "area_code";
	public static final String COLUMN_TELEPHONE_NUMBER = "telephone_number";
	public static final String COLUMN_BRANCH = "branch";
	public static final String COLUMN_ADDRESS_LINE1 = "address_line1";
	public static final String COLUMN_ADDRESS_LINE2 = "address_line2";
	public static final String COLUMN_CITY = "city";
	public static final String COLUMN_POSTAL_CODE = "postal_code";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";

    /**
     * Empty until the row is stored; saveToDB tests it to choose insert or update, and
     * deleteFromDB refuses to run while it is empty.
     */
    public String row_id = "";
	public String server_id;
    public String iw_branch_code;
    public String logo;
    public String province;
    public String town_centre;
    public String area_code;
    public String telephone_number;
    public String branch;
    public String address_line1;
    public String address_line2;
    public String city;
    public String postal_code;
    /**
     * Coordinates are kept as doubles and stored as numbers, while every other field is text.
     */
    public double latitude;
	public double longitude;

	/* EXTRA FIELDS IF COMING FROM JOINS IN DB */
	public Hashtable<String, String> joined_fields;

    /**
     * Builds a store not yet in the table: row_id stays empty, so its first saveToDB inserts a new
     * row.
     */
    public Store(String server_id,String iw_branch_code,String logo,String province,String town_centre,String area_code,String telephone_number,String branch,String address_line1,String address_line2,String city,String postal_code,double latitude,double longitude) {
    	this.server_id = server_id;
		this.iw_branch_code = iw_branch_code;
        this.logo = logo;
        this.province = province;
        this.town_centre = town_centre;
        this.area_code = area_code;
        this.telephone_number = telephone_number;
        this.branch = branch;
        this.address_line1 = address_line1;
        this.address_line2 = address_line2;
        this.city = city;
        this.postal_code = postal_code;
        this.latitude = latitude;
		this.longitude = longitude;
    }
    /**
     * Used by retrieveFromDB so the object keeps its _id and later saves update the same row.
     */
    public Store(String id,String server_id,String iw_branch_code,String logo,String province,String town_centre,String area_code,String telephone_number,String branch,String address_line1,String address_line2,String city,String postal_code,double latitude,double longitude) {
    	this.row_id = id;
    	this.server_id = server_id;
		this.iw_branch_code = iw_branch_code;
        this.logo = logo;
        this.province = province;
        this.town_centre = town_centre;
        this.area_code = area_code;
        this.telephone_number = telephone_number;
        this.branch = branch;
        this.address_line1 = address_line1;
        this.address_line2 = address_line2;
        this.city = city;
        this.postal_code = postal_code;
        this.latitude = latitude;
		this.longitude = longitude;
    }

    /**
     * Lists the data fields only; row_id and joined_fields are not included.
     */
    public String toString(){
		return "server_id: "+server_id+" iw_branch_code: "+iw_branch_code+" logo: "+logo+" province: "+province+" town_centre: "+town_centre+" area_code: "+area_code+" telephone_number: "+telephone_number+" branch: "+branch
				+" address_line1: "+address_line1+" address_line2: "+address_line2+" city: "+city+" postal_code: "+postal_code+" latitude: "+latitude+" longitude: "+longitude;
    }

	/**
	 * Reads the store table with all columns (null column list) and keeps no joined fields.
	 */
	public static ArrayList<Store> retrieveFromDB(String where,String order_by,String limit,boolean close_db) throws Exception{
		return retrieveFromDB(TABLE, null,where, order_by, limit, false, close_db);
	}

	/**
	 * Same as the full overload with no grouping.
	 */
	public static ArrayList<Store> retrieveFromDB(String table,String[] columns,String where,String order_by,String limit,boolean save_joined_fields,boolean close_db) throws Exception{
		return retrieveFromDB(table,columns,where,null,order_by,limit,save_joined_fields,close_db);
	}

	/**
	 * table, columns, where, group_by, order_by and limit are passed to select as given, so a
	 * joined table expression with extra columns works when save_joined_fields is true.
	 */
	public static ArrayList<Store> retrieveFromDB(String table,String[] columns,String where,String group_by,String order_by,String limit,boolean save_joined_fields,boolean close_db) throws Exception{

		ArrayList<Store> toreturn = new ArrayList<Store>();
		// Opened before the try so the finally block can close it even when select or parsing
		// fails.
		VariableManager.database.open();

		try{
			ArrayList<Hashtable<String,String>> result = VariableManager.database.select(true, table, columns, where, null, group_by, null, order_by, limit);
			int num_items = result.size();
			for (int i = 0; i < num_items; i++) {
				Hashtable<String, String> temp_result = result.get(i);
				// Latitude and longitude are parsed from text, e.g. "-33.9" to -33.9; a null or
				// non-numeric value throws, the loop stops and the exception reaches the caller
				// after the database is closed if close_db is true.
				Store temp = new Store(temp_result.get(Store.COLUMN_ID),temp_result.get(Store.COLUMN_SERVER_ID),temp_result.get(Store.COLUMN_IW_BRANCH_CODE),temp_result.get(Store.COLUMN_LOGO),temp_result.get(Store.COLUMN_PROVINCE),temp_result.get(Store.COLUMN_TOWN_CENTRE),temp_result.get(Store.COLUMN_AREA_CODE),temp_result.get(Store.COLUMN_TELEPHONE_NUMBER),temp_result.get(Store.COLUMN_BRANCH),temp_result.get(Store.COLUMN_ADDRESS_LINE1),temp_result.get(Store.COLUMN_ADDRESS_LINE2),temp_result.get(Store.COLUMN_CITY),temp_result.get(Store.COLUMN_POSTAL_CODE),Double.parseDouble(temp_result.get(Store.COLUMN_LATITUDE)),Double.parseDouble(temp_result.get(Store.COLUMN_LONGITUDE)));
                // Removing all fifteen store columns leaves only columns brought in by a join, so
                // joined_fields holds just the extras, e.g. a branch row plus "distance" keeps
                // only "distance".
                if(save_joined_fields){
                    temp_result.remove(Store.COLUMN_ID);
					temp_result.remove(Store.COLUMN_SERVER_ID);
					temp_result.remove(Store.COLUMN_IW_BRANCH_CODE);
                    temp_result.remove(Store.COLUMN_LOGO);
                    temp_result.remove(Store.COLUMN_PROVINCE);
                    temp_result.remove(Store.COLUMN_TOWN_CENTRE);
                    temp_result.remove(Store.COLUMN_AREA_CODE);
                    temp_result.remove(Store.COLUMN_TELEPHONE_NUMBER);
                    temp_result.remove(Store.COLUMN_BRANCH);
                    temp_result.remove(Store.COLUMN_ADDRESS_LINE1);
                    temp_result.remove(Store.COLUMN_ADDRESS_LINE2);
                    temp_result.remove(Store.COLUMN_CITY);
                    temp_result.remove(Store.COLUMN_POSTAL_CODE);
                    temp_result.remove(Store.COLUMN_LATITUDE);
                    temp_result.remove(Store.COLUMN_LONGITUDE);
                    temp.joined_fields = temp_result;
                }
                toreturn.add(temp);
            }
		
		}catch (Exception e) {
			throw e;
		} finally {
			// With close_db false the database is left open for further calls by the same caller.
			if(close_db)VariableManager.database.close();
		}
		return toreturn;
	}

	@Override
	public void saveToDB(boolean close_db) throws Exception{

		// Values are built before the database is opened, so a failure here leaves the connection
		// untouched.
		ContentValues values = new ContentValues();
		values.put(Store.COLUMN_SERVER_ID, server_id);
		values.put(Store.COLUMN_IW_BRANCH_CODE, iw_branch_code);
		values.put(Store.COLUMN_LOGO, logo);
		values.put(Store.COLUMN_PROVINCE, province);
		values.put(Store.COLUMN_TOWN_CENTRE, town_centre);
		values.put(Store.COLUMN_AREA_CODE, area_code);
		values.put(Store.COLUMN_TELEPHONE_NUMBER, telephone_number);
		values.put(Store.COLUMN_BRANCH, branch);
		values.put(Store.COLUMN_ADDRESS_LINE1, address_line1);
		values.put(Store.COLUMN_ADDRESS_LINE2, address_line2);
		values.put(Store.COLUMN_CITY, city);
		values.put(Store.COLUMN_POSTAL_CODE, postal_code);
		values.put(Store.COLUMN_LATITUDE, latitude);
		values.put(Store.COLUMN_LONGITUDE, longitude);
		VariableManager.database.open();
		try{
			// A set row_id means the row exists: the id is added to values as the key for update
			// on _id.
			if(row_id.compareTo("")!=0){
				values.put(Store.COLUMN_ID, row_id);

				VariableManager.database.update(Store.TABLE, Store.COLUMN_ID, values);
			}else{
				// The id returned by insert is stored as text, e.g. 7 becomes "7", so the next
				// save updates instead of inserting again.
				row_id = VariableManager.database.insert(Store.TABLE, values)+"";
			}
		}catch (Exception e) {
			throw e;
		} finally {
			if(close_db==true) VariableManager.database.close();
		}
	}

	@Override
	public void deleteFromDB(boolean close_db) throws Exception{
		VariableManager.database.open();
		try{
			// An empty row_id has no row to delete, so this logs and throws; finally still runs.
			if(row_id.compareTo("")==0)
				{Log.e("[ErrorItem]","Row id not set, cannot delete");throw new Exception("No row id set, cant delete");}

			// Deletes only the row whose _id equals row_id.
			VariableManager.database.deleteSingle(TABLE, COLUMN_ID, row_id);

		}catch (Exception e) {
			throw e;
		} finally {
			if(close_db==true) VariableManager.database.close();
		}
	}

}
