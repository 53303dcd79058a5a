/*
 * Converts Java objects to a nested Hashtable form and back by reflection, guided by one XML map
 * file per aos class that getHashMap loads. object2Hash builds a node holding name, class (the aos
 * class bound to the Java type) and value. The value is the object's toString text when the map
 * declares no properties, or else a Vector of child nodes built recursively, one per property.
 * hash2Object goes the other way: it loads the map named by the node's class, builds the instance
 * with a no-arg, multi-argument or single String constructor, then applies each property by setter
 * or field. Properties.fill calls hash2Object for every child node, so decoding recurses through
 * that class.
 */
package aos.dom.map;

import aos.dom.DOMPragmatics;
import aos.dom.map.resource.ResourcesSyntax;
import aos.lang.opn.OPNet;
import aos.lang.opn.OPNetModelFactory;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 
 * 
 * Semantics implementation of the MAP Domain (Map Aos Package)
 * 
 */
public class MapSemantics extends MapSyntax {
	static Logger PLogger = Logger.getRootLogger();

	/**
	 * A resource class whose read throws is ignored, and a later resource can replace an earlier
	 * result; the method fails with the class name in the message only when no resource produced a
	 * table.
	 */
	static Hashtable getHashMap(String className)
			throws Exception {
		String dtdMap = ResourcesSyntax.getAosDTDMap();
		Hashtable hash = null;
		// the last resource class that provides the map file wins
		for (Class aClassResource : MapSyntax.getMAPS_CLASS_RESOURCES()) {
			try {
				hash  = DOMPragmatics.readFromResource(
						aClassResource, className + ".xml", dtdMap);
			} catch (Exception e) {
			}
		}
		if (hash == null)
			throw new Exception("Not found class map file: " + className);
		return hash;
	}

