/*
 * Starts the ADG tool bar application and finds the net editor it opens beside it. It loads a net
 * with typed places and processes into that editor, clicks each view button of the tool bar and
 * checks which vertices the renderer's include predicate lets through. Vertices are compared by
 * name, and the start and end places appear as __I and __F.
 */
package aos.gui.controller;

import static org.junit.Assert.assertEquals;

import aos.gui.adg.ADGToolBar;
import aos.gui.graph.VertexDelegate;
import aos.lang.opn.OPNet;
import aos.lang.opn.OPNetModelFactory;
import aos.lang.opn.Place;
import aos.lang.opn.Process;

import edu.uci.ics.jung.visualization.PluggableRenderer;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.Predicate;
import org.junit.After;
import org.junit.Test;

/**
 * ADGToolBar's main opens the editor beside it; its views hide and show the editor's vertices.
 */
public class AdgViewsTest {

	/**
	 * Disposes every window so the next test starts with none open.
	 */
	@After
	public void closeWindows() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	/**
	 * Replaces the node's properties with a map holding only TYPE.
	 */
	static void type(aos.lang.opn.Node node, String type) {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("TYPE", type);
		node.setProperties(properties);
	}

	/**
	 * Names of the vertices the include predicate accepts, read from the editor's static viewer
	 * and graph. The TreeSet sorts them, so comparing them as a string is stable.
	 */
	static Set<String> shown() {
		Predicate shows = ((PluggableRenderer) OPNetDocumentWindow.opNetViewer.getRenderer()).getVertexIncludePredicate();
		Set<String> names = new TreeSet<String>();
		for (Object v : OPNetDocumentWindow.workingGraph.getVertices()) {
			if (shows.evaluate(v)) names.add(((VertexDelegate) v).getName());
		}
		return names;
	}

	@Test
	public void viewsShowTheirKindsOfVertices() throws Exception {
		ADGToolBar.main(null);
		SwingDriver.settle();
		OPNetDocumentWindow window = null;
		for (Window w : Window.getWindows()) if (w instanceof OPNetDocumentWindow && w.isShowing()) window = (OPNetDocumentWindow) w;

		OPNet net = OPNetModelFactory.createEmptyOPNet();
		// The start place is DECISION, the end place and Work are OTHER, and Logic is LOGICAL. The
		// checks below expect the Logical view to show Logic and __I, the Properties view to show
		// Work, __F and __I, and the Normal view to show all four.
		type(net.getStartPlace(), "DECISION");
		type(net.getEndPlace(), "OTHER");
		Process logical = new Process("Logic"), other = new Process("Work");
		type(logical, "LOGICAL");
		type(other, "OTHER");
		net.addProcess(logical);
		net.addProcess(other);
		ApplicationController.getMainController().addOPNet("adg", net);
		// Runs on the event thread so the combo box switches the editor to the net just added as
		// "adg".
		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				SwingDriver.find(OPNetDocumentWindow.tb.getTopLevelAncestor(), aos.gui.jung.OPNetSelectionComboBox.class).refreshWithNewSelection("adg");
			}
		});
		SwingDriver.settle();

		Window bar = ADGBar();
		SwingDriver.click(bar, "Logical View");
		assertEquals("[Logic, __I]", shown().toString());
		SwingDriver.click(bar, "Properties View");
		assertEquals("[Work, __F, __I]", shown().toString());
		SwingDriver.click(bar, "Normal View");
		assertEquals("[Logic, Work, __F, __I]", shown().toString());
	}

	/**
	 * Returns the first showing window that contains the tool bar, and fails the test if there is
	 * none.
	 */
	static Window ADGBar() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && SwingDriver.find(w, ADGToolBar.class) != null) return w;
		}
		throw new AssertionError("no ADG tool bar");
	}
}
