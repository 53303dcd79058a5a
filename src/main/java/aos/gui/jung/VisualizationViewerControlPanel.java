/*
 * A row of controls for a graph viewer: a button that stores the current layout, zoom in and out
 * buttons, the graph mouse's mode chooser, a layout chooser and a help dialog. The viewer passed
 * in must be an OPNetVisualizationViewer whose graph mouse is an OPNetEditingModalMouse, since
 * setup casts to both.
 */
package aos.gui.jung;

import aos.gui.jung.mouse.OPNetEditingModalMouse;

import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.ScalingControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class VisualizationViewerControlPanel extends JPanel {

	private VisualizationViewer vv;
	private final ScalingControl scaler = new CrossoverScalingControl();

	private JButton ltBtn = new JButton("Store Current Graph Layout");
	private JButton plus = new JButton("+");
	private JButton minus = new JButton("-");
	private JButton help = new JButton("Help");

	public VisualizationViewerControlPanel(VisualizationViewer vv)
	{ 
		this.vv = vv;
		initialize();
	}
	
	private void initialize(){
		
		ltBtn.addActionListener(new ExtractLayoutAction((OPNetVisualizationViewer)vv));

		plus.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click scales by 1.1 about the view centre, so plus then minus gives 1.1 ×
				// 0.9 = 0.99 and the two do not cancel exactly.
				scaler.scale(vv, 1.1f, vv.getCenter());
			}
		});
		
		minus.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scaler.scale(vv, 0.9f, vv.getCenter());
			}
		});

		help.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(vv, OPNetEditingModalMouse.INSTRUCTIONS);
			}
		});

		// JPanel uses FlowLayout by default, so the add order is the left-to-right order of the
		// controls.
		this.add(ltBtn);
		this.add(plus);
		this.add(minus);
		JComboBox modeBox = ((OPNetEditingModalMouse)vv.getGraphMouse()).getModeComboBox();
		this.add(modeBox);

		OPNetLayoutSelectionComboBox lChooser = new OPNetLayoutSelectionComboBox(vv);
		this.add(lChooser);

		this.add(help);
		
	}
	
}
