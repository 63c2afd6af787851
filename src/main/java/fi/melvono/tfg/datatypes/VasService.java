/*
 * Top of the product tree: a service name and its suppliers, with the list kept as passed, and
 * toString printing the whole nested tree.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;
import java.util.ArrayList;

public class VasService implements Serializable {
	private static final long serialVersionUID = 1L;

	public String vas_service;
    public ArrayList<VasSupplier> vas_suppliers;

	public VasService(String service_name, ArrayList<VasSupplier> suppliers) {
        this.vas_service = service_name;
        this.vas_suppliers = suppliers;
    }
    public String toString(){
        return "service_name: "+vas_service+" suppliers: "+vas_suppliers;
    }
}
