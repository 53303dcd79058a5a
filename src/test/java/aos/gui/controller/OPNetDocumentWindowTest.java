package aos.gui.controller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import aos.gui.jung.OPNetVisualizationViewer;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The editor's main window, built as OPNetEditingApp builds it, under a real (Xvfb) display.
 */
public class OPNetDocumentWindowTest {

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void mainWindowOpensWithCanvasToolbarsAndMenus() throws Exception {
		final OPNetDocumentWindow[] window = new OPNetDocumentWindow[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					window[0] = new OPNetDocumentWindow();
					window[0].setVisible(true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		try {
			assertTrue(window[0].isShowing());
			assertSame(OPNetDocumentWindow.opNetViewer,
					find(window[0].getContentPane(), OPNetVisualizationViewer.class));
			assertTrue(OPNetDocumentWindow.opNetViewer.isShowing());
			assertNotNull(find(window[0].getContentPane(), OPNetToolBar.class));
			assertNotNull(find(window[0].getContentPane(), NetVisualizationToolBar.class));
			JMenuBar menus = window[0].getJMenuBar();
			assertTrue(menus.getMenuCount() >= 2);
		} finally {
			window[0].dispose();
		}
	}
}
