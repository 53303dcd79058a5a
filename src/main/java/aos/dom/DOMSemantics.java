/*
 * Converts between JDOM element trees and Hashtables by delegating each direction to the util
 * helpers; the write direction puts the result under a new DOCUMENT root element.
 */
package aos.dom;

import aos.dom.util.Hash2XMLSemantics;
import aos.dom.util.XML2HashSemantics;

import java.util.Hashtable;

import org.jdom.Element;

public class DOMSemantics extends DOMSyntax {

  static public Hashtable fromDOMToHash(org.jdom.Element container)
    throws Exception {

    return XML2HashSemantics.readObject(container, null);
  }

  static public Element fromHashToDOM(Hashtable obj, String name)
    throws Exception {
    Element docRoot = new Element(DOCUMENT);
    Hash2XMLSemantics.dumpObject(obj, docRoot);
    return docRoot;
  }
}
