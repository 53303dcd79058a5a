/*
 * Empty class with no members; LayoutSemantics extends it.
 */
package aos.gui.layout;

public class LayoutSyntax {


}// LayoutSyntax
