/*
 * Reads a legacy XML net file with JDOM and builds an OPNet from it. readOPNetFromFile parses the
 * file and hands the root's Graph child to constructOPNetFromElement. That method first gathers
 * each THING child into a map through constructThingFromElement and constructMapFromElement, and
 * takes the net's global script from a value child. It then loads that script into
 * ExpressionProcessor and creates places and processes from the maps. Only after all nodes exist
 * does it link them with pre- and postconditions found by node name.
 */
package aos.persistence;

import aos.lang.AlgebraicPropertySet;
import aos.lang.ExpressionProcessor;
import aos.lang.opn.Node;
import aos.lang.opn.OPNet;
import aos.lang.opn.Place;
import aos.lang.opn.PostCondition;
import aos.lang.opn.PreCondition;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The LegacyOPNFileParser is the Facade for turning the XML file format
 * into a Java Object.
 * 
 *
 */

public class LegacyOPNFileParser
{
	/**
	 * Its level is set to TRACE on each call to readOPNetFromFile.
	 */
	static Logger PLogger = Logger.getLogger(LegacyOPNFileParser.class);

	public final static String GRAPH_ELEMENT_STRING = "Graph";
	public final static String THING_ELEMENT_STRING = "THING";
	public final static String RELATIONSHIP_ELEMENT_STRING = "RELATIONSHIP";
	public final static String VALUE_ELEMENT_STRING = "value";
	public final static String NAME_ELEMENT_STRING = "name";
	public final static String ROOT_ELEMENT_STRING = "DOCUMENTROOT";
	public final static String ROOT_ATTRIBUTE_STRING = "root_graph";
	public final static String CLASS_ATTRIBUTE_STRING = "CLASS";
	public final static String THING_IDENTIFICATION_STRING = "id";
	public final static String THING_EXPRESSION = "guard_expression";
	public final static String TARGET = "TARGET";
	public final static String REL_PROPERTIES = "REL_PROPERTIES";
	public final static String X_LOC = "xLoc";
	public final static String Y_LOC = "yLoc";

	/**
	 * Parses the xLoc and yLoc strings as floats and truncates each toward zero, so "12.7" and
	 * "-3.9" give the point (12, -3); a missing key throws NullPointerException and a non-numeric
	 * value throws NumberFormatException.
	 */
	private static Point hash2Point(Map aHash)
	{
		String strX = aHash.get(X_LOC).toString(); 
		String strY = aHash.get(Y_LOC).toString();
		float x = Float.parseFloat(strX);
		float y = Float.parseFloat(strY);
		return new Point((int)x, (int)y);
	}

