package aos.gui.token;

import aos.gui.notification.NotificationEnhancedPanel;
import aos.gui.opn.EquationSetPanel;
import aos.gui.textwidget.JEditTextArea;
import aos.lang.AlgebraicPropertySet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.TreeMap;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class RuleSetPanel extends NotificationEnhancedPanel implements ActionListener{

	public static Dimension MINIMUM_DIMENSION         = new Dimension( 600, 300 );
	public static Dimension TEXT_AREA_PREFERRED_DIMENSION     = new Dimension( 200, 200 );
	public static Dimension TABLE_PREFERRED_DIMENSION = new Dimension( 200, 200 );
	public static Point FRAME_LOCATION = new Point( 400, 100 );
	public static String NEW_EQUATION_SET = "NEW_EQUATION_SET";
	
	JTable myTable;
	
	RuleSetModel tableModel;
	JEditTextArea aTextArea;
	
	Dimension minimumSize = new Dimension( 400, 150 );
	AlgebraicPropertySet ruleSet;
	HashSet<NotificationListener> listeners = new HashSet<NotificationListener>();
	String ruleString;


	public RuleSetPanel() {
		// With null, a Revert before any Compile or update passes null to the text area.
		this(null);
	}
		
	public RuleSetPanel( String ruleString ){

		//set the layout
		this.setLayout(new BorderLayout());
		
		//create the text area
		aTextArea = new JEditTextArea();
		aTextArea.setPreferredSize( TEXT_AREA_PREFERRED_DIMENSION);
	
		//create the table model for the rule string
		this.tableModel =  new RuleSetModel(ruleString); 
		
		this.myTable = new JTable(this.tableModel);//create the jtable
		myTable.setPreferredSize( TABLE_PREFERRED_DIMENSION);
		myTable.setAutoscrolls( true );
		initColumnSizes( myTable );
		JScrollPane scrollpane = new JScrollPane( myTable );

		//add the text area and the table to the split pane
		JSplitPane aSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		aSplitPane.add(aTextArea);
		aSplitPane.add(scrollpane);
		aSplitPane.resetToPreferredSizes();
		this.add(aSplitPane,BorderLayout.CENTER); //done adding the components
		

		//Create all the buttons
		JButton compileButton   = new JButton("Compile");
		// No action command is set, so each button's command is its label text. actionPerformed
		// matches these exact labels, so renaming a button changes what it triggers.
		JButton decompileButton = new JButton("Decompile");
		JButton revertButton    = new JButton("Revert");
		JPanel  buttonPanel     = new JPanel(new BorderLayout());
		
		//Add the buttons to the button panel
		buttonPanel.add(compileButton , BorderLayout.WEST);
		buttonPanel.add(decompileButton , BorderLayout.CENTER);
		buttonPanel.add(revertButton , BorderLayout.EAST);
		
		//Set the listener on all the buttons 
		compileButton.addActionListener( this );
		decompileButton.addActionListener( this );
		revertButton.addActionListener( this );
		
		//Add the buttons.
		this.add( buttonPanel, BorderLayout.SOUTH);

	}

	private void initColumnSizes( JTable table ) {
		RuleSetModel model = ( RuleSetModel ) table.getModel();
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		Object[] columnNames = RuleSetModel.COLUMN_NAMES;

		// Table header
		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();

		// For each column
		for ( int i = 0; i < columnNames.length; i++ ) {
			column = table.getColumnModel().getColumn( i );

			comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(),false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;

			// The sample cell value is the column name itself, so widths fit the header text, not
			// the data.
			comp = table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table, columnNames[i], false, false, 0, i);
			cellWidth = comp.getPreferredSize().width;


			column.setPreferredWidth( Math.max( headerWidth, cellWidth ) );
		}//for loop
	}//initColumnSizes 

	/**
	 * Update this entire rule set panel to reflect what's in the newly specified Rule Set.
	 *@param	aRuleSet		AlgebraicPropertySet    The new rule set
	 **/		
	public void updateRewriteRuleSet( AlgebraicPropertySet aRuleSet ){

		// The text area and the model both receive the sorted text, so a later Revert restores
		// this sorted form. ruleSet and the listeners are left unchanged here.
		TreeMap aSortedMap = new TreeMap(aRuleSet);
		String aString       = RuleSetModel.fromHashToString(aSortedMap);
		
		this.aTextArea.setText(aString);
		
		this.tableModel.setRulesInRawText(aString);
		this.tableModel.fireTableDataChanged();		//update the table model, based on the newly parsed rule set
		
	}


	// Summary:  Respond to the Compile, Decompile and Revert buttons.
	public void actionPerformed( ActionEvent event ){
		if( event.getActionCommand().equals( "Compile" ) ){

			String aString = this.aTextArea.getText();
			// The text is parsed once here as a test and again below to build the set.
			if( RuleSetModel.isAcceptableString( aString ) == true){
				this.ruleString = RuleSetModel.preprocessEquationString( aString );  
				// The rule set is replaced before listeners are notified, so getRuleSet returns
				// the new set; the table is refreshed only after notification.
				setRuleSet(new AlgebraicPropertySet( this.ruleString ));
				notifyListeners( NEW_EQUATION_SET, this );
				
				// The model gets the text as typed, not the preprocessed form, and that is what
				// Revert later restores.
				this.tableModel.setRulesInRawText(aString);
				this.tableModel.fireTableDataChanged();
				
			}else{
				JOptionPane.showMessageDialog(null, "The \"" + aString + "\" is not a value input.", "Expression Parsing Error", javax.swing.JOptionPane.ERROR_MESSAGE);
			}
			
		}else if( event.getActionCommand().equals( "Decompile" ) ){
			
			// The sorted text comes from the last compiled or updated rules, not from what the
			// text area shows now. Edits not yet compiled are overwritten.
			final String sortedRules = this.tableModel.getRulesInSortedTextForm();
			
			System.out.println(sortedRules);
			
			SwingUtilities.invokeLater
			( 
				new Runnable(){  
					public void run(){
						RuleSetPanel.this.aTextArea.setText(sortedRules);
						RuleSetPanel.this.aTextArea.updateUI();
						return; 
					}
				}
			);		
			
		}else if( event.getActionCommand().equals( "Revert" ) ){
			
			// The raw text is from the last Compile or update, not the current editor contents.
			final String rawText = this.tableModel.getRulesInRawText();
			System.out.println(rawText);
			SwingUtilities.invokeLater
			( 
				new Runnable(){  
					public void run(){
						RuleSetPanel.this.aTextArea.setText(rawText);
						RuleSetPanel.this.aTextArea.updateUI();
						return; 
					}
				}
			);		
		}
		
		
		
	}//actionPerformed
	
	/**
	 * The decoration setting only affects frames created after it is set. EXIT_ON_CLOSE below ends
	 * the whole JVM when this frame closes.
	 */
	private static void createAndShowGUI( int xLoc, int yLoc ){
		// Make sure we have nice window decorations.
		JFrame.setDefaultLookAndFeelDecorated( true );

		// Create and set up the window.
		JFrame frame = new JFrame("Default RewriteRuleSet Panel");
		frame.setDefaultCloseOperation( javax.swing.JFrame.EXIT_ON_CLOSE);
		frame.setMinimumSize( MINIMUM_DIMENSION );

		// Set up the content pane.
		EquationSetPanel newContentPane = new EquationSetPanel();
		newContentPane.setOpaque(true);  //content panes must be opaque
		frame.setContentPane(newContentPane);

		// Display the window.
		frame.pack();
		frame.setLocation( xLoc, yLoc );
		frame.setVisible(true);
	}

	/**
	 * Create the GUI and show it.  For thread safety,
	 * this method should be invoked from the
	 * event-dispatching thread.
	 */
	private static void createAndShowGUI(){
		
		RuleSetPanel.createAndShowGUI(RuleSetPanel.FRAME_LOCATION.x,RuleSetPanel.FRAME_LOCATION.y); //location x, location y

		return;
	}

	public static void main( String[] args ){
		//Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createAndShowGUI();
				}
			});
	}

	/**
	 *  Ignores all notifications.
	 **/		
	public void handleNotification( javax.management.Notification n, Object hb ){

	}

	/**
	 *  returns the current AlgebraicPropertySet
	 *@return  The AlgebraicPropertySet
	 */
	public AlgebraicPropertySet getRuleSet() {
		return ruleSet;
	}

	/**
	 *  sets the current AlgebraicPropertySet
	 *@param  ruleSet  current AlgebraicPropertySet
	 */
	public void setRuleSet( AlgebraicPropertySet ruleSet ) {
		this.ruleSet = ruleSet;
	}
	


}
