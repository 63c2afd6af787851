/*
 * Serializable grouping of stores under one province name. BrandStore holds a list of these.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Its stores list is kept by reference as passed in, and toString prints that list's own text.
 */
public class ProvinceStore implements Serializable{

	private static final long serialVersionUID = 1L;
	public String name;
	public ArrayList<Store> stores;
	
	
	public ProvinceStore(String name,ArrayList<Store> stores){
		this.name=name;
		this.stores=stores;
	}
	
	@Override
	public String toString(){
		return "name: "+this.name+" stores: "+this.stores;
	}
}
