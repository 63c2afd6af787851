/*
 * FAQ question and answer stored in the "question" table, linked to a topic by topic_id. It reads
 * rows into objects, inserts or updates by row_id, and deletes by _id. Each call opens
 * VariableManager.database and closes it only if close_db is true. A row_id of "" marks an unsaved
 * question.
 */
package fi.melvono.tfg.datatypes;

import android.content.ContentValues;
import android.util.Log;

import fi.melvono.tfg.VariableManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class Question extends DBDatatype implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * "" means not yet stored. saveToDB inserts and fills it; deleteFromDB refuses to run while it
	 * is empty.
	 */
	public String row_id = "";
	public String topic_id;
	public String question;
	public String answer;
	/**
	 * The topic text is not a stored column. Only the constructor below sets it, and
	 * retrieveFromDB never fills it.
	 */
	public String topic;
	
	/**
	 * Extra columns from a joined query. Set only when retrieveFromDB is asked to keep them; null
	 * otherwise.
	 */
	public Hashtable<String, String> joined_fields;
	
	public static final String TABLE = "question";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TOPIC_ID = "topic_id";
	public static final String COLUMN_QUESTION = "question";
	public static final String COLUMN_ANSWER = "answer";
		
	
	/**
	 * Sets topic alongside the three stored fields. row_id stays "".
	 */
	public Question(String topic_id,String question,String answer,String topic,boolean bool){
		this.topic_id=topic_id;
		this.question=question;
		this.answer=answer;
		this.topic=topic;
	}
	
	public Question(String topic_id,String question,String answer){
		this.topic_id=topic_id;
		this.question=question;
		this.answer=answer;
	}
	
	public Question(String row_id,String topic_id,String question,String answer){
		this.row_id=row_id;
		this.topic_id=topic_id;
		this.question=question;
		this.answer=answer;
	}
	
	@Override
	public String toString(){
		return "id: " + this.row_id + "topic_id: " + this.topic_id + "question: " + this.question +"answer: " +  this.answer;
	}

	/**
	 * Fetches Questions from the database
	 * @param where		Where statement to be used by the select query
	 * @param order_by	Order to sort the results with
	 * @param close_db	Should the DB connection close after fetching the data
	 * @return	An ArrayList containing all the Questions fetched
	 * @throws Exception	Thrown when there are errors with the DB
	 */
	public static ArrayList<Question> retrieveFromDB(String where, String order_by,String limit, boolean close_db) throws Exception{
		// Reads every column of this table and keeps no joined fields.
		return retrieveFromDB(TABLE, null, where, order_by, limit, false, close_db);
	}
	

	/**
	 * Can query a join, for instance with a topic table, as long as each row has the four question
	 * columns.
	 */
	public static ArrayList<Question> retrieveFromDB(String table, String[] columns, String where, String order_by,String limit, boolean save_joined_fields,boolean close_db) throws Exception{
		ArrayList<Question> toreturn = new ArrayList<Question>();
		VariableManager.database.open();
		try{
			ArrayList<Hashtable<String,String>> result = VariableManager.database.select(true, table, columns, where, null, null, null, order_by, limit);
			int num_items = result.size();
			for (int i = 0; i< num_items; i++){
				Hashtable<String, String> temp_result = result.get(i);
				// Only the four question columns are read. A missing column yields null in that
				// field rather than an error.
				Question temp = new Question(temp_result.get(Question.COLUMN_ID),temp_result.get(Question.COLUMN_TOPIC_ID),temp_result.get(Question.COLUMN_QUESTION),temp_result.get(Question.COLUMN_ANSWER));
				if(save_joined_fields){
					// Leaves only the non-question columns in the row map. For example, {_id,
					// topic_id, question, answer, topic_name} becomes {topic_name}.
					temp_result.remove(COLUMN_ID);
					temp_result.remove(COLUMN_TOPIC_ID);
					temp_result.remove(COLUMN_QUESTION);
					temp_result.remove(COLUMN_ANSWER);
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
		ContentValues values = new ContentValues();
		values.put(COLUMN_TOPIC_ID, this.topic_id);
		values.put(COLUMN_QUESTION, this.question);
		values.put(COLUMN_ANSWER, this.answer);
		VariableManager.database.open();
		try{
			// Non-empty row_id means an update keyed by _id. Otherwise the row is inserted and the
			// returned id is kept as text.
			if(this.row_id.compareTo("")!=0){
				values.put(COLUMN_ID, this.row_id);
				VariableManager.database.update(TABLE, COLUMN_ID, values);
			}else{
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
			// Inside the try, so the finally block still closes the database when close_db is
			// true.
			if(this.row_id.compareTo("")==0){
				Log.e("[Question]","Row id not set, cannot delete");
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