	/**
	 * Finds the map entry whose values include CONSTRUCTOR and splits its value on commas into
	 * trimmed parameter names, so "x, y" gives {"x", "y"}. An empty array means no such entry
	 * exists, and hash2Object then uses the no-arg constructor.
	 */
	static String[] getConstrutorValue(Vector v) {
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable hash = (Hashtable) e.nextElement();
			if (hash.containsKey(NAME) && hash.containsValue(CONSTRUCTOR)) {
				StringTokenizer tk = new StringTokenizer(hash.get(VALUE)
						.toString(), ",");
				String[] params = new String[tk.countTokens()];
				int i = 0;
				while (tk.hasMoreTokens()) {
					params[i] = tk.nextToken().trim();
					i++;
				}
				return params;
			}
		}
		return new String[0];
	}

	/**
	 * Converts a Java object into a hashtable structure.
	 * 
	 * @param obj
	 *            a Java object
	 * @param name
	 *            of the new hashtable created
	 * @param javaClazz
	 *            class type of the obj
	 * @return a hashtable structure representation of a Java object
	 */
	public static Hashtable<String, Serializable> object2Hash(Object obj,
			String name, Class javaClazz) throws Exception {
		// Every Hashtable or other Map is wrapped in the package's core Hashtable type and
		// converted as that class, so all maps share one map file.
		if(obj instanceof Hashtable){
		    obj= new aos.dom.map.core.Hashtable((java.util.Hashtable)obj );
		    javaClazz = aos.dom.map.core.Hashtable.class;
		}else if(obj instanceof Map){
			obj=new aos.dom.map.core.Hashtable((java.util.Map)obj);
		    javaClazz = aos.dom.map.core.Hashtable.class;
		}
		
		// A missing binding is only logged here; the map lookup below is still attempted with it.
		String aosClass = ResourcesSyntax.getJavaAosClassBind(javaClazz);
		if((aosClass == null)){
			PLogger.warn("Cannot find aosClass for "+javaClazz.getName());
		}else if(aosClass.equals("aos.lang.Map")){
			PLogger.info("Again: "+javaClazz.getName());
		}
		Hashtable map = getHashMap(aosClass);
		String className = map.get(CLASS).toString();
		Collection values = (Collection) map.get(VALUE);
		// The object hash is null, so every property the map file declares is kept and none is
		// filled from data.
		Properties props = new Properties(values, null);
		Hashtable<String, Serializable> hash = new Hashtable<String, Serializable>();
		Vector<Hashtable<String, Serializable>> vector = new Vector<Hashtable<String, Serializable>>();
		// A null name fails the instanceof test and gets DEFAULT_STRING_FOR_NULL_NAME; a non-null
		// name must pass acceptableKeyString or the conversion throws.
		if (name instanceof String) {
			if (!acceptableKeyString(name)) {
				PLogger.warn(" Fails to convert object to hash.");
				throw new Exception();
			}
			hash.put(NAME, name);
		} else {
			hash.put(NAME, DEFAULT_STRING_FOR_NULL_NAME);
		}
		hash.put(CLASS, aosClass);
		// The vector is stored before it is filled, and the loop below adds children to that same
		// Vector.
		if (props.isEmpty())
			hash.put(VALUE, obj.toString());
		else
			hash.put(VALUE, vector);
		Iterator eProps = props.values().iterator();
		// The map's class entry may carry a ".TYPE" suffix, which classForName strips before
		// loading.
		Class classOfNewObj = classForName(className);
		while (eProps.hasNext()) {
			Property prop = (Property) eProps.next();
			Class propClassType = null;
			// A declared getter is preferred to reading the field, and its return type becomes the
			// declared type of the property.
			if (prop.getGetmethodName() != null) {
				Class[] classEmpty = new Class[0];
				Object[] objEmpty = new Object[0];
				String getmethodName = prop.getGetmethodName();
				prop.setValue(classOfNewObj.getMethod(getmethodName, classEmpty)
						.invoke(obj, objEmpty));
				propClassType = classOfNewObj.getMethod(getmethodName,
							classEmpty).getReturnType();
			} else if(prop.isField()) {
				// The field is looked up through superclasses, made accessible only for the read,
				// and then reset.
				String fieldName = prop.getName();
				Field aField = ReflectionUtility.getFieldFromSuper(classOfNewObj,
						fieldName);
				aField.setAccessible(true);
				prop.setValue(aField.get(obj));
				propClassType = aField.getType();
				aField.setAccessible(false);
			}
			// A property whose value is null produces no child node, so it is absent from the
			// output.
			if (prop.getValue() != null) {
				if (propClassType.isArray()) {
					int size = Array.getLength(prop.getValue());
					// Each element becomes a child named by its index ("0", "1", ...) and is
					// converted using its own runtime class; a null element is skipped.
					for (int i = 0; i < size; i++) {
						Object objItem = Array.get(prop.getValue(), i);
						if (objItem == null) continue;
						vector.add(object2Hash(objItem, String.valueOf(i),
								objItem.getClass()));
					}
				} else {
					// A property declared as Object, or as a type without a map, is converted using
					// its value's runtime class, so the matching map file is chosen.
					propClassType=(propClassType==Object.class || ResourcesSyntax.getJavaAosClassBind(propClassType)==null)?prop.getValue().getClass():propClassType;
					vector.add(object2Hash(prop.getValue(), prop.getName(),
							propClassType));
				}

			}
		}
		return hash;
	}
    /**
     * Strips ".TYPE" before loading, so "java.lang.Integer.TYPE" loads the java.lang.Integer
     * class.
     */
    private static Class classForName(String className) throws ClassNotFoundException{
		if(className.endsWith(".TYPE")){
			return Class.forName(className.replace(".TYPE", ""));
		}
		return  Class.forName(className);
    }
	/**
	 * Converts a Hashtable structure into a plain Java object.
	 * 
	 * @param hash
	 *            a Hashtable structure with the data memberes of the Java
	 *            object to create
	 * @return a Java object
	 */
	public static synchronized Object hash2Object( Hashtable hash)
			throws Exception {
		// The node's class key holds the aos class name, which selects the map file; the map's own
		// class entry names the Java class to instantiate.
		String aosClassName = (String) hash.get(CLASS);
		Hashtable map = getHashMap(aosClassName);
		String className = map.get(CLASS).toString();
		Class newObjClass = ResourcesSyntax.getClassForName(className);
		Vector values = (Vector) map.get(VALUE);
		String[] constructor = getConstrutorValue(values);
		Object value = hash.get(VALUE);
		Properties props = null;
		Object obj = null;
		// With no constructor entry, a no-arg instance is made; when the node's value is an empty
		// Vector, the object is returned without any property work.
		if (constructor.length == 0) {
			obj = newObjClass.newInstance();
			if (value instanceof Vector &&((Vector)value).size() == 0)
				return obj;
		} else if (!constructor[0].equals(CONTENT)) {
			// Properties decodes every child first; each constructor parameter then contributes
			// its value and Java type in the declared order. The same props are reused below, so a
			// constructor property that also has a setter, or still counts as a field, is applied
			// again after construction.
			props = new Properties(values, hash, constructor);
			Class[] argClass = new Class[constructor.length];
			Object[] valueContent = new Object[constructor.length];
			for (int i = 0; i < constructor.length; i++) {
				Property prop = (Property) props.get(constructor[i]);
				valueContent[i] = prop.getValue();
				argClass[i] = prop.getJavaClassType();
			}
			obj = ReflectionUtility.createAnObjectInstanceWithMultipleArguments(
					newObjClass, argClass, valueContent);
		} else {
			// When CONTENT is the first parameter, the node's value text goes to a one-String
			// constructor, e.g. a value "42" becomes new X("42").
			Class[] argClass = new Class[] { String.class };
			String valueContent = (hash.get(VALUE)).toString();
			obj = ReflectionUtility.createAnObjectInstanceFromArguments(
					newObjClass, argClass, valueContent);
		}
		// This runs for the no-arg and CONTENT cases; Properties never adds CONTENT as a property.
		if (props == null)
			props = new Properties(values, hash, constructor);
		Iterator eProps = props.values().iterator();
		while (eProps.hasNext()) {
			Property prop = (Property) eProps.next();
			// A setter is used when one is named, with its argument type from the set class or
			// else the Java class; otherwise a field is written through superclasses.
			if (prop.getSetMethodName() != null) {
				Object[] valueContent = new Object[] { prop.getValue() };
				Class[] argClass = new Class[] { prop.getSetClassType() };
				newObjClass.getMethod(prop.getSetMethodName(), argClass)
						.invoke(obj, valueContent);
			} else if (prop.isField()) {
				Field aField = ReflectionUtility.getFieldFromSuper(newObjClass,
						prop.getName());
				aField.setAccessible(true);
				aField.set(obj, prop.getValue());
				aField.setAccessible(false);
			}

		}
		// An OPNet instance is passed to OPNetModelFactory, and that call's result is returned
		// instead.
		if (obj instanceof OPNet)
			obj = OPNetModelFactory
					.convertHashedOPNToObjectInMemory((OPNet) obj);
		return obj;
	}

	/**
	 * Converts a Hashtable structure into a plain Java object.
	 * 
	 * @param hash
	 *            a Hashtable structure with the data memberes of the Java
	 *            object to create
	 * @return a Java object
	 */
	public static synchronized Object hash2Object( Hashtable hash,
			String javaClassName) throws Exception {
		// Same steps as the one-argument version, except the Java class comes from the caller (a
		// property's declared Java class) instead of the map, and there is no OPNet step.
		String aosClassName = (String) hash.get(CLASS);
		Hashtable map = getHashMap(aosClassName);
		Class newObjClass = ResourcesSyntax.getClassForName(javaClassName);
		Vector values = (Vector) map.get(VALUE);
		String[] constructor = getConstrutorValue(values);
		Object value = hash.get(VALUE);
		Properties props = null;
		Object obj = null;
		if (constructor.length == 0) {
			obj = newObjClass.newInstance();
			if (value instanceof Vector &&((Vector)value).size() == 0)
				return obj;
		} else if (!constructor[0].equals(CONTENT)) {
			props = new Properties(values, hash, constructor);
			Class[] argClass = new Class[constructor.length];
			Object[] valueContent = new Object[constructor.length];
			for (int i = 0; i < constructor.length; i++) {
				Property prop = (Property) props.get(constructor[i]);
				valueContent[i] = prop.getValue();
				argClass[i] = prop.getJavaClassType();
			}
			obj = ReflectionUtility.createAnObjectInstanceWithMultipleArguments(
					newObjClass, argClass, valueContent);
		} else {
			Class[] argClass = new Class[] { String.class };
			String valueContent = (hash.get(VALUE)).toString();
			obj = ReflectionUtility.createAnObjectInstanceFromArguments(
					newObjClass, argClass, valueContent);
		}
		if (props == null)
			props = new Properties(values, hash, constructor);
		Iterator eProps = props.values().iterator();
		while (eProps.hasNext()) {
			Property prop = (Property) eProps.next();
			if (prop.getSetMethodName() != null) {
				Object[] valueContent = new Object[] { prop.getValue() };
				Class[] argClass = new Class[] { prop.getSetClassType() };
				newObjClass.getMethod(prop.getSetMethodName(), argClass)
						.invoke(obj, valueContent);
			} else if (prop.isField()) {
				Field aField = ReflectionUtility.getFieldFromSuper(newObjClass,
						prop.getName());
				aField.setAccessible(true);
				aField.set(obj, prop.getValue());
				aField.setAccessible(false);
			}

		}
		return obj;
	}

}
