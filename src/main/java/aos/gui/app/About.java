package aos.gui.app;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Light weight "splash screen" that can be held onto relatively easily without
 * taking up system memory.
 */
public class About extends JLabel {

    /** Text currently being drawn. */
    private String message = "Splash Screen";

    /**
     * Create light weight JLabel for use as a splash screen
     */
    public About() {
        // The splash image is looked up next to this class, so it has to be packaged in the same
        // directory as About.
        ImageIcon icon = new ImageIcon(this.getClass().getResource(
                "DataXuSplash3.jpg"));
        setIcon(icon);
    }

    /**
     * Overrode paint method to display message.
     * 
     * @param g
     *            {@link Graphics} instance
     */
    public void paint(final Graphics g) {
        // Draw image.
        super.paint(g);

        // Draw title.
        g.setFont(new Font("Arial", Font.BOLD, 14));
        // message is overwritten on every paint, so it only ever holds the last string drawn.
        message = "DaXuL Language Editor";
        // Offsets are taken from half the label width to keep each line roughly centred. They fit
        // the current text, so changing a string means adjusting its offset.
        g.drawString(message, (getWidth() / 2) - 77, 20);

        // Draw company name
        g.setFont(new Font("Arial", Font.BOLD, 14));
        message = "(c) 2008 Example Corp";
        g.drawString(message, (getWidth() / 2) - 55, 238);

        // Roster
        g.setFont(new Font("Arial", Font.ITALIC, 12));
        // The columns line up only through embedded spaces, so this header and the name line below
        // must be edited together.
        message = "    Author                   Thesis Advisor                        Test Pilot";
        g.drawString(message, 30, 105);
        g.setFont(new Font("Arial", Font.BOLD, 14));
        message = "Alex Doe           Sam Roe           Pat Poe";
        g.drawString(message, 30, 120);
        
        // Collaborative acknowledgements
        g.setFont(new Font("Arial", Font.ITALIC, 12));
        message = "                         Collaboration";
        g.drawString(message, (getWidth() / 2) - 110, 160);
        g.setFont(new Font("Arial", Font.BOLD, 12));
        message = "       Jordan Lee";
        g.drawString(message, (getWidth() / 2) - 110, 175);
        message = "         Casey Smith";
        g.drawString(message, (getWidth() / 2) - 110, 195);
    }

}
