/*
 * Serializable tree node for preferences. Each group has a name, child groups in pref_group_list
 * and brands in pref_brand_list. toString recurses through both lists via their elements'
 * toString.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;
import java.util.ArrayList;

public class PrefGroup implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public ArrayList<PrefGroup> pref_group_list;
	public ArrayList<PrefBrand> pref_brand_list;
	
	public PrefGroup(String name, ArrayList<PrefGroup> pref_group_list, ArrayList<PrefBrand> pref_brand_list){
		this.name=name;
		this.pref_group_list=pref_group_list;
		this.pref_brand_list=pref_brand_list;
	}
	
	@Override
	public String toString(){
		return "name: "+this.name+" pref_group_list: "+this.pref_group_list+" pref_brand_list: "+this.pref_brand_list;
	}
}
