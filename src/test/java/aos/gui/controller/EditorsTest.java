/*
 * Opens the object, process and relationship editors and the static properties inspector on the
 * sample net, drives their fields and buttons, and checks both the model and the outcome of a run.
 * Each test starts from the window given by SwingDriver.openSample. Afterwards the test stops any
 * execution and disposes of every window, so editors and dialogs never carry over. editor() runs
 * the opening call on the EDT and returns the content pane of the first showing frame other than
 * the window. type sets text on the EDT, and enter also fires the field's action, which is how a
 * name edit is committed.
 */
package aos.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import aos.gui.graph.EdgeDelegate;
import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.opn.OPNEditButtonPanel;
import aos.gui.opn.ProcessEditingPanel;
import aos.gui.opn.StaticPropertiesInspectorPanel;
import aos.gui.textwidget.JEditTextArea;
import aos.lang.AlgebraicPropertySet;
import aos.lang.opn.OPNet;
import aos.lang.opn.Token;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The object, process and relationship editors and the static properties inspector, as the
 * canvas menu opens them, on the sample net.
 */
public class EditorsTest {

	OPNetDocumentWindow window;

	@Before
	public void openSample() throws Exception {
		window = SwingDriver.openSample();
	}

	@After
	public void closeWindows() {
		// Several tests start a run through runUntilTokenAt, so execution is stopped before the
		// windows go away.
		window.getExecutionController().stopExecution();
		for (Window w : Window.getWindows()) w.dispose();
	}

	OPNet net() {
		return window.getWorkingGraph().getOPNet();
	}

	VertexDelegate vertex(String name) {
		return SwingDriver.vertex(window.getWorkingGraph(), name);
	}

	static void type(final JTextComponent field, final String text) throws Exception {
		SwingDriver.onEdtAndWait(new Runnable() { public void run() { field.setText(text); } });
	}

