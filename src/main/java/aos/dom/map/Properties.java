/*
 * Builds the set of Property descriptors for one map file and, when given a node hashtable,
 * decodes each child node into a property value. The two-argument constructor reads the PROPERTY
 * entries and their get/set sub-entries. The three-argument one adds constructor parameters, then
 * calls fill, which recurses into MapSemantics.hash2Object for each child. A property named
 * "entry" acts as a template for collection elements: fill clones it under each numeric child
 * name.
 */
package aos.dom.map;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Maps property name to Property, sorted by name, so properties are applied alphabetically rather
 * than in map-file order. Numeric names (collection entries) come first, in numeric order, so "2"
 * comes before "10".
 */
class Properties extends TreeMap {
	private static final Comparator<String> NAME_ORDER = new Comparator<String>() {
		public int compare(String a, String b) {
			boolean aNumber = MapSyntax.isInteger(a), bNumber = MapSyntax.isInteger(b);
			if (aNumber && bNumber) return Integer.valueOf(a).compareTo(Integer.valueOf(b));
			if (aNumber != bNumber) return aNumber ? -1 : 1;
			return a.compareTo(b);
		}
	};

	/**
	 * With a node given, a property that has no matching child is skipped unless it is "entry". A
	 * matching child's aos class is recorded, but the Java class named on the map entry is set
	 * last and replaces the one setAosClass derived.
	 */
	public Properties(Collection cMap, Hashtable hashObj)
			throws Exception {
		super(NAME_ORDER);
		Iterator it = cMap.iterator();
		while (it.hasNext()) {
			Hashtable hash = (Hashtable) it.next();
			if (hash.containsKey(MapSyntax.NAME) && hash.containsValue(MapSyntax.PROPERTY)) {
				Collection params =(Collection)hash.get(MapSemantics.VALUE);
				
				Iterator eParams = params.iterator();
				while (eParams.hasNext()) {
					Hashtable hashProp = (Hashtable) eParams.next();
					Property property = new Property();
					property.setName((String) hashProp.get(MapSyntax.NAME));
					if (hashObj != null) {
						String aosClass = getAosClassFromHashObj(hashObj,
								property.getName());
						if(aosClass == null){
							if(!property.getName().equals(MapSyntax.COLLECTION_ENTRY))
								continue;
						}else{
						  property.setAosClass(aosClass);
						}
					}
					
					Object hashPropValue = hashProp.get(MapSemantics.VALUE);
					if(hashPropValue instanceof Collection){
					Collection vGetSet = (Collection)hashPropValue;
					Iterator eGetSet = vGetSet.iterator();
					while (eGetSet.hasNext()) {
						Hashtable itemGetSet = (Hashtable) eGetSet.next();
						String getOrSet = (String) itemGetSet.get(MapSyntax.NAME);
						String setOrGetJavaClassName = (String) itemGetSet
								.get(MapSyntax.CLASS);
						String getOrSetValue = (String) itemGetSet.get(MapSemantics.VALUE);
						// An empty accessor value means the default name: property "color" gives
						// "getColor" or "setColor". A non-empty value is used exactly as written,
						// and either accessor marks the property as not a field.
						boolean hasDefaultNameGetOrSet=(getOrSetValue.length()==0);
						if(hasDefaultNameGetOrSet){
							getOrSetValue=property.getName().substring(0, 1).toUpperCase()+property.getName().substring(1, property.getName().length());
						}
						if (getOrSet.equals(MapSyntax.GET)) {							
							property.setGetMethodName(!hasDefaultNameGetOrSet?getOrSetValue:MapSyntax.GET+getOrSetValue);
							property.setField(false);
							property.setGetClassName(setOrGetJavaClassName);
							
						} else if (getOrSet.equals(MapSyntax.SET)) {
							property.setSetMethodName(!hasDefaultNameGetOrSet?getOrSetValue:MapSyntax.SET+getOrSetValue);
							property.setField(false);
							property
									.setSetClassName(setOrGetJavaClassName);
						}
					}
					}
					property.setJavaClassName((String) hashProp.get(MapSyntax.CLASS));
					put(property.getName(), property);
				}
			}
		}
	}

	/**
	 * Constructor names that are not declared properties get bare entries so fill can give them
	 * values; CONTENT never becomes a property. fill runs only when at least one property exists.
	 */
	public Properties(Collection cMap, Hashtable hashObj, String[] constructor)
			throws Exception {
		this(cMap,hashObj);
		for (int i = 0; i < constructor.length; i++) {
			if (!constructor[i].equals(MapSyntax.CONTENT) && !containsKey(constructor[i])) {
				Property property = new Property();
				property.setName(constructor[i]);
				put(property.getName(), property);
			}
		}
		if (size() > 0)
			fill(hashObj);
	}

	/**
	 * Returns the class of the child named propName, or null when no child has that name; it
	 * throws when the node's value is not a Vector.
	 */
	String getAosClassFromHashObj(Hashtable hashObj,
			String propName) throws Exception {
		Object value = hashObj.get(MapSemantics.VALUE);
		if(!(value instanceof Vector))throw new Exception("Not found aosClass for property "+propName);
		Vector v = (Vector)value;
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable hashThing = (Hashtable) e.nextElement();
			String name = (String) hashThing.get(MapSyntax.NAME);
			String aosClassName = (String) hashThing.get(MapSyntax.CLASS);
			if (name.equals(propName))
				return aosClassName;
		}
		return null;
	}

	/**
	 * Each child is matched to a property by name and decoded with hash2Object, using the declared
	 * Java class when one is known and otherwise the child's own class. An unmatched child throws
	 * with the name of the map file.
	 */
	void fill(Hashtable hashObj) throws Exception {
		Object value = hashObj.get(MapSemantics.VALUE);
		if(!(value instanceof Vector)) return;
		Vector v = (Vector)value;
		Iterator it = v.iterator();
		int entryCount=0;
		while (it.hasNext()) {
			Hashtable hashThing = (Hashtable) it.next();
			String name = (String) hashThing.get(MapSyntax.NAME);
			String aosClassName = (String) hashThing.get(MapSyntax.CLASS);
			Property prop = (Property) get(name);
			// A numeric name takes a clone of the "entry" template under that name: children "0"
			// and "1" become properties "0" and "1". After any numeric child, the template is
			// removed at the end.
			if(MapSyntax.isInteger(name)){
				prop =(Property) get(MapSyntax.COLLECTION_ENTRY);			
				entryCount++;
				if(prop!=null){
					Property copy = (Property)prop.clone();
					copy.setName(name);
					put(copy.getName(),copy);
					prop=copy;
				}
			}
			if(prop==null){
				throw new Exception("Property '"+name+"' not defined on map file '"+hashObj.get(MapSyntax.CLASS)+".xml'.");
			}
			Object obj = null;
			if (prop.getJavaClassName() != null) {
				obj = MapSemantics.hash2Object(
						hashThing, prop.getJavaClassName());
			} else {
				prop.setAosClass(aosClassName);
				obj = MapSemantics.hash2Object(hashThing);
			}
			prop.setValue(obj);
			// A child literally named "entry" is also stored under the next count, e.g. as "2"
			// after two numeric children.
			if(prop.getName().equals(MapSyntax.COLLECTION_ENTRY)){
				Property copy = (Property)prop.clone();
				copy.setName(String.valueOf(entryCount++));
				put(copy.getName(),copy);				
			}
		}
		if(entryCount!=0)remove(MapSyntax.COLLECTION_ENTRY);
	}
}
