package fi.melvono.tfg.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SAXParser {
	@SuppressWarnings("unchecked")
	public static Hashtable<String, Object> parseXML(String toparse, String parsetag, ArrayList<String> do_not_parse_tags){
		Hashtable<String, Object> toreturn = new Hashtable<String, Object>();
		Vector<Hashtable<String, String>> result = new Vector<Hashtable<String,String>>();
		Vector<Hashtable<String, ArrayList<String>>> duplicates = new Vector<Hashtable<String,ArrayList<String>>>();
		try{

			// First, we need a parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// XMLHandler matches elements by their local name, which only a namespace-aware parser gives
			spf.setNamespaceAware(true);
			javax.xml.parsers.SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities
			try{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(Exception e){
				// the reader does not support these features
			}
			XMLHandler myXMLHandler = new XMLHandler();
			myXMLHandler.setParseTag(parsetag);
			if(do_not_parse_tags != null){
				for(int i=0; i<do_not_parse_tags.size(); i++){
					myXMLHandler.addDoNotParse(do_not_parse_tags.get(i));
				}
			}
			xr.setContentHandler(myXMLHandler);
			xr.parse(new InputSource(new ByteArrayInputStream(toparse.getBytes())));
			// What happened during parsing the xml ? 
			result = XMLHandler.getResult();
			duplicates = XMLHandler.getResultDuplicateTags();
		}
		catch(Exception e){
			// Failures, including a null toparse, are only printed, and empty results are returned.
			System.out.println("XML Pasing Excpetion = " + e);
		}
		toreturn.put("result", result);
		toreturn.put("duplicates", duplicates);
		return toreturn;
	}	
}