	static void enter(final JTextField field, String text) throws Exception {
		type(field, text);
		// The action is posted with invokeLater and not waited on, so the test thread is not held
		// while the handler shows a message, which closeMessage then reads after settle.
		javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() { field.postActionEvent(); } });
		SwingDriver.settle();
	}

	static String status(Container editor) {
		// The status text lives in the JTextArea inside the editor's OPNEditButtonPanel, trimmed
		// of surrounding whitespace.
		return SwingDriver.find(SwingDriver.find(editor, OPNEditButtonPanel.class), JTextArea.class).getText().trim();
	}

	Container editor(final Runnable open) throws Exception {
		SwingDriver.onEdtAndWait(open);
		// Because every window is disposed between tests, the only other showing frame is taken to
		// be the editor just opened.
		for (java.awt.Frame f : java.awt.Frame.getFrames()) {
			if (f.isShowing() && f != window) return ((JFrame) f).getContentPane();
		}
		throw new AssertionError("no editor opened");
	}

	@Test
	public void objectEditorRenamesInspectsAndListsArrivingTokens() throws Exception {
		final ObjectDelegate ready = (ObjectDelegate) vertex("Ready");
		Container editor = editor(new Runnable() { public void run() { window.showObjectEditingPanel(ready); } });
		JTextField name = SwingDriver.find(editor, JTextField.class);

		// Entering the current name shows no dialog, the name of another element is refused with a
		// message, and a free name renames the place in the net itself.
		enter(name, "Ready");
		assertFalse(SwingDriver.hasDialog());
		enter(name, "Prepare");
		assertEquals("The name 'Prepare' is already in use", SwingDriver.closeMessage());
		enter(name, "Waiting");
		assertEquals(ready.getPlace(), net().getObjectWithName("Waiting"));
		assertEquals("Waiting", ready.getName());

		SwingDriver.click(editor, "Inspect All Static Properties");
		assertTrue(SwingDriver.hasDialog());
		for (Window w : Window.getWindows()) if (w instanceof StaticPropertiesInspectorPanel) w.dispose();

		JTable tokens = SwingDriver.find(editor, JTable.class);
		// With no tokens the table has zero height; after the run brings a token to Waiting, the
		// loop polls up to 60 times at 50 ms, about 3 seconds, for a row to appear.
		assertEquals(0, tokens.getHeight());
		SwingDriver.runUntilTokenAt(window, "Waiting");
		for (int i = 0; i < 60 && tokens.getHeight() == 0; i++) {
			Thread.sleep(50);
			SwingDriver.settle();
		}
		assertTrue(tokens.getHeight() >= tokens.getRowHeight());
	}

	@Test
	public void processEditorValidatesSavesResetsAndTheRunUsesIt() throws Exception {
		final ProcessDelegate prepare = (ProcessDelegate) vertex("Prepare");
		Container editor = editor(new Runnable() { public void run() { window.showProcessEditingPanel(prepare); } });
		// Notification types are recorded so the test can check that Save announces
		// PROCESS_DATA_CHANGE first.
		final List<String> sent = new ArrayList<String>();
		((ProcessEditingPanel) editor).addNotificationListener(new NotificationListener() {
			public void handleNotification(Notification n, Object hb) { sent.add(n.getType()); }
		}, null, null);
		List<JTextField> fields = SwingDriver.all(editor, JTextField.class);
		JEditTextArea rules = SwingDriver.all(editor, JEditTextArea.class).get(0);

		// Field 0 is the name and field 2 the duration, as the asserted values show.
		type(fields.get(0), "Setup");
		type(fields.get(2), "3");
		// y depends on x, so a run that applies these rules ends with x = 1 and y = 1 + 2 = 3.
		type(rules, "x = 1;\ny = x + 2;");
		SwingDriver.click(editor, "Validate");
		assertEquals("Syntax valid", status(editor));
		SwingDriver.click(editor, "Save");
		assertEquals("Setup", prepare.getTransition().getName());
		assertEquals("3", prepare.getTransition().getDuration());
		assertEquals("1", prepare.getTransition().getTokenTransformationRule().get("x"));
		assertEquals(ProcessEditingPanel.PROCESS_DATA_CHANGE, sent.get(0));

		type(rules, "x = = 1;");
		SwingDriver.click(editor, "Validate");
		assertTrue(status(editor).startsWith("Syntax invalid"));
		// Saving an invalid rule leaves the stored rule unchanged, so x is still "1"; Reset then
		// copies the stored expression back into the text area.
		SwingDriver.click(editor, "Save");
		assertEquals("1", prepare.getTransition().getTokenTransformationRule().get("x"));
		SwingDriver.click(editor, "Reset");
		assertEquals(prepare.getTransition().getTokenTransformationExpression(), rules.getText());

		// With a duration of 3 on the process, a token that reaches __F cannot start before time
		// 3.
		Token done = SwingDriver.runUntilTokenAt(window, "__F").get(0);
		AlgebraicPropertySet state = (AlgebraicPropertySet) done.getCurrentState();
		assertEquals("1", state.get("x"));
		assertEquals("3", state.get("y"));
		assertTrue(done.getStartTime() >= 3);
	}

	@Test
	public void relationshipEditorValidatesSavesAndTheRunFollowsIt() throws Exception {
		final EdgeDelegate toFinish = (EdgeDelegate) vertex("Ready").getOutEdges().iterator().next();
		Container editor = editor(new Runnable() { public void run() { window.showEdgeEditingPanel(toFinish); } });
		// The edge's existing expression validates before any edit.
		SwingDriver.click(editor, "Validate");
		assertTrue(status(editor).startsWith("Syntax valid"));

		JEditTextArea condition = SwingDriver.find(editor, JEditTextArea.class);
		type(condition, "x >");
		SwingDriver.click(editor, "Validate");
		assertFalse(status(editor).startsWith("Syntax valid"));
		type(condition, "count > 5");
		SwingDriver.click(editor, "Save");
		assertEquals("count > 5", toFinish.getRelationship().getExpression());

		// After the guard "count > 5" is saved, no token reaches __F within a second of one
		// arriving at Ready.
		SwingDriver.runUntilTokenAt(window, "Ready");
		Thread.sleep(1000);
		assertTrue(ApplicationController.getMainController()
				.getTokenCollection(net().getObjectWithName("__F")).isEmpty());
	}

	@Test
	public void inspectorAppliesStringValuesAndRenames() throws Exception {
		final VertexDelegate ready = vertex("Ready");
		// A string property is added so the inspector has a known row to change.
		ready.getProperties().put("colour", "red");
		StaticPropertiesInspectorPanel inspector = (StaticPropertiesInspectorPanel) editorDialog(ready);
		final JTable table = SwingDriver.find(inspector, JTable.class);
		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				// The row is found by its key in column 0, and the new value is written into
				// column 1.
				for (int i = 0; i < table.getRowCount(); i++) {
					if ("colour".equals(table.getValueAt(i, 0))) table.setValueAt("blue", i, 1);
				}
			}
		});
		JButton found = null;
		// The Apply Changes button is found by its text; it is then driven by a raw MOUSE_CLICKED
		// event dispatched on the EDT.
		for (javax.swing.AbstractButton b : SwingDriver.all(inspector, javax.swing.AbstractButton.class)) if ("Apply Changes".equals(b.getText())) found = (JButton) b;
		final JButton apply = found;
		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				apply.dispatchEvent(new MouseEvent(apply, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals("blue", ready.getProperties().get("colour"));

		// The inspector's name field renames the vertex in the net as well.
		enter(SwingDriver.find(inspector, JTextField.class), "Waiting");
		assertNotNull(net().getObjectWithName("Waiting"));
	}

	/**
	 * Creates and shows the inspector on the EDT and passes the window back through a one-element
	 * array.
	 */
	static Window editorDialog(final VertexDelegate v) throws Exception {
		final Window[] d = new Window[1];
		SwingDriver.onEdtAndWait(new Runnable() { public void run() { d[0] = StaticPropertiesInspectorPanel.createAndShowGUI(v); } });
		return d[0];
	}
}
