package aos.gui.opn;

import aos.lang.ExpressionProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** 
 * Listener for the script editor, which performs syntax parsing and saves a script.
 * @see aos.lang.ExpressionProcessor
 */
class ScriptSyntaxProcessor 
	implements ActionListener, WindowListener {
	
	JFrame frame;
	ScriptEditingPanel myPanel;
	ScriptEditingPanel.ScriptType scriptType;

	/**
	 * Creates a new ScriptSyntaxProcessor creating a listener for the given ScriptEditingPanel and the ScriptType.
	 * @param mainPanel The reference {@link ScriptEditingPanel} with the text to process
	 * @param scriptType The type of script
	 * @see ExpressionProcessor
	 */
	public ScriptSyntaxProcessor( ScriptEditingPanel mainPanel , ScriptEditingPanel.ScriptType scriptType ) {
		this.myPanel = mainPanel;
		this.scriptType = scriptType;
	}

	@Override
	public void actionPerformed( ActionEvent event) {
		compileOrCommit(event.getActionCommand());
	}

	/**
	 * Checks the panel text and shows the result. Only the "Commit" command also loads the script
	 * and commits it. Returns false on a syntax or load failure and true otherwise.
	 */
	private boolean compileOrCommit( String cmd ) {
		String scriptText = myPanel.getText();
		boolean isCorrectSyntax = ExpressionProcessor.checkScriptSyntax(scriptText);

		myPanel.setParserMessageColor ( isCorrectSyntax );

		if ( isCorrectSyntax == false ) {
			myPanel.setParserMessageText("Script is syntactically INCORRECT.");
			return false;
		}
		myPanel.setParserMessageText("Script is syntactically correct.");			// if reach here, OK

		// Any other command stops after the syntax check, so a plain compile never loads or
		// commits anything.
		if ( cmd.equals("Commit") ) {
			boolean scriptLoadingResult = false;

			if ( this.scriptType == ScriptEditingPanel.ScriptType.GLOBAL_SCRIPT ) {
				/**
				 * Place line break to ensure a new line
				 */
				scriptLoadingResult = ExpressionProcessor.loadNewGlobalScript(" \r\n"+scriptText);
			}			
			else if ( this.scriptType == ScriptEditingPanel.ScriptType.JYTHON_SCRIPT ) {
				// Gets the same leading line break as the global script.
				scriptLoadingResult = ExpressionProcessor.loadNewJythonScript(" \r\n"+scriptText);	
			}
			
			// A scriptType that is neither type leaves the result false, so the commit is reported
			// as failed.
			if ( scriptLoadingResult == false ) {
				// Failed to load current script as one defined
				myPanel.setParserMessageColor(false);
				myPanel.setParserMessageText("Script failed to be loaded in the ExpressionProcessor.");
				return false;
			}
			// Commits to the net only after ExpressionProcessor has accepted the script.
			myPanel.commitScriptToOPNet();
			myPanel.setParserMessageText("Script Committed to ExpressionProcessor.");
		}		
		return true;
	}


	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Closing commits the current text. The window is hidden only if that succeeds; otherwise an
	 * error dialog is shown and the window stays.
	 */
	public void windowClosing(WindowEvent e) {
		if ( compileOrCommit("Commit") == true ) {
			frame.setVisible(false);
		}
		else {
			if ( this.scriptType == ScriptEditingPanel.ScriptType.GLOBAL_SCRIPT ) 
				JOptionPane.showMessageDialog( frame , 
					"Error on committing Global Script.");
			else if ( this.scriptType == ScriptEditingPanel.ScriptType.JYTHON_SCRIPT )
				JOptionPane.showMessageDialog( frame , 
					"Error on committing Jython Script.");			
		}
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}
}
