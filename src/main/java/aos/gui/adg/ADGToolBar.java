/*
 * Builds a floating toolbar of six fixed-size buttons that switch how the ADG net shown in the
 * editor window is displayed. A single SwitcherListener serves every button and routes each click
 * by comparing the event source with the button fields. The normal, logical and properties views
 * are handed to an ADGViewSwitcher. main opens the net editor first and then shows the toolbar in
 * a small test frame, all on the event dispatch thread.
 */
package aos.gui.adg;

import aos.gui.app.OPNetEditingApp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ADGToolBar extends JToolBar {
	public static final int HEIGHT = 30;
	/**
	 * Shared by all six buttons: 90 pixels wide and HEIGHT tall.
	 */
	public static final Dimension BTN_DIM = new Dimension(90, HEIGHT);
	
  private JButton normalView, logicalView, propertiesView, treeView, compileADG, mmView;
	private ADGViewSwitcher adgSwitcher;
  
	/**
	 * Only this constructor calls initialize; the other three leave the bar without buttons or a
	 * switcher.
	 */
	public ADGToolBar() {
		super();
		initialize();
	}
	
	public ADGToolBar(int orientation) {
		super(orientation);
	}
	
	public ADGToolBar(String name, int orientation) {
		super(name, orientation);
	}
	
	public ADGToolBar(String name) {
		super(name);
	}

	private void initialize() {
		this.getPreferredSize().setSize(0, HEIGHT);
		this.setFloatable(true);
		this.setName("ADG Tool Bar");
		this.setRollover(true);
    this.setLayout(new FlowLayout());
		// One switcher serves every click, and it fetches the current net on each call.
		adgSwitcher = new ADGViewSwitcher();
		normalView = new JButton("Normal View");
		logicalView = new JButton("Logical View");
		propertiesView = new JButton("Properties View");
		mmView = new JButton("MM View");		
		treeView = new JButton("Tree View");	
		compileADG = new JButton("Compile ADG");			
		normalView.setPreferredSize(BTN_DIM);
		logicalView.setPreferredSize(BTN_DIM);		
		propertiesView.setPreferredSize(BTN_DIM);
		mmView.setPreferredSize(BTN_DIM);		
		treeView.setPreferredSize(BTN_DIM);		
		compileADG.setPreferredSize(BTN_DIM);		
		// The same listener instance is registered on every button, so actionPerformed must tell
		// them apart by reference.
		ActionListener switchListener = new SwitcherListener();
		normalView.addActionListener(switchListener);
		logicalView.addActionListener(switchListener);
		propertiesView.addActionListener(switchListener);
		mmView.addActionListener(switchListener);
		treeView.addActionListener(switchListener);
		compileADG.addActionListener(switchListener);
		this.add(normalView);
		this.add(logicalView);
		this.add(propertiesView);
		this.add(mmView);		
		this.add(treeView);
		this.add(compileADG);
	}
	
    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event dispatch thread.
     */
    public static void createAndShowGUI() {
        //Create and set up the content pane.
        ADGToolBar tb = new ADGToolBar();

        //Create and set up the window.
        JFrame testFrame = new JFrame("ADG Tool Bar Test");
        testFrame.setSize(new Dimension(450, 130));
        // EXIT_ON_CLOSE ends the whole JVM, so closing this test frame also closes the editor
        // started in main.
        testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The toolbar sits at PAGE_START, above a five-row, thirty-column text area in the center.
        testFrame.add(tb,BorderLayout.PAGE_START);
        
        JTextArea textArea = new JTextArea(5,30);
        testFrame.add(textArea, BorderLayout.CENTER);

        //Display the window.
        testFrame.setVisible(true);

    }

		public static void main(String[] args) throws Exception {
        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The views act on the net of an open editor.
                OPNetEditingApp.main(new String[0]);
                // Created after the editor, because a click makes the switcher read
                // OPNetDocumentWindow.workingGraph and opNetViewer.
                createAndShowGUI();
            }
        });
    }
		
		private class SwitcherListener implements ActionListener {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				// Identity comparison works because each field holds the very button the listener
				// was added to; a button created elsewhere would match no branch.
				if (e.getSource() == normalView) {
					adgSwitcher.setNormalView();
				} else if (e.getSource() == logicalView) {				
					adgSwitcher.setLogicalView();
				} else if (e.getSource() == propertiesView) {
					adgSwitcher.setPropertiesView();
				} else if (e.getSource() == mmView) {				
				} else if (e.getSource() == treeView) {				
    		} else if (e.getSource() == compileADG) {
				} // end if-else
			} // end actionPerformed
		} // end SwitcherListener
}
