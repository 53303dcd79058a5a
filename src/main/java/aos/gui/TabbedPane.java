package aos.gui;

import java.util.Vector;

import javax.swing.JTabbedPane;

@Deprecated
public class TabbedPane extends JTabbedPane {

	/**
	 * Creates an empty TabbedPane with tabs positioned as specified.
	 */
	public TabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	/**
	 * Adds a vector of TabbedItem objects to the TabbedPane. Each item
	 * corresponds to a tab in the pane; a tab's title is the item's title.
	 * 
	 * @param vectorComp
	 *            The vector with the items to add.
	 */
	public void add(Vector vectorComp) {
		// Add the components
		for (int i = vectorComp.size() - 1; i >= 0; i--) {
			// The last vector element becomes the first tab, and every element must be a
			// TabbedItem.
			TabbedItem item = (TabbedItem) vectorComp.get(i);
			add(item.title, item.component);
		}
	}

}
