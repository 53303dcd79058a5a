/*
 * Holds the key names and keyword values shared by the map code: the keys of each node hashtable
 * and the entry names used in map files. It also has three helpers: the lazily built list of
 * resource classes searched for map files, an integer test that marks collection element names,
 * and the key check that object2Hash applies to node names.
 */
package aos.dom.map;

import aos.dom.DOMSyntax;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 * 
 * Syntax implementation of the MAP Domain (Map Aos Package)
 * 
 */
public class MapSyntax extends DOMSyntax {
	public static Logger PLogger = Logger.getLogger(MapSyntax.class);

	public static final String CONTENT = "CONTENT";

	public static final String MAP = "MAP";

	public static final String CONSTRUCTOR = "CONSTRUCTOR";

	public static final String PROPERTY = "PROPERTY";

	public static final String CLASS = "class";

	public static final String ISBEAN = "isBean";

	public static final String PARAMETERS = "parameters";

	public static final String ADDITEM = "addItem";

	public static final String NAME = "name";

	public static final String GET = "get";

	public static final String SET = "set";
	
	public static final String COLLECTION_ENTRY = "entry";

	public static final String DEFAULT_STRING_FOR_NULL_NAME = "NULL";

	/**
	 * Stays null until the first call to getMAPS_CLASS_RESOURCES, which fills it.
	 */
	static Class[] MAPS_CLASS_RESOURCES;

	/**
	 * Loads two resource classes by name and logs and skips any that is missing, so the array can
	 * be shorter. Their order matters because getHashMap lets a later class override an earlier
	 * one.
	 */
	public static Class[] getMAPS_CLASS_RESOURCES() {
		if (MAPS_CLASS_RESOURCES == null) {
			String[] strClass = new String[] {
					"aos.dom.map.resource.ResourcesSyntax",
					"aos.gui.map.resource.ResourcesSyntax" };
			ArrayList<Class> list = new ArrayList<Class>();
			for (int i = 0; i < strClass.length; i++) {
				try {
					Class clazz = Class.forName(strClass[i]);
					list.add(clazz);
					PLogger.debug("Resource class loaded! " + strClass[i]);
				} catch (ClassNotFoundException e) {
					PLogger.error("Resource class " + strClass[i]
							+ " NOT FOUND!");
				}
				MAPS_CLASS_RESOURCES = new Class[list.size()];
				list.toArray(MAPS_CLASS_RESOURCES);
			}
		}
		return MAPS_CLASS_RESOURCES;
	}

	/**
	 * True when Integer.parseInt accepts the text: "10" and "-3" pass, while "1.5", "" and null do
	 * not.
	 */
	public static boolean isInteger(String strNUmber) {
		try {
			Integer.parseInt(strNUmber);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only ASCII letters, digits and underscores match, and the empty string also passes because
	 * the pattern uses "*". A null key throws inside the matcher, which the catch turns into
	 * false.
	 */
	public static boolean acceptableKeyString(String keyString) {
		try {
			Pattern p = Pattern.compile("[a-zA-Z_0-9]*");
			Matcher m = p.matcher(keyString);
			boolean b = m.matches();
			if (!b) {
				PLogger.warn(" Failed to qualify \"" + keyString
						+ "\" as a key String");
				if(!keyString.trim().equals(keyString)){
				 PLogger.info("\""+keyString+"\" contains whitespaces at either ends.");	
				}
			}
			return b;
		} catch (Exception e) {
			PLogger.fatal(" Failed to qualify \"" + keyString
					+ "\" as a key String");
			return false;
		}
	}
}