	private static OPNet constructOPNetFromElement(Element netElement)
	{
		OPNet aNet = new OPNet();
		String identity = netElement.getAttributeValue(THING_IDENTIFICATION_STRING);
		aNet.setName(identity);

		List nodeList = netElement.getChildren();
		Set<Map> thingCollection = new HashSet<Map>();

		for (Object obj : nodeList)
		{
			if (obj instanceof Element)
			{
				Element anElement = (Element)obj;
				// A Graph child is only inspected for its CLASS attribute, which is logged at warn
				// level and not used otherwise.
				if (anElement.getName().equalsIgnoreCase(GRAPH_ELEMENT_STRING))
				{
					Attribute classAttr = anElement.getAttribute(CLASS_ATTRIBUTE_STRING);
					if (classAttr instanceof Attribute)
					{
						String classStr = classAttr.getValue();
						PLogger.warn(classStr);
					}
				}
				else if (anElement.getName().equalsIgnoreCase(THING_ELEMENT_STRING))
				{
					Map aThing = constructThingFromElement(anElement);
					String thingName = anElement.getAttributeValue(THING_IDENTIFICATION_STRING);
					// The id is stored again because constructThingFromElement replaces its map
					// with the value graph's entries when one exists, which drops the id it put
					// first; the later passes skip any map without it.
					aThing.put(THING_IDENTIFICATION_STRING, thingName);
					thingCollection.add(aThing);
				}
				else if (anElement.getName().equalsIgnoreCase(VALUE_ELEMENT_STRING))
				{
					Element graphChild = anElement.getChild(GRAPH_ELEMENT_STRING);
					if (graphChild instanceof Element)
					{
						// Of the value child's Graph entries only guard_expression is used, and it
						// becomes the net's single property under OPNet.GLOBAL_SCRIPT.
						Map globalVars = constructMapFromElement(graphChild);
						String globalScript = (String)globalVars.get(THING_EXPRESSION);
						if (globalScript instanceof String)
						{
							Map<String,String> globalProperties = new TreeMap<String,String>();
							globalProperties.put(OPNet.GLOBAL_SCRIPT, globalScript);
							aNet.setProperties( globalProperties );
						}
					}
				}
			}
		}

		Map globalProperties = aNet.getProperties();

		if (globalProperties instanceof Map)
		{
			String scriptText = (String)globalProperties.get(OPNet.GLOBAL_SCRIPT);
			// This runs before the node pass, so the global script is loaded ahead of every
			// AlgebraicPropertySet built from a process expression below.
			ExpressionProcessor.loadNewGlobalScript(scriptText);
		}

		for (Map mp : thingCollection)
		{
			String className = (String)mp.get(CLASS_ATTRIBUTE_STRING);
			String nodeName = (String)mp.get(THING_IDENTIFICATION_STRING);
			if (className != null && nodeName != null)
			{
				Node aNode = null;
				Map properties = new TreeMap();
				// Node kind comes from the class name suffix: "x.CMObject" makes a Place and
				// "x.CMProcess" a Process whose guard expression becomes its token transformation
				// rule; any other class still has its location parsed but gets no node.
				if (className.endsWith("CMObject"))
				{
					aNode = new aos.lang.opn.Place(nodeName);
					aNet.addObject((Place)aNode);
				}
				else if (className.endsWith("CMProcess"))
				{
					aNode = new aos.lang.opn.Process(nodeName);
					String expression = (String)mp.get(THING_EXPRESSION);
					AlgebraicPropertySet rwRule = new AlgebraicPropertySet(expression);
					((aos.lang.opn.Process)aNode).setTokenTransformationRule(rwRule);
					aNet.addProcess((aos.lang.opn.Process)aNode);
				}
				Point myPoint = hash2Point(mp);
				if (myPoint instanceof Point) properties.put("V_LOC", myPoint);
				if (aNode != null) aNode.setProperties(properties);
			}
		}

		//now set the relationships
		for (Map mp : thingCollection)
		{
			String className = (String)mp.get(CLASS_ATTRIBUTE_STRING);
			String nodeName = (String)mp.get(THING_IDENTIFICATION_STRING);
			if (className != null && nodeName != null)
			{
				// Edges need both end nodes already in the net: a place's relationships become
				// PreConditions to processes and a process's become PostConditions to places, with
				// each target looked up by name among the opposite kind.
				if (className.endsWith("CMObject"))
				{
					Node srcNode = aNet.getObjectWithName(nodeName);
					if (mp.get(TARGET) instanceof Set)
					{
						//PreConditions
						Set targetNodeSet = (Set)mp.get(TARGET);
						for (Object relData : targetNodeSet)
						{
							Map rMap = (Map)relData;
							String destNodeName = (String)rMap.get(TARGET);
							Node destNode = aNet.getProcessWithName(destNodeName);
							// A target name whose lookup does not yield a Process is dropped
							// without an edge.
							if (destNode instanceof aos.lang.opn.Process)
							{
								PreCondition aPre = new PreCondition((Place)srcNode, (aos.lang.opn.Process)destNode);
								String expression = (String)rMap.get(THING_EXPRESSION);
								aPre.setExpression(expression);
								aNet.addPreCondition(aPre);
							}
						}
					}
				}
				else if (className.endsWith("CMProcess"))
				{
					//PostConditions
					Node srcNode = aNet.getProcessWithName(nodeName);
					if (mp.get(TARGET) instanceof Set)
					{
						Set targetNodeSet = (Set)mp.get(TARGET);
						for (Object relData : targetNodeSet)
						{
							Map rMap = (Map)relData;
							String destNodeName = (String)rMap.get(TARGET);
							Node destNode = aNet.getObjectWithName(destNodeName);
							if (destNode instanceof Place)
							{
								PostCondition aPost = new PostCondition((aos.lang.opn.Process)srcNode, (Place)destNode);
								String expression = (String)rMap.get(THING_EXPRESSION);
								aPost.setExpression(expression);
								aNet.addPostCondition(aPost);
							}
						}
					}
				}
			}
		}
		return aNet;
	}

