/*
 * Edits a transition's token transformation expression, reloading it on revert and storing it on
 * save only after the syntax check passes.
 */
package aos.gui.opn.model;

import aos.gui.graph.ProcessDelegate;
import aos.lang.AlgebraicPropertySet;

import java.util.Vector;

/**
 * Model for editing the token transformation expression of a transition.
 */
public class ProcessExpressionModel extends AbstractExpressionModel {

	private ProcessDelegate delegate;

	public ProcessExpressionModel(ProcessDelegate delegate) {
		super(delegate.getTransition().getTokenTransformationExpression());
		this.delegate = delegate;
	}

	public void revertExpression() {
		expression = 
			delegate.getTransition().getTokenTransformationExpression();
		if (expression == null) {
			expression = "";
		}
		notifyListeners(EXPRESSION_REVERTED,this);
	}

	public boolean saveExpression() {
		
		if ( syntaxValid() == false )
			return false;
		
		delegate.getTransition().setTokenTransformationExpression(expression);
		notifyListeners(EXPRESSION_SAVED,this);
		return true;
	}
	
	public boolean syntaxValid() {
		// Lines are joined into one ';'-separated string before normalizing, and a non-null
		// property set counts as valid.
		String str = detectAndRemoveNewLineChars ( expression );

        AlgebraicPropertySet ruleSet = AlgebraicPropertySet.normalizePropertySet(str);
        if(ruleSet!=null){
           return true;
		 }
		return false;
	}

	/**
	 * Joins the trimmed lines of the given text, terminating each with ';'.
	 */
	private static String detectAndRemoveNewLineChars ( String aStr  ) {
				// Splitting on \n and trimming also strips the \r of Windows line endings; split
				// drops trailing empty lines.
				String [] strAry = aStr.split("\\n");
				Vector<String> aVec = new Vector<String>();
				for (  String ss : strAry ) {
					// The length check holds for every line, so blank lines stay and each becomes
					// a lone ';': the lines a=1, blank, b=2 give a=1;;b=2;.
					if ( ss.trim().length() >= 0 ) {
						aVec.add(ss.trim());
					}
				}
				String aNewString = new String();
				for ( String ss : aVec ) {
					if ( ss.endsWith(";") ) {
						aNewString = aNewString.concat(ss);
					}
					else {
						aNewString = aNewString.concat(ss+";");
					}
				}
				return aNewString;
	}	
}
