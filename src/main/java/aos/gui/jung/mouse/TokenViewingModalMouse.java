/*
 * Graph mouse that starts in editing mode with only the scaling plugin attached, while creating
 * the picking, translating, rotating, shearing, editing and popup plugins for later mode switches.
 * Its transforming mode detaches the picking and editing plugins, popup included, and attaches the
 * translating, rotating and shearing ones.
 */
package aos.gui.jung.mouse;

import edu.uci.ics.jung.visualization.control.AnimatedPickingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.control.PickingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.RotatingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.ScalingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.ShearingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.TranslatingGraphMousePlugin;

import java.awt.event.InputEvent;

public class TokenViewingModalMouse extends OPNetEditingModalMouse {
	@Override
	protected void loadPlugins() {
	 
	    pickingPlugin = new PickingGraphMousePlugin();
	    animatedPickingPlugin = new AnimatedPickingGraphMousePlugin();
	 
	    translatingPlugin = new TranslatingGraphMousePlugin(InputEvent.BUTTON1_MASK);
	    // Scaling uses a crossover control with no modifier mask, and setTransformingMode leaves
	    // it attached.
	    scalingPlugin = new ScalingGraphMousePlugin(new CrossoverScalingControl(), 0);
	    rotatingPlugin = new RotatingGraphMousePlugin();
	 
	    shearingPlugin = new ShearingGraphMousePlugin();
	    editingPlugin = new OPNetEditingMousePlugin();
	    // The popup plugin gets the inherited vertex location function as it stands when this
	    // method runs.
	    popupPlugin = new OPNetEditingPopupMousePlugin(vertexLocations);
			         
        add(scalingPlugin);

	    setMode(ModalGraphMouse.Mode.EDITING);
	}
	
	/**
	   * Transforming mode: drops the picking and editing plugins and adds
	   * translating, rotating and shearing.
	   */
	@Override
	protected void setTransformingMode() {
		// PLUGIN FOR PICKING
		remove(pickingPlugin);
		remove(animatedPickingPlugin);
	    
	    // PLUGIN FOR EDITING
	    remove(editingPlugin);
	    remove(popupPlugin);

	    // plugins for transforming mode
	    add(translatingPlugin);
        add(rotatingPlugin);
        add(shearingPlugin);
	  }
}
