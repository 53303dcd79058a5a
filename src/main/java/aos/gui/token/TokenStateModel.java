package aos.gui.token;

import aos.lang.opn.Token;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.DefaultTableModel;

/**
 * Table model showing the current state of a token as property/value rows.
 */
public class TokenStateModel extends DefaultTableModel {

    public static final String[] COLUMN_NAMES = {
        "property name", "value"
    };

    //This is the token who's state is represented.
    private Token token;

    /**
     * @return the token represented by the model.
     */
    public Token getToken() {
        return token;
    }

    /**
     * @param aToken the token to be represented as a table
     */
    public void setToken(Token aToken) {
        token = aToken;
        // The table re-reads all rows here. Changes inside the same token's state are not reported
        // until setToken is called again.
        this.fireTableDataChanged();
    }

    public TokenStateModel() {
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // With no token the table has no rows, and getValueAt returns "N/A".
        if (token == null) {
            return 0;
        }
        Object currentState = token.getCurrentState();
        // Only a Map state yields rows. Any other state type shows an empty table.
        if (currentState instanceof Map) {
            return ((Map)currentState).size();
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column) {


        if (token == null) {
            return "N/A";
        }

        Object currentState = token.getCurrentState();
        if (!(currentState instanceof Map)) {
            return "UNKNOWN DATA TYPE...";
        }

        //Sort the token properties for better viewing.
        SortedMap aHash = new TreeMap((Map)currentState);
        // The sorted copy is rebuilt on every cell request, so rows follow key order. The keys
        // must be mutually comparable for the TreeMap, and row must be below the map's size.
        Object[] keyAry = aHash.keySet().toArray();

        if (column == 0) {
            return keyAry[row];
        }
        if (column == 1) {
            return aHash.get(keyAry[row]);
        }

        // Only columns 0 and 1 have values.
        return null;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
