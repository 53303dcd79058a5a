package aos.gui.opn.model;

import aos.notification.DefaultOPNNotificationEmitter;

/**
 * Base of the expression models: holds the edited expression and notifies listeners
 * when it changes. Subclasses decide how it is checked, saved and reverted.
 */
public abstract class AbstractExpressionModel extends DefaultOPNNotificationEmitter
	implements ExpressionModel {

	protected String expression;

	/**
	 * Creates a model holding the given expression; null becomes "".
	 */
	public AbstractExpressionModel(String initialExpression) {
		expression = (initialExpression == null) ? "" : initialExpression;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
		notifyListeners(EXPRESSION_CHANGED, this);
	}
}
