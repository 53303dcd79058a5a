/*
 * Print visitor tied to an FPJep parser, with verbose output switched on.
 */
package aos.lang.eqs;

public class FPPrintVisitor extends FPXPrintVisitor {
  protected boolean verbose = true;
  protected boolean longErrorMsg = false;
  protected FPJep pJep;

  public FPPrintVisitor(FPJep aJep) {
    super();
    verbose = true;
    pJep = aJep;
  }

}
