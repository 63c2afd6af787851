package fi.melvono.tfg.xml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects each element named parsetag, matched case-insensitively, as a map from child tag name
 * to its text; do-not-parse children are stored as raw markup. Results are static, shared by all
 * instances.
 */
public class XMLHandler extends DefaultHandler{
	// The xml is parsed to vector result with hashtables as values 
	// The hashtable presents a tag with it's value
	private static Vector<Hashtable<String, String>> result = null;
	
	// duplicate tags are saved to another Vector.
	// each element of the Vector represents a result-tags duplicates
	// each element has a hashtable which maps a duplicated tag name to the list of new names given to its duplicates.
	// if a tag has two duplicates then the duplicates are saved to the result hashtable as tagname2 and tagname3.
	// example if result vector element has hashtable with the tag names;
	// user, car, car, car, house, childs 
	// then the duplicates hashtable for it is:
	// {car=[car2, car3]}
	private static Vector<Hashtable<String, ArrayList<String>>> result_duplicate_tags = null;
	
	private int current_tag_num;
	// boolean to tell us if we are within some tag
	private boolean in_tag = false;
	// boolean to tell us if we are in do not parse mode
	private boolean in_do_not_parse_tag = false;
	
	// currentvalue will contain the tag name and value during parsing
	private Hashtable<String, String> currentValue = null;
	// currentstring we use to save the value of a text between the beginning and ending tag
	private String currentString = "";
	private String parsetag = "";
	private String xml_content = "";
	
	private ArrayList<String> do_not_parse_list = new ArrayList<String>();
	private String current_do_not_parse_tag = "";

	// result can be obtained by calling this function
	public static Vector<Hashtable<String, String>> getResult(){
		return result;
	}
	public static Vector<Hashtable<String, ArrayList<String>>> getResultDuplicateTags(){
		return result_duplicate_tags;
	}
	public void setParseTag(String parsetag){
		this.parsetag = parsetag; 
	}
	public void addDoNotParse(String tag){
		do_not_parse_list.add(tag);
	}
	// creates a new empty result vector and one for duplicates
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = new Vector<Hashtable<String,String>>();
		result_duplicate_tags = new Vector<Hashtable<String,ArrayList<String>>>();
		// Starts at -1 so the first parsetag element gets index 0, matching its entry in
		// result_duplicate_tags.
		current_tag_num = -1;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
		// text before a nested tag of raw content is kept with it
		if(in_do_not_parse_tag) xml_content += currentString;
		// empty the str, feel free to dismiss the white spaces between the tags, we dont need them 
		currentString = "";	
		if(!in_do_not_parse_tag){
			if (localName.equalsIgnoreCase(parsetag)){
				in_tag = true;
				current_tag_num++;
				result_duplicate_tags.add(new Hashtable<String, ArrayList<String>>());
				currentValue = new Hashtable<String, String>();
			}
			else if(in_tag && do_not_parse_list.contains(new String(localName))){
				in_do_not_parse_tag = true;
				current_do_not_parse_tag = localName;
				xml_content = "";
			}
		}
		if(in_do_not_parse_tag){
			// Only the tag name is copied; attributes are dropped.
			xml_content += "<"+localName+">";
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase(parsetag)){
			if(!in_do_not_parse_tag){
				result.add(currentValue);
				in_tag = false;
			}
			else{
				// A parsetag nested in raw content is kept as markup instead of ending the record.
				xml_content += currentString + "</"+localName+">";
				currentString = "";
			}
		}
		else if (in_tag){
			if(!in_do_not_parse_tag){
				if(!currentValue.containsKey(localName)){
					// currentString is cleared here, so a child containing nested elements gets
					// only the text after its last nested end tag.
					currentValue.put(localName, currentString);
					currentString = "";	
				}
				else{//Duplicates with additional numbers beginning from 2
					String new_name;
					if(result_duplicate_tags.get(current_tag_num).containsKey(localName)){
						ArrayList<String> temp = result_duplicate_tags.get(current_tag_num).get(localName);
						// Suffixes start at 2: with [car2] already listed the next one is car3.
						new_name = localName+(temp.size()+2);
						temp.add(new_name);
					}
					else{
						ArrayList<String> temp = new ArrayList<String>();
						new_name = localName+(temp.size()+2);
						temp.add(new_name);
						result_duplicate_tags.get(current_tag_num).put(localName, temp);
					}
					currentValue.put(new_name, currentString);
					currentString = "";
				}
			}
			else if(localName.equalsIgnoreCase(current_do_not_parse_tag)){
				// Text is appended before each nested tag and at each end tag, so <a>x<b>y</b>z</a> is
				// stored as it came.
				xml_content += currentString + "</"+localName+">";
				in_do_not_parse_tag = false;
				current_do_not_parse_tag = "";
				if(!currentValue.containsKey(localName)){
					currentValue.put(localName, xml_content);
					xml_content = "";	
				}
				else{//Duplicates with additional numbers beginning from 2
					String new_name;
					if(result_duplicate_tags.get(current_tag_num).containsKey(localName)){
						ArrayList<String> temp = result_duplicate_tags.get(current_tag_num).get(localName);
						new_name = localName+(temp.size()+2);
						temp.add(new_name);
					}
					else{
						ArrayList<String> temp = new ArrayList<String>();
						new_name = localName+(temp.size()+2);
						temp.add(new_name);
						result_duplicate_tags.get(current_tag_num).put(localName, temp);
					}
					currentValue.put(new_name, xml_content);
					xml_content = "";
				}
			}
			else{
				xml_content += currentString + "</"+localName+">";
				currentString = "";
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// A text node may arrive in several calls, so pieces are concatenated.
		currentString += new String(ch, start, length);
	}
}
