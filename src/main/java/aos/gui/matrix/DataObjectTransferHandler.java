package aos.gui.matrix;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Drags the rows of a GraphMatrixPanel table that were selected when the button went down, as
 * a list of row indices; a drop moves those rows so that they begin at the row under the pointer.
 */
public class DataObjectTransferHandler extends TransferHandler {

	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	protected Transferable createTransferable(JComponent c) {
		final List<Integer> rows = new ArrayList<Integer>();
		for (int row : panelOf(c).pressedRows) {
			rows.add(row);
		}
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { GraphMatrixPanel.listFlavor };
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return GraphMatrixPanel.listFlavor.equals(flavor);
			}
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
				return rows;
			}
		};
	}

	/**
	 * The drag-and-drop system takes the release, so the panel's recognizer is cleared here as a
	 * release would.
	 */
	protected void exportDone(JComponent source, Transferable data, int action) {
		((MouseListener) panelOf(source).dndRecognizer).mouseReleased(null);
	}

	static GraphMatrixPanel panelOf(JComponent c) {
		return (GraphMatrixPanel) SwingUtilities.getAncestorOfClass(GraphMatrixPanel.class, c);
	}

	/**
	 * Moves the rows first..last of the table's GraphTableModel so that they begin at row to.
	 */
	static void moveRows(JTable table, int first, int last, int to) {
		GraphTableModel model = (GraphTableModel) table.getModel();
		to = Math.max(0, Math.min(to, model.getRowCount() - 1 - (last - first)));
		if (to != first) {
			model.moveRow(first, last, to);
			table.repaint();
		}
	}

	public static DropTargetListener getDropHandler() {
		return new DropTargetAdapter() {
			public void drop(DropTargetDropEvent e) {
				JTable table = (JTable) ((DropTarget) e.getSource()).getComponent();
				try {
					e.acceptDrop(DnDConstants.ACTION_MOVE);
					List rows = (List) e.getTransferable().getTransferData(GraphMatrixPanel.listFlavor);
					int to = table.rowAtPoint(e.getLocation());
					if (!rows.isEmpty() && to >= 0) {
						moveRows(table, (Integer) rows.get(0), (Integer) rows.get(rows.size() - 1), to);
					}
					e.dropComplete(true);
				} catch (Exception ex) {
					e.dropComplete(false);
				}
			}
		};
	}
}
