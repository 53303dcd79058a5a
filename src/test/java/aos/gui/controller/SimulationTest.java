/*
 * Drives the editor's window through runs of small nets, pressing its buttons through SwingDriver
 * and polling the main controller's token collections for results. Each test first registers a net
 * with the main controller under a key and selects it in the window's combo box, so the toolbar
 * acts on that net. A fresh window is opened before each test, and afterwards any run is stopped
 * and every window is disposed. The tests cover the run counters and the Pause, Stop and Clear
 * buttons, committing global and Jython scripts, the token list and state panels, and saving the
 * trace, graph, report and Excel files.
 */
package aos.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aos.dom.OPNetPersistence;
import aos.gui.jung.OPNetSelectionComboBox;
import aos.gui.opn.ScriptEditingPanel;
import aos.gui.textwidget.JEditTextArea;
import aos.gui.token.TokenListPanel;
import aos.gui.token.TokenStatePanel;
import aos.lang.AlgebraicPropertySet;
import aos.lang.opn.OPNet;
import aos.lang.opn.OPNetModelFactory;
import aos.lang.opn.Place;
import aos.lang.opn.PostCondition;
import aos.lang.opn.PreCondition;
import aos.lang.opn.Process;
import aos.lang.opn.Token;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs through the toolbar, the script windows and the token panels of the editor's window.
 */
