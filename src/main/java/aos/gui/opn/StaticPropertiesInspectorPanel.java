/*
 * Shows a dialog for viewing and editing a vertex. It has a name field, a read-only field with the
 * node's class name, and a two-column table built from the vertex's property map. Pressing Enter
 * in the name field renames the vertex and emits OBJECT_DATA_CHANGE through the delegated emitter.
 * The Apply Changes button writes the String-valued rows back into the property map and asks the
 * shared viewer to redraw the graph. The table rows, the properties array and the editable flags
 * share one index, fixed when the dialog is built.
 */
package aos.gui.opn;

import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.VertexDelegate;
import aos.notification.DefaultOPNNotificationEmitter;
import aos.notification.OPNNotificationEmitter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.management.MBeanNotificationInfo;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * <code>
 * StaticPropertiesInspectorPanel
 * </code> represents the user interface dialog box for viewing and editing the 
 * properties of a <code>
 * OPVertex
 * </code> 
 * 
 */
public class StaticPropertiesInspectorPanel extends JDialog implements OPNNotificationEmitter, ActionListener {

	public static final String OBJECT_DATA_CHANGE = "DATA_CHANGE";
	public static Dimension PREFERRED_SIZE = new Dimension (500, 500);

	private JTextField nameField;
	/**
	 * One flag per property row, true only for String values; the table model and the apply
	 * listener both index it by row.
	 */
	private boolean[] editable;
	private VertexDelegate myVertex;
	private JTable table;
	/**
	 * Row data in table order: column 0 holds the property name, column 1 its value as it was when
	 * the dialog opened.
	 */
	private Object[][] properties;
    private OPNNotificationEmitter emitter;

	/**
	 * Initialize this dialog
	 * @param vertexDelegate
	 */
	public StaticPropertiesInspectorPanel(VertexDelegate vertexDelegate) {
		super();
		myVertex = vertexDelegate;
		// Each dialog gets its own emitter, so listeners registered on one dialog hear only that
		// dialog's renames.
		emitter = new DefaultOPNNotificationEmitter();
		initialize();
	}
	
	/**
	 *  Builds the components of the dialog
	 */
	private void initialize(){
		this.setLayout(new BorderLayout());		// main dialog is of BorderLayout type
		
		JLabel nameLabel = new JLabel ("Vertex Name ",SwingConstants.TRAILING);
    	nameField = new JTextField(10);
     	nameField.addActionListener(this);
		nameField.setText(myVertex.getMyNode().getName());
		nameLabel.setLabelFor(nameField);
	  	JPanel namePanel = new JPanel();
    	namePanel.add(nameLabel);
    	namePanel.add(nameField);
    	    	
    	JLabel typeLabel = new JLabel ("Vertex Type ",SwingConstants.TRAILING);
		JTextField typeField = new JTextField(10);
		typeField.setEditable(false);
		typeField.setEnabled(false);
		typeField.setText(myVertex.getMyNode().getClass().getName());
    	typeLabel.setLabelFor(typeField);
    	JPanel typePanel = new JPanel();
    	typePanel.add(typeLabel);
    	typePanel.add(typeField);
    	
    	JPanel staticFields = new JPanel(new FlowLayout());
    	staticFields.add(namePanel);
    	staticFields.add(typePanel);
    	
    	Map<String,Object> p = myVertex.getProperties();
    	int pNum = p.size();
    	editable = new boolean[pNum];
        properties = new Object[pNum][2];
        
        // Names and values come from two separate views of the same map, so pairing them by index
        // relies on both views iterating in the same order.
        Object[] pNames = p.keySet().toArray();
        Object[] pValues = p.values().toArray();
        for (int i = 0; i < pNum; i++) {
        	// only String values can be edited in the table
        	properties[i][0] = pNames[i];
        	properties[i][1] = pValues[i];        	
            // Values of any other type, and null, are shown but locked; a map holding a String
            // label and an Integer weight yields one editable row and one fixed row.
            if ( pValues[i] instanceof String ){
            	editable[i] = true;
            } else {
            	editable[i] = false;
            }
        }
        
        String[] title = { "Name", "Value" };
		EditTable tableModel = new EditTable();
		// setDataVector copies the rows into the model's own vectors, so later edits land in the
		// model rather than in properties, which is why the apply listener reads from the table.
		tableModel.setDataVector(properties, title);
        
		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowMargin(3);
		table.setRowHeight(20);
        
        JScrollPane sTable = new JScrollPane(table);
        
        JButton appChanges = new JButton("Apply Changes");
        appChanges.addMouseListener(new SPIPMouseListener());

        this.add(staticFields,BorderLayout.NORTH);
        this.add(sTable,BorderLayout.CENTER);
        this.add(appChanges,BorderLayout.SOUTH);
	}
	
