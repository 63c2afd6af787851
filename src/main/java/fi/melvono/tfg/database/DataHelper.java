/*
 * Wraps one SQLite database for the app: DataHelper opens it through the nested OpenHelper, which
 * builds the schema and the seed store rows when the database is first created and drops and
 * rebuilds every table when the version changes. Callers must call open() before the insert,
 * update, delete, drop and select methods, because all of them use the shared db field. Each of
 * those methods holds a lock shared by every instance and runs one Android SQLite call. On an
 * IllegalStateException from a closed connection it reopens and retries, while SQL errors are
 * logged and rethrown. select copies cursor rows into lists of string maps, so no cursor is handed
 * to callers.
 */
package fi.melvono.tfg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * State shared by the methods below: db is null until open() runs and is replaced on every reopen.
 * The static scripts are read only by OpenHelper, and debug_mode only controls query logging in
 * select.
 */
public class DataHelper {
   // Name of the database operative within this DataHelper
    public static final String DATABASE_NAME = "tfg_main";
   // Latest database version
    private static final int DATABASE_VERSION = 1;
   // Number of times to retry failed queries
    private static final int MAX_QUERY_RETRY = 3;

   // Context where this DataHelper is being used
    public Context context;
   // Writable SQLiteDatabase contained in this DataHelper
    public SQLiteDatabase db;
   // OpenHelper used to create the database
    public OpenHelper openHelper;
   // Whether or not to output some more debug information to logcat
    private boolean debug_mode;

   /* SQL script used to create the database.
    * Each item in this array is an individual statement in standard SQL */
    private static String [] create_script = {
        "CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                       "account_name TEXT, " +
                               "account_available REAL, " +
                               "account_logo_url TEXT);",
        "CREATE TABLE statement (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                       "statement_type TEXT, " +
                               "statement_place TEXT, " +
                               "statement_merchant_name TEXT, " +
                               "statement_amount REAL, " +
                               "statement_amount_text TEXT, " +
                               "statement_date TEXT);",

        "CREATE TABLE topic (_id INTEGER PRIMARY KEY AUTOINCREMENT, topic TEXT);",

        "CREATE TABLE question (_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT, question TEXT, answer TEXT);",

        "CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "server_id TEXT, " +
                                "time_stamp TEXT, " +
                                "from_who TEXT, " +
                                "subject TEXT, " +
                                "content TEXT, " +
                                "read_status INTEGER)",

        "CREATE TABLE store (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "server_id TEXT, " +
                        "iw_branch_code TEXT, " +
                        "logo TEXT, " +
                        "province TEXT, " +
                        "town_centre TEXT, " +
                        "area_code TEXT, " +
                        "telephone_number TEXT, " +
                        "branch TEXT, " +
                        "address_line1 TEXT, " +
                        "address_line2 TEXT, " +
                        "city TEXT, " +
                        "postal_code TEXT, " +
                        "latitude  REAL, " +
                        "longitude REAL);",


        "INSERT INTO store VALUES(1 , '1', '20300', '@Home', 'EASTERN CAPE', 'Adderley Street', '21', " +
                "'4234070', 'BRANCH', '@Home ADDERLEY STR', '80 ADDERLEY STR', 'Durban', '7560', " +
                " -34.924854, 19.420458);",

        "INSERT INTO store VALUES(2 , '2', '20300', 'MARKHAM', 'WESTERN CAPE', 'Adderley Street', '21', " +
                "'4234070', 'BRANCH', 'MARKHAM ADDERLEY STR', '60 ADDERLEY STR', 'Cape Town', '7560', " +
                " -33.924854, 18.420458);"
    };

