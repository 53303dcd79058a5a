/*
 * Declares evaluation of expression strings, alone or against algebraic properties.
 */
package aos;

import aos.lang.AlgebraicPropertySet;

public interface Semantics {

  public String evaluate(String expression);

  public Object evaluateBoolean(
    String expression,
    AlgebraicPropertySet properties);
}
