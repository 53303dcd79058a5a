package aos.gui.jung.mouse;

import aos.gui.jung.OPNetVisualizationViewer;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * 
 * @brief This class responsible for saving picture of current graph-layout as 
 * a file with selected graphics format such as jpg or png.
 *
 */
public class GraphImageSavingAction extends AbstractAction {
	
	private OPNetVisualizationViewer vv;
	private String graphicsFileType;
	
	public GraphImageSavingAction(String actionName, OPNetVisualizationViewer vv, String graphicsFileType, MouseEvent mouseEvent) {
		super(actionName);
		this.vv = vv;
		this.graphicsFileType = graphicsFileType;
	}
	
	public void actionPerformed(ActionEvent e) {

		final JFileChooser chooser = new JFileChooser();
		// A null parent centres the dialog on the screen.
		final int option = chooser.showSaveDialog(null);
		if(option == JFileChooser.APPROVE_OPTION) {
			// The chosen name is used as given. No extension is added for the format.
			File graphicsFile = chooser.getSelectedFile();
			try {
				writeImage(graphicsFile, graphicsFileType);
			} catch (IOException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(vv, "Failed to save image.\nMessage: " + ex.getMessage());
			}
		}
	}
	
	public void writeImage(File file, String graphicsFileType) throws IOException {
		if(graphicsFileType == "svg") {
			exportOPNetAsSVG(file);
		} else {
			// Captures only the viewer's current pixel area at the current zoom. A viewer with
			// zero width or height makes the BufferedImage constructor throw.
			int width = vv.getWidth();
			int height = vv.getHeight();
			// No alpha channel, so the same buffer suits both jpg and png writers.
			BufferedImage bi = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB); // create new buffered Image
			Graphics2D graphics = bi.createGraphics(); // get Graphics2D, to draw into the image
			vv.paint(graphics);
			graphics.dispose();
			try {
				// A format with no writer or a failed write reaches the caller as an IOException.
				if (!ImageIO.write(bi,graphicsFileType,file)) throw new IOException("No writer for " + graphicsFileType);
			} catch(Exception e) {
				e.printStackTrace();
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	/**
	 * @brief SVG output; currently writes nothing.
	 * @param svgFile
	 * @throws IOException
	 */
	void exportOPNetAsSVG(File svgFile) throws IOException  {
	}

}
