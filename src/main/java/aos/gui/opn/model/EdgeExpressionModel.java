/*
 * Edits the expression stored on an edge's relationship. It starts from that value, revert reloads
 * it and turns null into an empty string, and save commits it back, each notifying listeners.
 */
package aos.gui.opn.model;

import aos.gui.graph.EdgeDelegate;
import aos.lang.ExpressionProcessor;

/**
 * Model for editing expressions for arcs.
 * @see EdgeDelegate
 *
 */

public class EdgeExpressionModel extends AbstractExpressionModel {

	private EdgeDelegate edgeDelegate;

	/**
	 * Creates a model for the expression of the given edge.
	 */
	public EdgeExpressionModel(EdgeDelegate edgeDelegate) {
		super(edgeDelegate.getRelationship().getExpression());
		this.edgeDelegate = edgeDelegate;
	}

	public void revertExpression() {
		expression = edgeDelegate.getRelationship().getExpression();
		if (expression == null) {
			expression = "";
		}
		notifyListeners(EXPRESSION_REVERTED, this);
	}

	/**
	 * A save is accepted only if the expression evaluates to a non-null string; the evaluated
	 * result is discarded and the text as typed is stored.
	 */
	public boolean saveExpression() {
		String simplifiedExpression = 
			ExpressionProcessor.getInstance().evaluateToString(expression);
		if (simplifiedExpression == null) {
			return false;
		}
		edgeDelegate.getRelationship().setExpression(expression);
		notifyListeners(EXPRESSION_SAVED, this);
		return true;
	}

	public boolean syntaxValid() {
		return ExpressionProcessor.isSyntaxValid(expression);
	}
}
