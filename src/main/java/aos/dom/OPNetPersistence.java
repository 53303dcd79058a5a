/*
 * Converts OPNet models (places, processes, preconditions, postconditions and their property maps)
 * to and from a JDOM XML tree, and exports token data to an Excel workbook through jxl. Writing
 * works top-down: constructElementFromOPNet builds the root, and constructElementFromMap turns
 * each property map into DICT and VAL elements, recursing for points, AlgebraicPropertySets and
 * nested nets. Reading mirrors this, but constructOPNetFromElement creates every place and process
 * before any relationship, because relationships find their endpoints by name in the net being
 * built. Values of any other type are written by toString and come back as strings. All members
 * are static, and the only shared state is the logger.
 */
package aos.dom;

import aos.lang.AlgebraicPropertySet;
import aos.lang.opn.Node;
import aos.lang.opn.OPNet;
import aos.lang.opn.Place;
import aos.lang.opn.PostCondition;
import aos.lang.opn.PreCondition;
import aos.lang.opn.Process;
import aos.lang.opn.Relationship;
import aos.lang.opn.Token;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org._3pq.jgrapht.Edge;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class OPNetPersistence {
	static Logger PLogger = Logger.getLogger(OPNetPersistence.class);

	/**
	 * Attribute names: KEY holds a map key or node name on each VAL and collection DICT, and
	 * JAVA_CLASS records which special value type a VAL holds so that reading can rebuild it.
	 */
	public static final String KEY = "KEY";
	public static final String NAME = "NAME";
	public static final String TYPE = "JAVA_CLASS";
	public static final String SOURCE = "SRC";
	public static final String TARGET = "TRG";
	public static final String TRANSFORMATION_RULES = "T_RULES";
	public static final String EXPRESSION = "EXPRESSION";
	/**
	 * Element names of the XML layout; on reading they are matched ignoring case.
	 */
	public static final String OPNET_ELEMENT_NAME = "OPN_IN_AOS_FORMAT";
	public static final String PROPERTIES_ELEMENT_NAME = "DICT";
	public static final String PROPERTY_ELEMENT_NAME = "VAL";
	public static final String BOOLEAN_ELEMENT_NAME = "BOOLEAN";
	public static final String COMPOSITION_ELEMENT_NAME = "COMPOSITION";
	/**
	 * KEY values that tell apart the four DICT collections under COMPOSITION.
	 */
	public static final String OBJECT_COLLECTION_NAME = "OBJECTS";
	public static final String PROCESS_COLLECTION_NAME = "PROCESSES";
	public static final String PRECONDITION_COLLECTION_NAME = "PRECONDITIONS";
	public static final String POSTCONDITION_COLLECTION_NAME = "POSTCONDITIONS";
	public static final String OBJECT_NAME = "OBJECT";
	public static final String PROCESS_NAME = "PROCESS";
	public static final String PRECONDITION_NAME = "PRECONDITION";
	public static final String POSTCONDITION_NAME = "POSTCONDITION";

	// To break down the java.awt.Point class to a java.util.Map.
	private static Map<String, Integer> point2Hash(Point aPoint) {
		// For example, Point(3, 4) gives {x=3, y=4}, which constructElementFromMap writes as a
		// DICT with two text VALs.
		HashMap<String, Integer> aHash = new HashMap<String, Integer>();
		aHash.put("x", aPoint.x);
		aHash.put("y", aPoint.y);
		return aHash;
	}

	// To restore back the java.awt.Point
	private static Point hash2Point(Map aHash) {
		// The values come back from XML as text, so they are parsed; going through toString also
		// accepts the Integer values that point2Hash puts in.
		int x = Integer.parseInt(aHash.get("x").toString());
		int y = Integer.parseInt(aHash.get("y").toString());
		return new Point(x, y);
	}

	// /////////////////////////////////////////////////////
	// Construct XML elements from Maps.
	// /////////////////////////////////////////////////////
	private static Element constructElementFromMap(Map aHash) {
		// Each entry becomes a VAL whose KEY is the key's toString. Points, AlgebraicPropertySets
		// and OPNets get a JAVA_CLASS attribute and nested content, and everything else becomes
		// text. A null map gives an empty DICT.
		Element propertiesElement = new Element(PROPERTIES_ELEMENT_NAME);
		if (aHash != null) {
			Set keySet = aHash.keySet();
			for (Iterator itr = keySet.iterator(); itr.hasNext();) {
				Object aKey = itr.next();
				Element aProperty = new Element(PROPERTY_ELEMENT_NAME);
				aProperty.setAttribute(KEY, aKey.toString());
				// For example, key "loc" holding Point(3, 4) becomes a VAL with KEY "loc" and
				// JAVA_CLASS "java.awt.Point", wrapping a DICT whose VALs are x=3 and y=4.
				if (aHash.get(aKey) instanceof java.awt.Point) {
					aProperty.setAttribute(TYPE, java.awt.Point.class.getName());
					Map pHash = point2Hash((Point) aHash.get(aKey));
					aProperty.addContent(constructElementFromMap(pHash));
				} else if (aHash.get(aKey) instanceof aos.lang.AlgebraicPropertySet) {
					aProperty.setAttribute(TYPE,
							aos.lang.AlgebraicPropertySet.class.getName());
					aos.lang.AlgebraicPropertySet rHash = (aos.lang.AlgebraicPropertySet) aHash
							.get(aKey);
					// The property set is passed back into this method as a Map, so its entries
					// are written with the same rules.
					aProperty.addContent(constructElementFromMap(rHash));
				} else if (aHash.get(aKey) instanceof OPNet) {
					aProperty.setAttribute(TYPE, aos.lang.opn.OPNet.class.getName());
					OPNet aNet = (OPNet) aHash.get(aKey);
					// Recurses into the full net layout; on reading, constructMapFromElement looks
					// for the OPN_IN_AOS_FORMAT child of this VAL.
					aProperty.addContent(constructElementFromOPNet(aNet));
				} else {
					// Need to handle potential null properties
					if (aHash.get(aKey) == null) {
						// A null value is written as empty text, so it reads back as "" rather
						// than null.
						PLogger.warn("property " + aKey + " is null. continuing...");
						aProperty.setText("");
					} else {
						// Any other type, including a plain Map, is stored as its toString text
						// and reads back as a String.
						aProperty.setText(aHash.get(aKey).toString());
					}
				}
				propertiesElement.addContent(aProperty);
			}
			return propertiesElement;
		} else {
			return propertiesElement;
		}
	}

	private static Element constructObjectCollectionElement(HashSet aSet) {
		// The instanceof test is false only for null, which yields an empty collection still keyed
		// OBJECTS. Each place becomes a VAL keyed by its name, wrapping a DICT of its properties.
		Element propertiesElement = new Element(PROPERTIES_ELEMENT_NAME);
		propertiesElement.setAttribute(KEY, OBJECT_COLLECTION_NAME);
		if (aSet instanceof Set) {
			for (Iterator itr = aSet.iterator(); itr.hasNext();) {
				Place aPlace = (Place) itr.next();
				Element aPlaceElement = new Element(PROPERTY_ELEMENT_NAME);
				aPlaceElement.setAttribute(KEY, aPlace.getName());
				Map propertiesHash = aPlace.getProperties();
				Element plcPropertiesElement = constructElementFromMap(propertiesHash);
				aPlaceElement.addContent(plcPropertiesElement);
				propertiesElement.addContent(aPlaceElement);
			}
			return propertiesElement;
		} else {
			return propertiesElement;
		}
	}

	private static Element constructProcessElement(Process aProcess) {
		// T_RULES and the duration and pre/post transform values are folded into the map that is
		// written. insertTransitionsInElementToOPNet and extractProperties take them back out on
		// reading.
		Map propertiesHash = aProcess.getProperties();
		propertiesHash.put(TRANSFORMATION_RULES, aProcess.getTokenTransformationExpression());

		// These temporarily were saved in the transformation rule list
		propertiesHash.put(Process.DURATION_TAG, aProcess.getDuration());
		propertiesHash.put(Process.PRE_TRANSFORM_TAG, aProcess.getPreTransform());
		propertiesHash.put(Process.POST_TRANSFORM_TAG, aProcess.getPostTransform());
		Element processElement = constructElementFromMap(propertiesHash);
		return processElement;
	}

	private static Element constructProcessCollectionElement(HashSet aSet) {
		// Same layout as the object collection: one VAL per process keyed by its name, with a null
		// set giving an empty collection keyed PROCESSES.
		Element propertiesElement = new Element(PROPERTIES_ELEMENT_NAME);
		propertiesElement.setAttribute(KEY, PROCESS_COLLECTION_NAME);
		if (aSet instanceof HashSet) {
			for (Iterator itr = aSet.iterator(); itr.hasNext();) {
				Process aProcess = (Process) itr.next();
				Element aProcessElement = new Element(PROPERTY_ELEMENT_NAME);
				aProcessElement.setAttribute(KEY, aProcess.getName());
				aProcessElement.addContent(constructProcessElement(aProcess));
				propertiesElement.addContent(aProcessElement);
			}
			return propertiesElement;
		} else {
			return propertiesElement;
		}
	}

	private static Element constructRelationshipElement(Relationship aRelation) {
		Map<String, Object> propertiesHash = new HashMap<String, Object>();
		// Endpoints are stored by node name only, so reading can resolve them only against the
		// places and processes written under those names.
		propertiesHash.put(SOURCE, ((Node) aRelation.getSource()).getName());
		propertiesHash.put(TARGET, ((Node) aRelation.getTarget()).getName());
		if (aRelation.getProperties() instanceof Map) {
			// The relation's properties are added after SRC and TRG, so a property under either
			// key would replace the endpoint name.
			propertiesHash.putAll(aRelation.getProperties());
		}
		// This instanceof test is false only for null, so EXPRESSION is written only when an
		// expression is set.
		if (aRelation.getExpression() instanceof Object) {
			propertiesHash.put(EXPRESSION, aRelation.getExpression());
		}

		Element processElement = constructElementFromMap(propertiesHash);
		return processElement;
	}

	private static Element constructRelationshipCollectionElement(HashSet aSet,
			boolean isPreCondition) {
		// isPreCondition only chooses the collection's KEY. Each relation becomes a VAL keyed by
		// its name, holding the DICT from constructRelationshipElement.
		Element propertiesElement = new Element(PROPERTIES_ELEMENT_NAME);
		if (isPreCondition) {
			propertiesElement.setAttribute(KEY, PRECONDITION_COLLECTION_NAME);
		} else {
			propertiesElement.setAttribute(KEY, POSTCONDITION_COLLECTION_NAME);
		}
		if (aSet instanceof HashSet) {
			for (Iterator itr = aSet.iterator(); itr.hasNext();) {
				Relationship aRelation = (Relationship) itr.next();
				Element aRelationElement = new Element(PROPERTY_ELEMENT_NAME);
				aRelationElement.setAttribute(KEY, aRelation.getName());
				aRelationElement.addContent(constructRelationshipElement(aRelation));
				propertiesElement.addContent(aRelationElement);
			}
			return propertiesElement;
		} else {
			return propertiesElement;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Construct Maps from XML elements.
	// /////////////////////////////////////////////////////////////////////////
	private static Map constructMapFromElement(Element complexElement) {
		// A TreeMap, so the rebuilt maps list their keys in sorted order.
		Map<String, Object> aHash = new TreeMap<String, Object>();

		// Three cases: a DICT gives a map of its VAL children; a VAL gives the map of its first
		// DICT child, or an empty map; any other element gives null.
		if (complexElement.getName().equalsIgnoreCase(PROPERTIES_ELEMENT_NAME)) {
			List elements = complexElement.getChildren();
			for (Iterator itr = elements.iterator(); itr.hasNext();) {
				Element itrElement = (Element) itr.next();
				String itrKey = itrElement.getAttributeValue(KEY);
				Object itrValue;
				String className = itrElement.getAttributeValue(TYPE);

				// A VAL with no child elements is a text leaf and becomes a String, whatever its
				// JAVA_CLASS says. That is why this test comes before the type tests.
				if (itrElement.getName().equalsIgnoreCase(PROPERTY_ELEMENT_NAME)
						&& itrElement.getChildren().size() == 0) {
					String myValue = itrElement.getText();
					aHash.put(itrKey, myValue);
				} else if (className instanceof String && className.endsWith("Point")) {
					// itrElement is a VAL, so the recursive call takes the VAL branch and returns
					// its inner DICT, with x and y as strings for hash2Point.
					Map myValue = constructMapFromElement(itrElement);
					aHash.put(itrKey, hash2Point(myValue));
				} else if (className instanceof String
						&& (className.endsWith("RewriteRuleSet") || className
								.endsWith("AlgebraicPropertySet"))) {
					Map myValue = constructMapFromElement(itrElement);
					aHash.put(itrKey, new aos.lang.AlgebraicPropertySet(myValue));
				} else if (className instanceof String && className.endsWith("OPNet")) {
					// The nested net is read from this VAL's OPN_IN_AOS_FORMAT child by the same
					// code that reads a top-level net.
					aHash.put(itrKey, constructOPNetFromElement(itrElement.getChild(OPNET_ELEMENT_NAME)));
				} else {
					// A VAL with children but no recognised type is read as a plain nested map.
					itrValue = constructMapFromElement(itrElement);
					aHash.put(itrKey, itrValue);
				}
			}
			return aHash;
		} else if (complexElement.getName().equalsIgnoreCase(PROPERTY_ELEMENT_NAME)) {
			List elements = complexElement.getChildren();
			for (Iterator itr = elements.iterator(); itr.hasNext();) {
				Element itrElement = (Element) itr.next();
				if (itrElement.getName().equalsIgnoreCase(PROPERTIES_ELEMENT_NAME)) {
					Map itrValue = constructMapFromElement(itrElement);
					// Only the first DICT child counts; anything after it is not read.
					return itrValue;
				}
			}
			return aHash;
		} else {
			return null;
		}
	}

	// ///////////////////////////////////////////////////
	// Construct an OPNet from an XML element and vice versa.
	// ///////////////////////////////////////////////////

	private static void insertPlacesInElementToOPNet(Element pElement, OPNet aNet) {
		// Each VAL child becomes a Place named by its KEY, with its properties taken from its DICT
		// child (the last one if there are several). The place is added to the net.
		List placeList = pElement.getChildren();
		Iterator placeItr = placeList.iterator();
		while (placeItr.hasNext()) {
			Element placeElement = (Element) placeItr.next();
			if (placeElement.getName().equalsIgnoreCase(PROPERTY_ELEMENT_NAME)) {
				Place aPlace = new Place(placeElement.getAttributeValue(KEY));

				List tupleAsList = placeElement.getChildren();
				for (Iterator tupleItr = tupleAsList.iterator(); tupleItr.hasNext();) {
					Element objTupleElement = (Element) tupleItr.next();
					if (objTupleElement.getName().equalsIgnoreCase(PROPERTIES_ELEMENT_NAME)) {
						Map properties = constructMapFromElement(objTupleElement);
						aPlace.setProperties(properties);
					}
				}
				aNet.addObject(aPlace);
			}
		}
	}

	private static void insertTransitionsInElementToOPNet(Element tElement, OPNet aNet) {
		List transitionList = tElement.getChildren();
		Iterator transitionItr = transitionList.iterator();
		while (transitionItr.hasNext()) {
			Element transitionElement = (Element) transitionItr.next();
			if (transitionElement.getName().equalsIgnoreCase(PROPERTY_ELEMENT_NAME)) {
				// Built like a place, then the values that constructProcessElement folded into the
				// properties are moved back into their own process fields.
				Process aProcess = new Process(transitionElement.getAttributeValue(KEY));

				List tupleAsList = transitionElement.getChildren();
				for (Iterator tupleItr = tupleAsList.iterator(); tupleItr.hasNext();) {
					Element prcTupleElement = (Element) tupleItr.next();
					if (prcTupleElement.getName().equalsIgnoreCase(PROPERTIES_ELEMENT_NAME)) {
						Map properties = constructMapFromElement(prcTupleElement);
						aProcess.setProperties(properties);
					}
				}

				Map tProp = aProcess.getProperties();
				Object transformRule = tProp.get(TRANSFORMATION_RULES);
				// T_RULES comes back as an AlgebraicPropertySet when its VAL carried that type.
				// Otherwise it is a String, or null when absent, and is set as the expression.
				if (transformRule instanceof aos.lang.AlgebraicPropertySet) {
					aProcess.setTokenTransformationRule((aos.lang.AlgebraicPropertySet) transformRule);
				} else {
					aProcess.setTokenTransformationExpression((String) transformRule);
				}

				// Helper method can be removed if no more legacy OPN files
				extractLegacyProperties(aProcess);
				extractProperties(aProcess);

				aNet.addProcess(aProcess);
			}
		}
	}

	/**
	 * Helper method simply extracts duration and transform properties stored among
	 * the process properties.
	 * 
	 * @param aProcess
	 */
	private static void extractProperties(Process aProcess) {
		Map tProp = aProcess.getProperties();
		// A duration of "0" or "" counts as unset. For example, a process read with duration ""
		// and a DURATION_TAG property of "5" ends with "5"; with no such property it ends with "".
		if (aProcess.getDuration().equals("0") || aProcess.getDuration().equals("")) {
			String duration = (String) tProp.get(Process.DURATION_TAG);
			if (duration == null) {
				duration = "";
			}
			aProcess.setDuration(duration);
		}
		// The tag is removed whether or not it was used, so it never stays among the plain
		// properties. The same holds for the two transform tags below.
		tProp.remove(Process.DURATION_TAG);

		if (aProcess.getPreTransform() == null || aProcess.getPreTransform().equals("")) {
			String preT = (String) tProp.get(Process.PRE_TRANSFORM_TAG);
			if (preT == null) {
				preT = "";
			}
			aProcess.setPreTransform(preT);
		}
		tProp.remove(Process.PRE_TRANSFORM_TAG);

		if (aProcess.getPostTransform() == null || aProcess.getPostTransform().equals("")) {
			String postT = (String) tProp.get(Process.POST_TRANSFORM_TAG);
			if (postT == null) {
				postT = "";
			}
			aProcess.setPostTransform(postT);
		}
		tProp.remove(Process.POST_TRANSFORM_TAG);
	}

	/**
	 * Helper method simply extracts duration and transform properties stored within
	 * the token transformation rule (an aos.lang.AlgebraicPropertySet).
	 * 
	 * @param aProcess
	 */
	private static void extractLegacyProperties(Process aProcess) {
		aos.lang.AlgebraicPropertySet aps = aProcess.getTokenTransformationRule();
		// Without a rule set there is nothing to take out, and extractProperties alone supplies
		// the values.
		if (aps == null) {
			return;
		}

		if (aProcess.getDuration().equals("0") || aProcess.getDuration().equals("")) {
			String duration = aps.get(Process.DURATION_TAG);
			if (duration == null) {
				duration = "";
			}
			aProcess.setDuration(duration);
		}
		// Removed from the rule set so that it keeps only the transformation rules.
		aps.remove(Process.DURATION_TAG);

		if (aProcess.getPreTransform() == null || aProcess.getPreTransform().equals("")) {
			String preT = aps.get(Process.PRE_TRANSFORM_TAG);
			if (preT == null) {
				preT = "";
			}
			aProcess.setPreTransform(preT);
		}
		aps.remove(Process.PRE_TRANSFORM_TAG);

		if (aProcess.getPostTransform() == null || aProcess.getPostTransform().equals("")) {
			String postT = aps.get(Process.POST_TRANSFORM_TAG);
			if (postT == null) {
				postT = "";
			}
			aProcess.setPostTransform(postT);
		}
		aps.remove(Process.POST_TRANSFORM_TAG);
	}

	private static void insertRelationsInElementToOPNet(Element relationContainer, OPNet aNet,
			boolean isPreCond) {
		// Resolves SRC and TRG by name through the net, so the places and processes must already
		// have been added. A precondition runs from a place to a process, and a postcondition from
		// a process to a place.
		List relationsList = relationContainer.getChildren();
		Iterator relationItr = relationsList.iterator();
		while (relationItr.hasNext()) {
			Element relationElm = (Element) relationItr.next();
			if (relationElm.getName().equalsIgnoreCase(PROPERTY_ELEMENT_NAME)) {
				Relationship aRelationship = null;
				String relationName = relationElm.getAttributeValue(KEY);

				List tupleAsList = relationElm.getChildren();
				for (Iterator tupleItr = tupleAsList.iterator(); tupleItr.hasNext();) {
					Element relationTupleElm = (Element) tupleItr.next();
					if (relationTupleElm.getName().equalsIgnoreCase(PROPERTIES_ELEMENT_NAME)) {
						Map properties = constructMapFromElement(relationTupleElm);

						if (isPreCond) {
							Place src = aNet.getObjectWithName((String) properties.get(SOURCE));
							Process trg = aNet.getProcessWithName((String) properties.get(TARGET));
							aRelationship = new PreCondition(src, trg);
							aNet.addPreCondition((PreCondition) aRelationship);
						} else {
							Process src = aNet.getProcessWithName((String) properties.get(SOURCE));
							Place trg = aNet.getObjectWithName((String) properties.get(TARGET));
							aRelationship = new PostCondition(src, trg);
							aNet.addPostCondition((PostCondition) aRelationship);
						}

						aRelationship.setName(relationName);
						// SRC and TRG are dropped so they are not kept as plain properties.
						// Properties are set only if something is left.
						properties.remove(SOURCE);
						properties.remove(TARGET);
						if (properties.size() > 0) {
							aRelationship.setProperties(properties);
						}
						// The expression property is kept in a variable.
						String expression = (String) properties.get(EXPRESSION);
						aRelationship.setExpression(expression);
					}
				}
			}
		}
	}

	private static Element constructElementFromOPNet(OPNet aNet) {
		// Layout: the root holds the net's property DICT, an empty BOOLEAN element, and a
		// COMPOSITION with the OBJECTS, PROCESSES, PRECONDITIONS and POSTCONDITIONS collections in
		// that order.
		Element rootElement = new Element(OPNET_ELEMENT_NAME);
		Element propertiesElement = constructElementFromMap(aNet.getProperties());
		Element booleanElement = new Element(BOOLEAN_ELEMENT_NAME);
		Element compositionElement = new Element(COMPOSITION_ELEMENT_NAME);
		Element objectsElement = constructObjectCollectionElement(aNet.getObjects());
		compositionElement.addContent(objectsElement);
		Element processesElement = constructProcessCollectionElement(aNet.getProcesses());
		compositionElement.addContent(processesElement);
		Element preConditionsElement = constructRelationshipCollectionElement(aNet
				.getPreConditions(), true);
		compositionElement.addContent(preConditionsElement);
		Element postConditionsElement = constructRelationshipCollectionElement(aNet
				.getPostConditions(), false);
		compositionElement.addContent(postConditionsElement);

		rootElement.addContent(propertiesElement);
		rootElement.addContent(booleanElement);
		rootElement.addContent(compositionElement);
		return rootElement;
	}

	private static OPNet constructOPNetFromElement(Element rootElement) {
		// Any other root name gives null, which the public read methods return as they are.
		if (rootElement.getName().equalsIgnoreCase(OPNET_ELEMENT_NAME)) {
			OPNet aNet = new OPNet();
			List childrenElements = rootElement.getChildren();
			Iterator itr = childrenElements.iterator();
			while (itr.hasNext()) {
				Element anElement = (Element) itr.next();
				if (anElement.getName().equalsIgnoreCase(PROPERTIES_ELEMENT_NAME)) {
					Map topLevelHash = constructMapFromElement(anElement);
					// An empty property DICT leaves the new net's own properties in place.
					if (topLevelHash.size() > 0) {
						aNet.setProperties(topLevelHash);
					}
				} else if (anElement.getName().equalsIgnoreCase(BOOLEAN_ELEMENT_NAME)) {
					// The boolean element is ignored when reading.
				} else if (anElement.getName().equalsIgnoreCase(COMPOSITION_ELEMENT_NAME)) {
					// The children are walked twice: all places and processes are
					// created first, so that the relationships added afterwards can
					// refer to their source and target nodes.
					Element compositionElement = anElement;
					List tupleAsList = compositionElement.getChildren();
					Iterator tupleItr = tupleAsList.iterator();
					while (tupleItr.hasNext()) {
						Element opnTupleElement = (Element) tupleItr.next();
						// The KEY attribute of each collection, not its position, decides how it
						// is read.
						if (opnTupleElement.getAttributeValue(KEY).equalsIgnoreCase(
								OBJECT_COLLECTION_NAME)) {
							insertPlacesInElementToOPNet(opnTupleElement, aNet);
						}
						if (opnTupleElement.getAttributeValue(KEY).equalsIgnoreCase(
								PROCESS_COLLECTION_NAME)) {
							insertTransitionsInElementToOPNet(opnTupleElement, aNet);
						}
					}

					tupleAsList = compositionElement.getChildren();
					tupleItr = tupleAsList.iterator();
					while (tupleItr.hasNext()) {
						Element opnTupleElement = (Element) tupleItr.next();
						if (opnTupleElement.getAttributeValue(KEY).equalsIgnoreCase(
								PRECONDITION_COLLECTION_NAME)) {
							insertRelationsInElementToOPNet(opnTupleElement, aNet, true);
						}
						if (opnTupleElement.getAttributeValue(KEY).equalsIgnoreCase(
								POSTCONDITION_COLLECTION_NAME)) {
							insertRelationsInElementToOPNet(opnTupleElement, aNet, false);
						}
					}
				}
			}
			return aNet;
		} else {
			return null;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Public methods to save an OPNet model to an XML file or to read an XML file.
	// //////////////////////////////////////////////////////////////////////////////
	public static void writeOPNetToFile(OPNet aNet, File aFile) throws IOException {
		String filename = aFile.toString();
		// The Document constructor needs a root, so a placeholder is used and then replaced by the
		// real tree.
		Document aDoc = new Document(new Element(OPNET_ELEMENT_NAME));
		Element rootElement = constructElementFromOPNet(aNet);
		aDoc.setRootElement(rootElement);

		try (FileOutputStream fos = new FileOutputStream(filename)) {
			Format aFormatter = Format.getPrettyFormat();
			XMLOutputter outp = new XMLOutputter(aFormatter);
			outp.output(aDoc, fos);
		} catch (IOException e) {
			// The error is logged and rethrown; the stream is closed by the try-with-resources
			// block either way.
			PLogger.error(e, e);
			throw e;
		}
	}

	// Builder that does not resolve external entities or DTDs.
	private static SAXBuilder newSAXBuilder() {
		// These SAX features stop the parser from loading external general or parameter entities
		// and external DTDs while building the tree.
		SAXBuilder aBuilder = new SAXBuilder();
		aBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		aBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		aBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return aBuilder;
	}

	/**
	 * Delegates to the File overload, so it has the same null-on-failure result.
	 */
	public static OPNet readOPNetFromFile(String aFileName) {
		File aFile = new File(aFileName);
		return readOPNetFromFile(aFile);
	}

	/**
	 * Returns null if the XML cannot be parsed, the file cannot be read, or the root is not
	 * OPN_IN_AOS_FORMAT. Errors are only logged, never thrown.
	 */
	public static OPNet readOPNetFromFile(File aFile) {
		OPNet aNet = null;
		SAXBuilder aBuilder = newSAXBuilder();
		Document aDoc = null;
		try {
			aDoc = aBuilder.build(aFile);
			Element rootElement = aDoc.getRootElement();
			aNet = constructOPNetFromElement(rootElement);
		} catch (JDOMException e) {
			PLogger.error(e, e);
		} catch (IOException e) {
			PLogger.error(e, e);
		}
		return aNet;
	}

	/**
	 * Same contract as the File overload, reading from the given stream.
	 */
	public static OPNet readOPNetFromFile(InputStream in) {
		OPNet aNet = null;
		SAXBuilder aBuilder = newSAXBuilder();
		Document aDoc = null;
		try {
			aDoc = aBuilder.build(in);
			Element rootElement = aDoc.getRootElement();
			aNet = constructOPNetFromElement(rootElement);
		} catch (JDOMException e) {
			PLogger.error(e, e);
		} catch (IOException e) {
			PLogger.error(e, e);
		}
		return aNet;
	}

	// Export the records of the token data to an Excel file for future investigation.
	public static void exportToExcel(Vector<Token> tokens, String filename) {
		// Sheet "Tokens" gets one column per state key and one row per token. Sheet "Paths" gets,
		// for each token, the node names along a walk of its derived net.
		WritableWorkbook workbook = null;
		try {
			workbook = Workbook.createWorkbook(new File(filename));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Fail to initiate the Excel file.");
			return;
		}

		WritableSheet sheet1 = workbook.createSheet("Tokens", 0);
		WritableSheet sheet2 = workbook.createSheet("Paths", 1);
		// Column order is the order in which keys are first seen across tokens. Row 0 of Tokens
		// holds these headers.
		Vector<String> overallKeySet = new Vector<String>();
		int size = tokens.size();

		for (int i = 0; i < size; i++) {
			// Collect all the keys occurring in the Token functionalities.
			Object cstate = tokens.get(i).getCurrentState();
			if (cstate instanceof Map) {
				Map cs = (Map) cstate;
				Object[] currentKeys = cs.keySet().toArray();
				int keyNum = currentKeys.length;
				for (int j = 0; j < keyNum; j++) {
					// Keys must be Strings because of this cast.
					String thisKey = (String) currentKeys[j];
					// For example, token 0 with keys {a, b} and token 1 with keys {b, c} give
					// headers a, b, c in columns 0 to 2. Token 1's b goes to column 1, row 2.
					int index = overallKeySet.indexOf(thisKey);
					if (index < 0) {
						overallKeySet.add(thisKey);
						index = overallKeySet.size() - 1;
						Label lKey = new Label(index, 0, thisKey);
						try {
							sheet1.addCell(lKey);
						} catch (Exception e) {
							JOptionPane.showMessageDialog(null,
									"Fail to modify the Excel file.");
							// Any failure to add a cell shows a dialog and returns at once, so the
							// workbook is not written.
							return;
						}
					}
					// Row i + 1 because row 0 holds the headers. A token whose state is not a Map
					// leaves its row empty here but still gets a path row.
					Label lContent = new Label(index, i + 1, cs.get(thisKey).toString());
					try {
						sheet1.addCell(lContent);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(null, "Fail to modify the Excel file.");
						return;
					}
				}
			}

			// Get the derived OPN from Tokens and write the paths into a specific sheet.
			OPNet opn = tokens.get(i).getDerivedOPN();
			Node node = opn.getStartPlace();
			// Starts at -1 so the start place lands in column 0. Path rows also use i + 1, which
			// leaves row 0 of Paths empty.
			int num = -1;
			// At each node this follows the first outgoing edge not taken yet, so a loop is gone
			// round once, and the row ends with the node that has no such edge left.
			Set<Object> taken = new HashSet<Object>();
			while (node != null) {
				num++;
				Label lContent = new Label(num, i + 1, node.getName());
				try {
					sheet2.addCell(lContent);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Fail to modify the Excel file.");
					return;
				}
				Edge next = null;
				for (Iterator out = opn.outgoingEdgesOf(node).iterator(); next == null && out.hasNext();) {
					Edge e = (Edge) out.next();
					// Set.add returns false for an edge already taken, which leaves next null and
					// moves on to the following edge. Each edge is used at most once, so the walk
					// ends.
					next = taken.add(e) ? e : null;
				}
				node = next == null ? null : (Node) next.getTarget();
			}
		}

		try {
			// Reached only when every cell was added; write must come before close for the
			// workbook contents to be saved.
			workbook.write();
			workbook.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Fail to save the Excel file.");
			return;
		}
	}
}
