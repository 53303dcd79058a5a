package aos.gui.opn;

import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.graph.ObjectDelegate;
import aos.gui.notification.NotificationEnhancedPanel;
import aos.gui.token.TokenListPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.management.Notification;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Edits one object's place: its name (applied on Enter), its read-only runtime type, and its token
 * list. A successful rename fires OBJECT_DATA_CHANGE.
 */
public class ObjectEditingPanel extends NotificationEnhancedPanel implements ActionListener {
	public static final Dimension MINIMUM_DIMENSION = new Dimension(300, 300);
	public static final Point FRAME_LOCATION = new Point(300, 25);
	public static final String OBJECT_DATA_CHANGE = "OBJECT_DATA_CHANGE";
	private OPNetDocumentWindow editingContext;
	private ObjectDelegate myObject;
	private JTextField nameField;
	private JTextField typeField;
	private TokenListPanel tokenListPanel;

	public ObjectEditingPanel(ObjectDelegate objectDelegate) {
		myObject = objectDelegate;
		initialize();
	}

	private void initialize() {
		setLayout(new BorderLayout());
		// This must run before displayObjectData, because it creates nameField and typeField. It
		// reads myObject rather than its parameter, so myObject must already be set.
		JPanel dataPanel = createFieldsEditingPanel(myObject);
		tokenListPanel = new TokenListPanel(myObject.getPlace());
		add(dataPanel, BorderLayout.NORTH);
		add(tokenListPanel, BorderLayout.CENTER);
	}

	/**
	 * Repoints the panel at another delegate and refreshes the name, the type and the token list
	 * in place, without rebuilding components.
	 */
	public void displayObjectData(ObjectDelegate objectDelegate) {
		myObject = objectDelegate;
		nameField.setText(myObject.getPlace().getName());
		typeField.setText(myObject.getPlace().getClass().getName());
		tokenListPanel.displayObjectData(myObject);
	}

	private JPanel createFieldsEditingPanel(ObjectDelegate anObject) {
		JPanel fieldsPanel = new JPanel(new BorderLayout());
		JPanel p = new JPanel(new SpringLayout());

		JLabel nameLabel = new JLabel("Object Name  ", SwingConstants.TRAILING);
		p.add(nameLabel);
		nameField = new JTextField(10);
		nameField.addActionListener(this);
		nameField.setText(myObject.getPlace().getName());
		nameLabel.setLabelFor(nameField);
		p.add(nameField);

		JLabel typeLabel = new JLabel("Object Type  ", SwingConstants.TRAILING);
		p.add(typeLabel);
		typeField = new JTextField(10);
		typeField.setEditable(false);
		typeField.setEnabled(false);
		typeField.setText(myObject.getPlace().getClass().getName());
		typeLabel.setLabelFor(typeField);
		p.add(typeField);

		JButton allPropsInspectorButton = new JButton("Inspect All Static Properties");
		allPropsInspectorButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				StaticPropertiesInspectorPanel.createAndShowGUI(myObject);
			}
		});

		// The 2 x 2 grid must match the two label/field pairs added to p. Adding a row means
		// raising the row count, or the layout misplaces components.
		SpringUtilities.makeCompactGrid(p, 2, 2, // rows, cols
				6, 6, // initX, initY
				6, 6); // xPad, yPad
		fieldsPanel.setBorder(BorderFactory.createTitledBorder("Static Properties"));
		fieldsPanel.add(p, BorderLayout.NORTH);
		fieldsPanel.add(allPropsInspectorButton, BorderLayout.SOUTH);
		return fieldsPanel;
	}

	@Override
	public void handleNotification(Notification notification, Object handback) {

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Only the name field is registered, and a JTextField fires this on Enter, so this branch
		// runs when Enter is pressed in the name field.
		if (event.getSource().equals(nameField)) {
			String newName = nameField.getText();
			// Without an editing context there is no net to check the name against. As in
			// ProcessEditingPanel.isNameValid, the object's current name is exempt.
			if (!newName.equals(myObject.getPlace().getName()) && editingContext != null
					&& editingContext.getWorkingGraph().getOPNet().nameInUse(newName)) {
				JOptionPane.showMessageDialog(this, "The name '" + newName + "' is already in use", "Illegal name",
						JOptionPane.ERROR_MESSAGE);
				// On rejection the typed text stays in the field and the object keeps its old
				// name.
				return;
			} else {
				myObject.setName(newName);
				// Listeners are told only after a rename has actually been applied.
				notifyListeners(OBJECT_DATA_CHANGE, this);
			}
		}
	}

	public static JFrame createAndShowGUI(ObjectDelegate aObjectDelegate, OPNetDocumentWindow editingCtx) {
		// Create and set up the window.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JFrame frame = new JFrame("Editing Object:" + aObjectDelegate.getPlace().getName());
		frame.setMinimumSize(MINIMUM_DIMENSION);

		// Create and set up the content pane.
		ObjectEditingPanel newContentPane = new ObjectEditingPanel(aObjectDelegate);
		// This is set right after construction and before the window is shown, so the name check
		// in actionPerformed has a context.
		newContentPane.setEditingContext(editingCtx);
		// Like the main window's token list, this one follows the runs of the window's scheduler.
		if (editingCtx != null) {
			editingCtx.addTokenListener(newContentPane.tokenListPanel);
		}
		newContentPane.setOpaque(true); // content panes must be opaque
		frame.setContentPane(newContentPane);

		// Display the window.
		frame.pack();
		frame.setLocation(FRAME_LOCATION.x, FRAME_LOCATION.y);
		frame.setVisible(true);
		return frame;
	}

	/**
	 * @return the editingContext
	 */
	public OPNetDocumentWindow getEditingContext() {
		return editingContext;
	}

	/**
	 * @param editingContext the editingContext to set
	 */
	public void setEditingContext(OPNetDocumentWindow editingContext) {
		this.editingContext = editingContext;
	}

	public static void main(String args[]) {
		// Schedule a job for the event-dispatching thread:
		// creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ObjectDelegate aDelegate = new ObjectDelegate("DUMMY OBJECT");
				ObjectEditingPanel.createAndShowGUI(aDelegate, null);
			}
		});
	}
}
