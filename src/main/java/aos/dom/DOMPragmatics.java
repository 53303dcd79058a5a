/*
 * Reads Hashtables from XML held in class resources, files or strings, and writes them back as
 * pretty-printed XML files. Each reader parses into a JDOM document, validates it against a DTD
 * when one is given, then passes the root element to the inherited DOM-to-Hashtable conversion.
 * Validation attaches the DTD to the document and reparses its serialized text with a validating
 * parser. File names carrying the resource prefix are redirected to class-loader resources.
 */
package aos.dom;

import aos.dom.map.resource.ResourcesSyntax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DOMPragmatics extends DOMSemantics {

  /**
   * The name is resolved through the class's getResourceAsStream, so a name without a leading
   * slash is looked up relative to that class's package.
   */
  static public Hashtable readFromResource(
    Class aClass,
    String aFileName,
    String dtd)
    throws Exception {
    try {
      InputStream in = aClass.getResourceAsStream(aFileName);
      Document doc = getJDOMDocument(in, aFileName, dtd);
      Element elem = doc.getRootElement();
      return fromDOMToHash(elem);
    } catch (Exception ex) {
      // Every failure in this method, whether it comes from parsing or from validation, is
      // rethrown with this message, and only the cause's message text is carried over.
      throw new Exception(
        "Not found map file '"
          + aFileName
          + "' in resource '"
          + aClass
          + "'."
          + "Details:"
          + ex.getMessage());
    }
  }

  /**
  * Reads a Java Hashtable from a File
  *
  * @param  aFileName  file with the Hashtable definition
  *
  * @exception Exception
  */

  static public Hashtable readFromFile(String aFileName) throws Exception {
    // Uses the application DTD by default; call the two-argument form with a null DTD to skip
    // validation.
    String dtdData = ResourcesSyntax.getAosDTDData();
    return readFromFile(aFileName, dtdData);
  }

  static public Hashtable readFromFile(String aFileName, String dtd)
    throws Exception {
    aFileName = aFileName.trim();
    // Resource names have the form <PROTO_RESOURCE><class name>/<resource name>
    if (aFileName.startsWith(ResourcesSyntax.PROTO_RESOURCE)) {
      aFileName = aFileName.substring(ResourcesSyntax.PROTO_RESOURCE.length());
      // For example "<prefix>pkg.Cls/maps/m.xml" loads resource "maps/m.xml" through class
      // pkg.Cls; with no slash, indexOf returns -1 and substring throws.
      int indexSlash = aFileName.indexOf("/");
      String resourceClassName = aFileName.substring(0, indexSlash);
      String resourceName = aFileName.substring(indexSlash + 1);
      return readFromResource(
        Class.forName(resourceClassName),
        resourceName,
        dtd);
    } else {
      // A name without the prefix is treated as a path on the file system.
      Document doc = getJDOMDocument(aFileName, dtd);
      Element elem = doc.getRootElement();
      return fromDOMToHash(elem);
    }
  }

  /**
   * Parses the string directly, with no file or resource lookup; a null DTD skips validation.
   */
  static public Hashtable readFromXML(String xml, String dtd) throws Exception {
    Document doc = getJDOMDocumentXML(xml, dtd);
    Element elem = doc.getRootElement();
    return fromDOMToHash(elem);
  }

  static public void writeToFile(Hashtable anObj, String aFileName)
    throws Exception {
    // The Hashtable is wrapped under a DOCUMENT root, which matches the root name that validation
    // expects when the file is read back.
    Element docRoot = fromHashToDOM(anObj, aFileName);
    Document aDoc = new Document(docRoot);
    // The stream is opened before the try block, so finally closes it whenever it was opened, even
    // when writing fails.
    FileOutputStream fileOutStream = new FileOutputStream(aFileName);
    try {
      XMLOutputter output = new XMLOutputter();
      output.setFormat(Format.getPrettyFormat());
      output.output(aDoc, fileOutStream);
    } finally {
      fileOutStream.close();
    }
  }

  static private Document getJDOMDocument(
    InputStream io,
    String fileName,
    String dtd)
    throws Exception {
    // The default factory parses without validation; DTD checking happens afterwards in
    // validateDocument on the converted JDOM tree.
    org.w3c.dom.Document aW3CDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(io);
    DOMBuilder builder = new DOMBuilder();
    Document aDocument = builder.build(aW3CDoc);
    try {
      if (dtd != null) {
        validateDocument(aDocument, dtd);
      }
    } catch (Exception e) {
      throw new Exception(
        "Error on validating resource "
          + fileName
          + ", "
          + e.toString());
    }
    return aDocument;
  }

  static private Document getJDOMDocumentXML(String xml, String dtd)
    throws Exception {
    // Parses without validation here; the DTD is checked later, after external entities are turned
    // off below.
    SAXBuilder builder = new SAXBuilder(false);
    // Do not resolve external entities from the given XML string
    builder.setFeature(
      "http://xml.org/sax/features/external-general-entities",
      false);
    builder.setFeature(
      "http://xml.org/sax/features/external-parameter-entities",
      false);
    StringReader sr = new StringReader(xml);
    Document aDocument = builder.build(sr);
    try {
      if (dtd != null) {
        validateDocument(aDocument, dtd);
      }
    } catch (Exception e) {
      throw new Exception(
        "Error on validating xml string " + xml + ", " + e.toString());
    }
    return aDocument;
  }

  static private Document getJDOMDocument(String fileName, String dtd)
    throws Exception {
    File file = new File(fileName);
    org.w3c.dom.Document aW3CDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    DOMBuilder builder = new DOMBuilder();
    Document aDocument = builder.build(aW3CDoc);
    try {
      if (dtd != null) {
        validateDocument(aDocument, dtd);
      }
    } catch (Exception e) {
      System.out.println(dtd);
      throw new Exception(
        "Error on validating file " + fileName + ", " + e.toString());
    }
    return aDocument;
  }

  /*
   * Attaches the DTD as internal subset, serializes the document and
   * parses it again with a validating parser; throws if it is invalid.
   */
  static private boolean validateDocument(Document jdoc, String dtd)
    throws Exception {
    // Mutates the caller's document: its doctype is replaced and names DOCUMENT as root, so a
    // document with any other root element name fails validation.
    DocType docType = new DocType(DOCUMENT);
    docType.setInternalSubset(dtd);
    jdoc.setDocType(docType);

    // The validating build throws on the first validity error; the rebuilt document is discarded,
    // so reaching the return means the document is valid.
    SAXBuilder builder = new SAXBuilder(true);
    XMLOutputter outputter = new XMLOutputter();
    String xml = outputter.outputString(jdoc);
    StringReader sr = new StringReader(xml);
    builder.build(sr);
    return true;
  }

  /**
   * DTD text built from the shared tag names: a COLLECTION element holds any number of THING
   * elements, and each THING contains only text.
   */
  public static String xml_grammar =
    "<!ELEMENT "
      + COLLECTION
      + " ("
      + THING
      + ")*"
      + ">"
      + "<!ATTLIST "
      + COLLECTION
      + " type name class>"
      + "<!ELEMENT "
      + THING
      + " (#PCDATA)>"
      + "<!ATTLIST "
      + THING
      + " type name class>";

}
