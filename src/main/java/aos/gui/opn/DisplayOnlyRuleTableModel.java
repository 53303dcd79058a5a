/*
 * A read-only Swing table model for a rule set of "name = expression" equations, with columns for
 * the variable, its expression as held by AlgebraicPropertySet, and the expression as originally
 * typed. setRulesInRawText turns each text line into a semicolon-terminated equation, splits it by
 * hand for the original column, and parses it into a key-sorted map for the other two columns.
 * setRules fills both columns directly from an existing rule set. A null map is shown as a single
 * "N/A" row, and each setter fires a table change.
 */
package aos.gui.opn;

import aos.lang.AlgebraicPropertySet;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

// equations as a data model where format follows
// <variable name> = <mathematical expression>;

class DisplayOnlyRuleTableModel extends DefaultTableModel {

    /**
     * Indexes here match the column numbers getValueAt switches on.
     */
    public static final String[] COLUMN_NAMES =
        {
            "variable name", "expression", "original expression"
        };
    static Logger gLogger =
        Logger.getLogger(DisplayOnlyRuleTableModel.class);
    private String rulesInRawText;
    /**
     * Keyed by variable name so table rows appear in key order; null means no rules.
     */
    private SortedMap ruleInHashForm = new TreeMap();
    /**
     * Maps each left-hand side to its raw right-hand side; null until a setter runs.
     */
    private Hashtable originalExpressionHash;

    public DisplayOnlyRuleTableModel(String aStr) {
        // Only stores the text; nothing is parsed, so the table has zero rows until a setter is
        // called.
        rulesInRawText = aStr;
    }

    public String getRulesInSortedTextForm() {
        return fromHashToString(this.ruleInHashForm);
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    public int getRowCount() {
        if (ruleInHashForm == null) {
            return 1;
        } else {
            return ruleInHashForm.size();
        }
    }

    public Object getValueAt(int row, int column) {
        if (ruleInHashForm == null) {
            return "N/A";
        }
        // Row n is the n-th key in sorted order; the key array is rebuilt for every cell request.
        Object[] keyAry = ruleInHashForm.keySet().toArray();
        if (column == 0) {
            return keyAry[row];
        } else if (column == 1) {
            return ruleInHashForm.get(keyAry[row]);
        } else if (column == 2) {
            return originalExpressionHash.get(keyAry[row]);
        } else {
            return null;
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false; //can not edit this table
    }

    public String getRulesInRawText() {
        return rulesInRawText;
    }

    public void setRulesInRawText(String ruleInTextForm) {
        this.rulesInRawText = ruleInTextForm; // raw input ruleset
        // Newlines become semicolons first so that every line is read as one equation.
        String aString = detectAndRemoveNewLineChars(ruleInTextForm);
        this.originalExpressionHash = rawEquations(aString);

        // False only when rawEquations returned null, which happens for null text.
        if (originalExpressionHash instanceof Hashtable) {
            AlgebraicPropertySet ruleSet =
                new AlgebraicPropertySet(aString);
            if (ruleSet.size() > 0) {
                TreeMap treeMap = new TreeMap(ruleSet);
                this.ruleInHashForm = treeMap;
            } else {
                this.ruleInHashForm = null;
            }
        } else {
            this.ruleInHashForm = null;
        }
        fireTableDataChanged();
    }

    public void setRules(AlgebraicPropertySet ruleSet) {
        if (ruleSet == null) {
            // A null rule set is cleared through the raw-text path with empty text.
            this.setRulesInRawText("");
        } else {
            if (ruleSet.size() > 0) {
                TreeMap treeMap = new TreeMap(ruleSet);
                this.ruleInHashForm = treeMap;
            } else {
                this.ruleInHashForm = null;
            }
            // With no raw text, the set's own expressions are the original ones.
            this.originalExpressionHash = new Hashtable(ruleSet);
            fireTableDataChanged();
        }
    }

    /**
     * True whenever AlgebraicPropertySet accepts the text without throwing; any exception is
     * logged and gives false.
     */
    static boolean isAcceptableString(String aStr) {
        String aString = detectAndRemoveNewLineChars(aStr);
        try {
            AlgebraicPropertySet ruleSet =
                new AlgebraicPropertySet(aString);
            if (ruleSet instanceof AlgebraicPropertySet) {
                return true;
            }
        } catch (Exception e) {
            gLogger.warn("Exception type: " + e);
        }
        return false;
    }

    /**
     * Produces "key=value;\n" per entry in key order. An empty or null map, as after empty text
     * or an empty rule set, gives "".
     */
    public static String fromHashToString(final SortedMap ruleInHashForm) {
        String result = new String();
        if (ruleInHashForm == null) return result;
        Iterator it = ruleInHashForm.keySet().iterator();
        Object k;
        // For a map {a=1, b=x+1} the result is "a=1;\nb=x+1;\n".
        while (it.hasNext()) {
            k = it.next();
            result =
            result.concat(k + "=" + ruleInHashForm.get(k)
                + ";\n");
        }
        return result;
    }

    private static Hashtable rawEquations(String aStr) {
        // Null text yields a null table, which setRulesInRawText uses to clear the rule map.
        if (aStr == null || aStr.trim() == null) {
            return null;
        } else {
            Hashtable<String, String> aTable =
                new Hashtable<String, String>();
            
            String strAry[] =
                aStr.split(";");
            for (String s : strAry) {
                // The split only checks that an '=' is present. The right-hand side is everything
                // after the first '=', so "a = b == c" maps "a" to "b == c". Segments without '='
                // are skipped, and a repeated name keeps its last expression.
                String equationStr[] = s.split("=");
                if (equationStr.length >= 2) {
                    int beginIndex = s.indexOf("=");
                    String rhs = s.substring(beginIndex + 1).trim();
                    String lhs = equationStr[0].trim();
 
                        aTable.put(lhs, rhs);
                }
            }
            return aTable;
        }
    }

    private static String detectAndRemoveNewLineChars(String aStr) {
        if (aStr == null) {
            return aStr;
        }
        
        // Each line is trimmed and gets a ';' if it lacks one, so "x=1\ny=2;" becomes "x=1;y=2;".
        // A blank line adds a lone ';', which rawEquations then skips.
        String[] strAry = aStr.split("\\n");
        Vector<String> aVec = new Vector<String>();
        for (String s : strAry) {
            if (s.trim().length() >= 0) {
                aVec.add(s.trim());
            }
        }
        String aNewString = new String();
        for (String s : aVec) {
            if (s.endsWith(";")) {
                aNewString = aNewString.concat(s);
            } else {
                aNewString = aNewString.concat(s + ";");
            }
        }
        return aNewString.trim();
    }
}
