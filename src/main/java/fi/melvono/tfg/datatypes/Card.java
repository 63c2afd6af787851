/*
 * Serializable record of one card linked to an account by account_id. It holds the card's type,
 * number, details and sequence number. The constants name the card table, its columns and two
 * block-code strings.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;

public class Card implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * LOST and STOLEN are block-code strings. No code in this class reads them.
	 */
	public static final String BLOCK_CODE_LOST = "LOST";
	public static final String BLOCK_CODE_STOLEN = "STOLEN";
	
	public static final String TABLE = "card";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ACCOUNT_ID = "account_id";
	public static final String COLUMN_TYPE = "card_type";
	public static final String COLUMN_NUMBER = "card_number";
	public static final String COLUMN_DETAILS = "card_details";
	public static final String COLUMN_SEQ_NUM = "card_seq_num";
	
	
	/**
	 * "" unless the six-argument constructor sets it. The five-argument constructor leaves it
	 * empty.
	 */
	public String row_id="";
	public String account_id;
	public String type;
	public String number;
	public String details;
	public String seq_num;
	
	public Card(String account_id, String type, String number, String details,String seq_num){
		this.account_id=account_id;
		this.type=type;
		this.number=number;
		this.details=details;
		this.seq_num=seq_num;
	}

	/**
	 * Differs from the constructor above only by also taking row_id.
	 */
	public Card(String row_id,String account_id, String type, String number, String details,String seq_num){
		this.row_id=row_id;
		this.account_id=account_id;
		this.type=type;
		this.number=number;
		this.details=details;
		this.seq_num=seq_num;
	}

	@Override
	public String toString(){
		return "id: "+this.row_id+" account_id: "+this.account_id+" type: "+this.type+" number: "+this.number+" details: "+this.details+" seq_num: "+this.seq_num;
	}
}
