package aos.gui.token;

import aos.gui.controller.ExecutionScheduleController;
import aos.gui.graph.ObjectDelegate;
import aos.gui.icons.IconLocator;
import aos.lang.opn.Place;
import aos.lang.opn.Token;
import aos.scheduler.TimedTokenScheduler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *  Lists tokens that have been created by the specified place.
 */
public class TokenListPanel   extends JPanel   implements NotificationListener{

	private JTable myTable; 
	private JButton reportButton;
	private JButton exportButton;

	private TokenListModel tokenListModel;
	
	private ListSelectionModel listSelectionModel;      

	private static final Dimension MINIMUM_SIZE = new Dimension( 300, 300 );

	private Place myPlace;
	
	private TokenStatePanel tokenStatePanel;

	public TokenListPanel() {
		this(null);
	}
	
	public TokenListPanel(Place aPlace) {

		this.myPlace = aPlace;

		this.setLayout(new BorderLayout());

		//create the model
		this.tokenListModel = new TokenListModel(this.myPlace);

		//create the jtable
		this.myTable = new JTable(this.tokenListModel);
		this.myTable.setAutoscrolls( true );
		initColumnSizes( this.myTable );
		// The minimum size is applied to the scroll viewport, not to the table.
		this.myTable.setPreferredScrollableViewportSize( MINIMUM_SIZE );

		//put jtable into a scrollpane
		JScrollPane scrollpane = new JScrollPane( this.myTable );

		//create the topPanel (table)
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(scrollpane,BorderLayout.CENTER);

		//report button
		reportButton = new JButton( "Token Report" );
		reportButton.setIcon( IconLocator.getIcon( "token_22x22.gif" ) );
		reportButton.setPreferredSize( new Dimension( 150, 35 ) );
		reportButton.setToolTipText( "Open the Data Reporting Window" );
		reportButton.setActionCommand( TokenListModel.COMMAND_REPORT_TOKEN_DATA );
		// Both buttons send their commands to the model, which handles them.
		reportButton.addActionListener( tokenListModel );  
		
		exportButton = new JButton( "Export to Excel" );
		exportButton.setIcon( IconLocator.getIcon( "token_22x22.gif" ) );
		exportButton.setPreferredSize( new Dimension( 150, 35 ) );
		exportButton.setToolTipText( "Export the tokens to an Excel file" );
		exportButton.setActionCommand( TokenListModel.COMMAND_EXPORT_TOKEN_TO_EXCEL );
		exportButton.addActionListener( tokenListModel );

		JPanel southPanel = new JPanel(); //FlowLayout is default
		southPanel.add(this.reportButton);
		southPanel.add(this.exportButton);
		
		topPanel.add(southPanel,BorderLayout.SOUTH);

		//create the the state panel
		JSplitPane aSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		this.tokenStatePanel = new TokenStatePanel(this.tokenListModel); //create the token state panel, tied to the token list

		aSplitPane.add(topPanel);
		aSplitPane.add(this.tokenStatePanel);
		aSplitPane.resetToPreferredSizes();

		this.add( aSplitPane, BorderLayout.CENTER );

		// Listen for selection events on the token table.
		listSelectionModel = this.myTable.getSelectionModel();
		listSelectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// The state panel is driven by row selection, and single selection limits it to one token
		// at a time.
		listSelectionModel.addListSelectionListener( this.tokenStatePanel );

	}

	public void displayObjectData( final ObjectDelegate anObj ){
		// clear only queues a refresh. The place is then set right away, so both queued refreshes
		// already see the new place.
		this.clear(); //clear all the data
		this.myPlace = anObj.getPlace();
		this.tokenListModel.setPlace(this.myPlace);

		// All UI work should be done in here in order to maintain thread safety.
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					tokenListModel.fireTableDataChanged();

				}//run
			}//Runnable
		);//SwingUtilities

		return;
	}//displayObjectData

	/**
	 *  Formats the columns so they're the appropriate width
	 */
	private void initColumnSizes( JTable table ){
		TokenListModel model = ( TokenListModel ) table.getModel();
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		Object[] columnNames = TokenListModel.COLUMN_NAMES;

		// Table header
		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();

		// For each column
		for ( int i = 0; i < columnNames.length; i++ ) {
			column = table.getColumnModel().getColumn( i );

			comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(),false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;

			comp = table.getDefaultRenderer(model.getColumnClass(i)).getTableCellRendererComponent(table, columnNames[i], false, false, 0, i);
			cellWidth = comp.getPreferredSize().width;


			column.setPreferredWidth( Math.max( headerWidth, cellWidth ) );
		}//for loop
	}//initColumnSizes

  // Summary:  Clears the view
  public void clear() {

	  // Nothing is removed here. Rows always come from the controller, so this just redraws with
	  // whatever it returns now.
	  SwingUtilities.invokeLater(
			  new Runnable() {
				  public void run() {
					  tokenListModel.fireTableDataChanged();
				  }//run
			  }//Runnable
		  );//SwingUtilities


  }//clear


  /**
   *  Handles all of the notifications that this panel needs to process.
   */
  public void handleNotification( javax.management.Notification notification, Object handback ){
    String type = notification.getType();
    
    // Unknown notification types are ignored.
    if( type.equals( TimedTokenScheduler.SCHEDULER_PAUSE_EVENT ) ) {
      //nothing to do while paused
    }else if( type.equals( TimedTokenScheduler.TOKEN_PLACE_ARRIVAL ) ) { //update when we see a token's state change
    	
      // Only arrivals whose source is a Token trigger a refresh. It goes through invokeLater so
      // model events fire on the event-dispatch thread, whichever thread sends the notification.
      if( notification.getSource() instanceof Token ) {
	//update things
	SwingUtilities.invokeLater(
		new Runnable() {
		      public void run() {
			tokenListModel.fireTableDataChanged();
		      }//run
		    }//Runnable
		);//SwingUtilities

      }//instanceof if
      
    }else if( type.equals( TimedTokenScheduler.NEW_SCHEDULER_EVENT ) || type.equals( ExecutionScheduleController.OPN_CHANGED )) {
     this.clear(); //the current scheduler/OPN is no longer valid; clear the existing data/display
     
    }else if( type.equals( TimedTokenScheduler.SCHEDULER_SHUTDOWN_EVENT ) ) {
		//cause the table to reflect the current list of tokens
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					tokenListModel.fireTableDataChanged();
				}//run
		}//Runnable
		);//SwingUtilities
    }

    return;
  }
}//TokenListPanel
