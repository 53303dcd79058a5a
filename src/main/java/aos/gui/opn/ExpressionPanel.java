package aos.gui.opn;

import aos.gui.notification.NotificationEnhancedPanel;
import aos.gui.opn.model.ExpressionModel;
import aos.gui.textwidget.JEditTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.management.Notification;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * A panel that displays the current expression and provides a means to edit it.
 */

public class ExpressionPanel extends NotificationEnhancedPanel {
	protected static final Dimension MINIMUM_JEDITTEXTAREA_SIZE = new Dimension(
			200, 200);

	// GUI widgets
	protected JEditTextArea expressionTextArea;

	// model
	protected ExpressionModel expressionModel;

	// flag to indicate that the text is being edited to avoid recursively
	// updating caret and updating text
	private boolean isEditing = false;

	/**
	 * The widgets must exist before setModel, because setModel writes the model's text into the
	 * area.
	 */
	public ExpressionPanel(ExpressionModel model) {
		createGUIComponentsInPanel();
		setModel(model);
	}

	protected void createGUIComponentsInPanel() {
		setLayout(new BorderLayout());

		expressionTextArea = new JEditTextArea();
		expressionTextArea.setPreferredSize(MINIMUM_JEDITTEXTAREA_SIZE);
		expressionTextArea.setMinimumSize(MINIMUM_JEDITTEXTAREA_SIZE);
		expressionTextArea.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				if (!isEditing) {
					caretUpdated();
				}
			}
		});
		add(expressionTextArea, BorderLayout.CENTER);
	}

	public void setModel(ExpressionModel model) {
		expressionModel = model;
		// No filter is given, so every notification from the model reaches handleNotification.
		model.addNotificationListener(this, null, null);
		isEditing = false;
		expressionUpdated();
	}

	/**
	 * Called when the user has edited the document -- which updates the
	 * expression in the model (with change notification).
	 */
	private void caretUpdated() {
		String expressionText = expressionTextArea.getText();
		if (!expressionText.equals(expressionModel.getExpression())) {
			isEditing = true;
			expressionModel.setExpression(expressionText);
			isEditing = false;
		}
	}

	/**
	 * Updates the GUI to display the expression in the model.
	 */
	private void expressionUpdated() {
		if (!isEditing) {
			String expressionText = expressionModel.getExpression();
			// Skipping setText when the text is unchanged avoids moving the caret and firing
			// another caret event.
			if (!expressionTextArea.getText().equals(expressionText)) {
				expressionTextArea.setText(expressionText);
			}
		}
	}

	// IMPLEMENTS THE NOTIFICATION INTERFACE
	public void handleNotification(Notification notification, Object handback) {
		// "EXPRESSION SAVED" and any other type cause no change.
		String type = notification.getType();
		if (type.equals(ExpressionModel.EXPRESSION_CHANGED)
				|| type.equals(ExpressionModel.EXPRESSION_REVERTED)) {
			expressionUpdated();
		} else if (type.equals(ExpressionModel.EXPRESSION_SAVED)) {
			// nothing to update on save
		}
	}
}
