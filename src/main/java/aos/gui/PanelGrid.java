package aos.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

@Deprecated
public class PanelGrid extends JPanel {
	/**
	 * Number of rows in this GridLayout.
	 */
	public int rows;

	/**
	 * Number of columns in this GridLayout.
	 */
	public int cols;

	/**
	 * Title in the Panel.
	 */
	private String title;

	/**
	 * Creates a Panel of (rows)x(cols) components layout mode.
	 * @param rows
	 * @param cols
	 */
	public PanelGrid(int rows, int cols) {
		// rows and cols are only recorded; changing these fields later does not change the layout.
		setLayout(new GridLayout(rows, cols));
		this.rows = rows;
		this.cols = cols;
	}

	/**
	 * Adds the components of the vector to the panel in reverse order.
	 * @param vectorComp
	 */
	public void add(Vector vectorComp) {
		// Add the components' windows to the pane.
		for (int i = vectorComp.size() - 1; i >= 0; i--) {
			// Last-first, so the last vector element takes the first grid cell; every element must
			// be a Component.
			add((Component) vectorComp.get(i));
		}
	}

	/**
	 * Gets the title of this Panel.
	 * @return the title.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Sets the title of this Panel.
	 * 
	 * @param title
	 *            The title to set.
	 */
	public void setTitle(String title) {
		// A null or empty title leaves any existing border in place, yet is still stored.
		if ((title != null) && (title.length() != 0)) {
			TitledBorder t = BorderFactory.createTitledBorder(title);
			t.setTitleJustification(TitledBorder.CENTER);
			t.setTitlePosition(TitledBorder.TOP);
			setBorder(t);
		} // end if
		this.title = title;
	}

}
