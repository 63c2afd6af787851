/*
 * Serializable brand entry in a preference tree. It has an id, a name, a type, a sort position and
 * its own list of Pref items. The nested comparator orders brands by that position.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class PrefBrand implements Serializable{
	
	public String id;
	public String name;
	public String type;
	public int order;
	public ArrayList<Pref> pref_list;

	/**
	 * Not final. At -1 it sorts ahead of every brand with an order of 0 or more under
	 * PrefBrandComparatorByOrder.
	 */
	public static int ORDER_NONE = -1;

	private static final long serialVersionUID = 1L;

	public PrefBrand(String id,String name,String type,int order,ArrayList<Pref> pref_list){
		this.id=id;
		this.name=name;
		this.type=type;
		this.order=order;
		this.pref_list=pref_list;
	}
	
	@Override
	public String toString(){
		return "id: "+this.id+" name: "+this.name+" type: "+this.type+" order: "+this.order+" pref_list: "+this.pref_list;
	}

	public static class PrefBrandComparatorByOrder implements Comparator<PrefBrand>{

		public int compare(PrefBrand left, PrefBrand right) {
			// Compares with < and > rather than subtraction, so extreme int values cannot
			// overflow. For example, orders 3 and -1 give 1, which places the -1 brand first.
			return left.order<right.order ? -1 : left.order>right.order ? 1 : 0; 
		}
		
	}

}
