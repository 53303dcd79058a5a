/*
 * Holds rules that map a variable name to an expression string, sorted by name because the class
 * is a TreeMap. normalizePropertyString first drops comments, rewrites the words or and and as ||
 * and &&, and joins lines with semicolons. normalizePropertySet then splits the text into rules,
 * checks each name and expression through ExpressionProcessor, and inserts implicit
 * multiplication. A single bad rule makes the whole parse return null, and the string constructor
 * turns that into an empty set.
 */
package aos.lang;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AlgebraicPropertySet extends TreeMap<String, String>
{
	static Logger KLogger = Logger.getLogger(AlgebraicPropertySet.class);
	public static final String OPERATOR_STRING_SET = "+-*./|[]^%=><?!&~,";
	
	public AlgebraicPropertySet() 
	{
		super();
	}
	
	public AlgebraicPropertySet(String aStr) 
	{
		super();
		// Rules are copied only after the whole string has been validated, so a failed parse
		// leaves this set empty rather than partly filled.
		AlgebraicPropertySet aSet = AlgebraicPropertySet.normalizePropertySet(aStr);
		if (aSet == null) { 
			return; 
		}
		for (String aKey: aSet.keySet()) {
			put(aKey, aSet.get(aKey));
		}
	}
	
	public AlgebraicPropertySet(Map<String,String> properties) 
	{
	    super(properties);
	    // Changes the level of the logger shared by every instance of the class.
	    KLogger.setLevel(Level.INFO);
	    boolean varNameOK = true;
	    for (String aVarName: properties.keySet()) {
	    	varNameOK = varNameOK && ExpressionProcessor.acceptableVariableName(aVarName);
	    }
	}
	
	
	public void setEntry(aos.dom.map.core.EntryHash entry) 
	{
    	put((String)entry.key, (String)entry.value);
	}    	
	
	public void addProperty(String key, Object value) 
	{
    	// A null value is ignored instead of stored; any other value is kept as its toString text.
    	if (value != null) super.put(key, value.toString());
	}    	

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public aos.dom.map.core.EntryHash[] getEntry() 
	{
        Set set = this.entrySet();
        // map entries are not comparable themselves, so sort them by key
        SortedSet aSortedSet = new TreeSet(Map.Entry.<String, String>comparingByKey());
        aSortedSet.addAll(set);
        Object [] objs = aSortedSet.toArray();
        aos.dom.map.core.EntryHash entries[] = new aos.dom.map.core.EntryHash[objs.length];
        for (int i=0; i<objs.length; i++)  { Map.Entry map = (Map.Entry) objs[i]; entries[i] = new aos.dom.map.core.EntryHash(map.getKey(), map.getValue());}
        return entries;
	}    	

	/**
	 * Only the other set's keys are checked, and values are compared after trimming. Keys present
	 * only in this set do not affect the result; a key missing here gives false.
	 */
	public boolean equals(Object object)
	{
		if (object instanceof AlgebraicPropertySet) {
			AlgebraicPropertySet otherSet = (AlgebraicPropertySet)object;
			for (Object aKey: otherSet.keySet()) {
				if (get(aKey) != null && get(aKey).trim().equals(otherSet.get(aKey).trim())) {
					continue;
				}
				else {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public static String insertImplicitMultiplierForVector(String expression) 
	{
		// An expression with no "[" or "(" is returned unchanged, spaces included.
		if (!expression.contains("[") && !expression.contains("(")) {
			return expression;
		}
		// Splitting on single spaces drops every space from the result; e.g. "2 [1,2] + (3)" is
		// rebuilt as "2*[1,2]+(3)" because "2" does not end in an operator character while "+"
		// does.
		String splitStr[] = expression.split(" ");
		StringBuffer bf = new StringBuffer();
        for (String str: splitStr) {
        	int charCount = bf.length();
        	if ((str.startsWith("[") || str.startsWith("(")) && charCount>0) {
        		String endStr = bf.substring(charCount-1);
        		if (AlgebraicPropertySet.OPERATOR_STRING_SET.contains(endStr)) {
        			bf.append(str);
        		}
        		else {
        			bf.append("*"+str);
        		}
        	}
        	else {
        		bf.append(str);
        	}
        }
		
		return bf.toString();
	}


	public static AlgebraicPropertySet normalizePropertySet(String aPropertyString) 
	{
    	String normalizedString = normalizePropertyString(aPropertyString);
		AlgebraicPropertySet aRuleSet = new AlgebraicPropertySet();
		// This test comes after normalizing because normalizePropertyString returns null for null
		// input; the caller then gets an empty set, not null.
		if (aPropertyString == null) {
			return aRuleSet;
		}
		String rules[] = normalizedString.split(";");
        for (int i=0; i<rules.length; i++) {
        	String aLine = rules[i].trim();
        	if (aLine.length()>0) {
        		String lhs_rhs[] = aLine.split("=");
        		// A line with no "=", or with nothing after its first "=", cannot be split into a
        		// name and an expression, so the whole parse fails.
        		if (lhs_rhs.length < 2) {
        			KLogger.warn(" Something is wrong about this rule: " +aLine);
        			return null;
        		}
        		String lhsVar = lhs_rhs[0].trim();
        		// Removes the name and then the first "=" from the line instead of using the split
        		// parts, so any later "=" stays in the expression; e.g. "y = a == b" leaves "a ==
        		// b".
        		aLine = aLine.replaceFirst(java.util.regex.Pattern.quote(lhsVar), "").trim();
        		aLine = aLine.replaceFirst("=", "").trim();
                String rhsExpressionStr = aLine;
        		if (!ExpressionProcessor.acceptableVariableName(lhsVar)) {
        			KLogger.warn("Variable name:"+lhsVar+" failed to pass syntax validation.");
        			return null;
        		}
                rhsExpressionStr = insertImplicitMultiplierForVector(rhsExpressionStr);
        		if (! ExpressionProcessor.isSyntaxValid(rhsExpressionStr)) {
        			KLogger.warn("RHS expression:"+rhsExpressionStr+" failed to pass syntax validation.");
        			return null;
        		}
        		// A later rule for the same name overwrites an earlier one.
        		aRuleSet.put(lhsVar, rhsExpressionStr);
        	} 
        }
        return aRuleSet;
	}

	private class EntryHash
	{
		public Object key;
		public Object value;
		
		public EntryHash() {}
		
		public EntryHash(Object key, Object value) 
		{
			this.key = key;
			this.value = value;
		}
	}
	
	private static String normalizePropertyString(String aRuleString) 
	{
    	String newString = null;
        if (aRuleString == null) {
        	return null; 
        }
        // Only or and and with a space on each side are rewritten, so a name such as "order" is
        // left alone.
        newString = aRuleString.replaceAll(" or ", " || ");
        newString = newString.replaceAll(" and ", " && ");
        
        String rules[] = newString.split("\n");
        
        String aNewExpressionString = new String();
        for (int i=0; i<rules.length; i++) {
        	String aLine = rules[i].trim();
        	if (aLine.length()>0) {
        		// Whole-line comments are dropped, and an inline comment is cut at the first "#";
        		// e.g. "x = 1 # note" keeps "x = 1 " and gains a ";".
        		if (!aLine.startsWith("#") ) {
        			if (!aLine.contains("#")) {
        				aNewExpressionString = aNewExpressionString.concat(aLine);
        				// make sure each statement ends with a semicolon
        				if (!aNewExpressionString.endsWith(";")) aNewExpressionString = aNewExpressionString.concat(";");
        			}
        			else {
        				if (aLine.split("#").length>0) {
        					String myLine[] = aLine.split("#");
        					aNewExpressionString = aNewExpressionString.concat(myLine[0]);
        					// make sure each statement ends with a semicolon
        					if (!aNewExpressionString.endsWith(";")) aNewExpressionString = aNewExpressionString.concat(";");
        				}
        			}
        		}
        	} 
        }
        
        return aNewExpressionString;
	}

	@SuppressWarnings("unchecked")
	public static String normalizedString(Map aRuleSet) 
	{
		if (aRuleSet == null) return null;
		String aNewString = new String();
		// The output follows the map's iteration order, which is key order when the map is sorted,
		// as an AlgebraicPropertySet is.
		for (Object key: aRuleSet.keySet()) 
		{
			String value = (String) aRuleSet.get(key);
			aNewString = aNewString.concat(key+"="+value+";");
		}

		return aNewString;
	}


}
