package aos.dom.map;

import java.util.Hashtable;

/**
 *
 * Pragmatics/protocol implementation of the MAP Domain (Map Aos Package)
 * This is the application layer or external interface to the MAP Domain.
 *
 */
public class MapPragmatics extends MapSemantics {

    /**
     * Converts a Hashtable structure into a plain Java object.
     * 
     * 
     * @param hash
     *            a Hashtable structure with the data memberes of the Java
     *            object to create
     * @return a Java object
     */
    public static Object convertHash2Object(Hashtable hash) throws Exception{
	// Delegates to hash2Object, which is synchronized on the MapSemantics class, so concurrent
	// conversions run one at a time.
	return hash2Object(hash);
    }

    /**
     * Converts a Java object into a hashtable structure.
     * 
     * @param obj
     *            a Java object
     * @param name
     *            of the new hashtable created
     * @return a hashtable structure representation of a Java object
     */
    public static Hashtable convertObject2Hash(Object obj,String name) throws Exception{
	// obj must not be null, because its runtime class selects the map file.
	return object2Hash(obj,name,obj.getClass());
    }
}
