/*
 * Builds nested hashtables from a JDOM tree, in the shape that Hash2XMLSemantics writes back out.
 * COLLECTION elements become tables whose VALUE is a Vector of child tables. Every other element
 * becomes a table whose VALUE is its text. A thing of class aos.core.AosLink is replaced by the
 * table read from the file its text names.
 */
package aos.dom.util;

import aos.dom.DOMPragmatics;
import aos.dom.DOMSyntax;
import aos.dom.map.resource.ResourcesSyntax;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

public class XML2HashSemantics extends DOMSyntax {

  /**
   * Reads only the first child of elem; later children are ignored, and an element with no
   * children yields null.
   */
  public static Hashtable<String, Serializable> readObject(Element elem, Vector vector) throws Exception {
    Element element;
    
    Iterator it = elem.getChildren().iterator();
    if (it.hasNext()) {
      element = (Element) it.next();
      if (element.getName().equals(COLLECTION)) {
        return readCollection(element);
      } else {
        return readThing(element);
      }
    } else {
      return null;
    }
  }

  /**
   * Children are read in document order, and any child not named COLLECTION is read as a thing
   * whatever its tag.
   */
  static Hashtable<String, Serializable> readCollection(Element elem) throws Exception {
    Hashtable<String, Serializable> hash = new Hashtable<String, Serializable>();
    Vector<Hashtable<String, Serializable>> values = new Vector<Hashtable<String, Serializable>>();
    
    String name = elem.getAttributeValue(NAME);
    String className = elem.getAttributeValue(CLASS);
    
    if (name != null) {
      hash.put(NAME, name);
    }
    if (className != null) {
      hash.put(CLASS, className);
    }
    // The Vector is stored before it is filled; the children added below show up in the table
    // through the same reference.
    hash.put(VALUE, values);
    Element element;
    for (Iterator it = elem.getChildren().iterator(); it.hasNext();) {
      element = (Element) it.next();
      if (element.getName().equals(COLLECTION)) {
        values.add(readCollection(element));
      } else {
        values.add(readThing(element));
      }
    }
    return hash;
  }

  static Hashtable<String, Serializable> readThing(Element elem) throws Exception {
    String value;
    String className;
    String name;
    Hashtable<String, Serializable> hash;

    // getValue gives the concatenated text of the element and all its descendants.
    value = elem.getValue();
    className = elem.getAttributeValue(CLASS);
    name = elem.getAttributeValue(NAME);

    // For a link, the element text is a file path; the loaded table keeps its own CLASS and VALUE,
    // and only NAME comes from the link element.
    if ("aos.core.AosLink".equals(className)) {
      try {
        String dtdData = ResourcesSyntax.getAosDTDData();
        hash = DOMPragmatics.readFromFile(value, dtdData);
      } catch (FileNotFoundException e) {
        // Both failures are rethrown as a plain Exception, the first naming the missing path, and
        // the original exception is not attached as the cause.
        throw new Exception("File in AosLink not found: " + value);
      } catch (Exception e) {
        throw new Exception("Error in AosLink: " + e.toString());
      }
      if (name != null) {
        hash.put(NAME, name);
      }
    } else {
      hash = new Hashtable<String, Serializable>();
      // Hashtable rejects null values, so absent attributes are left out instead of being stored.
      if (name != null) {
        hash.put(NAME, name);
      }
      if (className != null) {
        hash.put(CLASS, className);
      }
      hash.put(VALUE, value);
    }
    return hash;
  }
}
