/*
 * Maps rows of the statement table to Statement objects and back, using the column-name constants
 * as row-map keys. The retrieveFromDB overloads all end in one method that opens the shared
 * VariableManager.database, selects rows as string maps and builds one Statement per row, parsing
 * the amount and date from text. saveToDB inserts when row_id is empty and updates otherwise;
 * deleteFromDB needs a set row_id. Each method opens the database first and closes it only when
 * close_db is true, so a caller chaining several calls can pass false and close it later.
 */
package fi.melvono.tfg.datatypes;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.util.Log;

import fi.melvono.tfg.VariableManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class Statement extends DBDatatype implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These names are also the keys of each row map from select, so retrieveFromDB reads fields
	 * and strips joined_fields with the same strings.
	 */
	public static final String TABLE = "statement";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TYPE = "statement_type";
	public static final String COLUMN_PLACE = "statement_place";
	public static final String COLUMN_MERCHANT_NAME = "statement_merchant_name";
	public static final String COLUMN_AMOUNT = "statement_amount";
	public static final String COLUMN_AMOUNT_TEXT = "statement_amount_text";
	public static final String COLUMN_DATE = "statement_date";

	/**
	 * Empty means not stored yet: saveToDB then inserts and fills this with the new id.
	 */
	public String row_id = "";
    public String type;
    public String place;
    public String merchant_name;
    public float amount;
    public String amount_text;
    public Date date;

    public Date dateStart;
    public Date dateEnd;
    public String cardNum;

    /* EXTRA FIELDS IF COMING FROM JOINS IN DB */
    public Hashtable<String, String> joined_fields;

    /**
     * Defaults are empty strings, amount -1 and the current time; row_id stays empty, so the first
     * saveToDB inserts.
     */
    public Statement(){
        type = "";
        place = "";
        merchant_name = "";
        amount = -1;
        amount_text = "";
        date = new Date();
    }

    public Statement(String type,String place,String merchant_name,float amount,String amount_text,Date date) {
        this.type = type;
        this.place = place;
        this.merchant_name = merchant_name;
        this.amount = amount;
        this.amount_text = amount_text;
        this.date = date;
    }
    /**
     * Used for rows read back from the table, so a later saveToDB updates that row instead of
     * inserting a copy.
     */
    public Statement(String id,String type,String place,String merchant_name,float amount,String amount_text,Date date) {
    	this.row_id = id;
        this.type = type;
        this.place = place;
        this.merchant_name = merchant_name;
        this.amount = amount;
        this.amount_text = amount_text;
        this.date = date;
    }

    public String toString(){
        return "id: "+row_id+" type: "+type+" place: "+place+" merchant_name: "+merchant_name+" amount: "+amount+" amount_text: "+amount_text+" date: "+date;
    }

	public static ArrayList<Statement> retrieveFromDB(String where,String order_by,String limit,boolean close_db) throws Exception{
		return retrieveFromDB(TABLE, null,where, order_by, limit, false, close_db);
	}

	public static ArrayList<Statement> retrieveFromDB(String table,String[] columns,String where,String order_by,String limit,boolean save_joined_fields,boolean close_db) throws Exception{
		return retrieveFromDB(table,columns,where,null,order_by,limit,save_joined_fields,close_db);
	}

	@SuppressLint("SimpleDateFormat") public static ArrayList<Statement> retrieveFromDB(String table,String[] columns,String where,String group_by,String order_by,String limit,boolean save_joined_fields,boolean close_db) throws Exception{

		// Same pattern as saveToDB writes, so a stored date parses back to the same millisecond.
		SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		ArrayList<Statement> toreturn = new ArrayList<Statement>();
		VariableManager.database.open();

		try{
			ArrayList<Hashtable<String,String>> result = VariableManager.database.select(true, table, columns, where, null, group_by, null, order_by, limit);
			int num_items = result.size();
			for (int i = 0; i < num_items; i++) {
				Hashtable<String, String> temp_result = result.get(i);
				Date temp_date1;
				// An empty date column becomes a null date, the reverse of saveToDB storing a null
				// date as ""; text not fitting the pattern makes parse throw ParseException.
				if(temp_result.get(Statement.COLUMN_DATE).compareTo("")!=0)temp_date1 = dateformatter.parse(temp_result.get(Statement.COLUMN_DATE));
				else temp_date1 = null;

				// The amount text, e.g. "12.5", parses to 12.5f; a null or non-numeric value
				// throws and aborts the whole read.
				Statement temp = new Statement(
						temp_result.get(Statement.COLUMN_ID),
						temp_result.get(Statement.COLUMN_TYPE),
						temp_result.get(Statement.COLUMN_PLACE),
						temp_result.get(Statement.COLUMN_MERCHANT_NAME),
						Float.parseFloat(temp_result.get(Statement.COLUMN_AMOUNT)),
						temp_result.get(Statement.COLUMN_AMOUNT_TEXT),
						temp_date1);

				// Removing the seven statement columns leaves only the extra join columns, e.g. a
				// row with those seven plus "topic" keeps just "topic".
				if(save_joined_fields){
					temp_result.remove(Statement.COLUMN_ID);
					temp_result.remove(Statement.COLUMN_TYPE);
					temp_result.remove(Statement.COLUMN_PLACE);
					temp_result.remove(Statement.COLUMN_MERCHANT_NAME);
					temp_result.remove(Statement.COLUMN_AMOUNT);
					temp_result.remove(Statement.COLUMN_AMOUNT_TEXT);
					temp_result.remove(Statement.COLUMN_DATE);
					temp.joined_fields = temp_result;
				}
				toreturn.add(temp);
			}
		
		}catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and on failure; with close_db false the database stays open for the
			// caller.
			if(close_db)VariableManager.database.close();
		}
		return toreturn;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void saveToDB(boolean close_db) throws Exception{

		SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String date_string;
		if(date!=null)date_string = dateformatter.format(date);
		else date_string = "";
		ContentValues values = new ContentValues();
		values.put(Statement.COLUMN_TYPE, type);
		values.put(Statement.COLUMN_PLACE, place);
		values.put(Statement.COLUMN_MERCHANT_NAME, merchant_name);
		values.put(Statement.COLUMN_AMOUNT, amount);
		values.put(Statement.COLUMN_AMOUNT_TEXT, amount_text);
		values.put(Statement.COLUMN_DATE, date_string);
		VariableManager.database.open();
		try{
			// A non-empty row_id means an update keyed on _id, so the id goes into values;
			// otherwise the id returned by insert, e.g. 42, becomes "42".
			if(row_id.compareTo("")!=0){
				values.put(Statement.COLUMN_ID, row_id);

				VariableManager.database.update(Statement.TABLE, Statement.COLUMN_ID, values);
			}else{
				row_id = VariableManager.database.insert(Statement.TABLE, values)+"";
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
			// Without a row id no row can be targeted, so this logs and throws; finally still
			// closes the database when asked.
			if(row_id.compareTo("")==0)
				{Log.e("[Statement]","Row id not set, cannot delete");throw new Exception("No row id set, cant delete");}

			VariableManager.database.deleteSingle(TABLE, COLUMN_ID, row_id);

		}catch (Exception e) {
			throw e;
		} finally {
			if(close_db==true) VariableManager.database.close();
		}
	}
}
