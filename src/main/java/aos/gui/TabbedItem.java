package aos.gui;

import java.awt.Component;

/**
 * Holder pairing a tab title with its component, read by TabbedPane.add.
 */
@Deprecated
public class TabbedItem {
	/**
	 * Title of the item of TabbedPane.
	 */
	public String title;

	/**
	 * Component of the item of TabbedPane.
	 */
	public Component component;
}
