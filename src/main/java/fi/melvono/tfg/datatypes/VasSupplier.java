/*
 * Middle level of the product tree: one supplier name and its list of VasType entries, kept as
 * passed and printed in full by toString.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;
import java.util.ArrayList;

public class VasSupplier implements Serializable {
	private static final long serialVersionUID = 1L;

	public String vas_supplier;
    public ArrayList<VasType> vas_types;

	public VasSupplier(String vas_supplier, ArrayList<VasType> vas_types) {
        this.vas_supplier = vas_supplier;
        this.vas_types = vas_types;
    }
    public String toString(){
        return "supplier_name: "+vas_supplier+" types: "+vas_types;
    }
}