	/**
	 * Returns an empty map when the element has no id attribute. Otherwise each RELATIONSHIP child
	 * becomes a map with TARGET set to its name child's text plus its value/Graph entries, and
	 * these maps are gathered in a set stored under TARGET, so TARGET means a name in a
	 * relationship map but the set in the thing map.
	 */
	private static Map constructThingFromElement(Element anElement)
	{
		String idStr = anElement.getAttributeValue(THING_IDENTIFICATION_STRING); 
		Map vMap = new TreeMap();
		if (idStr instanceof String)
		{
			//creates the map, adds in the id parameter
			vMap.put(THING_IDENTIFICATION_STRING,idStr);
			Element valueElement = anElement.getChild(VALUE_ELEMENT_STRING);
			if (valueElement != null)
			{
				Element valueGraphElement = valueElement.getChild(GRAPH_ELEMENT_STRING);
				if (valueGraphElement != null )
				{
					vMap = constructMapFromElement(valueGraphElement);
				}
			}
			List aRelationshipList = anElement.getChildren(RELATIONSHIP_ELEMENT_STRING);
			Set targetNodeSet = new HashSet();
			vMap.put(TARGET, targetNodeSet);
			// Relationship maps are compared by content in the HashSet, so two relationships with
			// the same target and entries collapse into one.
			for (Object aRelElem : aRelationshipList)
			{
				Element relationshipElement = (Element)aRelElem;
				if (relationshipElement != null)
				{
					Map rMap = new TreeMap();
					String tID = relationshipElement.getAttributeValue(THING_IDENTIFICATION_STRING);

					Element targetNameElement = relationshipElement.getChild(NAME_ELEMENT_STRING);
					if (targetNameElement != null)
					{
						rMap.put(TARGET,targetNameElement.getValue());
					}
					Element relationshipValueElement = relationshipElement.getChild(VALUE_ELEMENT_STRING);
					if (relationshipValueElement != null)
					{
						Element valueGraphElement = relationshipValueElement.getChild(GRAPH_ELEMENT_STRING);	
						if (valueGraphElement != null)
						{
							Map subMap = constructMapFromElement(valueGraphElement);
							// Merged after TARGET, so a graph entry whose id is TARGET overwrites
							// the name child's text.
							rMap.putAll(subMap);
						}
					}
					targetNodeSet.add(rMap);
				}
			}
		}
		return vMap;
	}

	/**
	 * Each child becomes an entry keyed by its id with its trimmed text, so a Graph with id "g"
	 * holding a child with id "xLoc" and text " 12.5 " gives {xLoc=12.5}; a later child with a
	 * repeated id overwrites an earlier one.
	 */
	private static Map constructMapFromElement(Element anElement)
	{
		Map<String,String> aMap = new TreeMap<String,String>();
		Attribute idAttr = anElement.getAttribute(THING_IDENTIFICATION_STRING);
		if (idAttr instanceof Attribute)
		{
			List aList = anElement.getChildren();
			for (Object elem : aList)
			{
				Element individualElem = (Element)elem;
				String elemIDStr = individualElem.getAttributeValue(THING_IDENTIFICATION_STRING);
				String elemValStr = individualElem.getValue();
				if (elemValStr != null) aMap.put(elemIDStr, individualElem.getValue().trim());
			}
			return aMap;
		}
		else return aMap;
	}

	/**
	 * Builds the net from the root's Graph child; on a JDOMException or IOException the error is
	 * logged and null is returned.
	 */
	public static OPNet readOPNetFromFile(File aFile)
	{
		OPNet aNet = null;
		PLogger.setLevel(Level.TRACE);
		SAXBuilder aBuilder = new SAXBuilder();
		// do not resolve external entities or DTDs
		aBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		aBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		aBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document aDoc = null;
		Element rootElement;
		Element netRoot;
		try
		{
			aDoc = aBuilder.build(aFile);
			rootElement = aDoc.getRootElement();
			netRoot = rootElement.getChild(GRAPH_ELEMENT_STRING);
			aNet = constructOPNetFromElement(netRoot);
		}
		catch (JDOMException e)
		{
			PLogger.error(e, e);
		}
		catch (IOException e) 
		{
			PLogger.error(e, e);
		}
		return aNet;
	}

}
