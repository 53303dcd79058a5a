/*
 * Declares an empty class with no fields, methods or behavior.
 */
package aos.resources;

public class ResourceLocator {

}
