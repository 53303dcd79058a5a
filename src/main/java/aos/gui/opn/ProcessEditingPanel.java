/*
 * Builds a Swing editor for one process: name, type and duration fields, three expression editors
 * (transformation rules, pre-transition, post-transition) and a read-only rule table. The three
 * expression models are built from the same ProcessDelegate and are only written back to it on
 * save. Button commands reach actionPerformed, where reset reverts the fields and models from the
 * process, save writes everything back only if testSyntax reports no error, and validate only
 * checks. Any EXPRESSION_CHANGED notification from a model clears the button panel's status, and
 * the OPNetDelegate is consulted only to check that a new name is not taken.
 */
package aos.gui.opn;

import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.notification.NotificationEnhancedPanel;
import aos.gui.opn.model.ExpressionModel;
import aos.gui.opn.model.PostTransExpressionModel;
import aos.gui.opn.model.PreTransExpressionModel;
import aos.gui.opn.model.ProcessExpressionModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ProcessEditingPanel extends NotificationEnhancedPanel implements ActionListener {
	/**
	 * Net whose nameInUse decides whether a typed name clashes; createAndShowGUI fills it from
	 * editingCtx.getWorkingGraph().
	 */
	private OPNetDelegate opnDelegate;

	public static final Dimension PREFERRED_SIZE = new Dimension(600, 750);
	public static final Dimension MINIMUM_DIMENSION = new Dimension(300, 300);
	public static final Point FRAME_LOCATION = new Point(400, 0);
	public static final String PROCESS_DATA_CHANGE = "PROCESS_DATA_CHANGE";
	private static final Dimension MINIMUM_EXPRESSION_PANEL_SIZE = new Dimension(200, 200);
	private static final Dimension TABLE_PREFERRED_DIMENSION = new Dimension(200, 200);
	private ProcessDelegate myProcess;
	/**
	 * The three models are created in the constructor before createUI runs, because
	 * createEquationSetPanel wraps them in panels and createUI registers the status listener on
	 * them.
	 */
	private ProcessExpressionModel processModel;
	private PreTransExpressionModel preTransModel;
	private PostTransExpressionModel postTransModel;
	private JTextField nameField;
	private JTextField typeField;
	private JTextField durationField;
	private ExpressionPanel expressionPanel;
	private ExpressionPanel preTransPanel;
	private ExpressionPanel postTransPanel;
	private DisplayOnlyRuleTable displayOnlyRuleTable;
	private OPNEditButtonPanel buttonPanel;
	
	public ProcessEditingPanel(ProcessDelegate processDelegate, OPNetDelegate opnDelegate) {
		this.opnDelegate = opnDelegate;
		myProcess = processDelegate;
		processModel = new ProcessExpressionModel(processDelegate);
		preTransModel = new PreTransExpressionModel(processDelegate);
		postTransModel = new PostTransExpressionModel(processDelegate);
		// Must stay after the model assignments, since building the UI reads
		// processModel.getExpression() and subscribes to all three models.
		createUI();
	}

	private void createUI() {
		setLayout(new BorderLayout());
		JPanel dataPanel = createFieldsEditingPanel(myProcess);
		add(dataPanel, BorderLayout.NORTH);
		add(createEquationSetPanel(), BorderLayout.CENTER);

		buttonPanel = new OPNEditButtonPanel();
		add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.addActionListener(this);
		// A single listener instance is shared by the three models, so editing any of them clears
		// whatever status the last reset, save or validate left on the button panel.
		NotificationListener clearStatusListener = new NotificationListener() {

			public void handleNotification(Notification notification, Object handback) {
				if (notification.getType().equals(ExpressionModel.EXPRESSION_CHANGED)) {
					buttonPanel.clearStatus();
				}
			}
		};
		processModel.addNotificationListener(clearStatusListener, null, null);
		preTransModel.addNotificationListener(clearStatusListener, null, null);
		postTransModel.addNotificationListener(clearStatusListener, null, null);

	}

	private JPanel createFieldsEditingPanel(ProcessDelegate aProc) {
		JPanel fieldsPanel = new JPanel(new BorderLayout());
		JPanel p = new JPanel(new SpringLayout());

		JLabel nameLabel = new JLabel("Process Name", SwingConstants.LEADING);
		p.add(nameLabel);
		nameField = new JTextField(10);
		// The name is read from getMyNode() here, while reset, save and isNameValid read and write
		// it through getTransition().
		nameField.setText(myProcess.getMyNode().getName());
		nameLabel.setLabelFor(nameField);
		p.add(nameField);

		JLabel typeLabel = new JLabel("Process Type", SwingConstants.LEADING);
		p.add(typeLabel);
		typeField = new JTextField(10);
		typeField.setEditable(false);
		typeField.setEnabled(false);
		typeField.setText(myProcess.getTransition().getClass().getName());
		typeLabel.setLabelFor(typeField);
		p.add(typeField);

		JLabel durationLabel = new JLabel("Duration", SwingConstants.LEADING);
		p.add(durationLabel);
		durationField = new JTextField(10);
		// Duration is held as text; it is only checked to parse as a long when save or validate
		// calls testSyntax.
		durationField.setText(myProcess.getTransition().getDuration());
		durationLabel.setLabelFor(durationField);
		p.add(durationField);

		JButton allPropsInspectorButton = new JButton("Inspect All Static Properties");
		allPropsInspectorButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				StaticPropertiesInspectorPanel.createAndShowGUI(myProcess);
			}
		});

		// Three rows of label and field give six components in two columns; the row and column
		// counts must match what was added to p.
		SpringUtilities.makeCompactGrid(p, 3, 2, // rows, cols
				6, 6, // initX, initY
				6, 6); // xPad, yPad
		fieldsPanel.setBorder(BorderFactory.createTitledBorder("Properties"));
		fieldsPanel.add(p, BorderLayout.NORTH);
		fieldsPanel.add(allPropsInspectorButton, BorderLayout.SOUTH);
		return fieldsPanel;
	}

	private JPanel createEquationSetPanel() {
		JPanel equationSetPanel = new JPanel();
		equationSetPanel.setLayout(new BorderLayout());
		// Left side is a vertical split of the rules editor over the rule table; right side is
		// pre-transition over post-transition; the outer split shares extra width evenly.
		JSplitPane p = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		JSplitPane p1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		expressionPanel = new ExpressionPanel(processModel);

		expressionPanel.setPreferredSize(MINIMUM_EXPRESSION_PANEL_SIZE);
		expressionPanel.setMinimumSize(MINIMUM_EXPRESSION_PANEL_SIZE);
		expressionPanel.setBorder(BorderFactory.createTitledBorder("Transformation rules"));
		p1.add(expressionPanel);
		displayOnlyRuleTable = new DisplayOnlyRuleTable();
		displayOnlyRuleTable.setAutoscrolls(true);
		// The table is a display of the process model's text; it is refreshed again after reset,
		// save and a successful validate, not on every edit.
		displayOnlyRuleTable.setRulesInRawText(processModel.getExpression());
		JScrollPane tableScrollPane = new JScrollPane(displayOnlyRuleTable);
		tableScrollPane.setPreferredSize(TABLE_PREFERRED_DIMENSION);
		p1.add(tableScrollPane);
		// Gives 80 percent of any extra height to the rules editor and 20 percent to the table.
		p1.setResizeWeight(.8);
		JSplitPane p2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		preTransPanel = new ExpressionPanel(preTransModel);
		preTransPanel.setPreferredSize(MINIMUM_EXPRESSION_PANEL_SIZE);
		preTransPanel.setMinimumSize(MINIMUM_EXPRESSION_PANEL_SIZE);
		preTransPanel.setBorder(BorderFactory.createTitledBorder("Pre-Transition"));
		postTransPanel = new ExpressionPanel(postTransModel);
		postTransPanel.setPreferredSize(MINIMUM_EXPRESSION_PANEL_SIZE);
		postTransPanel.setMinimumSize(MINIMUM_EXPRESSION_PANEL_SIZE);
		postTransPanel.setBorder(BorderFactory.createTitledBorder("Post-Transition"));
		p2.add(preTransPanel);
		p2.add(postTransPanel);
		p2.setResizeWeight(.5);
		p.add(p1);
		p.add(p2);
		p.setResizeWeight(.5);
		equationSetPanel.setBorder(BorderFactory.createTitledBorder("Equation Set"));
		equationSetPanel.add(p, BorderLayout.CENTER);
		return equationSetPanel;
	}

	public static JFrame createAndShowGUI(ProcessDelegate aProcessDelegate, OPNetDocumentWindow editingCtx) {
		// Create and set up the window.
		JFrame.setDefaultLookAndFeelDecorated(true);
		// editingCtx is dereferenced a few lines below to get the working graph, so this factory
		// needs a non-null context.
		JFrame frame = new JFrame("Editing Process:" + aProcessDelegate.getMyNode().getName());
		frame.setMinimumSize(MINIMUM_DIMENSION);
		// Setting the preferred size before pack makes pack size the frame to 600 by 750 instead
		// of to its content.
		frame.setPreferredSize(PREFERRED_SIZE);

		// Create and set up the content pane.
		ProcessEditingPanel newContentPane = new ProcessEditingPanel(aProcessDelegate, editingCtx.getWorkingGraph());
		newContentPane.setOpaque(true); // content panes must be opaque
		frame.setContentPane(newContentPane);

		// Display the window.
		frame.pack();
		frame.setLocation(FRAME_LOCATION.x, FRAME_LOCATION.y);
		frame.setVisible(true);
		return frame;
	}

	@Override
	public void handleNotification(Notification notification, Object handback) {
		
	}
	
	/**
	 * An empty field counts as valid; otherwise the whole text must parse as a long, so "42" and
	 * "-7" pass while "1.5", " 42" and "9223372036854775808" (one past Long.MAX_VALUE) throw and
	 * return false.
	 */
	private boolean isDurationSyntaxValid() {
		String durationText = durationField.getText();
		if (durationText.equals("")) {
			return true;
		} else {
			try {
				Long.parseLong(durationText);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}
	
	/**
	 * Keeping the current name is always valid; without this exemption the process's own name
	 * would be reported as in use by the net.
	 */
	private boolean isNameValid() {
		String name = nameField.getText();
		if (name.equals(myProcess.getTransition().getName())) {
			return true;
		}
		return !opnDelegate.getOPNet().nameInUse(name);
	}
	
	/**
	 * Checks run in a fixed order and the first failure is returned; for example a taken name
	 * together with a bad duration yields only the name message. A null result means every check
	 * passed.
	 */
	private String testSyntax() {
		if (!isNameValid()) {
			return "The name '" + nameField.getText() + "' is already is use";
		}
		if (!isDurationSyntaxValid()) {
			return "Duration must be a long";
		}
		if (!processModel.syntaxValid()) {
			return "There is a problem with the transformation rules";
		}

		if (!preTransModel.syntaxValid()) {
			return "There is a problem with the pre-transformation";
		}

		if (!postTransModel.syntaxValid()) {
			return "There is a problem with the post-transformation";
		}
		return null;
		
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Reset restores the fields from the process and reverts the three models without
		// validating anything.
		if (command.equals(OPNEditButtonPanel.COMMAND_RESET)) {
			aos.lang.opn.Process process = myProcess.getTransition();
			nameField.setText(process.getName());
			durationField.setText(process.getDuration());
			processModel.revertExpression();
			// The table is refreshed after the revert so it shows the restored rules rather than
			// the discarded edits.
			displayOnlyRuleTable.setRulesInRawText(processModel.getExpression());
			preTransModel.revertExpression();
			postTransModel.revertExpression();
			buttonPanel.setNormalStatus("Expression reset");
		} else if (command.equals(OPNEditButtonPanel.COMMAND_SAVE)) {
			String errorString = testSyntax();
			if (errorString == null) {
				// Reached only when every check passed, so the name, duration and all three
				// expressions are saved together or none is.
				aos.lang.opn.Process process = myProcess.getTransition();
				process.setName(nameField.getText());
				process.setDuration(durationField.getText());
				processModel.saveExpression();
				displayOnlyRuleTable.setRulesInRawText(processModel.getExpression());
				preTransModel.saveExpression();
				postTransModel.saveExpression();
				buttonPanel.setNormalStatus("Expression saved");
				// Listeners are notified last, after the process and all models hold the saved
				// values.
				notifyListeners(PROCESS_DATA_CHANGE, this);
			} else {
				buttonPanel.setAbnormalStatus("Syntax invalid: " + errorString + " -- expression not saved");
			}
		} else if (command.equals(OPNEditButtonPanel.COMMAND_VALIDATE)) {
			String errorString = testSyntax();
			if (errorString == null) {
				buttonPanel.setNormalStatus("Syntax valid");
				// A successful validate also refreshes the table, letting the user see the parsed
				// rules before saving.
				displayOnlyRuleTable.setRulesInRawText(processModel.getExpression());
			} else {
				buttonPanel.setAbnormalStatus("Syntax invalid: " + errorString);
			}
		}
	}
}
