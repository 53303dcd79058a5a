package aos.gui.opn.model;

import aos.gui.graph.ProcessDelegate;
import aos.lang.ExpressionProcessor;

/**
 * Model for editing post-Transformation expressions bound to a transition
 *
 */

public class PostTransExpressionModel extends AbstractExpressionModel {

	private ProcessDelegate pDelegate;

	/**
	 * Creates a model for the post-transformation of the given process.
	 */
	public PostTransExpressionModel(ProcessDelegate pDelegate) {
		super(pDelegate.getTransition().getPostTransform());
		this.pDelegate = pDelegate;
	}

	public void revertExpression() {
		expression = pDelegate.getTransition().getPostTransform();
		// Null becomes "" so later syntax checks and saves always see a string.
		if (expression == null) {
			expression = "";
		}
		notifyListeners(EXPRESSION_REVERTED,this);
	}

	/**
	 * Stores the post-transform only if it passes the syntax check. Sends no notification on
	 * success.
	 */
	public boolean saveExpression() {
		
		if ( syntaxValid() == false )
			return false;
		
		pDelegate.getTransition().setPostTransform(expression);
		return true;
		
	}
	
	public boolean syntaxValid() {
		return ExpressionProcessor.isSyntaxValid(expression);
	}
}
