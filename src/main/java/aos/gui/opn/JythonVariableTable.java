/*
 * Shows an EquationSetTableModel in a table and, as a caret listener on a JEditTextArea, reloads
 * the model from that area's text. Column widths are set once at construction from the column
 * names.
 */
package aos.gui.opn;

import aos.gui.textwidget.JEditTextArea;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * This is multi-purpose table. The main intent is this table can display
 * multiple pairs (variables, expressions). Meanwhile for each row, there are
 * contents
 */
public class JythonVariableTable extends JTable implements CaretListener {
	static Logger gLogger = Logger.getLogger(JythonVariableTable.class);

	public JythonVariableTable() {
		super(new EquationSetTableModel(null));
		initColumnSizes(this);
	}

	/**
	 * Creates a fresh empty model if the table has none, so callers always get an
	 * EquationSetTableModel.
	 */
	private EquationSetTableModel mdl() {
		if (dataModel == null) {
			dataModel = new EquationSetTableModel(null);
		}
		return (EquationSetTableModel) dataModel;
	}

	public void setRulesInRawText(String aStr) {
		mdl().setRulesInRawText(aStr);
	}

	public void caretUpdate(CaretEvent event) {
		if (event.getSource() instanceof JEditTextArea) {
			JEditTextArea anArea = (JEditTextArea) event.getSource();
			String origStr = anArea.getText().trim();
			// The table reparses only when the trimmed text ends with ";", so half-typed
			// statements do not reload it; the untrimmed text is what gets passed on.
			if (origStr.endsWith(";")) {
				mdl().setRulesInRawText(anArea.getText());
			}
		}
	}

	private void initColumnSizes(JTable table) {
		EquationSetTableModel model = (EquationSetTableModel) table.getModel();
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;

		TableCellRenderer headerRenderer = table.getTableHeader()
				.getDefaultRenderer();

		String[] cn = EquationSetTableModel.columnNames;

		for (int i = 0; i < cn.length; i++) {
			column = table.getColumnModel().getColumn(i);

			comp = headerRenderer.getTableCellRendererComponent(null, column
					.getHeaderValue(), false, false, 0, 0);
			headerWidth = comp.getPreferredSize().width;

			comp = table.getDefaultRenderer(model.getColumnClass(i))
					.getTableCellRendererComponent(table, cn[i], false, false,
							0, i);
			cellWidth = comp.getPreferredSize().width;

			// Each column is as wide as the wider of its header and its name drawn as an ordinary
			// cell.
			column.setPreferredWidth(Math.max(headerWidth, cellWidth));
		}
	}
}