public class SimulationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Replaced before every test, so no test sees another's window.
	 */
	OPNetDocumentWindow window;

	@Before
	public void openWindow() throws Exception {
		window = SwingDriver.openWindow();
	}

	@After
	public void closeWindows() {
		// Stops any run still going, such as the looping net's, before the windows it updates are
		// disposed.
		window.getExecutionController().stopExecution();
		for (Window w : Window.getWindows()) w.dispose();
	}

	/** Shows the net in the window as the document chooser does. */
	void show(final OPNet net, final String key) throws Exception {
		// The net's name and the controller key are the same string, so the combo box can select
		// the net by that key.
		net.setName(key);
		ApplicationController.getMainController().addOPNet(key, net);
		SwingDriver.onEdtAndWait(new Runnable() {
			public void run() {
				// The combo box is looked up in the content pane, and the selection is made on the
				// event thread, as a user's choice would be.
				SwingDriver.find(window.getContentPane(), OPNetSelectionComboBox.class).refreshWithNewSelection(key);
			}
		});
		// Waits for the events the selection queued and fails the test if the event thread threw.
		SwingDriver.settle();
	}

	/** __I -> first -> middle -> second -> __F, with the given rules and durations. */
	static OPNet chain(String firstRules, String secondRules) {
		OPNet net = OPNetModelFactory.createEmptyOPNet();
		Process first = new Process("First"), second = new Process("Second");
		first.setTokenTransformationExpression(firstRules);
		second.setTokenTransformationExpression(secondRules);
		// First lasts 2 and Second lasts 3, so a token going straight through reaches __F at time
		// step 2 + 3 = 5, the value the first test reads from the time step label.
		first.setDuration("2");
		second.setDuration("3");
		Place middle = new Place("Middle");
		// Middle is added before the edges that name it.
		net.addObject(middle);
		net.addProcess(first);
		net.addProcess(second);
		net.addPreCondition(new PreCondition(net.getStartPlace(), first));
		net.addPostCondition(new PostCondition(first, middle));
		net.addPreCondition(new PreCondition(middle, second));
		net.addPostCondition(new PostCondition(second, net.getEndPlace()));
		return net;
	}

	/**
	 * The button is matched by its action command, which is "Run" or "Stop", while the returned
	 * text shows its state: "Run " (with a trailing space) when idle and "Stop" while running.
	 */
	String runButton() {
		for (javax.swing.AbstractButton b : SwingDriver.all(window, javax.swing.AbstractButton.class)) {
			if ("Run".equals(b.getActionCommand()) || "Stop".equals(b.getActionCommand())) return b.getText();
		}
		throw new AssertionError("no run button");
	}

	String label(JLabel l) {
		return l.getText();
	}

	@Test
	public void runShowsCountersAndPauseResumeStopAndClearWork() throws Exception {
		show(chain("a=1;", "b=2;"), "chain");
		SwingDriver.runUntilTokenAt(window, "__F");
		// Polls up to 100 times at 50 ms, about five seconds, for the finished run to turn the
		// button back to "Run ".
		for (int i = 0; i < 100 && !"Run ".equals(runButton()); i++) {
			Thread.sleep(50);
		}
		SwingDriver.settle();
		assertEquals("Run ", runButton());
		assertEquals("3", label(OPNetDocumentWindow.tb.runningJobCountLabel));
		assertEquals("3", label(OPNetDocumentWindow.tb.scheduledJobCountLabel));
		// Five time steps: First's duration of 2 plus Second's duration of 3.
		assertEquals("5", label(OPNetDocumentWindow.tb.timeStepLable));

		OPNet loop = chain("a=1;", "b=2;");
		// The extra edge from Second back to Middle means each pass through Second feeds Middle
		// again, so the run keeps going after the first token reaches __F and the button still
		// reads "Stop".
		loop.addPostCondition(new PostCondition(loop.getProcessWithName("Second"), loop.getObjectWithName("Middle")));
		show(loop, "loop");
		SwingDriver.runUntilTokenAt(window, "__F");
		assertEquals("Stop", runButton());
		// Pause toggles: after the first click, the running count stays the same across 400 ms;
		// the second click resumes the run and the count moves again.
		SwingDriver.click(window, "Pause");
		String paused = label(OPNetDocumentWindow.tb.runningJobCountLabel);
		Thread.sleep(400);
		SwingDriver.settle();
		assertEquals(paused, label(OPNetDocumentWindow.tb.runningJobCountLabel));
		SwingDriver.click(window, "Pause");
		Thread.sleep(400);
		SwingDriver.settle();
		assertFalse(paused.equals(label(OPNetDocumentWindow.tb.runningJobCountLabel)));
		SwingDriver.click(window, "Stop");
		assertEquals("Run ", runButton());

		// Clear empties both the controller's token collection looked up with null and the rows of
		// the token list table.
		SwingDriver.click(window, "Clear");
		assertTrue(ApplicationController.getMainController().getTokenCollection(null).isEmpty());
		assertEquals(0, SwingDriver.find(SwingDriver.find(window, TokenListPanel.class), JTable.class).getRowCount());
	}

	/**
	 * Returns the ScriptEditingPanel found in the first showing window that has one, so that later
	 * button and text lookups search only inside that editor.
	 */
	Container scriptWindow(String button) throws Exception {
		SwingDriver.click(window, button);
		for (Window w : Window.getWindows()) {
			ScriptEditingPanel panel = w.isShowing() ? SwingDriver.find(w, ScriptEditingPanel.class) : null;
			if (panel != null) return panel;
		}
		throw new AssertionError("no script window");
	}

	static void type(final JEditTextArea area, final String text) throws Exception {
		// The text is set on the event thread and the call waits, so the next click sees the new
		// script.
		SwingDriver.onEdtAndWait(new Runnable() { public void run() { area.setText(text); } });
	}

	@Test
	public void committedGlobalScriptFeedsTheRulesAndSyntaxErrorsAreNotCommitted() throws Exception {
		// Both rules depend on the global script: twice and g exist only once it has been
		// committed.
		show(chain("y = twice(4);", "z = g + 1;"), "scripted");
		Container editor = scriptWindow("Global Script");
		JEditTextArea text = SwingDriver.find(editor, JEditTextArea.class);
		type(text, "def twice(x):\n    return 2*x\ng = 10\n");
		SwingDriver.click(editor, "Commit");
		OPNet net = window.getWorkingGraph().getOPNet();
		assertEquals("def twice(x):\n    return 2*x\ng = 10\n", net.getGlobalScript());

		// The broken script is compiled and then committed; the compile status reports it as
		// incorrect, and the net still holds the previously committed script.
		type(text, "def broken(:\n");
		SwingDriver.click(editor, "Compile");
		assertEquals("Script is syntactically INCORRECT.", MainsTest.status(editor));
		SwingDriver.click(editor, "Commit");
		assertEquals("def twice(x):\n    return 2*x\ng = 10\n", net.getGlobalScript());

		// Worked through the rules: y = twice(4) = 2*4 = 8 and z = g + 1 = 10 + 1 = 11, read from
		// the first token to reach __F.
		AlgebraicPropertySet state = (AlgebraicPropertySet) SwingDriver.runUntilTokenAt(window, "__F").get(0).getCurrentState();
		assertEquals("8", state.get("y"));
		assertEquals("11", state.get("z"));
	}

	@Test
	public void jythonFunctionsAsPreTransitionsPassOrHoldTokens() throws Exception {
		OPNet net = chain("a=1;", "b=2;");
		// check returns 1, so tokens pass into First; stop returns 0, so tokens are held before
		// Second.
		net.getProcessWithName("First").setPreTransform("check(tk)");
		net.getProcessWithName("Second").setPreTransform("stop(tk)");
		show(net, "guarded");
		Container editor = scriptWindow("Jython Script");
		type(SwingDriver.find(editor, JEditTextArea.class), "def check(tk):\n    return 1\ndef stop(tk):\n    return 0\n");
		SwingDriver.click(editor, "Commit");

		SwingDriver.runUntilTokenAt(window, "Middle");
		// A token has reached Middle; after another second, __F must still be empty, because
		// Second's pre-transform holds every token.
		Thread.sleep(1000);
		assertTrue(ApplicationController.getMainController().getTokenCollection(net.getEndPlace()).isEmpty());
	}

	@Test
	public void tokenListCountsStepsAndSelectionShowsTheTokenState() throws Exception {
		show(chain("a=1;", "b=2;"), "listed");
		SwingDriver.runUntilTokenAt(window, "__F");
		SwingDriver.settle();
		final JTable list = SwingDriver.find(SwingDriver.find(window, TokenListPanel.class), JTable.class);
		// Three rows, and column 4 counts 0, 1 and 2 in row order.
		assertEquals(3, list.getRowCount());
		for (int row = 0; row < 3; row++) {
			assertEquals(String.valueOf(row), String.valueOf(list.getValueAt(row, 4)));
		}
		// Selecting the last row shows its token in the state panel: the first text field holds
		// its place (__F), the second its process (Second), and the table has two rows, one for
		// each of the variables a and b that the rules set.
		SwingDriver.onEdtAndWait(new Runnable() { public void run() { list.setRowSelectionInterval(2, 2); } });
		SwingDriver.settle();
		TokenStatePanel state = SwingDriver.find(window, TokenStatePanel.class);
		List<JTextField> fields = SwingDriver.all(state, JTextField.class);
		assertEquals("__F", fields.get(0).getText());
		assertEquals("Second", fields.get(1).getText());
		JTable stateTable = SwingDriver.find(state, JTable.class);
		assertEquals(2, stateTable.getRowCount());
	}

	@Test
	public void traceGraphReportAndExcelAreSaved() throws Exception {
		show(chain("a=1;", "b=2;"), "traced");
		// Tracing is switched on before the run, so the saved trace covers the whole path.
		SwingDriver.click(window, "Keep Token Trace");
		SwingDriver.runUntilTokenAt(window, "__F");
		SwingDriver.settle();
		final JTable list = SwingDriver.find(SwingDriver.find(window, TokenListPanel.class), JTable.class);
		SwingDriver.onEdtAndWait(new Runnable() { public void run() { list.setRowSelectionInterval(2, 2); } });
		SwingDriver.settle();

		File trace = new File(folder.getRoot(), "trace.xml");
		// The save opens a file dialog, answered with the temporary file, and then a message
		// dialog that is closed before the file is read back.
		SwingDriver.click(window, "Save Token Trace");
		SwingDriver.approveFile(trace);
		SwingDriver.closeMessage();
		// The trace reads back as a net of its own, with suffixed names for the visited elements,
		// two preconditions and two postconditions.
		OPNet path = OPNetPersistence.readOPNetFromFile(trace.getAbsolutePath());
		assertTrue(path.nameInUse("__I"));
		assertTrue(path.nameInUse("First__2"));
		assertTrue(path.nameInUse("Middle__4"));
		assertTrue(path.nameInUse("Second__6"));
		assertTrue(path.nameInUse("__F__8"));
		assertEquals(2, path.getPreConditions().size());
		assertEquals(2, path.getPostConditions().size());

		File graph = new File(folder.getRoot(), "graph.xml");
		SwingDriver.click(window, "Save Token Graph");
		SwingDriver.approveFile(graph);
		// A message may or may not follow this save, so one is closed only if it is showing.
		if (SwingDriver.hasDialog()) SwingDriver.closeMessage();
		assertEquals(2, OPNetPersistence.readOPNetFromFile(graph.getAbsolutePath()).getProcesses().size());

		File report = new File(folder.getRoot(), "report.csv");
		SwingDriver.click(window, "Token Report");
		SwingDriver.approveFile(report);
		// The CSV report starts with a header of the rule variables a and b.
		assertTrue(new String(Files.readAllBytes(report.toPath())).startsWith("a,b,"));

		// Middle -[x<=3]-> Third (x = x + 2) -> Middle, and Middle -[x>3]-> Second: the token goes round twice.
		OPNet loop = chain("x=1;", "");
		// Third takes tokens from Middle while x<=3 and returns them to Middle. Second's only
		// incoming edge, from Middle, is guarded with x>3 so that the token leaves the loop.
		Process third = new Process("Third");
		third.setTokenTransformationExpression("x=x+2;");
		loop.addProcess(third);
		PreCondition round = new PreCondition(loop.getObjectWithName("Middle"), third);
		round.setExpression("x<=3");
		loop.addPreCondition(round);
		loop.addPostCondition(new PostCondition(third, loop.getObjectWithName("Middle")));
		((PreCondition) loop.incomingEdgesOf(loop.getProcessWithName("Second")).get(0)).setExpression("x>3");
		show(loop, "looped");
		SwingDriver.runUntilTokenAt(window, "__F");
		SwingDriver.settle();
		File excel = new File(folder.getRoot(), "tokens.xls");
		SwingDriver.click(window, "Export to Excel");
		SwingDriver.approveFile(excel);
		// The workbook is expected to hold a sheet named Paths.
		jxl.Sheet paths = Workbook.getWorkbook(excel).getSheet("Paths");
		StringBuilder way = new StringBuilder();
		// The last row's cells are joined with spaces, giving the places and processes of one
		// token's route in order.
		for (jxl.Cell cell : paths.getRow(paths.getRows() - 1)) way.append(cell.getContents()).append(' ');
		assertEquals("__I First Middle Third Middle Second __F ", way.toString());
	}
}
