/*
 * Contract for records that can save or delete themselves. Each call says whether to close the
 * database afterwards, so callers can batch several operations on one open connection.
 */
package fi.melvono.tfg.datatypes;

public abstract class DBDatatype {
	
	public abstract void saveToDB(boolean close_db) throws Exception;
	public abstract void deleteFromDB(boolean close_db) throws Exception;
	public abstract String toString();
	
}
