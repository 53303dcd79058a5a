package aos.gui;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JTable;

/**
 * 
 * Custom table to manage the data.
 */
@Deprecated
public class Table extends JTable {

	/**
	 * Vector representing the data of rows of the table.
	 */
	public Vector rows;

	/**
	 * Vector representing the names of columns of the table.
	 */
	public Vector header;

	/**
	 * Constructs a default JTable that is initialized with a Vector data model,
	 * a default column model, and a default selection model.
	 * 
	 * @param rows
	 *            The data of the table to displays.
	 * @param header
	 *            The names of columns.
	 */
	public Table(Vector rows, Vector header) {
		// Both vectors are reversed in place, so the caller's vectors and the rows and header
		// fields hold the reversed order.
		super(revertOrder(rows), revertOrder(header));
		this.rows = rows;
		this.header = header;
	}

	/**
	 * Revert the order of a vector.
	 * 
	 * @param vector
	 */
	private static Vector revertOrder(Vector vector) {
		// Copies into a temporary and refills the same vector, returning that same instance.
		Collection aux = new Vector();
		for (int i = vector.size() - 1; i >= 0; i--)
			aux.add(vector.get(i));
		vector.clear();
		vector.addAll(aux);
		return vector;
	}

}
