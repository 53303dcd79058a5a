/*
 * Copies a map into a new TreeMap, so the copy iterates in sorted key order and drops every entry
 * whose value is null.
 */
package aos;

import java.util.Map;
import java.util.TreeMap;

public class ThingUtil {
  static public <K, V> Map<K, V> createClone(Map<K, V> aMap) {
    Map<K, V> aNewMap = new TreeMap<K, V>();
    for (K key : aMap.keySet()) {
      V value = aMap.get(key);
      if (value != null)
        aNewMap.put(key, value);
    }
    return aNewMap;
  }
}
