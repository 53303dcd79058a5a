/*
 * Table model over a rule text that is normalised to semicolon-terminated statements and parsed by
 * AlgebraicPropertySet into a key-sorted map. The text is also split by hand into a table mapping
 * each left-hand side to its original right-hand side. Rows follow the sorted keys and show the
 * name, the parsed expression and the original expression; no cell is editable. When the text
 * yields no parsed entries, the model shows a single "N/A" row.
 */
package aos.gui.opn;

import aos.lang.AlgebraicPropertySet;

import java.util.Hashtable;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

class EquationSetTableModel extends DefaultTableModel {
	public static String[] columnNames = { "variable name(s)", "expression(s)",
			"original expression(s)" };

	static Logger gLogger = Logger.getLogger(EquationSetTableModel.class);

	String rulesInRawText;

	/**
	 * Becomes null once setRulesInRawText finds no rules; it starts as an empty map, which gives
	 * zero rows.
	 */
	SortedMap ruleInHashForm = new TreeMap();

	/**
	 * Its keys line up with ruleInHashForm's keys only as far as the hand split and the parser
	 * agree.
	 */
	Hashtable originalExpressionHash;

	public EquationSetTableModel(String aStr) {
		rulesInRawText = aStr;
	}

	public String getRulesInSortedTextForm() {
		return fromHashToString(ruleInHashForm);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public int getRowCount() {
		if (ruleInHashForm == null) {
			return 1;
		}
		return ruleInHashForm.size();
	}

	public Object getValueAt(int row, int column) {
		if (ruleInHashForm == null) {
			return "N/A";
		}
		// The sorted map's key order fixes the row order; the array is rebuilt on every call.
		Object[] keyAry = ruleInHashForm.keySet().toArray();
		if (column == 0) {
			return keyAry[row];
		} else if (column == 1) {
			return ruleInHashForm.get(keyAry[row]);
		} else if (column == 2) {
			return originalExpressionHash.get(keyAry[row]);
		}
		return null;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public String getRulesInRawText() {
		return rulesInRawText;
	}

	public void setRulesInRawText(String ruleInTextForm) {
		rulesInRawText = ruleInTextForm;
		String aString = detectAndRemoveNewLineChars(ruleInTextForm);
		this.originalExpressionHash = rawEquations(aString);
		// This is non-null only when the incoming text itself was non-null.
		if (originalExpressionHash instanceof Hashtable) {
			AlgebraicPropertySet ruleSet = new AlgebraicPropertySet(aString);
			if (ruleSet.size() > 0) {
				// TreeMap sorts the parsed entries by key.
				SortedMap treeMap = new TreeMap(ruleSet);
				this.ruleInHashForm = treeMap;
			} else {
				ruleInHashForm = null;
			}
		} else {
			ruleInHashForm = null;
		}
		fireTableDataChanged();
	}

	static boolean isAcceptableString(String aStr) {
		String aString = detectAndRemoveNewLineChars(aStr);
		boolean isAcceptable = false;
		// A constructor call that returns without throwing counts as acceptable; any exception is
		// logged and gives false.
		try {
			AlgebraicPropertySet ruleSet = new AlgebraicPropertySet(aString);
			if (ruleSet instanceof AlgebraicPropertySet) {
				isAcceptable = true;
			}
		} catch (Exception e) {
			isAcceptable = false;
			gLogger.warn("Excpetion type: " + e);
		}
		return isAcceptable;
	}

	/**
	 * Writes one "key=value;\n" line per entry in key order. An empty or null map gives an empty
	 * string.
	 */
	public static String fromHashToString(SortedMap ruleInHashForm) {
		String result = new String();
		if (ruleInHashForm == null) return result;
		for (Object k : ruleInHashForm.keySet()) {
			result = result.concat(k + "=" + ruleInHashForm.get(k) + ";\n");
		}
		return result;
	}

	/*
	 * parse the edited expression by the order of string, return a hash table
	 * as (var_equation_name, original_equations)
	 */
	private static Hashtable rawEquations(String aStr) {
		if (aStr == null || aStr.trim() == null) {
			return null;
		}
		Hashtable aTable = new Hashtable();
		// Example: "a = b = c;x=1" gives a → "b = c" and x → "1". Only the first "=" splits a
		// segment, segments without "=" are skipped, and a repeated left side keeps its last right
		// side.
		String[] strAry = aStr.split(";");
		for (String s : strAry) {
			String[] equationStr = s.split("=");
			if (equationStr.length >= 2) {
				int beginIndex = s.indexOf("=");
				String rhs = s.substring(beginIndex + 1).trim();
				String lhs = equationStr[0].trim();
				aTable.put(lhs, rhs);
			}
		}
		return aTable;
	}

	private static String detectAndRemoveNewLineChars(String aStr) {
		if (aStr == null) {
			return aStr;
		}
		// Example: "a=b\n c=d;" becomes "a=b;c=d;", since each line is trimmed and gets a
		// semicolon unless it already ends with one.
		String[] strAry = aStr.split("\\n");
		Vector aVec = new Vector();
		for (String s : strAry) {
			if (s.trim().length() >= 0) {
				aVec.add(s.trim());
			}
		}
		String aNewString = new String();
		for (Object s : aVec) {
			String str = (String) s;
			if (str.endsWith(";")) {
				aNewString = aNewString.concat(str);
			} else {
				aNewString = aNewString.concat(str + ";");
			}
		}
		return aNewString.trim();
	}

}
