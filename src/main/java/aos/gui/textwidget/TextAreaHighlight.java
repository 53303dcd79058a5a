package aos.gui.textwidget;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 *  Text area highlighter interface, intended for syntax highlighting.  
 *
 *@see aos.gui.textwidget.JEditTextArea
 */
public interface TextAreaHighlight
{
	/**
	 *  Called when this TextAreaHighlight is added to the text area.
	 *
	 *@param  textArea  the text area our painter is being added to
	 *@param  next      next TextAreaHighlight in the chain, or null
	 */
	void init( JEditTextArea textArea, TextAreaHighlight next );


	/**
	 *  Paints the highlight.
	 *
	 *@param  gfx      Graphics object
	 *@param  line     Line number
	 *@param  y        The y co-ordinate of the line from <code>gfx</code>'s
	 *      clip rectangle.
	 */
	void paintHighlight( Graphics gfx, int line, int y );


	/**
	 *  Called when the tool tip manager polls for a tool tip.
	 *
	 *@param  evt  mouse event
	 *@return      tooltip text, or null if you don't want a tool tip
	 */
	String getToolTipText( MouseEvent evt );
}
