/*
 * Lowest grouping level: a type name and its VasProduct list, kept as passed; toString prints
 * every product.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;
import java.util.ArrayList;

public class VasType implements Serializable {
	private static final long serialVersionUID = 1L;

	public String vas_type;
    public ArrayList<VasProduct> vas_products;

	public VasType(String vas_type, ArrayList<VasProduct> vas_products) {
        this.vas_type = vas_type;
        this.vas_products = vas_products;
    }
    public String toString(){
        return "type_name: "+vas_type+" products: "+vas_products;
    }
}
