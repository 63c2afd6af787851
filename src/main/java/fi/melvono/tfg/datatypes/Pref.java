/*
 * Serializable on/off preference. It has a type string, a boolean value and the name of its
 * parent. toString omits parentName.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;

public class Pref implements Serializable{
	private static final long serialVersionUID = 1L;
	public String type;
	public boolean value;
	public String parentName;
	
	
	public Pref(String type,boolean value,String parentName){
		this.type=type;
		this.value=value;
		this.parentName=parentName;
	}
	
	@Override
	public String toString(){
		return "type: "+this.type+" value: "+this.value;
	}
}
