package aos.gui.opn;

import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.textwidget.JEditTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Editor for a global or a Jython script. The Compile and Commit buttons are both handled by the
 * ScriptSyntaxProcessor.
 */
public class ScriptEditingPanel extends JPanel {

	private JEditTextArea ruleTextArea;
	private JTextArea parsingMsgArea;
	private JButton compileButton;
	private JButton commitButton;
	private OPNetDocumentWindow editingContext;
	private ScriptSyntaxProcessor syntaxProcessor;

	public enum ScriptType {
		GLOBAL_SCRIPT, JYTHON_SCRIPT
	}

	private static final Dimension MINIMUM_JEDITTEXTAREA_SIZE = new Dimension(200, 200);
	private static final Dimension MINIMUM_PARSETEXTAREA_SIZE = new Dimension(200, 50);
	public static final String INITIAL_MESSAGE = "Please type in Python code in the Text Area above.\nPress the \"Compile\" button to verify script syntax.";
	private ScriptType scriptType;

	public ScriptEditingPanel(OPNetDocumentWindow mainWindow) {
		this(mainWindow, ScriptType.GLOBAL_SCRIPT);
	}

	public ScriptEditingPanel(OPNetDocumentWindow mainWindow, ScriptType scriptType) {
		super();
		this.scriptType = scriptType;
		editingContext = mainWindow;
		// The processor must exist before createGUIComponentsInPanel, which registers it on both
		// buttons. Built later, the buttons would get no listener.
		syntaxProcessor = new ScriptSyntaxProcessor(this, scriptType);
		createGUIComponentsInPanel();
	}

	protected void createGUIComponentsInPanel() {
		this.setLayout(new BorderLayout());

		JSplitPane p = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		p.setDividerLocation(400);

		ruleTextArea = new JEditTextArea();
		ruleTextArea.setPreferredSize(MINIMUM_JEDITTEXTAREA_SIZE);
		ruleTextArea.setMinimumSize(MINIMUM_JEDITTEXTAREA_SIZE);
		p.add(ruleTextArea);

		parsingMsgArea = new JTextArea();
		parsingMsgArea.setEditable(false);
		parsingMsgArea.setFocusable(false);
		parsingMsgArea.setText(INITIAL_MESSAGE);
		JScrollPane parserMsgScrollPane = new JScrollPane(parsingMsgArea);
		parserMsgScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		parserMsgScrollPane.setPreferredSize(MINIMUM_PARSETEXTAREA_SIZE);
		parserMsgScrollPane.setBorder(BorderFactory.createTitledBorder("Interpreter Message"));
		p.add(parserMsgScrollPane);
		p.resetToPreferredSizes();

		// The border title depends on the script type. Any other type gets no border.
		if (scriptType == ScriptType.JYTHON_SCRIPT) {
			setBorder(BorderFactory.createTitledBorder("Jython Script"));
		} else if (scriptType == ScriptType.GLOBAL_SCRIPT) {
			setBorder(BorderFactory.createTitledBorder("Global Script"));
		}

		add(p, BorderLayout.CENTER);

		compileButton = new JButton("Compile");
		commitButton = new JButton("Commit");
		// Both buttons are handled by the syntax processor
		compileButton.addActionListener(syntaxProcessor);
		commitButton.addActionListener(syntaxProcessor);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		buttonPanel.add(compileButton);
		buttonPanel.add(commitButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * These are mutable statics shared by every dialog from createGUI. Changing them affects all
	 * dialogs created afterwards.
	 */
	public static Dimension FRAME_SIZE = new Dimension(400, 650);
	public static Point FRAME_LOCATION = new Point(300, 100);

	/**
	 * Create the GUI and show it. For thread safety, this method should be invoked from the event-dispatching thread.
	 */
	public static Window createAndShowGUI(ScriptEditingPanel aPanel, Frame owner) {
		return createGUI(aPanel, owner, true);
	}

	public static Window createGUI(ScriptEditingPanel aPanel, Frame owner, boolean isVisible) {
		JDialog.setDefaultLookAndFeelDecorated(true);
		JDialog dialog = new JDialog(owner);
		dialog.setTitle(aPanel.getClass().getName());
		dialog.setPreferredSize(FRAME_SIZE);
		dialog.setMaximumSize(FRAME_SIZE);
		aPanel.setOpaque(true); // content panes must be opaque
		dialog.setContentPane(aPanel);
		// Closing hides the dialog instead of disposing it, so it can be shown again with the
		// script text intact.
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		dialog.pack();
		dialog.setLocation(FRAME_LOCATION.x, FRAME_LOCATION.y);
		dialog.setSize(FRAME_SIZE); // always initially the same frame size
		dialog.setVisible(isVisible);
		return dialog;
	}

	/**
	 * Set text to the Script part GUI component
	 * 
	 * @param aStr
	 */
	public void setText(String aStr) {
		ruleTextArea.setText(aStr);
	}

	/**
	 * Return text in the Script part GUI component
	 */
	public String getText() {
		return ruleTextArea.getText();
	}

	/**
	 * Set text to the message display part GUI component
	 * 
	 * @param aStr
	 */
	public void setParserMessageText(String aStr) {
		parsingMsgArea.setText(aStr);
	}

	/**
	 * Set the message text color in the message display part GUI component
	 * 
	 * @param aBool
	 */
	public void setParserMessageColor(boolean aBool) {
		// True shows the message in black and false in red, so failed compiles stand out.
		Color fg = Color.black;
		if (!aBool)
			fg = Color.red;
		parsingMsgArea.setForeground(fg);
	}

	/**
	 * Commit the text to the editingContext (OPNetDocumentWindow)
	 */
	public void commitScriptToOPNet() {
		// Committing requires a non-null editing context. The script type chosen at construction
		// decides which script receives the text.
		if (scriptType == ScriptType.GLOBAL_SCRIPT) {
			editingContext.commitGlobalScriptToOPNet(getText());
		} else if (scriptType == ScriptType.JYTHON_SCRIPT) {
			editingContext.commitJythonScriptToOPNet(getText());
		}
	}

	/**
	 * Register the syntax processor as window listener of the frame and keep the frame from closing by itself
	 * 
	 * @param frame
	 */
	public void addCommitListener(JFrame frame) {
		syntaxProcessor.frame = frame;
		frame.addWindowListener(syntaxProcessor);
		// Unlike the HIDE_ON_CLOSE dialog in createGUI, closing this frame is left entirely to the
		// processor's window listener.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}

	public static void main(String[] args) {
		// Schedule a job for the event-dispatching thread:
		// creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// This runs with no editing context, so Commit has nothing to commit to. Only
				// editing and Compile are exercised here.
				ScriptEditingPanel aPanel = new ScriptEditingPanel(null);
				aPanel.setText("a=b; c=d;");
				ScriptEditingPanel.createAndShowGUI(aPanel, null);
			}
		});
	}
}
