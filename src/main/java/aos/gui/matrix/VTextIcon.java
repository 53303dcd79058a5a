/*
 * Draws its text turned a quarter turn and sizes itself from the font of the component given at
 * construction. The width is the font's line height, and the height is the text's width plus 4
 * pixels, leaving a 2-pixel margin at each end.
 */
package aos.gui.matrix;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * An icon that draws a text turned on its side, for narrow table headers.
 * ROTATE_LEFT reads from bottom to top, ROTATE_RIGHT from top to bottom.
 */
public class VTextIcon implements Icon {
	/**
	 * Any rotation value other than ROTATE_RIGHT is drawn as ROTATE_LEFT.
	 */
	public static final int ROTATE_LEFT = 2;
	public static final int ROTATE_RIGHT = 4;

	private final Component component;
	private final String text;
	private final int rotation;

	public VTextIcon(Component component, String text, int rotation) {
		this.component = component;
		this.text = text;
		this.rotation = rotation;
	}

	private FontMetrics metrics() {
		return component.getFontMetrics(component.getFont());
	}

	public int getIconWidth() {
		return metrics().getHeight();
	}

	public int getIconHeight() {
		return metrics().stringWidth(text) + 4;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Works on a copy of the graphics so the translate and rotate do not leak to the caller;
		// the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		FontMetrics fm = metrics();
		g2.setFont(component.getFont());
		g2.setColor(c.getForeground());
		if (rotation == ROTATE_RIGHT) {
			// After a clockwise quarter turn the glyph tops face right. Moving the baseline in by
			// the descent keeps the descenders at x, and the text starts 2 pixels below the top.
			g2.translate(x + fm.getDescent(), y + 2);
			g2.rotate(Math.PI / 2);
		} else {
			// After an anticlockwise quarter turn the glyph tops face left. Moving the baseline in
			// by the ascent keeps them at x, and the text starts 2 pixels above the bottom and
			// runs upward.
			g2.translate(x + fm.getAscent(), y + getIconHeight() - 2);
			g2.rotate(-Math.PI / 2);
		}
		g2.drawString(text, 0, 0);
		g2.dispose();
	}
}
