/*
 * Orders strings alphabetically ignoring case, for sorting interpreter binding names.
 */
package aos.lang.jython;

import java.util.Comparator;

@Deprecated public class JythonLocalsComparator implements Comparator<String>{
   @Override
   public int compare(String key1, String key2) {
      return key1.compareToIgnoreCase(key2);
   }
}
