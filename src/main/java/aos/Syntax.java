/*
 * Declares one check of whether given text is syntactically acceptable.
 */
package aos;

public interface Syntax {

  public boolean checkSyntax(String text);

}
