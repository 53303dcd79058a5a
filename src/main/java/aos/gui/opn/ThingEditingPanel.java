/*
 * Abstract base for editing panels that holds the shared preferred size, minimum size, frame
 * position and change-notification type. It also holds the edited object and its name and type
 * fields for subclasses to fill. The editing context window is reached only through its setter and
 * getter.
 */
package aos.gui.opn;

import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.notification.NotificationEnhancedPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public abstract class ThingEditingPanel extends NotificationEnhancedPanel
	implements ActionListener{
	
	public static final Dimension PREFERRED_SIZE = new Dimension (400,600);
	public static final Dimension MINIMUM_DIMENSION = new Dimension (300,300);
	public static final Point FRAME_LOCATION = new Point (300,50);
	public static final String OBJECT_DATA_CHANGE = "OBJECT_DATA_CHANGE";

	private OPNetDocumentWindow editingContext;

	protected Object myThing;
	protected JTextField nameField;
	protected JTextField typeField;
	
	/**
	 * Returns the editingContext.
	 * @return OPNetDocumentWindow
	 */
	public OPNetDocumentWindow getEditingContext() {
		return editingContext;
	}

	/**
	 * Sets the editingContext.
	 * @param editingContext The editingContext to set
	 */
	public void setEditingContext(OPNetDocumentWindow editingContext) {
		this.editingContext = editingContext;
	}


}
