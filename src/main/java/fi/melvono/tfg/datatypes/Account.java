/*
 * Serializable record for one account: its identity, card and logo strings, credit and payment
 * figures, and an optional list of statements. Fields start at "NOT SET" for strings and -1 for
 * numbers, so a record built with the no-arg constructor shows which values were never filled. The
 * string constants name the table and some of its columns. toString flattens most fields into one
 * line.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class Account implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays empty unless the longer constructor supplies a value. The shorter constructor and the
	 * no-arg one leave it as "".
	 */
	public String row_id = "";
	public String server_id = "NOT SET";
	public String type = "NOT SET";
	public String name = "NOT SET";
	public String account_number = "NOT SET";
	public String card_number = "NOT SET";
	public String logo_url = "NOT SET";
	/**
	 * -1 is only the default. Every argument constructor overwrites it, so only the no-arg
	 * constructor leaves these numeric fields at -1.
	 */
	public float available = -1;
	public long debt = -1;
	public float credit_increase_from = -1;
	public float credit_increase_to = -1;
	/**
	 * Defaults to the moment the object is created, not to an unset marker, so a default date
	 * cannot be told apart from a real one.
	 */
	public Date credit_increase_date = new Date();
	public float next_payment_amount = -1;
	public Date next_payment_date = new Date();
	/**
	 * Holds IS_MANDATORY (1) or IS_NOT_MANDATORY (0). No constructor checks the value, so any int
	 * is kept as given.
	 */
	public int mandatory = IS_NOT_MANDATORY;
	
	/**
	 * No constructor sets the fields from here to due_text, so they keep Java defaults (0, 0.0 or
	 * null) until assigned directly.
	 */
	public long balance;
	public String available_text;
	public String balance_text;
	public String mobile_available_text;
	public Date due_date;
	public float mobile_available;
	public String due_text;
	
	public Hashtable<String, String> joined_fields;
	/**
	 * Null until setStatementList is called, so getStatementList can return null.
	 */
	public ArrayList<Statement> statementlist = null;
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "account_name";
	public static final String COLUMN_AVAILABLE = "account_available";
	public static final String COLUMN_LOGO_URL = "account_logo_url";
	
	public static final int IS_MANDATORY = 1;
	public static final int IS_NOT_MANDATORY = 0;
	
	public static final String TABLE = "account";
	
	/**
	 * These three constants are not final, unlike the others. They give the values 0, 1 and 2 that
	 * secure3d_payment_option takes.
	 */
	public static int SECURE_OPTIONAL = 0;
	public static int SECURE_FORCED_ON = 1;
	public static int SECURE_FORCED_OFF = 2;
	
	/**
	 * No constructor sets this, so it starts at 0, which equals SECURE_OPTIONAL as initialised.
	 */
	public int secure3d_payment_option;
	
	public Account(){
	}
	
	public Account(String row_id,String server_id, String type, String name, String account_number, String card_number, String logo_url,float available, long debt, float credit_increase_from, float credit_increase_to, Date credit_increase_date, float next_payment_amount, Date next_payment_date, int mandatory){
		this.row_id=row_id;
		this.server_id=server_id;
		this.type=type;
		this.name=name;
		this.account_number=account_number;
		this.card_number=card_number;
		this.logo_url=logo_url;
		this.available=available;
		this.debt=debt;
		this.credit_increase_from=credit_increase_from;
		this.credit_increase_to=credit_increase_to;
		this.credit_increase_date=credit_increase_date;
		this.next_payment_amount=next_payment_amount;
		this.next_payment_date=next_payment_date;
		this.mandatory=mandatory;
	}
	
	/**
	 * Same as the constructor above except that row_id is not a parameter and keeps its ""
	 * default.
	 */
	public Account(String server_id, String type, String name, String account_number, String card_number, String logo_url,float available, long debt, float credit_increase_from, float credit_increase_to, Date credit_increase_date, float next_payment_amount, Date next_payment_date, int mandatory){
		this.server_id=server_id;
		this.type=type;
		this.name=name;
		this.account_number=account_number;
		this.card_number=card_number;
		this.logo_url=logo_url;
		this.available=available;
		this.debt=debt;
		this.credit_increase_from=credit_increase_from;
		this.credit_increase_to=credit_increase_to;
		this.credit_increase_date=credit_increase_date;
		this.next_payment_amount=next_payment_amount;
		this.next_payment_date=next_payment_date;
		this.mandatory=mandatory;
	}
	
	public void setStatementList(ArrayList<Statement> statements){
		// Stores the caller's list reference itself, so later changes to that list show through
		// getStatementList.
		this.statementlist=statements;
	}
	
	public ArrayList<Statement> getStatementList(){
		return statementlist;
	}
	
	@Override
	public String toString(){
		// Leaves out server_id, type, mandatory and the fields from balance to due_text, and ends
		// with secure3d_payment_option.
		return "id: "+this.row_id+" name: "+this.name+" account_number: "+this.account_number+" card_number: "+this.card_number+" logo_url: "+this.logo_url+" available: "+this.available+" debt: "+this.debt+" credit_increase_from: "+this.credit_increase_from+" credit_increase_to: "+this.credit_increase_to+" credit_increase_date: "+this.credit_increase_date+" next_payment_amount: "+this.next_payment_amount+" next_payment_date: "+this.next_payment_date+" secure3d_payment_option: "+this.secure3d_payment_option;
	}
}
