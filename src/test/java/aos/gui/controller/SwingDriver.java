package aos.gui.controller;

import aos.gui.graph.VertexDelegate;
import aos.lang.opn.Place;
import aos.lang.opn.Token;

import edu.uci.ics.jung.graph.Graph;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the editor's window as a user would: menu commands on the event thread, and the
 * modal dialogs they open answered from the test thread.
 */
class SwingDriver {

	/** What the event thread threw and nothing caught, so that a test can fail on it. */
	static final java.util.List<Throwable> uncaught = new java.util.Vector<Throwable>();

	static {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				uncaught.add(e);
			}
		});
	}

	static OPNetDocumentWindow openWindow() throws Exception {
		final OPNetDocumentWindow[] w = new OPNetDocumentWindow[1];
		onEdtAndWait(new Runnable() {
			public void run() {
				try {
					w[0] = new OPNetDocumentWindow();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return w[0];
	}

	static void onEdtAndWait(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits until the event thread has run what the last actions queued; fails if it threw. */
	static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			onEdtAndWait(new Runnable() { public void run() { } });
		}
		if (!uncaught.isEmpty()) throw new AssertionError("event thread threw", uncaught.remove(0));
	}

	/** Chooses the menu item with this command, without waiting for it to finish. */
	static void menu(final OPNetDocumentWindow w, final String command) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				w.actionPerformed(new ActionEvent(new JMenuItem(command), ActionEvent.ACTION_PERFORMED, command));
			}
		});
	}

	static void menuAndSettle(OPNetDocumentWindow w, String command) throws Exception {
		menu(w, command);
		settle();
	}

	static JDialog awaitDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window win : Window.getWindows()) {
				if (win instanceof JDialog && win.isShowing()) return (JDialog) win;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog opened");
	}

	/** The components of this type inside c, in the order they were added. */
	static <T> java.util.List<T> all(Container c, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	static <T> T find(Container c, Class<T> type) {
		java.util.List<T> found = all(c, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Opens a window showing a freshly loaded copy of the sample net. */
	static OPNetDocumentWindow openSample() throws Exception {
		OPNetDocumentWindow window = openWindow();
		ApplicationController.getMainController().removeOPNet(DocumentsTest.SAMPLE);
		menuAndSettle(window, "LOAD SAMPLE" + DocumentsTest.SAMPLE);
		return window;
	}

	static VertexDelegate vertex(Graph graph, String name) {
		for (Object v : graph.getVertices()) {
			if (((VertexDelegate) v).getName().equals(name)) return (VertexDelegate) v;
		}
		return null;
	}

	/** Answers the file dialog that the command opens with this file. */
	static void chooseFile(OPNetDocumentWindow w, String command, final File file) throws Exception {
		menu(w, command);
		approveFile(file);
	}

	/** Answers the file dialog that is showing with this file. */
	static void approveFile(final File file) throws Exception {
		final JFileChooser chooser = find(awaitDialog(), JFileChooser.class);
		onEdtAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		settle();
	}

	/**
	 * Clicks the button with this text and waits for what it does; a modal dialog it opens keeps
	 * the event thread running, so this returns while the dialog shows.
	 */
	static void click(Container c, String text) throws Exception {
		for (final AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
				settle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static boolean hasDialog() {
		for (Window win : Window.getWindows()) {
			if (win instanceof JDialog && win.isShowing()) return true;
		}
		return false;
	}

	/** Starts a run of the window's net and waits until a token reaches the place. */
	static java.util.Vector<Token> runUntilTokenAt(OPNetDocumentWindow w, String place) throws Exception {
		click(w, "Run ");
		Place p = w.getWorkingGraph().getOPNet().getObjectWithName(place);
		for (int i = 0; i < 200; i++) {
			java.util.Vector<Token> tokens = ApplicationController.getMainController().getTokenCollection(p);
			if (!tokens.isEmpty()) return tokens;
			Thread.sleep(50);
		}
		throw new AssertionError("no token reached " + place);
	}

	/** Answers the option dialog that is showing with this option. */
	static void answer(final Object option) throws Exception {
		final JOptionPane pane = find(awaitDialog(), JOptionPane.class);
		onEdtAndWait(new Runnable() { public void run() { pane.setValue(option); } });
		settle();
	}

	/** Closes the message dialog that is showing and returns its message. */
	static String closeMessage() throws Exception {
		final JDialog dialog = awaitDialog();
		String message = String.valueOf(find(dialog, JOptionPane.class).getMessage());
		onEdtAndWait(new Runnable() { public void run() { dialog.dispose(); } });
		settle();
		return message;
	}
}
