/*
 * Shows a status area above a row of Reset, Validate and Save buttons. Owners subscribe through
 * addActionListener, which attaches one listener to all three buttons, and tell the buttons apart
 * by the COMMAND_ constants set as action commands. The status area can show a normal message on
 * dark green or an abnormal one on dark red. An EXPRESSION_CHANGED notification returns it to
 * empty with its starting colours.
 */
package aos.gui.opn;

import aos.gui.opn.model.ExpressionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * A panel with three buttons: Validate, Reset and Save.
 * Displays a text area with results of validation.
 */
public class OPNEditButtonPanel extends JPanel implements NotificationListener {

    // GUI widgets
    private JButton resetButton;
    private JButton validateButton;
    private JButton saveButton;
    private JTextArea statusArea;  // text area for showing normal conditions or parser errors
    
    /**
     * Captured when the status area is built, so clearStatus can restore its original look.
     */
    private Color defaultBackground;
    private Color defaultForeground;
    
    /**
     * These are the action commands the button events carry; listeners compare getActionCommand
     * against them.
     */
    public static final String COMMAND_SAVE = "SAVE";
    public static final String COMMAND_VALIDATE = "VALIDATE";
    public static final String COMMAND_RESET = "RESET";
    
    /**
     * White text is used for both normal and abnormal status.
     */
    private static final Color TEXT_COLOR = Color.WHITE;
    
    public OPNEditButtonPanel() {
    		createUI();
    }
    
    private void createUI() {
    				
        // TODO make pretty buttons with icons instead of text
    		resetButton = new JButton("Reset");
		resetButton.setToolTipText("Reset fields to last saved state");
    		resetButton.setActionCommand(COMMAND_RESET);
    		
    		validateButton = new JButton("Validate");
    		validateButton.setToolTipText("Test whether the fields have valid syntax");
    		validateButton.setActionCommand(COMMAND_VALIDATE);
		
    		// Save
    		saveButton = new JButton("Save");
    		saveButton.setToolTipText("Save changes");
    	    saveButton.setActionCommand(COMMAND_SAVE);
		
    	    // Error area
    	    JPanel statusPanel = new JPanel();
    	    // Read-only, so only the status methods change its text.
    	    statusArea = new JTextArea();
    	    statusArea.setEditable(false);
    	    defaultBackground = statusArea.getBackground();
    	    defaultForeground = statusArea.getForeground();
    	    statusPanel.setBorder(new EmptyBorder(5,5,0,5));
    	    statusPanel.setLayout(new BorderLayout());
    	    statusPanel.add(statusArea, BorderLayout.CENTER);

    	    // Buttons
    	    JPanel buttonPanel = new JPanel();
    	    // One row of three equal cells, in Reset, Validate, Save order.
    	    buttonPanel.setLayout(new GridLayout(1, 3));
    	    buttonPanel.add(resetButton);
    	    buttonPanel.add(validateButton);
    	    buttonPanel.add(saveButton);
    	    
    	    // PANEL
    	    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    	    add(statusPanel);
    	    add(buttonPanel);
    }
    
	public void clearStatus() {
		statusArea.setText("");
		statusArea.setBackground(defaultBackground);
		statusArea.setForeground(defaultForeground);
	}
	
	public void setNormalStatus(String message) {
		// A leading space pads the message away from the edge of the coloured background.
		statusArea.setText(" " + message);
		statusArea.setBackground(Color.GREEN.darker());
		statusArea.setForeground(TEXT_COLOR);
	}

	public void setAbnormalStatus(String message) {
		statusArea.setText(" " + message);
		statusArea.setBackground(Color.RED.darker());
		statusArea.setForeground(TEXT_COLOR);
	}

    public void addActionListener(ActionListener listener) {
        resetButton.addActionListener(listener);
        validateButton.addActionListener(listener);
        saveButton.addActionListener(listener);
    }
    
    /**
     * Needs the same listener instance that was added, and removes it from all three buttons.
     */
    public void removeActionListener(ActionListener listener) {
        resetButton.removeActionListener(listener);
        validateButton.removeActionListener(listener);
        saveButton.removeActionListener(listener);
    }
	
	/**
	 * Clears error message in the status area when text is edited.
	 */
	public void handleNotification(Notification notification, Object handback) {
		// Other notification types leave the status as it is.
		if(notification.getType().equals(ExpressionModel.EXPRESSION_CHANGED)) {
			clearStatus();
		}		
	}

}
