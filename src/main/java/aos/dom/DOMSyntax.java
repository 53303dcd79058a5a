/*
 * Holds the element and attribute names shared by the DOM reading, writing and validation code.
 */
package aos.dom;

public class DOMSyntax {
  public static String THING = "THING";
  public static String COLLECTION = "COLLECTION";
  public static String DOCUMENT = "DOCUMENT";
  public static String NAME = "name";
  public static String CLASS = "class";
  public static String VALUE = "value";

  public DOMSyntax() {
  }

}
