/*
 * Creates an OPNetDocumentWindow and shows it; any exception during construction or display is
 * printed to standard error, not rethrown.
 */
package aos.gui.app;

import aos.gui.controller.OPNetDocumentWindow;

public class OPNetEditingApp
{

    /**
     * Runnable Method
     * 
     * @param args Required Arguments.
     */
    public static void main(final String[] args)
    {
        try {
            OPNetDocumentWindow main = new OPNetDocumentWindow();
            main.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
