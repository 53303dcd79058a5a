package aos.gui.controller;

import static org.junit.Assert.assertTrue;

import aos.gui.token.TokenStatePanel;

import java.awt.Window;

import org.junit.Test;

/**
 * TokenStatePanel's main looks for the frame it made as the first frame of the program, so it
 * runs in a program (a test JVM) of its own.
 */
public class TokenStatePanelMainTest {

	@Test
	public void mainShowsATokenOfItsNet() throws Exception {
		assertTrue(MainsTest.opens(new MainsTest.Main() { public void run() { TokenStatePanel.main(null); } }) instanceof TokenStatePanel);
		for (Window w : Window.getWindows()) w.dispose();
	}
}
