package aos.gui.matrix;

import aos.dom.DOMSyntax;
import aos.dom.map.core.Hashtable;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model over a hash that is either a graph, whose VALUE is a Vector of named hashes, or a
 * single value. Rows and columns are shown through the orderRow and orderCol permutations over the
 * stored data.
 */
public class GraphTableModel extends DefaultTableModel
	{
    	    int[] orderRow;
	    int[] orderCol;
	    Vector<String> headerVec;
	    Vector<Vector<String>> dataList = new Vector();
	    Hashtable myThing;
	    public void setThing(Hashtable aThing) {
		myThing = aThing; 

		// headerVec must already exist here. The constructor creates it before calling setThing.
		dataList.removeAllElements();
		headerVec.removeAllElements();

	      	// Check for whether this is a graph (ARRAY_SL) or a
	       	//	counter (non-ARRAY_SL)
	       	if (aThing.get(DOMSyntax.VALUE) instanceof java.util.Vector) {

		    // Graph case: the column 0 header is "Src / Dest", followed by one column per node.
		    // Each row holds the node name and then one cell per node: the VALUE (weight) of the
		    // row node's out-edge named after that node, or "0" where there is none. For example,
		    // 3 nodes give 4 columns and 3 rows.
		    headerVec.addElement("Src / Dest");
		    // Create a marginal vector of the object/process names
		    // for rows and coloumns
		    Vector aGraph = (Vector) aThing.get(DOMSyntax.VALUE);
		    Iterator anItr = aGraph.iterator();
		    
				while (anItr.hasNext()) {
				    Hashtable objProc = (Hashtable) anItr.next();
				    headerVec.addElement((String) objProc.get(DOMSyntax.NAME));
				    Vector<String> rowVector = new Vector();
				    rowVector.addElement((String) objProc.get(DOMSyntax.NAME));
				    // Now create the cell vector contents
				    Iterator anItr2 = aGraph.iterator();
				    while (anItr2.hasNext()) {
					Hashtable colThing = (Hashtable) anItr2.next();
					String columnName = (String) colThing.get(DOMSyntax.NAME);

					String aString = "0";
					if (objProc.get(DOMSyntax.VALUE) instanceof Vector) {
					    for (Object edge : (Vector) objProc.get(DOMSyntax.VALUE)) {
						if (columnName.equals(((Hashtable) edge).get(DOMSyntax.NAME)))
						    aString = String.valueOf(((Hashtable) edge).get(DOMSyntax.VALUE));
					    }
					}
						rowVector.addElement(aString);

				    }
				    dataList.addElement(rowVector);
				}

	       	} else { // Not an internal ARRAY_L (weighted graph)
		    // Single-value case: one row holding name, class and value. The VALUE is cast to
		    // String.
		    String[] headers = {
			"Thing Name", "Thing Type", "Value"
		    };
		    for (int i = 0; i < headers.length; i++) {
		    	headerVec.addElement(headers[i]);
		    }
		    Vector<String> rowVector = new Vector();
		    rowVector.addElement((String) aThing.get(DOMSyntax.NAME));
		    rowVector.addElement((String) aThing.get(DOMSyntax.CLASS));
		    rowVector.addElement((String) aThing.get(DOMSyntax.VALUE));
		    dataList.addElement(rowVector);
		}
		// Both orders are reset to identity before anything reads cells, because every cell read
		// goes through them.
		resequenceRowsAndCols();
		fireTableChanged(null);
	    }
	    
	    public void resequenceRowsAndCols() {
		orderCol = new int[headerVec.size()];
		orderRow = new int[dataList.size()];

		for (int i = 0; i < orderCol.length; i++) {
		    orderCol[i] = i;
		}
		for (int i = 0; i < orderRow.length; i++) {
		    orderRow[i] = i;
		}
		setOrderCol(orderCol);
		setOrderRow(orderRow);

		// Only a square matrix, where the data columns equal the rows, is reordered. The
		// single-value case has 3 columns and 1 row, so it stays in identity order.
		if((orderCol.length-1) != orderRow.length)
			return;

		int dataColumnCount = orderCol.length - 1;
		if(orderCol.length == 0){
			dataColumnCount = 0;
		}
		MatrixArrangement ma =
		    new MatrixArrangement(orderRow.length,
							dataColumnCount);

		// Column 0 is skipped, so tmpMatrix[i][j-1] holds table column j.
		int[][] tmpMatrix = new int[orderRow.length][orderCol.length];
		for (int i = 0; i < orderRow.length; i++) {
		    for (int j = 1; j < orderCol.length; j++) {
			tmpMatrix[i][j - 1] = getIntValueAt(i, j);
		    }
		}
		if(orderRow.length > 0){

		ma.setMatrix(tmpMatrix);
		Object defaultObj = findDefaultInitObj();
		int[] tmpColOrder = ma.findRowSequence(defaultObj);
		int[] tmpRowOrder = ma.findRowSequence(defaultObj);
		// The name column stays first. Sequence entries count data columns from 0 and are shifted
		// by 1 to table columns, so a sequence [2,0,1] gives orderCol [0,3,1,2].
		orderCol[0] = 0;
		for (int i = 1; i < orderCol.length; i++) {
		    tmpColOrder[i - 1] = tmpColOrder[i - 1] + 1;
		    orderCol[i] = tmpColOrder[i - 1];
		}

		setOrderCol(orderCol);
		setOrderRow(tmpRowOrder);
		} // if matrix row length greater than 0
	    }

	    public GraphTableModel(Hashtable aThing) {
	        super();
		headerVec = new Vector();
	        setThing(aThing);
	    }

	    public int getRowCount() {
	        if (dataList == null) {
	            return 0;
	        }
	        return dataList.size();
	    }

	    public int getColumnCount() {
		
	        if (headerVec == null) {
	            return 0;
	        }
	        return headerVec.size();
	    }

    	// Returns "0" as the default initial object used when
	    // sequencing rows and cols
	    public Object findDefaultInitObj() {
		Object anObj = "0";
		for (int i = 0; i < dataList.size(); i++) {
		    getValueAt(i, 0);
		}
		return anObj;
	    }

	    /**
	     * r and c are view indexes. They are mapped through orderRow and orderCol to stored
	     * positions.
	     */
	    public Object getValueAt(int r, int c) {
		Object rowRecord = dataList.elementAt(orderRow[r]);
		Object cell = ((Vector) rowRecord).elementAt(orderCol[c]);
			return cell;
	    }

	    /**
	     * An Integer or a trimmed numeric string converts to its value. Anything else, including
	     * null or unparsable text, counts as 0.
	     */
	    public int getIntValueAt(int r, int c) {
		Object rowRecord = dataList.elementAt(orderRow[r]);
		Object cell = ((Vector) rowRecord).elementAt(orderCol[c]);
		int anInt = 0;

		if (cell instanceof java.lang.Integer) {
		    anInt = ((Integer) cell).intValue();
		} else if (cell instanceof java.lang.String) {
		    String aStr = (String) cell;
		    try {
			anInt = Integer.parseInt(aStr.trim());
		    } catch (NumberFormatException nfe) {}
		}
		return anInt;
	    }

	    public String getColumnName(int c) {
		return headerVec.elementAt(orderCol[c]);
	    }

	    public void setOrderRow(int[] orderRow) {
		this.orderRow = orderRow;
	    }

	    public void setOrderCol(int[] orderCol) {
		this.orderCol = orderCol;
	    }
	    
		public Vector getDataVector() {
	       return dataList;
	    }
	    /**
	     * Moves view rows start..end so they begin at to, by rotating only the orderRow
	     * permutation. The stored rows do not move. For example, [0,1,2,3] with moveRow(0,0,2)
	     * becomes [1,2,0,3].
	     */
	    public void moveRow(int start, int end, int to) {
		int shift = to - start;
		int first, last;
		if (shift < 0) {
		    first = to;
		    last = end;
		} else {
		    first = start;
		    last = to + end - start;
		}

		Vector<Object> vRow = new Vector();
		for (int i = 0; i < orderRow.length; i++) {
		    vRow.add(new Integer(orderRow[i]));
		}
		rotate(vRow, first, last + 1, shift);
		// now get order back in a integer array
		for (int i = 0; i < orderRow.length; i++) {
		    orderRow[i] = ((Integer) vRow.get(i)).intValue();
		}
		fireTableRowsUpdated(first, last);
	    }

	    /**
	     * row is a view index: its stored row is removed, and orderRow drops it and counts the
	     * stored rows after it one lower.
	     */
	    public void removeRow(int row) {
		int stored = orderRow[row];
		dataList.removeElementAt(stored);
		int[] newOrder = new int[orderRow.length - 1];
		for (int i = 0, j = 0; i < orderRow.length; i++) {
		    if (i != row) newOrder[j++] = orderRow[i] > stored ? orderRow[i] - 1 : orderRow[i];
		}
		orderRow = newOrder;
		fireTableRowsDeleted(row, row);
	    }

	    /**
	     * Cells are read-only. New content arrives only through setThing.
	     */
	    public boolean isCellEditable(int r, int c) {
		return false;
	    }

	    /**
	     * Rotates v[a..b) right by shift in place. It follows gcd(size, size-shift) cycles and
	     * moves each element once. A shift of 0 leaves v unchanged.
	     */
	    private static void rotate(Vector<Object> v, int a, int b, int shift) {
		int size = b - a;
		int r = size - shift;
		int g = gcd(size, r);
		for (int i = 0; i < g; i++) {
		    int to = i;
		    Object tmp = v.elementAt(a + to);
		    for (int from = (to + r) % size; from != i; from = (to + r)
			% size) {
			v.setElementAt(v.elementAt(a + from), a + to);
			to = from;
		    }
		    v.setElementAt(tmp, a + to);
		}
	    }

	    /**
	     * Euclid's algorithm. gcd(n, 0) is n.
	     */
	    private static int gcd(int i, int j) {
		return (j == 0) ? i : gcd(j, i % j);
	    }
	}
