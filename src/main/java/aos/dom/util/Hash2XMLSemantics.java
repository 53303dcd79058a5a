/*
 * Writes a nested hashtable structure into a JDOM tree, the reverse of XML2HashSemantics, using
 * the same NAME, CLASS and VALUE keys. A String value becomes a THING element carrying its text. A
 * Vector value becomes a COLLECTION element, and its entries are written into it recursively. A
 * hashtable with no value is first converted through MapPragmatics and then written again.
 */
package aos.dom.util;

import aos.dom.DOMSyntax;
import aos.dom.map.MapPragmatics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class Hash2XMLSemantics extends DOMSyntax {
  
  // Declaring the class parameters
  static Logger PLogger = Logger.getLogger(Hash2XMLSemantics.class);

  /**
   * Appends at most one child element, with its subtree, to container for hash; NAME and CLASS
   * become attributes only when present.
   */
  public static void dumpObject(Hashtable hash, Element container) {
    Element t_element;
    Element g_element;
    Object value;
    String name;
    String className;
    Object anObj;
    
    value = hash.get(VALUE);       // It reads the Thing Value or the Thing List
    name = (String) hash.get(NAME);
    className = (String) hash.get(CLASS);
    
    if (value instanceof String) {
      t_element = new Element(THING);    
      container.addContent(t_element);
      if (name != null) {  
        t_element.setAttribute(NAME, name);
      }
      if (className != null) {  
        t_element.setAttribute(CLASS, className);  
      }
      t_element.setText((String) value);
    } else if (value instanceof Vector) {
      g_element = new Element(COLLECTION);
      container.addContent(g_element);
      if (name != null) {
        g_element.setAttribute(NAME, name);  
      }
      if (className != null) {
        g_element.setAttribute(CLASS, className);  
      }
      Enumeration values = ((Vector) value).elements();
      while (values.hasMoreElements()) {
        // Every entry of the Vector must itself be a Hashtable, or this cast throws
        // ClassCastException.
        Hashtable v = (Hashtable) values.nextElement();
        Hash2XMLSemantics.dumpObject(v, g_element);   // It calls itself
      }
    } else if (value instanceof Object) {                   
        // Any non-null value other than a String or Vector lands here, and nothing is added to
        // container for it.
        PLogger.warn("Class not implemented:" + value.getClass().getName());          
    } else {
      // Only reached when get returned null, that is, when hash has no VALUE entry.
      PLogger.log(Level.INFO,"This Hashtable does not follow the standard format:");
      PLogger.info("Original hashtable: " + hash + "\n");
      try {
        anObj = MapPragmatics.convertObject2Hash(hash,null);          
        PLogger.info("Converted hashtable into object: " + anObj + "\n");
        Hash2XMLSemantics.dumpObject((Hashtable)anObj, container);       
      } catch (Exception e) {
        // A failed conversion is logged and this hash is skipped, leaving container unchanged.
        PLogger.error(e,e);
      }      
    }   
  }
}
