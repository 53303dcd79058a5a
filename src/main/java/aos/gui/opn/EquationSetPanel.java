/*
 * Edits a set of transformation rules plus optional pre- and post-transition expressions in three
 * text areas, and reacts to the Reset, Validate and Save buttons of an OPNEditButtonPanel it
 * listens to. getEquationText joins the three areas into one text, and EquationSetModel.evaluate
 * parses that text into an AlgebraicPropertySet. setEquationText goes the other way, splitting a
 * set back into the areas and the rule table. Validate rewrites the areas from the parsed set.
 * Save also stores the set and keeps the joined text in equationSetModel, and Reset reloads the
 * areas from that kept text. Results and parse errors appear in a read-only message area, blue on
 * success and red on failure.
 */
package aos.gui.opn;

import aos.gui.notification.NotificationEnhancedPanel;
import aos.gui.textwidget.JEditTextArea;
import aos.lang.AlgebraicPropertySet;
import aos.lang.opn.Process;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.management.Notification;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class EquationSetPanel extends NotificationEnhancedPanel implements ActionListener {
	protected Logger gLogger = Logger.getLogger(EquationSetPanel.class);

	public static final String NEW_EQUATION_SET = "NEW_EQUATION_SET";

	public final static String PANEL_STATE_CHANGED = "PANEL_STATE_CHANGED";

	public static final String INITIAL_MSG = "Please type in a (boolean) expression here.\n"
		+ "To see if the expression is valid. Press the \"Check syntax\" button \n" + "or add a semicolon (;) to the end of expression.";

	// change all these into preference files???
	protected static final Dimension MINIMUM_JEDITTEXTAREA_SIZE = new Dimension(
			200, 200);

	protected static final Dimension TABLE_PREFERRED_DIMENSION = new Dimension(
			200, 200);

	protected static final Dimension MINIMUM_PARSETEXTAREA_SIZE = new Dimension(
			200, 50);

	/**
	 * The rule area holds the rules; the other two hold the expressions stored under
	 * Process.PRE_TRANSFORM_TAG and Process.POST_TRANSFORM_TAG.
	 */
	protected JEditTextArea ruleTextArea, preTransTextArea, postTransTextArea;

	protected DisplayOnlyRuleTable displayOnlyRuleTable;

	protected JTextArea parsingMsgArea;

	/**
	 * The last set handed to setAlgebraicPropertySet; null when it was cleared or has not been set
	 * yet.
	 */
	protected AlgebraicPropertySet algebraicPropertySet;

	/**
	 * Keeps the joined field text as of the last save or set; resetExpression rebuilds the fields
	 * from it.
	 */
	protected EquationSetModel equationSetModel = new EquationSetModel();

	private static final String ERROR_MSG_PREFIX = "Failed to parse the expression:\n\n";

	private static final String ERROR_MSG_POSTFIX = "\n\nPlease correct the expression.";

	public EquationSetPanel() {
		createGUIComponentsInPanel();
	}

	protected void createGUIComponentsInPanel() {
		// The left half puts the rule area above a "Parsed Result" split of the rule table over
		// the message area; the right half puts the pre-transition area above the post-transition
		// area; the buttons go below both.
		setLayout(new BorderLayout());
		// first includes two split view panel
		JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		JSplitPane ruleAndTableSplitPane = new JSplitPane(
				JSplitPane.VERTICAL_SPLIT);
		ruleTextArea = new JEditTextArea();
		// do we want to set the size here????
		ruleTextArea.setPreferredSize(MINIMUM_JEDITTEXTAREA_SIZE);
		ruleTextArea.setMinimumSize(MINIMUM_JEDITTEXTAREA_SIZE);
		ruleTextArea.setBorder(BorderFactory
				.createTitledBorder("Transformation rules"));
		ruleAndTableSplitPane.add(ruleTextArea);

		displayOnlyRuleTable = new DisplayOnlyRuleTable();
		displayOnlyRuleTable.setAutoscrolls(true);
		JScrollPane tableScrollPane = new JScrollPane(displayOnlyRuleTable);
		tableScrollPane.setPreferredSize(TABLE_PREFERRED_DIMENSION);
		// TODO: what info should be put into this area???
		parsingMsgArea = new JTextArea();
		parsingMsgArea.setEditable(false);
		parsingMsgArea.setText(INITIAL_MSG);
		JScrollPane parserMsgScrollPane = new JScrollPane(parsingMsgArea);
		parserMsgScrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		parserMsgScrollPane.setPreferredSize(MINIMUM_PARSETEXTAREA_SIZE);

		JSplitPane aSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		aSplitPane.add(tableScrollPane);
		aSplitPane.add(parserMsgScrollPane);

		aSplitPane.setBorder(BorderFactory.createTitledBorder("Parsed Result"));

		ruleAndTableSplitPane.add(aSplitPane);

		JSplitPane transitionSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		preTransTextArea = new JEditTextArea();
		preTransTextArea.setPreferredSize(MINIMUM_JEDITTEXTAREA_SIZE);
		preTransTextArea.setMinimumSize(MINIMUM_JEDITTEXTAREA_SIZE);
		preTransTextArea.setBorder(BorderFactory
				.createTitledBorder("Pre-Transition"));
		postTransTextArea = new JEditTextArea();
		postTransTextArea.setPreferredSize(MINIMUM_JEDITTEXTAREA_SIZE);
		postTransTextArea.setMinimumSize(MINIMUM_JEDITTEXTAREA_SIZE);
		postTransTextArea.setBorder(BorderFactory
				.createTitledBorder("Post-Transition"));
		transitionSplitPane.add(preTransTextArea);
		transitionSplitPane.add(postTransTextArea);
		// A resize weight of 0.5 shares extra height evenly between the two transition areas.
		transitionSplitPane.setResizeWeight(0.5);
		
		mainSplitPane.add(ruleAndTableSplitPane);
		mainSplitPane.add(transitionSplitPane);
		// Extra width is likewise shared evenly between the rule side and the transition side.
		mainSplitPane.setResizeWeight(0.5);
		
		// second includes the button panel
		this.setBorder(BorderFactory.createTitledBorder("Equation Set"));
		this.add(mainSplitPane, BorderLayout.CENTER);

		// TODO: change the naming of variables here
		OPNEditButtonPanel buttonPanel = new OPNEditButtonPanel();
		// One listener serves all three buttons; actionPerformed tells them apart by action
		// command.
		buttonPanel.addActionListener(this);
		this.add(buttonPanel, BorderLayout.SOUTH);
	}

	public AlgebraicPropertySet getAlgebraicPropertySet() {
		return algebraicPropertySet;
	}

	public void setAlgebraicPropertySet(AlgebraicPropertySet aRuleSet) {
		algebraicPropertySet = aRuleSet;
		// The fields are filled first and then read back, so the kept text is the normalised
		// display form, not the caller's text; with a null set the fields are blank and the kept
		// text is "\n\n".
		setEquationText(aRuleSet);
		// Reset brings the fields back to this text.
		equationSetModel.setExpression(getEquationText());
	}

	public void setAlgebraicPropertySetAsString(String aString) {
		AlgebraicPropertySet ruleSet = EquationSetModel.evaluate(aString);
		// A null result means the parse failed, which leaves the panel unchanged and only logs a
		// warning; a parsed but empty set clears the panel instead.
		if (ruleSet != null && ruleSet.size() > 0) {
			setAlgebraicPropertySet(ruleSet);
		} else {
			if (ruleSet != null && ruleSet.size() == 0) {
				setAlgebraicPropertySet(null);
			} else {
				gLogger.warn("Failed to save this String \"" + aString
						+ "\" as a new rule set.");
			}
		}
	}

	private void setEquationText(AlgebraicPropertySet ruleSet) {
		if (ruleSet == null) {
			preTransTextArea.setText("");
			postTransTextArea.setText("");
			ruleTextArea.setText("");
			return;
		}
		// A tag that is missing or maps to an empty string blanks its area.
		String preTransform = ruleSet.get(Process.PRE_TRANSFORM_TAG);
		if(preTransform != null && !preTransform.equals("")) {
			preTransTextArea.setText(preTransform);
		} else {
			preTransTextArea.setText("");
		}
		String postTransform = ruleSet.get(Process.POST_TRANSFORM_TAG);
		if (postTransform != null && !postTransform.equals("")) {
			postTransTextArea.setText(postTransform);
		} else {
			postTransTextArea.setText("");
		}
		// The rule area and the table get the same text from EquationSetModel.toString; the early
		// return for a null set leaves the table showing its previous rules.
		String ruleString = EquationSetModel.toString(ruleSet);
		ruleTextArea.setText(ruleString);
		// update displayedRuleModel!
		displayOnlyRuleTable.setRulesInRawText(ruleString);
	}
	
	/**
	 * Joins the rule text with an assignment line for each transition that is not empty. For
	 * example, rules "a = b;", pre "x" and an empty post give "a = b;\n_PRE_T = x\n".
	 */
	private String getEquationText() {
		String preTransText = preTransTextArea.getText();
		String preTransFunc =
			((preTransText.length() == 0)?("") : "_PRE_T = " + preTransText);
		String postTransText = postTransTextArea.getText();
		String postTransFunc =
			((postTransText.length() == 0)?("") : "_POST_T = " + postTransText);
		return ruleTextArea.getText() + "\n" + preTransFunc + "\n" + postTransFunc;
	}

	public void actionPerformed(ActionEvent event) {
		Object eSrc = event.getSource();
		// Events from any source other than a button are ignored.
		if (eSrc instanceof JButton) {
			if (event.getActionCommand().equals(OPNEditButtonPanel.COMMAND_RESET)) {
				resetExpression();
			} else if (event.getActionCommand().equals(
					OPNEditButtonPanel.COMMAND_VALIDATE)) {
				simplifyExpression();
			} else if (event.getActionCommand().equals(
					OPNEditButtonPanel.COMMAND_SAVE)) {
				saveDisplayedExpression();
			}
			return;
		}
		return;
	}

	/**
	 * Restores from the text kept in equationSetModel, not from algebraicPropertySet; with nothing
	 * saved yet the fields are blanked. The message colour is left as the last action set it.
	 */
	private void resetExpression() {
		String savedExpression = equationSetModel.getExpression();
		setEquationText(savedExpression == null ? null : EquationSetModel.evaluate(savedExpression));
		parsingMsgArea.setText("Fields reset to last saved state.");
	}

	private void saveDisplayedExpression() {
		String origStr = getEquationText();
		// This parse only decides success; setAlgebraicPropertySetAsString parses origStr again
		// and stores that result, so an empty parse clears the fields even though the message
		// still shows the saved text.
		AlgebraicPropertySet ruleSet = EquationSetModel.evaluate(origStr);
		if (ruleSet != null) {
			parsingMsgArea.setForeground(Color.BLUE);
			setAlgebraicPropertySetAsString(origStr); 
			parsingMsgArea.setText("Saved :\n" + origStr);
		} else {
			parsingMsgArea.setForeground(Color.RED);
			// The failing text is shown whole between the error prefix and postfix, the same
			// message Validate gives.
			parsingMsgArea.setText(ERROR_MSG_PREFIX + origStr + ERROR_MSG_POSTFIX);
		}
	}

	private void simplifyExpression() {
		String origStr = getEquationText();
		AlgebraicPropertySet ruleSet = EquationSetModel.evaluate(origStr);
		if (ruleSet != null) {
			parsingMsgArea.setForeground(Color.BLUE);
			// The areas are rewritten from the parsed set, but algebraicPropertySet and
			// equationSetModel stay as they were, so Reset undoes this rewrite.
			setEquationText(ruleSet);
			parsingMsgArea.setText("Syntax is valid.");
		} else {
			parsingMsgArea.setForeground(Color.RED);
			parsingMsgArea.setText(ERROR_MSG_PREFIX + origStr + ERROR_MSG_POSTFIX);
		}
	}

	// IMPLEMENTS THE NOTIFICATION INTERFACE
	public void handleNotification(Notification notification, Object handback) {
	}
}
