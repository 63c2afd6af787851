/*
 * Serializable pairing of a brand name with the provinces it has stores in. Each ProvinceStore in
 * the list holds that province's stores, and toString includes the list's own text.
 */
package fi.melvono.tfg.datatypes;

import java.io.Serializable;
import java.util.ArrayList;

public class BrandStore implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public ArrayList<ProvinceStore> provinces_stores;
	
	
	public BrandStore(String name,ArrayList<ProvinceStore> provinces_stores){
		this.name=name;
		this.provinces_stores=provinces_stores;
	}
	
	@Override
	public String toString(){
		return "name: "+this.name+" provinces: "+this.provinces_stores;
	}
}