	/** 
	 * Creates and shows the dialog for the given vertex
	 * 
	 */
	public static JDialog createAndShowGUI(final VertexDelegate aVertexDelegate) {
		// Set before the dialog is constructed because this decoration default applies to dialogs
		// created afterwards.
		JDialog.setDefaultLookAndFeelDecorated(true);
		StaticPropertiesInspectorPanel dialog = new StaticPropertiesInspectorPanel( aVertexDelegate );
		dialog.setTitle("Editing: "+aVertexDelegate.getMyNode().getName());
		
	    dialog.setPreferredSize(PREFERRED_SIZE);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// pack runs after setPreferredSize so the dialog opens at 500 by 500.
		dialog.pack();
	     
        dialog.setLocation(100,100);
	    dialog.setVisible(true);
	    return dialog;
	}
	
	public static void main(String[] args) {
	    // Builds the demo dialog on the event dispatch thread, where Swing components are meant to
	    // be created.
	    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ObjectDelegate aDelegate = new ObjectDelegate("DUMMY OBJECT");
				StaticPropertiesInspectorPanel.createAndShowGUI(aDelegate);
			}
        });
	}
	
	/**
	 * Table model that allows editing only the values of String properties.
	 */
	private class EditTable extends DefaultTableModel {
		public boolean isCellEditable(int row, int col) {
		    // Only the Value column of a row flagged at build time is editable; names and
		    // non-String values stay fixed.
		    if ( (col==1) && (editable[row]) ) {
		        return true;
		    }
			return false;
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		// A text field fires an action when Enter is pressed in it; only that source renames the
		// vertex and notifies listeners.
		if (event.getSource().equals(nameField)) {
			myVertex.setName(nameField.getText());
	
			notifyListeners( OBJECT_DATA_CHANGE, this );
		}

	}

	/**
	 * Writes the edited property values back to the vertex.
	 */
	private class SPIPMouseListener extends MouseAdapter {

	    public void mouseClicked(MouseEvent e) {
	    	Map<String,Object> p = myVertex.getProperties();


	    	// Stopping an edit in progress commits the typed text into the model first, so
	    	// getValueAt below sees it rather than the old value.
	    	TableCellEditor cellEditor = table.getCellEditor();
	    	if (cellEditor != null) {
	    		cellEditor.stopCellEditing();
	    	}
	    	int row = properties.length;
	    	for (int i = 0; i < row; i++) {
	    	   if (editable[i]) {
				// Only flagged rows are written back, each as a String under its original name;
				// unchanged rows are written too.
				p.put(properties[i][0].toString(),table.getValueAt(i,1).toString());
	    	   }
	    	}
	    	// Redraws through the statically held viewer so the graph reflects the new property
	    	// values.
	    	OPNetDocumentWindow.opNetViewer.updateGraph();
	    }

	 }

    public void addNotificationListener(
      javax.management.NotificationListener listener,
      javax.management.NotificationFilter filter,
      java.lang.Object handback)
      throws java.lang.IllegalArgumentException {
      // Registration, removal and notification are all passed straight to the emitter created in
      // the constructor.
      emitter.addNotificationListener(listener, filter, handback);
    }
    
    public MBeanNotificationInfo[] getNotificationInfo() {
    	return emitter.getNotificationInfo();
    }
    
    public void notifyListeners(String notificationType, Object notificationSource) {
    	emitter.notifyListeners(notificationType, notificationSource);
    }
    
    public void removeNotificationListener(
      javax.management.NotificationListener listener,
      javax.management.NotificationFilter filter,
      java.lang.Object handback)
      throws javax.management.ListenerNotFoundException {
        emitter.removeNotificationListener(listener, filter, handback);
    }
    
    public void removeNotificationListener(javax.management.NotificationListener listener)
      throws javax.management.ListenerNotFoundException {
    	emitter.removeNotificationListener(listener);    
    }
}
