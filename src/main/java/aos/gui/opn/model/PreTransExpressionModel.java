package aos.gui.opn.model;

import aos.gui.graph.ProcessDelegate;
import aos.lang.ExpressionProcessor;

/**
 * Model for editing pre-Transformation expressions bound to a transition
 *
 */

public class PreTransExpressionModel extends AbstractExpressionModel {

	private ProcessDelegate pDelegate;

	/**
	 * Creates a model for the pre-transformation of the given process.
	 */
	public PreTransExpressionModel (ProcessDelegate pDelegate) {
		super(pDelegate.getTransition().getPreTransform());
		this.pDelegate = pDelegate;
	}

	public void revertExpression() {
		expression = pDelegate.getTransition().getPreTransform();
		// Null becomes "" so later syntax checks and saves always see a string.
		if (expression == null) {
			expression = "";
		}
		notifyListeners(EXPRESSION_REVERTED,this);
	}

	/**
	 * Stores the pre-transform only if it passes the syntax check. Sends no notification on
	 * success.
	 */
	public boolean saveExpression() {
	
		if ( syntaxValid() == false )
			return false;
		
		pDelegate.getTransition().setPreTransform(expression);
		return true;
		
	}
	
	public boolean syntaxValid() {
		return ExpressionProcessor.isSyntaxValid(expression);
	}
}