    /* SQL script used to insert some initial data for testing purposes */
    private static String [] test_data = {
        "INSERT INTO topic VALUES(1, 'General')",

        "INSERT INTO topic VALUES(2, 'Accounts')",

        "INSERT INTO topic VALUES(3, 'Vouchers')",

        "INSERT INTO topic VALUES(4, 'Credit')",

        "INSERT INTO question VALUES(1, '1', 'General question1?', 'General answer1')",

        "INSERT INTO question VALUES(2, '1', 'General question2?', 'General answer2')",

        "INSERT INTO question VALUES(3, '1', 'General question3?', 'General answer3')",

        "INSERT INTO question VALUES(4, '2', 'Accounts question1?', 'Accounts answer1')",

        "INSERT INTO question VALUES(5, '2', 'Accounts question2?', 'Accounts answer2')",

        "INSERT INTO question VALUES(6, '2', 'Accounts question3?', 'Accounts answer3')",

        "INSERT INTO question VALUES(7, '3', 'Vouchers question1?', 'Vouchers answer1')",

        "INSERT INTO question VALUES(8, '3', 'Vouchers question2?', 'Vouchers answer2')",

        "INSERT INTO question VALUES(9, '3', 'Vouchers question3?', 'Vouchers answer3')",

        "INSERT INTO question VALUES(10, '4', 'Credit question1?', 'Credit answer1')",

        "INSERT INTO question VALUES(11, '4', 'Credit question2?', 'Credit answer2')",

        "INSERT INTO question VALUES(12, '4', 'Credit question3?', 'Credit answer3')"
    };
    /* SQL script used to drop the account, statement, topic, question, message and store tables
     * Used when upgrading the database and when clearing it */
    private static String [] clear_script ={
        "DROP TABLE IF EXISTS account",
        "DROP TABLE IF EXISTS statement",
        "DROP TABLE IF EXISTS topic",
        "DROP TABLE IF EXISTS question",
        "DROP TABLE IF EXISTS message",
        "DROP TABLE IF EXISTS store"
    };
    
    /**
     * Empty array of statements; if it were passed to execMultipleSQL, that call would run
     * nothing.
     */
    private static String [] temp_data = {
    	
    };

    /* String used to synch db locks */
    private String db_lock = "my_lock";

    // Creates a DataHelper for the given context
    public DataHelper(Context context, boolean _debug_mode) {
        // The constructor only prepares the helper, so no database file is touched here and db
        // stays null until open() is called.
        this.context = context;
        this.debug_mode = _debug_mode;
        // OpenHelper is bound to this context and to the fixed DATABASE_NAME and DATABASE_VERSION.
        openHelper = new OpenHelper(this.context);
    }

