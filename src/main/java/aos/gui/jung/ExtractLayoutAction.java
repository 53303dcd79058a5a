package aos.gui.jung;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Interface for the extractLayoutMenuItem. Stores current vertex locations
 * (based on selected layout) in the current model's
 * <code>opnVV (OPNetVisualizationViewer) </code> object.
 * 
 *  
 */
public class ExtractLayoutAction implements ActionListener {

    private OPNetVisualizationViewer vv;

    /**
     * Instantiates the extractLayoutMenuItem behavior
     * 
     * @param vv -
     *            <code>OPNetVisualizationViewer</code> of the current model
     */
    public ExtractLayoutAction(OPNetVisualizationViewer vv) {
        this.vv = vv;
    }

    /**
     * Stores the locations of whichever layout is active when the menu item fires; the viewer does
     * the actual storing.
     */
    public void actionPerformed(ActionEvent ev) {
        vv.storeCurrentVertexLocations();
    }

}
