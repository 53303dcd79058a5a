/*
 * Deprecated class with no members and nothing to call.
 */
package aos.gui.map.resource;

@Deprecated
public class ResourcesSyntax {

} // ResourcesSyntax
