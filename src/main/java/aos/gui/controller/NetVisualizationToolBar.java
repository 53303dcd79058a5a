/*
 * A floatable tool bar that drives one JUNG visualization viewer, with zoom buttons, a layout
 * chooser, a Remember Layout button, three mouse-mode toggles and a help button. The window
 * constructor takes the viewer from the document window, and the no-argument constructor builds
 * its own viewer for the test frame. vv must be assigned before initialize runs, because the
 * layout chooser, ExtractLayoutAction and every listener capture or read it. Zoom and mode changes
 * act on the viewer directly; the tool bar's own actionPerformed only prints the command.
 */
package aos.gui.controller;

import aos.gui.icons.IconLocator;
import aos.gui.jung.ExtractLayoutAction;
import aos.gui.jung.OPNetLayoutSelectionComboBox;
import aos.gui.jung.OPNetVisualizationViewer;
import aos.gui.jung.mouse.OPNetEditingModalMouse;

import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.control.ScalingControl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Tool bar offering zoom, layout and mouse-mode controls for the OPNet
 * visualization viewer of a document window.
 */
public class NetVisualizationToolBar extends JToolBar
implements ActionListener {

	/**
	 * Used only in tooltip text; the actual scale factors are the literals 1.1f and 0.9f below.
	 */
	private static final String ZOOM_DIFF_FACTOR = "10%";

	private OPNetDocumentWindow dw;
	
	/** Viewer controlled by this tool bar. */	
	private VisualizationViewer vv;

	/**
	 * Not assigned or read in this class; the current mode lives in the viewer's graph mouse.
	 */
	private ModalGraphMouse.Mode aMode;


	private final ScalingControl scaler = new CrossoverScalingControl();

	/**
	 * Gap placed between the zoom, layout, mode and help groups.
	 */
	private static final Dimension SEP_SPACE = new Dimension( 10,4);

	/**
	 * Simple Constructor
	 *
	 * @param docWindow window whose viewer is controlled
	 */
	public NetVisualizationToolBar( OPNetDocumentWindow docWindow) {
		super();
		dw = docWindow;
		// The viewer must be an OPNetVisualizationViewer with a ModalGraphMouse, since
		// layoutButton and ModeListener cast to those types.
		vv = dw.getOpNetViewer();
		initialize();
	}

	/**
	 * Creates a tool bar without a document window; used by the test GUI.
	 */
	public NetVisualizationToolBar() {
		super();
		// Without a document window the tool bar drives a viewer of its own.
		vv = new OPNetVisualizationViewer();
		initialize();
	}

	private void initialize(){
		setFloatable(true);
		setName("Meta Model's VisualizationViewer's Tool Bar");
		setRollover(true);
		// The component fields are declared further down without initializers, so assigning them
		// here is not undone by field initialization.
		zmInButton = zoomInButton();
		zmOutButton = zoomOutButton();

		transformButton = transformButton();
		pickButton = pickButton();
		editButton = editButton();
		// The group keeps only one mouse mode selected at a time.
		ButtonGroup aGrp = new ButtonGroup();
		aGrp.add( transformButton );
		aGrp.add( pickButton );
		aGrp.add( editButton );
		// doClick fires the transform ModeListener, so the viewer's graph mouse starts in
		// TRANSFORMING mode to match the selected button.
		transformButton.doClick();

		layoutChooser = createLayoutChooser();
		layoutFixBtn = layoutButton();
		helpButton = helpButton();
		
		add( zmInButton );
		add( zmOutButton );
		addSeparator( SEP_SPACE );
		add( layoutChooser );
		add( layoutFixBtn );
		addSeparator( SEP_SPACE );
		add( transformButton );
		add( pickButton );
		add( editButton );
		addSeparator( SEP_SPACE );
		add(helpButton);
		
	}

	// ..Listeners
	public void actionPerformed( ActionEvent event ) {
		String cmd = event.getActionCommand();
		// Prints the command followed by an extra newline to standard output.
		System.out.println( cmd + " clicked\n" );
	}

	// .. Other Methods

	private JButton zmInButton;
	public JButton zoomInButton(){
		JButton zoomInBtn = new JButton("Zoom In");
		zoomInBtn.setIcon( IconLocator.getIcon("system-search.png"));
		zoomInBtn.setToolTipText( "Zoom In by " + ZOOM_DIFF_FACTOR);
		zoomInBtn.setActionCommand("ZoomIn");
		zoomInBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Scales about the viewer's centre. Zooming in and then out gives 1.1 × 0.9 =
				// 0.99, so the view ends slightly smaller than it started.
				scaler.scale(vv, 1.1f, vv.getCenter());
			}
		});
		return zoomInBtn;
	}

	private JButton zmOutButton;
	public JButton zoomOutButton(){
		JButton zoomOutBtn = new JButton("Zoom Out");
		zoomOutBtn.setIcon( IconLocator.getIcon("view-fullscreen.png"));
		zoomOutBtn.setToolTipText( "Zoom Out by " + ZOOM_DIFF_FACTOR);
		zoomOutBtn.setActionCommand("ZoomOut");
		zoomOutBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				scaler.scale(vv, 0.9f, vv.getCenter());
			}
		});
		return zoomOutBtn;
	}


	/**
	 * Holds one mode per toggle button. The viewer's graph mouse is looked up at click time, so a
	 * replaced graph mouse is still reached, provided it is a ModalGraphMouse.
	 */
	class ModeListener implements ActionListener {

		/**
		 * The default is overwritten by the constructor argument.
		 */
		ModalGraphMouse.Mode mode = ModalGraphMouse.Mode.TRANSFORMING;

		public ModeListener(ModalGraphMouse.Mode pMode) {
			this.mode = pMode;
		}

		public void actionPerformed(ActionEvent e) {
            ModalGraphMouse vvMouse = (ModalGraphMouse) vv.getGraphMouse();
			vvMouse.setMode(mode);
		}

	}

	private JToggleButton transformButton;
	public JToggleButton transformButton(){
		JToggleButton tBtn = new JToggleButton("Transform");
		tBtn.setSelected( true );
		tBtn.setIcon( IconLocator.getIcon("transform-move.png"));
		tBtn.setToolTipText( "Translate mode");
		tBtn.setActionCommand("translate");
		tBtn.addActionListener( new ModeListener(ModalGraphMouse.Mode.TRANSFORMING));
		return tBtn;
	}
	
	private JToggleButton pickButton;
	public JToggleButton pickButton(){
		JToggleButton button = new JToggleButton("Pick");
		button.setIcon( IconLocator.getIcon("hand_icon.gif"));
		button.setToolTipText( "Pick Mode");
		button.setActionCommand("pick");
		button.addActionListener( new ModeListener(ModalGraphMouse.Mode.PICKING));
		return button;
	}

	private JToggleButton editButton;
	public JToggleButton editButton(){
		JToggleButton button = new JToggleButton("Edit");
		button.setIcon( IconLocator.getIcon("draw-freehand.png"));
		button.setToolTipText( "Edit Mode");
		button.setActionCommand("edit");
		button.addActionListener( new ModeListener(ModalGraphMouse.Mode.EDITING));
		return button;
	}

	private JButton layoutFixBtn;
	public JButton layoutButton(){
		JButton button = new JButton("Remember Layout");
		button.setIcon( IconLocator.getIcon("draw-smudge.png"));
		button.setToolTipText( "Persist the current graph layout data");
		button.setActionCommand("FIX_LAYOUT_DATA");
		// The cast requires vv to be an OPNetVisualizationViewer; the no-argument constructor
		// always creates one.
		button.addActionListener(new ExtractLayoutAction ((OPNetVisualizationViewer)vv));
		return button;
	}

	private JButton helpButton;
	public JButton helpButton(){
		JButton helpButton = new JButton();
		helpButton.setIcon( IconLocator.getIcon("help-browser.png"));
		helpButton.setToolTipText( "Get Editing Help");
		helpButton.setActionCommand("help");
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null dw, from the no-argument constructor, lets JOptionPane pick a default
				// parent.
				JOptionPane.showMessageDialog(dw, OPNetEditingModalMouse.INSTRUCTIONS );
			}
		});
		return helpButton;
	}

	private JComboBox layoutChooser;
	public JComboBox createLayoutChooser(){
		JComboBox layoutChooser =new OPNetLayoutSelectionComboBox(vv);
		// Caps the combo box size so the tool bar's layout does not stretch it across the bar.
		layoutChooser.setMaximumSize( new Dimension( 150, 25 ));
		return layoutChooser;
	}

	/**
	 * Test frame 450×130 with the tool bar at the bottom and a text area filling the rest; closing
	 * it exits the JVM.
	 */
	public static void createAndShowGUI(){
		NetVisualizationToolBar tb = new NetVisualizationToolBar();
		JFrame testFrame = new JFrame("NetVisualizationToolBar Test");
		testFrame.setSize( new Dimension(450,130));
		testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		testFrame.add(tb, BorderLayout.PAGE_END);
		JTextArea textArea = new JTextArea(5,30);
		testFrame.add(textArea, BorderLayout.CENTER);
		testFrame.setVisible(true);
	}
	public static void main( String[] args ) throws Exception {
		// Builds the test frame on the event dispatch thread.
		SwingUtilities.invokeLater( new Runnable () { public void run(){ createAndShowGUI(); }});
	}

}