    /* Opens the database used within this DataHelper for writing */
    public DataHelper open () throws SQLException {
        // Retries getWritableDatabase while another user holds the file, sleeping 100 ms between
        // attempts.
        boolean opened = false;
        // The loop continues while max_retry is zero or more, so 10 allows up to 11 attempts:
        // failures count it down 9, 8 … 0, and the failure at -1 ends the loop.
        int max_retry = 10;
        do {
            try {
                // The first call creates the file through OpenHelper.onCreate, or runs onUpgrade
                // when the stored version is older, so schema setup happens here rather than in
                // the constructor.
                db = openHelper.getWritableDatabase();
                opened = true;
            } catch (Exception e) {
                try {
                    Thread.sleep(100);
                    Log.i("[DataHelper]","Waiting to get a hold of database");
                    max_retry--;
                } catch (Exception e2) {}
            }
        } while (!opened && max_retry >= 0);

        // Returns this whether or not a connection was obtained, so calls can be chained as new
        // DataHelper(ctx, false).open().
        return this;
    }
    /* Closes the currently open database */
    public void close () {
        // Closing through the helper closes db as well, so later operations on db raise
        // IllegalStateException, and the retry loops below answer that by calling open() again.
        openHelper.close();
    }
    /* Inserts a row into a table */
    public long insert (String table, ContentValues map)
            throws Exception {
        // Same pattern as every operation below: num_tries starts at 3 and the loop runs while it
        // is zero or more, so there are up to four attempts (3, 2, 1, 0) before giving up.
        boolean success = false;
        // Stays -1 if every attempt hits a closed connection, which is the value returned in that
        // case.
        long new_id = -1;
        int num_tries = MAX_QUERY_RETRY;
        // db_lock holds a string literal, and Java interns literals, so every DataHelper instance
        // locks the same object and their writes are serialized with one another.
        synchronized (db_lock) {
           do {
               try {
                   // insertOrThrow returns the new row id, which is the AUTOINCREMENT _id for the
                   // tables created here.
                   new_id = db.insertOrThrow(table,null,map);
                   success = true;
               } catch (IllegalStateException e) {
                   Log.w("[DB insert]", "Table currently closed, opening again");
                   // open() reassigns db while this thread still holds db_lock, so the next
                   // attempt uses the fresh connection.
                   open();
                   num_tries--;
               } catch (SQLException e) {
                   Log.e("[DB insert]", "Table:"+table+" ContentValues: "+map.toString()+" Exception: "+e.toString());
                   // SQL errors such as constraint violations are not retried; they are logged
                   // with the table and values and passed on to the caller.
                   throw e;
               }
           } while (!success && num_tries >= 0);
        }
       return new_id;
    }
    /* Updates a row in a table
     * The value of update_field_name in the map identifies the row */
    public int update(String table, String update_field_name, ContentValues map)
            throws Exception {
       // Delegates with update_all false, so only rows matching the map's own value for
       // update_field_name are changed.
       return update(table, update_field_name, map, false);
    }
    /**
     * Builds either a keyed update or a whole-table update; it shares the retry and lock pattern
     * of insert.
     */
    public int update(String table, String update_field_name, ContentValues map, boolean update_all)
    		throws Exception {
    	boolean success = false;
    	// Stays -1 if all attempts find the connection closed, distinguishing that case from a
    	// successful update of zero rows.
    	int rows_affected = -1;
    	int num_tries = MAX_QUERY_RETRY;
    	synchronized (db_lock) {
    		do {
				try {
					if (!update_all) {
						// The key is taken from the map itself, so it is also written back
						// unchanged. For example, update("message", "server_id", {server_id: "42",
						// read_status: 1}) becomes UPDATE message SET server_id='42',
						// read_status=1 WHERE server_id='42'.
						rows_affected = db.update(
								               table, map,
								               (update_field_name)+"=?",
								               new String[] { map.getAsString(update_field_name) });
					}
					else {
						// With update_all true, update_field_name is ignored and every row in the
						// table receives the map's values.
						rows_affected = db.update(table, map, null, null);
					}
					success = true;
				  } catch (IllegalStateException e) {
					Log.w("[DB update]", "Table currently closed, opening again");
					open();
					num_tries--;
				  } catch (SQLException e) {
					Log.e("[DB update]",
						"Table:"+table+" ContentValues: "+map.toString()+" Exception: "+e.toString());
					throw e;
				  }
            } while (!success && num_tries >= 0);
    	}
    	return rows_affected;
    }
    /* Updates number of rows in a table given a where clause */
    public int updateWhere(String table, String where, ContentValues map)
            throws Exception {
        boolean success = false;
        int rows_affected = -1;
        int num_tries = MAX_QUERY_RETRY;
        synchronized (db_lock) {
           do {
               try {
                   // The where string is passed with no bound arguments, so it must be complete
                   // SQL with literal values and no ? placeholders.
                   rows_affected = db.update(
                           table,map,
                           where,
                           null);
                   success = true;
               } catch (IllegalStateException e) {
                   Log.w("[DB update]", "Table currently closed, opening again");
                   open();
                   num_tries--;
               } catch (SQLException e) {
                   Log.e("[DB update]", "Table:"+table+" ContentValues: "+map.toString() +
                                          " Exception: "+e.toString());
                   throw e;
               }
           } while (!success && num_tries >= 0);
        }
        return rows_affected;
    }
    /* Deletes a row in a table given its primary key name and value */
    public int deleteSingle(String table, String primary_id_field_name, String primary_id_field_value)
            throws Exception {
       boolean success = false;
       // Starts at 0, so a call that never reaches the database reports zero deleted rows.
       int rows_affected = 0;
       int num_tries = MAX_QUERY_RETRY;
       synchronized (db_lock) {
           do {
              try {
                  // The value is bound as a string argument; SQLite compares it against the
                  // column, so "5" matches an INTEGER _id of 5.
                  rows_affected = db.delete(table, primary_id_field_name+"=?", new String[] { primary_id_field_value });
                  success = true;
              } catch (IllegalStateException e) {
                  Log.w("[DB delete]", "Table currently closed, opening again");
                  open();
                  num_tries--;
              } catch (SQLException e) {
                  Log.e("[DB delete]", "Table:"+table+" Where: "+primary_id_field_name+"="+primary_id_field_value +
                                      " Exception: "+e.toString());
                  throw e;
              }
           } while (!success && num_tries >= 0);
       }
       return rows_affected;
    }
    /* Deletes the rows matching the given where clause */
    public int deleteWhere(String table, String where)
            throws Exception {
        boolean success = false;
        int rows_affected = 0;
        int num_tries = MAX_QUERY_RETRY;
        synchronized (db_lock) {
           do {
              try {
                  // As in updateWhere, the clause carries its own literal values because no
                  // arguments are bound.
                  rows_affected = db.delete(table, where, null);
                  success = true;
              } catch (IllegalStateException e) {
                  Log.w("[DB delete]", "Table currently closed, opening again");
                  open();
                  num_tries--;
              } catch (SQLException e) {
                  Log.e("[DB delete]", "Table:"+table+" Where: "+where +
                                      " Exception: "+e.toString());
                  throw e;
              }
           } while (!success && num_tries >= 0);
        }
        return rows_affected;
    }
    /* Deletes all the rows in a table */
    public int truncateTable(String table)
            throws Exception {
        boolean success = false;
        int rows_affected = 0;
        int num_tries = MAX_QUERY_RETRY;
        synchronized (db_lock) {
           do {
              try {
                  // A where clause of "1" matches every row, which removes all rows and still
                  // makes delete report how many were removed.
                  rows_affected = db.delete(table, "1", null);
                  success = true;
              } catch (IllegalStateException e) {
                  Log.w("[DB delete]", "Table currently closed, opening again");
                  open();
                  num_tries--;
              } catch (SQLException e) {
                  Log.e("[DB delete]", "Table:"+table+" Truncate table Exception: "+e.toString());
                  throw e;
              }
           } while (!success && num_tries >= 0);
        }
        return rows_affected;
    }
    /* Completely drops a table from the database */
    public void dropTable(String table)
            throws Exception {
        boolean success = false;
        int num_tries = MAX_QUERY_RETRY;
        synchronized (db_lock) {
           do {
              try {
                  // The table name is concatenated into the statement, and IF EXISTS makes
                  // dropping an absent table a no-op rather than an SQLException.
                  db.execSQL("DROP TABLE IF EXISTS "+table);
                  success = true;
              } catch (IllegalStateException e) {
                  Log.w("[DB drop]", "Table currently closed, opening again");
                  open();
                  num_tries--;
              } catch (SQLException e) {
                  Log.e("[DB drop]", "Table:"+table+" Drop table Exception: "+e.toString());
                  throw e;
              }
           } while (!success && num_tries >= 0);
        }
    }
    /* Queries a table and returns the matching rows in an ArrayList of Hashtables */
    public ArrayList<Hashtable<String, String>> select (boolean distinct, String table, String [] columns, String selection, String [] selection_args,
                                                     String group_by, String having, String order_by, String limit)
            throws Exception {
        boolean success = false;
        int num_tries = MAX_QUERY_RETRY;
        Cursor cursor = null;
        synchronized (db_lock) {
           // The logged text comes from the query builder without selection_args, so placeholders
           // appear as ? in the log.
           if (debug_mode)
               Log.i("[DataHelper]", SQLiteQueryBuilder.buildQueryString(distinct,table,columns,selection,group_by,having,order_by,limit));
           do {
              try {
                  // The query runs under the same lock as the writes, so reads never interleave
                  // with a write from another instance.
                  cursor = db.query(distinct,table,columns,selection,selection_args,group_by,having,order_by,limit);
                  success = true;
              } catch (IllegalStateException e) {
                  Log.w("[DB select]", "Table currently closed, opening again");
                  open();
                  num_tries--;
              } catch (SQLException e) {
                  Log.e("[DB select]", "Table:"+table+" Select from table Exception: "+e.toString());
                  throw e;
              }
           } while (!success && num_tries >= 0);

           // Get the column names from the returned cursor
           String[] column_names = cursor.getColumnNames();
           // Column names are read once and indexed in parallel with the cursor positions in the
           // loop below.
           int num_columns = column_names.length;

           ArrayList<Hashtable<String, String>> toreturn = new ArrayList<Hashtable<String, String>>();

           // When the result is empty, moveToFirst is false and an empty list is returned.
           if (cursor.moveToFirst()) {
               do {
                   // Every value is read as a string, so numbers such as latitude come back as
                   // text; when two result columns share a name, the later one overwrites the
                   // earlier key.
                   Hashtable<String, String> temp = new Hashtable<String, String>();
                   for (int i = 0; i < num_columns; i++)
                       if ( !cursor.isNull(i) )
                           temp.put(column_names[i],cursor.getString(i));
                   toreturn.add(temp);
               } while (cursor.moveToNext());
           }

           // The cursor is closed before returning, so the copied maps are the only result that
           // leaves this method.
           if (cursor != null && !cursor.isClosed())
               cursor.close();
           return toreturn;
        }
    }

