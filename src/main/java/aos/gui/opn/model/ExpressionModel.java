package aos.gui.opn.model;

import aos.notification.OPNNotificationEmitter;

/**
 * Interface definition for an object that is capable of
 * containing an mathematical expression as well 
 * as notifying listeners when the expression changes.
 * 
 *
 */

public interface ExpressionModel extends OPNNotificationEmitter{
	/**
	 * These values are the notification types sent to listeners.
	 */
	String EXPRESSION_CHANGED = "EXPRESSION CHANGED";
	String EXPRESSION_SAVED = "EXPRESSION SAVED";
	String EXPRESSION_REVERTED = "EXPRESSION REVERTED";
	
	void setExpression(String expression);
	String getExpression();
	boolean syntaxValid();
	/**
	 * Returns false when nothing was stored, leaving the edited element unchanged.
	 */
	boolean saveExpression();
	void revertExpression();

}
