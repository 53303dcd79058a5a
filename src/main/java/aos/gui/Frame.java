package aos.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.util.Vector;

import javax.swing.JFrame;

@Deprecated
public class Frame extends JFrame {
	/**
	 * Add a component vector to the Frame
	 * 
	 * @param vectorComp
	 */
	public void add(Vector<Component> vectorComp) {
		// With one component the content pane keeps its default BorderLayout, so that component
		// fills the frame; FlowLayout is set only for two or more.
		if (vectorComp.size() > 1)
			getContentPane().setLayout(new FlowLayout());
		// Components are added last-first.
		for (int i = vectorComp.size() - 1; i >= 0; i--) {
			getContentPane().add(vectorComp.get(i));
		}
	}

	/** 
	 * Creates a new, initially invisible Frame with the specified title. 
	 * 
	 * @param title
	 *            the title for the frame.
	 * @exception HeadlessException
	 *                if GraphicsEnvironment.isHeadless() returns true.
	 */
	public Frame(String title) throws HeadlessException {
		super(title);
	}

}