    /* OpenHelper implementation */
    public static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context)
        {
            // A null factory uses the default cursor; changing DATABASE_VERSION is what makes the
            // framework call onUpgrade on the next open.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All of create_script runs in one transaction, so if any statement fails nothing is
            // created and the exception propagates to getWritableDatabase.
            db.beginTransaction();
            try {
                // Besides the six CREATE TABLE statements, this also inserts the two seed store
                // rows, so a fresh database starts with stores 1 and 2.
                execMultipleSQL(db, DataHelper.create_script);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e("[DB Helper]", "Error creating database "+e.toString());
                throw e;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.beginTransaction();
            try {
                // The tables are dropped and rebuilt rather than migrated, so any data stored
                // under the old version, apart from the seed store rows, is lost.
                execMultipleSQL(db, DataHelper.clear_script);
                execMultipleSQL(db, DataHelper.create_script);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e("[DB Helper]", "Error creating database "+e.toString());
                throw e;
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Drops every table without recreating it, so the schema must be rebuilt (for example with
         * onCreate on the same db) before DataHelper methods are used again.
         */
        public void clearDB (SQLiteDatabase db) {
            db.beginTransaction();
            try {
                execMultipleSQL(db, DataHelper.clear_script);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e("[DB Helper]", "Error clearing database "+e.toString());
                throw e;
            } finally {
                db.endTransaction();
            }
        }
        
        public void insertTestData (SQLiteDatabase db) {
            // Runs the statements in test_data inside one transaction; any failing statement rolls
            // back the whole batch.
            db.beginTransaction();
            try {
                // The inserts give explicit _id values, so running this on a database that already
                // holds them fails on the primary key and the batch is rolled back.
                execMultipleSQL(db, DataHelper.test_data);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e("[DB Helper]", "Error adding test data to database "+e.toString());
                throw e;
            } finally {
                db.endTransaction();
            }
        }


        // Runs each non-blank statement in order
        private void execMultipleSQL(SQLiteDatabase db, String[] sql)
                throws SQLException {
            // execSQL runs a single statement, which is why each script is an array with one
            // statement per entry.
            for (String s : sql)
                if (s.trim().length() > 0) {
                    // Any SQLException escapes to the caller, which owns the surrounding
                    // transaction and decides whether to roll back.
                    db.execSQL(s);
                }
        }
    }
}
