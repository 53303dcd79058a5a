/*
 * Builds the net editor's mouse. The superclass constructor calls loadPlugins, which creates the
 * plugins of the picking, transforming and editing modes, adds the scaling and popup plugins
 * directly and starts in editing mode. The popup plugin is built at that point, before this class
 * has a location function, so it starts with a null one. setVertexLocations must be called
 * afterwards to give the same function to the superclass, this class and the popup plugin.
 */
package aos.gui.jung.mouse;

import edu.uci.ics.jung.visualization.SettableVertexLocationFunction;
import edu.uci.ics.jung.visualization.control.AnimatedPickingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.EditingModalGraphMouse;
import edu.uci.ics.jung.visualization.control.GraphMousePlugin;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.control.PickingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.RotatingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.ScalingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.ShearingGraphMousePlugin;
import edu.uci.ics.jung.visualization.control.TranslatingGraphMousePlugin;

import java.awt.event.InputEvent;

/**
 * Modal mouse of the net editor: picking, transforming and editing modes as in
 * EditingModalGraphMouse, with OPNet relationship editing and the OPNet right-click menu.
 */
public class OPNetEditingModalMouse extends EditingModalGraphMouse {

	/**
	 * The HTML help text for the mouse modes. CanvasTest expects the editing help button's message
	 * to equal it character for character.
	 */
	public static final String INSTRUCTIONS = "<html>"
		+ "<h3>All Modes:</h3><ul>"
		+ "<li>Right-click on the empty canvas to add an Object or a Process, zoom to fit or save an image"
		+ "<li>Right-click on a vertex or a relationship to edit or delete it"
		+ "<li>Mouse wheel zooms in and out</ul>"
		+ "<h3>Editing Mode:</h3><ul>"
		+ "<li>Drag from an Object to a Process to add a pre-condition"
		+ "<li>Drag from a Process to an Object to add a post-condition</ul>"
		+ "<h3>Picking Mode:</h3><ul>"
		+ "<li>Click a vertex to select it, drag to move the selected vertices"
		+ "<li>Drag on the canvas to select the vertices inside a rectangle</ul>"
		+ "<h3>Transforming Mode:</h3><ul>"
		+ "<li>Drag the mouse to pan the view</ul>"
		+ "</html>";

	/**
	 * Not initialised here: the superclass constructor calls loadPlugins before the field
	 * initialisers of this class would run.
	 */
	protected GraphMousePlugin popupPlugin;
	/**
	 * Null until setVertexLocations is called, because loadPlugins reads it while this class's
	 * fields are still unset.
	 */
	protected SettableVertexLocationFunction vertexLocations;

	/**
	 * Runs from inside the superclass constructor, so it can only rely on superclass fields such
	 * as in and out.
	 */
	protected void loadPlugins() {
		pickingPlugin = new PickingGraphMousePlugin();
		animatedPickingPlugin = new AnimatedPickingGraphMousePlugin();
		// In transforming mode a left-button drag pans the view; CanvasTest drags 30 pixels and
		// expects the vertices to shift by 30.
		translatingPlugin = new TranslatingGraphMousePlugin(InputEvent.BUTTON1_MASK);
		// Modifier mask 0 lets the wheel zoom with no key held, using the superclass zoom factors
		// in and out.
		scalingPlugin = new ScalingGraphMousePlugin(new CrossoverScalingControl(), 0, in, out);
		rotatingPlugin = new RotatingGraphMousePlugin();
		shearingPlugin = new ShearingGraphMousePlugin();
		// Replaces the library editing plugin, so edit-mode drags add pre- and post-conditions
		// instead of plain edges.
		editingPlugin = new OPNetEditingMousePlugin();
		// vertexLocations is still null here; setVertexLocations later gives the plugin its
		// function.
		popupPlugin = new OPNetEditingPopupMousePlugin(vertexLocations);
		add(scalingPlugin);
		add(popupPlugin);
		// The editor opens in editing mode.
		setMode(ModalGraphMouse.Mode.EDITING);
	}

	/**
	 * Keeps the superclass, this class and the popup plugin on one location function. Calling it
	 * before loadPlugins has run would fail on the cast of a null popupPlugin.
	 */
	public void setVertexLocations(SettableVertexLocationFunction vertexLocations) {
		super.setVertexLocations(vertexLocations);
		this.vertexLocations = vertexLocations;
		((OPNetEditingPopupMousePlugin) popupPlugin).vertexLocations = vertexLocations;
	}
}
