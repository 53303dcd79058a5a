/*
 * Keeps the combo box of document keys for one OPNet document window in step with that window.
 * When the user picks an entry, the choice is handed to the window controller on the Swing event
 * thread. When the window sends a command that begins with the proto-file prefix, that command is
 * added to the list if absent and then selected. A pending "close" action in the public action
 * field is appended as a suffix and cleared, so it applies to one selection only.
 */
package aos.gui.jung;

import aos.dom.map.resource.ResourcesSyntax;
import aos.gui.controller.OPNetDocumentWindow;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This class is just a wrapper class for <code>JComboBox</code>. Actually,
 * instantiate the <code>Models</code> selection from the universe in the
 * window
 * 
 *  
 */
public class OPNetSelectionComboBox extends JComboBox {

    static Logger gLogger = Logger.getLogger(OPNetSelectionComboBox.class);

    /**
     * Shared by every instance as the initial item list; when it is empty, a warning is logged and
     * the box starts disabled.
     */
    protected static String[] graph_names = new String[0];

    private OPNetDocumentWindow wController;

    /**
     * Set to "close" to tag the next forwarded selection; it is reset to empty once used.
     */
    public String action = "";

    /**
     * Sent in place of the selection when nothing is selected, and replaced by each item passed to
     * refreshWithNewSelection.
     */
    public String defaultSelection = "";

    public OPNetSelectionComboBox(OPNetDocumentWindow myWindow) {
        super(OPNetSelectionComboBox.graph_names);
        wController = myWindow;
        addActionListener(this);
        if (OPNetSelectionComboBox.graph_names.length <= 0) {
            gLogger.warn("MainController didn't provide any models...");
        }
        setSelectedItem(defaultSelection);
        setEnabled(this.getItemCount() > 0);
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(this)) {
            // The controller call is deferred, so the selection is read when the runnable runs,
            // not when the event fired.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    String selection = defaultSelection;
                    if (getSelectedItem() != null) {
                        selection = getSelectedItem().toString();
                    }

                    // a pending close action is passed on as a "close" suffix
                    if (action.equals("close")) {
                        // For example, a selection of "docA" becomes "docAclose".
                        selection = selection + "close";
                        action = "";
                    }

                    wController.setSelectedDocKey(selection);
                }
            });
        }
        else if (event.getSource().equals(wController)) {
            String cmd = event.getActionCommand();
            // Commands from the window that lack the proto-file prefix are ignored.
            if (cmd.startsWith(ResourcesSyntax.PROTO_FILE)) {
                // a pending close action is passed on as a "close" suffix
                if (action.equals("close")) {
                    cmd = cmd + "close";
                    action = "";
                }

                refreshWithNewSelection(cmd);
            }
        }
    }

    public void refreshWithNewSelection(Object selectedItem) {
        // Prevents duplicate entries; membership uses equals on a fresh snapshot of the items.
        if (!itemSet().contains(selectedItem)) {
            this.addItem(selectedItem);
            this.setEnabled(this.getItemCount() > 0);
        }
        // The item must be a String, or this cast throws after the item has already been added.
        defaultSelection = (String) selectedItem;
        this.setSelectedItem(selectedItem);
    }

    private Set itemSet() {
        HashSet<Object> anItemSet = new HashSet<Object>();
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            Object anObj = this.getItemAt(i);
            anItemSet.add(anObj);
        }
        return anItemSet;
    }
}
