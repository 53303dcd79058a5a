/*
 * Starts the standalone main methods of several panels and toolbars and checks the window each one
 * opens, and also checks that About paints its splash. opens takes a snapshot of the windows, runs
 * the main, settles, and returns the content pane of the first newly showing window. Disposing of
 * all windows after each test keeps the next snapshot clean. status treats the last plain
 * JTextArea, meaning one that is not a JEditTextArea, as the message area.
 */
package aos.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aos.gui.app.About;
import aos.gui.opn.EdgeEditingPanel;
import aos.gui.opn.ObjectEditingPanel;
import aos.gui.opn.ScriptEditingPanel;
import aos.gui.opn.StaticPropertiesInspectorPanel;
import aos.gui.token.RuleSetPanel;
import aos.gui.textwidget.JEditTextArea;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;

import org.junit.After;
import org.junit.Test;

/**
 * Each panel's own main, started as a developer starts it, outside the editor.
 */
public class MainsTest {

	/**
	 * Unlike Runnable, this lets a main body throw checked exceptions.
	 */
	interface Main {
		void run() throws Exception;
	}

	@After
	public void closeWindows() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	/** Runs the main and returns the content of the window it opened. */
	static Container opens(Main main) throws Exception {
		Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		main.run();
		SwingDriver.settle();
		for (Window w : Window.getWindows()) {
			// The cast assumes that any new window is a Swing frame or dialog.
			if (!before.contains(w) && w.isShowing()) return ((RootPaneContainer) w).getContentPane();
		}
		throw new AssertionError("no window opened");
	}

	static boolean shows(Container c, Class<?> type) {
		// This accepts either the returned pane itself or any descendant of the given type.
		return type.isInstance(c) || SwingDriver.find(c, type) != null;
	}

	static String status(Container c) {
		JTextArea status = null;
		for (JTextArea area : SwingDriver.all(c, JTextArea.class)) {
			// A later match overwrites an earlier one, so the last plain text area in component
			// order wins.
			if (!(area instanceof JEditTextArea)) status = area;
		}
		return status.getText().trim();
	}

	@Test
	public void editorPanelsOpenOnTheirOwn() throws Exception {
		// ObjectEditingPanel's main shows the panel as the content pane itself, while the script
		// panel sits somewhere inside its window.
		assertTrue(opens(new Main() { public void run() { ObjectEditingPanel.main(null); } }) instanceof ObjectEditingPanel);
		assertTrue(shows(opens(new Main() { public void run() { ScriptEditingPanel.main(null); } }), ScriptEditingPanel.class));
		Container inspector = opens(new Main() { public void run() { StaticPropertiesInspectorPanel.main(null); } });
		// The inspector's main opens on an object whose name field reads "DUMMY OBJECT".
		assertEquals("DUMMY OBJECT", SwingDriver.find(inspector, JTextField.class).getText());
	}

	@Test
	public void edgeEditorValidatesAndSavesItsRelationship() throws Exception {
		Container edge = opens(new Main() { public void run() { EdgeEditingPanel.main(null); } });
		SwingDriver.click(edge, "Validate");
		assertTrue(status(edge).startsWith("Syntax valid"));
		SwingDriver.click(edge, "Save");
		assertEquals("Expression saved", status(edge));
	}

	@Test
	public void ruleSetPanelValidatesRulesWithoutTransitions() throws Exception {
		Container rules = opens(new Main() { public void run() { RuleSetPanel.main(null); } });
		final JEditTextArea ruleArea = SwingDriver.find(rules, JEditTextArea.class);
		SwingDriver.onEdtAndWait(new Runnable() { public void run() { ruleArea.setText("x = 1;"); } });
		SwingDriver.click(rules, "Validate");
		Set<String> messages = new HashSet<String>();
		// Every text area's text is collected because it is unknown which one holds the message;
		// the set is also the failure message.
		for (JTextArea area : SwingDriver.all(rules, JTextArea.class)) messages.add(area.getText());
		assertTrue(messages.toString(), messages.contains("Syntax is valid."));

		// Saving "x = 1;", typing over it and pressing Reset must bring back the saved text.
		SwingDriver.click(rules, "Save");
		SwingDriver.onEdtAndWait(new Runnable() { public void run() { ruleArea.setText("y = 2;"); } });
		SwingDriver.click(rules, "Reset");
		assertEquals("x = 1;", ruleArea.getText().trim());
	}

	@Test
	public void tokenAndToolBarMainsOpen() throws Exception {
		assertTrue(shows(opens(new Main() { public void run() throws Exception { OPNetToolBar.main(null); } }), OPNetToolBar.class));
		Container viewBar = opens(new Main() { public void run() throws Exception { NetVisualizationToolBar.main(null); } });
		assertTrue(shows(viewBar, NetVisualizationToolBar.class));
		// No assertion follows; the two buttons only need to be clickable without the test
		// failing.
		SwingDriver.click(viewBar, "Zoom In");
		SwingDriver.click(viewBar, "Pick");
	}

	@Test
	public void aboutPaintsItsTextOnTheSplash() throws Exception {
		final About about = new About();
		JFrame frame = new JFrame();
		frame.add(about);
		frame.pack();
		assertEquals(400, about.getIcon().getIconWidth());
		// The label is painted into an RGB image of its packed size. A pixel in rows 5 to 24
		// counts as dark when its blue byte, the low 8 bits, is below 128; for example 0x40 counts
		// and 0xC0 does not.
		BufferedImage image = new BufferedImage(about.getWidth(), about.getHeight(), BufferedImage.TYPE_INT_RGB);
		about.paint(image.getGraphics());
		int dark = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 5; y < 25; y++) if ((image.getRGB(x, y) & 0xff) < 128) dark++;
		}
		// More than 20 dark pixels in that band shows that text was drawn over the splash.
		assertTrue(dark > 20);
		frame.dispose();
	}
}
