/*
 * Shows a hashtable's data through GraphTableModel as a read-only table in a titled scroll pane,
 * with cell drawing suited to a node-by-node weight matrix. Column 0 holds row names drawn like a
 * header. Nonzero cells elsewhere are black with white text and a "row -> column" tooltip, and
 * column names are drawn rotated. A mouse listener turns a press followed by a move of more than 5
 * pixels into a drag export, and sets isDragged so that selection changes are ignored until
 * release.
 */
package aos.gui.matrix;

import aos.dom.map.core.Hashtable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

	public class GraphMatrixPanel extends JPanel
	{
	    private Hashtable hashTable;
	    private JTable jTable;
	    private GraphTableModel tableModel;
	    private TitledBorder titled;
	    
	    public GraphMatrixPanel(Hashtable aThing) {
		setLayout(new BorderLayout());
		hashTable = aThing;
	        titled = new TitledBorder("Graph in Tabulated Format");
		titled.setTitleJustification(TitledBorder.CENTER);
		setBorder(titled);
	        tableModel = new GraphTableModel(hashTable);
	        jTable = new JTable(tableModel){
	        	final ColorUIResource COLOR_BACK = MetalLookAndFeel.getControl();
				final Color COLOR_BACK_SEL = new Color(230, 230, 255);

				/* (non-Javadoc)
				 * @see javax.swing.JTable#changeSelection(int, int, boolean, boolean)
				 */
				public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
					// While a drag is under way, selection changes are dropped so the rows being
					// exported stay selected.
					if(! isDragged){
						super.changeSelection(rowIndex, columnIndex, toggle, extend);
					}
				}

				/* (non-Javadoc)
				 * @see javax.swing.JTable#isCellEditable(int, int)
				 */
				public boolean isCellEditable(int row, int column) {
					return false;
				}

				/* (non-Javadoc)
				 * @see javax.swing.JTable#getCellRenderer(int, int)
				 */
				public TableCellRenderer getCellRenderer(final int row, final int column) {
					// A fresh renderer is made for every cell and keeps that cell's row and
					// column, which setValue needs for its tooltip; no colors carry over from
					// other cells.
					class MyCellRender extends DefaultTableCellRenderer{
						int row;
						int column;
						public MyCellRender(int row, int column){
							this.row = row;
							this.column = column;
						}
						/* (non-Javadoc)
						 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
						 */
						public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
							if(column != 0){
								return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
							}
							JLabel h = new JLabel(value.toString(), SwingConstants.RIGHT );
							h.setText(value.toString());
							h.setOpaque(true);
							// A row name turns light blue when its row is selected; otherwise it
							// takes the Metal control color.
							h.setBackground(isSelected? COLOR_BACK_SEL: COLOR_BACK );
							h.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
							h.setForeground(Color.BLACK);
							return h;
						}
						/* (non-Javadoc)
						 * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
						 */
						public void setValue(Object value) {
							// setValue does not call the default, so a null or "0" cell shows no
							// text. For example, a weight "3" in row "A" shows 3 on black, with a
							// tooltip of "A -> " plus that column's name.
							if(value != null && !value.toString().equals("0") && column != 0){
							    setBackground(Color.black);
							    setForeground(Color.white);
							    setText(value.toString());
							    setToolTipText(getModel().getValueAt(row, 0)+" -> "+getModel().getColumnName(column));
							}
						}
					}
					return new MyCellRender(row, column);
				}
				/* (non-Javadoc)
				 * @see javax.swing.JTable#createDefaultTableHeader()
				 */
				protected JTableHeader createDefaultTableHeader() {
					return new JTableHeader(columnModel){
						protected TableCellRenderer createDefaultRenderer() {
							return new DefaultTableCellRenderer(){
							    public Component getTableCellRendererComponent(
								JTable table, Object value, boolean isSelected,
								boolean hasFocus, int row, int column) {
								JLabel h = new JLabel();
								h.setBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
								h.setVerticalAlignment( SwingConstants.BOTTOM );
								h.setHorizontalAlignment( SwingConstants.CENTER );
								if(column == 0){
									h.setBackground(Color.WHITE);
									h.setForeground(Color.BLACK);
								}else{
									h.setBackground(COLOR_BACK);
								}
								// Header names are painted by VTextIcon rotated left, so long
								// names fit above the 20-pixel columns that setThing sets.
								h.setIcon(new VTextIcon(h, value.toString(), VTextIcon.ROTATE_LEFT ));
								return h;
							    }
							};
						}
					};
				}
	        };
	        // With auto-resize off, the widths from setThing are kept and the scroll pane scrolls
	        // sideways instead of squeezing the columns.
	        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	        
		JScrollPane jsp = new JScrollPane(jTable);
		add(jsp, BorderLayout.CENTER);
		jTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	
		// Drops go to the shared handler from DataObjectTransferHandler, while drags export
		// through this panel's own dndHandler.
		jTable.setDropTarget(new DropTarget(jTable,
			DataObjectTransferHandler.getDropHandler()));
		jTable.setTransferHandler(dndHandler);
		
	        // dndHandler and dndRecognizer are field initializers, which Java runs before this
	        // constructor body, so both are set by the time they are used here.
	        jTable.addMouseListener(dndRecognizer );
	        jTable.addMouseMotionListener(dndRecognizer );
	        
	    }

	    public void setThing(Hashtable aThing) {
		hashTable = aThing;
		tableModel.setThing(hashTable);
		jTable.setModel(tableModel);
		// Any table of 3 or more columns, including the 3-column non-graph view, gets a 100-pixel
		// first column, and every other column is set to 20. For example, 3 nodes give widths 100,
		// 20, 20, 20.
		if( jTable.getColumnCount() > 2)
			jTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		for( int i = 1; i < jTable.getColumnCount(); i++)
			jTable.getColumnModel().getColumn(i).setPreferredWidth(20);
	    }
	    
	    public static final DataFlavor listFlavor = 
	        new DataFlavor("application/x-java-jvm-local-objectref;class=java.util.List", "List");
	    
	    private DataObjectTransferHandler dndHandler = new DataObjectTransferHandler();
	    
	    public boolean isDragged;
	    /**
	     * The rows selected when the button went down; a drag exports these.
	     */
	    int[] pressedRows;
		private class TableDNDRecognizer extends MouseInputAdapter{
			private boolean recognized;
			protected Point pressedPoint;
			public void mousePressed(MouseEvent e){
				pressedPoint = e.getPoint();
				pressedRows = jTable.getSelectedRows();
			}
			
			public void mouseDragged(MouseEvent e){
				Point p = e.getPoint();
				// A move of more than 5 pixels in either axis starts the drag once: a press at
				// (10,10) and then a drag to (16,12) gives dx 6, and recognized blocks repeats
				// until release.
				if( !recognized && 
				(Math.abs(pressedPoint.x - p.x) > 5 || Math.abs(pressedPoint.y - p.y) > 5)){
					isDragged = true;
					recognized = true;
					JComponent c = (JComponent)e.getSource();
					TransferHandler th = c.getTransferHandler();
					if(th != null){
						// Holding Ctrl exports as a copy; otherwise the export is a move.
						th.exportAsDrag(c, e,  e.isControlDown()? TransferHandler.COPY : TransferHandler.MOVE);
					}
				}
			}
			
			/**
			 * Clearing both flags lets the next press start a new drag and restores normal
			 * selection.
			 */
			public void mouseReleased(MouseEvent e){
				recognized = false;
				isDragged = false;
				pressedPoint = null;
			}
		}
		protected TableDNDRecognizer dndRecognizer = new TableDNDRecognizer();

}
