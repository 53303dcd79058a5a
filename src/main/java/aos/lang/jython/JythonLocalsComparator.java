package aos.lang.jython;

import java.util.Comparator;

/**
 * Orders keys ignoring case, so "Ab" and "aB" compare equal.
 */
@Deprecated public class JythonLocalsComparator implements Comparator<String>{
   @Override
   public int compare(String obj1, String obj2) {
      String key1 = obj1;
      String key2 = obj2;

      return key1.compareToIgnoreCase(key2);
   }
}
