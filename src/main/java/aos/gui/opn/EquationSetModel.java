/*
 * Holds the text of an equation set and converts between that text and AlgebraicPropertySet. Text
 * goes in through evaluate, which makes each line a semicolon-terminated equation before
 * normalizing it, and comes back out through toString, which writes one "name = expression;" line
 * per rule. As a notification listener, it replaces its stored text when an EquationSetPanel sends
 * a rule set as the handback.
 */
package aos.gui.opn;

import aos.lang.AlgebraicPropertySet;
import aos.lang.ExpressionProcessor;
import aos.lang.opn.Process;

import java.util.Vector;

import javax.management.Notification;
import javax.management.NotificationListener;

class EquationSetModel implements NotificationListener {

    private String expression;

    /**
     * Default Constructor
     */
    EquationSetModel() {
        super();
    }

    /**
     * @param anExpression
     * @return if a expression is valid
     */
    public static boolean isSyntaxValid(String anExpression) {
        return ExpressionProcessor.isSyntaxValid(anExpression);
    }

    /**
     * @param aStr
     * @return Table which maps variables to expressions
     */
    public static AlgebraicPropertySet evaluate(String aStr) {
        aStr = detectAndRemoveNewLineChars(aStr);
        return AlgebraicPropertySet.normalizePropertySet(aStr);
    }

    /**
     * @param ruleSet
     * @return the rules as text, one "name = expression;" per line,
     *         skipping _PRE_T and _POST_T
     */
    public static String toString(AlgebraicPropertySet ruleSet) {
        // A null set gives null, and an empty set gives "". For {x=a+1} the result is "x =
        // a+1;\n".
        if (ruleSet == null)
            return null;
        String result = "";
        for (String key : ruleSet.keySet()) {
            // These two tag keys are skipped so that they never show up in the text.
            if (key.equals(Process.PRE_TRANSFORM_TAG) || key.equals(Process.POST_TRANSFORM_TAG)){
                continue;
            } else
            result =
                result.concat(key + " = " + ruleSet.get(key)
                    + ";\n");
        }
        return result;
    }

    /**
     * @return Returns the expression.
     */
    public String getExpression() {
        return expression;
    }

    /**
     * @param anExpression The expression to set.
     */
    public void setExpression(String anExpression) {
        expression = anExpression;
    }

    /* (non-Javadoc)
     * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
     */
    public void handleNotification(
        Notification notification,
        Object handback) {
        // Any other source or handback type is ignored and leaves the expression unchanged.
        if (notification.getSource() instanceof EquationSetPanel
            && handback instanceof AlgebraicPropertySet) {
            String newRuleAsString =
                toString((AlgebraicPropertySet) handback);
        
            this.setExpression(newRuleAsString);
        }
    }

    /**
     * @param aStr
     * @return String
     */
    private static String detectAndRemoveNewLineChars(String aStr) {
        // aStr must be non-null. Each line is trimmed and gets a ';' if missing, so "a=1\n b=2"
        // becomes "a=1;b=2;". Unlike the helper in DisplayOnlyRuleTableModel, the result here is
        // not trimmed.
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
        return aNewString;
    }
}
