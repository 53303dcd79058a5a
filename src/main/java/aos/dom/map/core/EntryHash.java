package aos.dom.map.core;

/**
 * One key-value pair of a {@link Hashtable}.
 */
public class EntryHash {
	public Object key;
	public Object value;

	public EntryHash() {
	}

	public EntryHash(Object key, Object value) {
		this.key = key;
		this.value = value;
	}
}
