/*
 * Maps rows of the topic table, one text value per row, to Topic objects and back. retrieveFromDB
 * opens the shared VariableManager.database, selects rows as string maps and builds one Topic per
 * row; saveToDB inserts or updates depending on row_id, and deleteFromDB removes the row with that
 * _id. Each method closes the database in finally only when close_db is true.
 */
package fi.melvono.tfg.datatypes;

import android.content.ContentValues;
import android.util.Log;

import fi.melvono.tfg.VariableManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class Topic extends DBDatatype implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE = "topic";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TOPIC = "topic";

	/**
	 * Empty until stored; saveToDB uses it to choose insert or update.
	 */
	public String row_id = "";
    public String topic;

    /* EXTRA FIELDS IF COMING FROM JOINS IN DB */
  	public Hashtable<String, String> joined_fields;

    public Topic(String topic) {
        this.topic = topic;
    }

    public Topic(String id,String topic) {
    	this.row_id = id;
        this.topic = topic;
    }

    public String toString(){
        return "id: "+row_id+" topic: "+topic;
    }
    public static ArrayList<Topic> retrieveFromDB(String where,String order_by,String limit,boolean close_db) throws Exception{
  		return retrieveFromDB(TABLE, null,where, order_by, limit, false, close_db);
  	}

  	/**
  	 * There is no group_by parameter here; select always gets null for grouping.
  	 */
  	public static ArrayList<Topic> retrieveFromDB(String table,String[] columns,String where,String order_by,String limit,boolean save_joined_fields,boolean close_db) throws Exception{

  		ArrayList<Topic> toreturn = new ArrayList<Topic>();
  		VariableManager.database.open();

  		try{
  			ArrayList<Hashtable<String,String>> result = VariableManager.database.select(true, table, columns, where, null, null, null, order_by, limit);
  			int num_items = result.size();
  			for (int i = 0; i < num_items; i++) {
  				Hashtable<String, String> temp_result = result.get(i);
  				// Strings are taken as they are, so a missing column gives a null field rather
  				// than an error.
  				Topic temp = new Topic(temp_result.get(Topic.COLUMN_ID),temp_result.get(Topic.COLUMN_TOPIC));
  				// Removing _id and topic leaves only the extra columns of a join, e.g. a row with
  				// _id, topic and "count" keeps just "count".
  				if(save_joined_fields){
  					temp_result.remove(Topic.COLUMN_ID);
  					temp_result.remove(Topic.COLUMN_TOPIC);
  					temp.joined_fields = temp_result;
  				}
  				toreturn.add(temp);
  			}

  		}catch (Exception e) {
  			throw e;
  		} finally {
  			if(close_db)VariableManager.database.close();
  		}
  		return toreturn;
  	}

  	@Override
  	public void saveToDB(boolean close_db) throws Exception{

  		ContentValues values = new ContentValues();
  		values.put(Topic.COLUMN_TOPIC, topic);
  		VariableManager.database.open();
  		try{
  			// A set row_id is put into values as the key so update targets that row; otherwise the
  			// id returned by insert is kept as text, e.g. 3 becomes "3".
  			if(row_id.compareTo("")!=0){
  				values.put(Topic.COLUMN_ID, row_id);

  				VariableManager.database.update(Topic.TABLE, Topic.COLUMN_ID, values);
  			}else{
  				row_id = VariableManager.database.insert(Topic.TABLE, values)+"";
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
  			// Deleting needs a stored row, so an empty row_id logs and throws; finally still runs.
  			if(row_id.compareTo("")==0)
  				{Log.e("[Topic]","Row id not set, cannot delete");throw new Exception("No row id set, cant delete");}

  			VariableManager.database.deleteSingle(TABLE, COLUMN_ID, row_id);

  		}catch (Exception e) {
  			throw e;
  		} finally {
  			if(close_db==true) VariableManager.database.close();
  		}
  	}

}
