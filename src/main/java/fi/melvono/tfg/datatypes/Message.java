/*
 * Inbox message stored in the "message" table. It reads rows into Message objects, inserts or
 * updates one message, and deletes one by _id. All three open VariableManager.database first and
 * close it only when close_db is true. A row_id of "" marks a message not yet stored. The extended
 * retrieve can keep a row's extra columns in joined_fields.
 */
package fi.melvono.tfg.datatypes;

import android.content.ContentValues;
import android.util.Log;

import fi.melvono.tfg.VariableManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class Message extends DBDatatype implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * "" means the message has no database row yet. saveToDB then inserts it and fills this in.
	 */
	public String row_id;
	public String server_id;
	public String time_stamp;
	public String from;
	public String subject;
	public String content;
	/**
	 * UNREAD (0) or READ (1). It is written to and read from the read_status column as an int.
	 */
	public int read_status;
	/**
	 * Holds any columns a query returned beyond this table's own. It is set only when
	 * retrieveFromDB is asked to keep them, and stays null otherwise.
	 */
	public Hashtable<String,String> joined_fields;
	
	public static final String TABLE="message";	
	
	public static final int UNREAD = 0;
	public static final int READ = 1;
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SERVER_ID = "server_id";
	public static final String COLUMN_TIMESTAMP = "time_stamp";
	/**
	 * The stored column is "from_who", not "from", so queries and joins must use this constant.
	 */
	public static final String COLUMN_FROM = "from_who";
	public static final String COLUMN_SUBJECT = "subject";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_READ_STATUS = "read_status";
	
	public Message(String server_id, String time_stamp,String from,String subject, String content, int read_status){
		this.row_id="";
		this.server_id = server_id;
		this.time_stamp=time_stamp;
		this.from=from;
		this.subject=subject;
		this.content=content;
		this.read_status=read_status;
	}
	
	public Message(String row_id,String server_id, String time_stamp,String from,String subject, String content, int read_status){
		this.row_id=row_id;
		this.server_id = server_id;
		this.time_stamp=time_stamp;
		this.from=from;
		this.subject=subject;
		this.content=content;
		this.read_status=read_status;
	}
	
	@Override
	public String toString(){
		return "row_id: "+this.row_id+ "server_id: "+this.server_id+" time_stamp: "+this.time_stamp+" from: "+this.from+" subject: "+this.subject+" content: "+this.content+" read_status: "+this.read_status;
	}
	
	/**
	 * Fetches Messages from the database
	 * @param where		Where statement to be used by the select query
	 * @param order_by	Order to sort the results with
	 * @param close_db	Should the DB connection close after fetching the data
	 * @return	An ArrayList containing all the Messages fetched
	 * @throws Exception	Thrown when there are errors with the DB
	 */
	public static ArrayList<Message> retrieveFromDB(String where, String order_by,String limit, boolean close_db) throws Exception{
		// Reads from this table with every column (null) and discards extra columns.
		return retrieveFromDB(TABLE, null, where, order_by, limit, false, close_db);
	}

	/**
	 * Accepts any table name and column list, so it can read from a join as long as every row
	 * carries the seven message columns.
	 */
	public static ArrayList<Message> retrieveFromDB(String table, String[] columns, String where, String order_by,String limit, boolean save_joined_fields,boolean close_db) throws Exception{
		ArrayList<Message> toreturn = new ArrayList<Message>();
		// Opened before the try, so if open itself fails the finally block does not run and close
		// is not attempted.
		VariableManager.database.open();
		try{
			ArrayList<Hashtable<String,String>> result = VariableManager.database.select(true, table, columns, where, null, null, null, order_by, limit);
			int num_items = result.size();
			for (int i = 0; i< num_items; i++){
				Hashtable<String, String> temp_result = result.get(i);
				// parseInt throws if read_status is missing or not numeric. The exception leaves
				// the method through the finally block, and no list is returned.
				Message temp = new Message(result.get(i).get(COLUMN_ID),result.get(i).get(COLUMN_SERVER_ID),result.get(i).get(COLUMN_TIMESTAMP), result.get(i).get(COLUMN_FROM), result.get(i).get(COLUMN_SUBJECT),result.get(i).get(COLUMN_CONTENT), Integer.parseInt(result.get(i).get(COLUMN_READ_STATUS)));
				if(save_joined_fields){
					// Strips this class's seven columns from the row map so that only joined
					// extras remain. For example, {_id, server_id, time_stamp, from_who, subject,
					// content, read_status, account_name} leaves {account_name}. The row map from
					// the result is reused, not copied.
					temp_result.remove(COLUMN_ID);
					temp_result.remove(COLUMN_SERVER_ID);
					temp_result.remove(COLUMN_TIMESTAMP);
					temp_result.remove(COLUMN_FROM);
					temp_result.remove(COLUMN_SUBJECT);
					temp_result.remove(COLUMN_CONTENT);
					temp_result.remove(COLUMN_READ_STATUS);
					temp.joined_fields=temp_result;
				}
				toreturn.add(temp);
			}
		}catch(Exception e){
			throw e;
		}finally{
			if(close_db){
				VariableManager.database.close();
			}
		}
		return toreturn;
	}

	@Override
	public void saveToDB(boolean close_db) throws Exception {
		// Values are gathered before the database is opened. _id is added only on the update path.
		ContentValues values = new ContentValues();
		values.put(COLUMN_SERVER_ID,this.server_id);
		values.put(COLUMN_TIMESTAMP,this.time_stamp);
		values.put(COLUMN_FROM,this.from);
		values.put(COLUMN_SUBJECT,this.subject);
		values.put(COLUMN_CONTENT,this.content);
		values.put(COLUMN_READ_STATUS,this.read_status);
		VariableManager.database.open();
		try{
			// A non-empty row_id means the row exists, so it is updated by _id. Otherwise a new
			// row is inserted.
			if(this.row_id.compareTo("")!=0){
				values.put(COLUMN_ID, this.row_id);
				VariableManager.database.update(TABLE, COLUMN_ID, values);
			}else{
				// Stores the insert result as text, so a second saveToDB on the same object
				// updates instead of inserting again.
				this.row_id=""+VariableManager.database.insert(TABLE, values);
			}
		}catch(Exception e){
			throw e;
		}finally{
			if(close_db){
				VariableManager.database.close();
			}
		}
		
	}

	@Override
	public void deleteFromDB(boolean close_db) throws Exception {
		VariableManager.database.open();
		try{
			// Checked inside the try, so the exception for an empty row_id still goes through the
			// finally block and closes the database when asked.
			if(this.row_id.compareTo("")==0){
				Log.e("[Message]","Row id not set, cannot delete");
				throw new Exception("No row id set, cant delete");
			}
			VariableManager.database.deleteSingle(TABLE, COLUMN_ID, this.row_id);
		}catch(Exception e){
			throw e;
		}finally{
			if(close_db){
				VariableManager.database.close();
			}
		}
		
	}

	
}
