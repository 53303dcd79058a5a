/*
 * Combines syntax checking and expression evaluation into one contract.
 */
package aos;

public interface Language extends Syntax, Semantics {
}
