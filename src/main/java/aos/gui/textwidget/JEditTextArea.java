package aos.gui.textwidget;

import javax.swing.JTextArea;

/**
 * The text area of the rule, expression and script editors.
 */
public class JEditTextArea extends JTextArea {
}
