/*
 * Holds one voucher, reward or offer, with its code, company, validity dates and redemption
 * details, plus the column names of a voucher table. Nothing here reads or writes the table; the
 * constants only name its columns. Redeemed and expired state are ints that take the 0/1 constants
 * below.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class Voucher implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE = "voucher";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_SERVER_ID = "voucher_server_id";
	public static final String COLUMN_TYPE = "voucher_type";
	public static final String COLUMN_NAME = "voucher_name";
	public static final String COLUMN_CODE = "voucher_code";
	public static final String COLUMN_COMPANY = "voucher_company";
	public static final String COLUMN_TIME_LEFT = "voucher_time_left";
	public static final String COLUMN_START_DATE = "voucher_start_date";
	public static final String COLUMN_END_DATE = "voucher_end_date";
	public static final String COLUMN_REDEEMED = "voucher_redeemed";
	public static final String COLUMN_EXPIRED = "voucher_expired";
	public static final String COLUMN_REDEEMED_DATE = "voucher_redeemed_date";
	public static final String COLUMN_REDEEMED_BRANCH_ID = "voucher_redeemed_branch_id";
	public static final String COLUMN_REDEEMED_BRANCH_NAME = "voucher_redeemed_branch_name";
	/**
	 * Values for expired and redeemed: 1 means true, 0 false.
	 */
	public static final int HAS_EXPIRED = 1;
	public static final int HAS_NOT_EXPIRED = 0;
	public static final int IS_REDEEMED = 1;
	public static final int IS_NOT_REDEEMED = 0;

	/**
	 * Values for type; the no-argument constructor's -1 matches neither.
	 */
	public static final int TYPE_REWARD = 1;
	public static final int TYPE_OFFER = 2;

	/**
	 * Empty means the voucher has no table row id; only the last constructor sets one.
	 */
	public String row_id = "";

    public String server_id;
    public int type;
    public String name;
    public String code;
    public String company;
    public String time_left;
    public Date start_date;
    public Date end_date;
    public int redeemed;
    public int expired;
    /**
     * Kept as raw text, unlike start_date and end_date, which are Date objects.
     */
    public String redeemed_date;
    public String redeemed_branch_id;
    public String redeemed_branch_name;
	/**
	 * Set only by the no-argument constructor ("NOT SET"); the other constructors leave it null.
	 */
	public String voucherUrl;

	/* EXTRA FIELDS IF COMING FROM JOINS IN DB */
	public Hashtable<String, String> joined_fields;

    /**
     * Fills text fields with "NOT SET" and both dates with the current time, so the voucher starts
     * unredeemed and unexpired with type -1.
     */
    public Voucher(){
        server_id = "NOT SET";
        type = -1;
        name = "NOT SET";
        code = "NOT SET";
        company = "NOT SET";
        time_left = "NOT SET";
        start_date = new Date();
        end_date = new Date();
        redeemed = IS_NOT_REDEEMED;
        expired = HAS_NOT_EXPIRED;
        redeemed_date = "NOT SET";
        redeemed_branch_id = "NOT SET";
        redeemed_branch_name = "NOT SET";
		voucherUrl = "NOT SET";
    }

    /**
     * For a voucher with no table row yet: row_id stays empty.
     */
    public Voucher(String server_id,int type,String name,String code,String company,String time_left,Date start_date,Date end_date,int redeemed,int expired,String redeemed_date,String redeemed_branch_id,String redeemed_branch_name) {
    	this.server_id = server_id;
        this.type = type;
        this.name = name;
        this.code = code;
        this.company = company;
        this.time_left = time_left;
        this.start_date = start_date;
        this.end_date = end_date;
        this.redeemed = redeemed;
        this.expired = expired;
        this.redeemed_date = redeemed_date;
        this.redeemed_branch_id = redeemed_branch_id;
        this.redeemed_branch_name = redeemed_branch_name;
    }
    /**
     * Same as the constructor above but also keeps the table row id.
     */
    public Voucher(String row_id,String server_id,int type,String name,String code,String company,String time_left,Date start_date,Date end_date,int redeemed,int expired,String redeemed_date,String redeemed_branch_id,String redeemed_branch_name) {
    	this.row_id = row_id;
    	this.server_id = server_id;
        this.type = type;
        this.name = name;
        this.code = code;
        this.company = company;
        this.time_left = time_left;
        this.start_date = start_date;
        this.end_date = end_date;
        this.redeemed = redeemed;
        this.expired = expired;
        this.redeemed_date = redeemed_date;
        this.redeemed_branch_id = redeemed_branch_id;
        this.redeemed_branch_name = redeemed_branch_name;
    }

    /**
     * Includes every field, printing voucherUrl under the label "image".
     */
    public String toString(){
        return "id: "+row_id+" server_id: "+server_id+" type: "+type+" name: "+name+" code: "+code+" company: "+company+" time_left: "+time_left
                +" start_date: "+start_date+" end_date: "+end_date+" redeemed: "+redeemed+" expired: "+expired
                +"redeemed_date: "+redeemed_date+" redeemed_branch_id: "+redeemed_branch_id+" redeemed_branch_name: "+redeemed_branch_name+" image: "+voucherUrl;
    }
}
