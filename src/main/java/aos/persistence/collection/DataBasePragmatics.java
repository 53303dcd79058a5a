/*
 * Exposes the Berkeley DB stored map built by DataBaseSemantics as a raw java.util.Map, forwarding
 * every call to getMap(), so each read and write goes to the on-disk store. The typed get and put
 * overloads match the map's String keys and Hashtable values.
 */
package aos.persistence.collection;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataBasePragmatics extends DataBaseSemantics implements Map {

	static Logger PLogger = Logger.getLogger(DataBasePragmatics.class);

	public DataBasePragmatics(String dir) throws Exception {
		super(dir);
	}

	public int size() {
		return getMap().size();
	}

	public boolean isEmpty() {
		return getMap().isEmpty();
	}

	public boolean containsKey(Object key) {
		return getMap().containsKey(key);
	}

	public boolean containsValue(Object value) {
		return getMap().containsValue(value);
	}

	/**
	 * Casts the stored value to Hashtable, the value class the map's serial binding is built for.
	 */
	public Hashtable get(String key) {
		return (Hashtable) getMap().get(key);
	}

	public Object get(Object key) {
		return getMap().get(key);
	}

	public Object put(Object key, Object value) {
		return getMap().put(key, value);
	}

	public Object put(String key, Hashtable value) {
		return getMap().put(key, value);
	}

	public Object remove(Object key) {
		return getMap().remove(key);
	}

	/**
	 * Walks the key set and deletes each key through remove(), logging the entry count before and
	 * after.
	 */
	public void removeAll() {
		PLogger.info("Tries to remove all records... Total Number of Entries:" + getMap().size());
		Map aMap = getMap();
		for (Object aKey : aMap.keySet()) {
			this.remove(aKey);
		}
		PLogger.info("Remaining Number of Entries:" + getMap().size());

	}

	public void putAll(Map map) {
		getMap().putAll(map);
	}

	public void clear() {
		getMap().clear();
	}

	public Set keySet() {
		return getMap().keySet();
	}

	public Collection values() {
		return getMap().values();
	}

	public Set entrySet() {
		return getMap().entrySet();
	}
}
