package aos.gui.opn;

import javax.swing.JTable;

/**
 * Read-only table showing a rule set, one row per variable.
 * @see DisplayOnlyRuleTableModel
 */
public class DisplayOnlyRuleTable extends JTable {

	public DisplayOnlyRuleTable() {
		super(new DisplayOnlyRuleTableModel(null));
	}

	public void setRulesInRawText(String aStr) {
		((DisplayOnlyRuleTableModel) getModel()).setRulesInRawText(aStr);
	}
}
