/*
 * Simplifies expression strings with a DJep parser. simplify parses the text and first tries
 * numeric evaluation: whole numbers print without a decimal, top-level comparison and logic
 * operators print as "0" or "1", and vectors print through removeUnnecessaryDecimal. If evaluation
 * gives nothing usable, simplify rebuilds the tree recursively, folds boolean constants, and
 * passes other multi-argument functions to simplifyViaPolynomialRHS. That method expands
 * expressions with a PolynomialCreator cached per parser in a shared static map. isRecursive
 * separately walks variable equations depth-first to detect cyclic definitions.
 */
package aos.lang.eqs;

import aos.lang.AlgebraicPropertySet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.lsmp.djep.djep.DJep;
import org.lsmp.djep.sjep.PNodeI;
import org.lsmp.djep.sjep.PolynomialCreator;
import org.lsmp.djep.xjep.XJep;
import org.lsmp.djep.xjep.XVariable;
import org.nfunk.jep.ASTConstant;
import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.Node;
import org.nfunk.jep.TokenMgrError;
import org.nfunk.jep.Variable;
import org.nfunk.jep.function.List;

public class FPJepUtility {
  static Logger KLogger = Logger.getLogger(FPJepUtility.class);

  /**
   * Holds the operator names whose numeric result simplify reports as a truth value "0" or "1".
   */
  private static final Set<String> BOOLEAN_OPERATOR_SET = new HashSet<String>();

  // Randomised postfix used to build names that will not clash with user variables.
  public static final String STANDARD_POSTFIX_FOR_FIXPOINT = new StringBuilder("_FIX").append((int) (Math.random() * 1000000)).toString();

  static {

    // Filled once at class load, before any caller can query the set.
    for (String operator : new String[] { ">", ">=", "<", "<=", "==", "!=", "||", "&&" }) {
      BOOLEAN_OPERATOR_SET.add(operator);
    }

  }

  /**
   * Check whether an operator is a boolean operator.
   * 
   * @param opName.
   * @return TRUE if the operation is a boolean operation, i.e., >, <, ==, etc.
   */
  public static boolean isBooleanOperator(String opName) {
    return BOOLEAN_OPERATOR_SET.contains(opName);
  }

  /**
   * Renders a vector as a bracketed, comma-separated list, recursing into nested vectors; for
   * example [2.0, 2.5] becomes "[2,2.5]", and a null vector gives "".
   */
  private static String removeUnnecessaryDecimal(Vector aVec) {
    String aStr = "";
    if (aVec != null) {
      aStr = aStr.concat("[");
      int i = 0;
      Number numericValue;
      for (Object obj : aVec) {
        // i counts the elements emitted so far, so a comma follows every element except the last.
        i++;
        if (obj instanceof Number) {
          numericValue = (Number) obj;
          // A value prints as an int only when truncating it loses nothing; 3.0 prints "3" and 3.7
          // prints "3.7".
          if (numericValue.doubleValue() == numericValue.intValue()) {
            aStr = aStr.concat(numericValue.intValue() + "");
          } else {
            aStr = aStr.concat(numericValue.doubleValue() + "");
          }
        } else if (obj instanceof Vector) {
          aStr = aStr.concat(removeUnnecessaryDecimal((Vector) obj));
        } else {
          aStr = aStr.concat(obj.toString());
        }

        if (i < aVec.size()) aStr = aStr.concat(",");
      }
      aStr = aStr.concat("]");
      return aStr;
    }
    return aStr;
  }

  // NOTE: always returns string representation, unless parsing fails, then null.
  public synchronized static String simplify(String aStr, DJep j) {

    Node aNode = null;

    // Everything below works on this rewritten string, and the final fallback returns it rather
    // than the caller's original text.
    aStr = AlgebraicPropertySet.insertImplicitMultiplierForVector(aStr);

    try {
      aNode = j.parse(aStr);
    } catch (Exception e) {
      String msg = new StringBuilder("Failed to parse ").append(aStr).append(". in ").append(FPJepUtility.class.getName()).append(".simplify().").toString();
      KLogger.debug(msg);

      // Parse failure is the only way this method returns null.
      return null;
    }

    try {
      // Any exception during evaluation falls through to the structural rewriting below instead of
      // failing the call.
      Object result = j.evaluate(aNode);
      if (result instanceof Number) {
        Number numericalResult = (Number) result;
        if (aNode instanceof ASTFunNode) {
          ASTFunNode aFunNode = (ASTFunNode) aNode;

          String functionName = aFunNode.getName();

          // Only a boolean operator at the root is mapped to 0/1; equals(0.0) matches a Double
          // zero, so "3>5" evaluating to 0.0 returns "0".
          if (FPJepUtility.isBooleanOperator(functionName)) {
            // Check whether the result is zero
            // Then the result should be false
            if (numericalResult.equals(0.0)) {
              return "0";
            } else {
              return "1";
            }
          }
        }

        // For example "6/3" evaluates to 2.0 and returns "2", while "7/2" returns "3.5".
        if (numericalResult.doubleValue() == numericalResult.intValue()) {
          Integer anInteger = new Integer(numericalResult.intValue());
          return anInteger.toString();
        }
        return numericalResult.toString();
      } else if (result instanceof Vector) {
        return removeUnnecessaryDecimal((Vector) result);
      }
    } catch (Exception e) {
      // evaluation failed; fall back to structural simplification below
    }

    // Structural fallback: a constant or a bare variable is printed as it stands.
    if (aNode instanceof ASTConstant) {
      ASTConstant aConstant = (ASTConstant) aNode;
      return aConstant.toString();
    } else if (aNode instanceof ASTVarNode) {
      ASTVarNode aVarNode = (ASTVarNode) aNode;
      return aVarNode.getName();
    } else if (aNode instanceof ASTFunNode) {
      ASTFunNode aFunNode = (ASTFunNode) aNode;

      String functionName = aFunNode.getName();

      int numberOfChildren = aFunNode.jjtGetNumChildren();

      // List-building functions are printed by the parser unchanged.
      if (aFunNode.getPFMC() instanceof List) {
        return j.toString(aNode);
      } else if (numberOfChildren == 2 && isBooleanOperator(functionName)) {
        Node lhs = aNode.jjtGetChild(0);
        Node rhs = aNode.jjtGetChild(1);

        String leftSimplified = simplify(j.toString(lhs), j);
        String rightSimplified = simplify(j.toString(rhs), j);

        if (leftSimplified.equals("1") || rightSimplified.equals("1")) {
          if (functionName.equals("||")) return "1";
          else if (functionName.equals("&&") && leftSimplified.equals("1")) return "(" + rightSimplified + ")";
          else if (functionName.equals("&&") && rightSimplified.equals("1")) return "(" + leftSimplified + ")";
        }

        if (leftSimplified.equals("0") || rightSimplified.equals("0")) {
          if (functionName.equals("&&")) return "0";
          else if (functionName.equals("||") && leftSimplified.equals("0")) return "(" + rightSimplified + ")";
          else if (functionName.equals("||") && rightSimplified.equals("0")) return "(" + leftSimplified + ")";
        }

        // No identity applied, so the operator is rebuilt between the simplified sides, e.g.
        // "(x>0)".
        return "(" + leftSimplified + functionName + rightSimplified + ")";

      } else if (numberOfChildren >= 2) {

        String anS = "";
        Node[] nodeAry = new Node[numberOfChildren];
        String[] exprAry = new String[numberOfChildren];

        for (int i = 0; i < numberOfChildren; i++) {
          nodeAry[i] = aNode.jjtGetChild(i);

          exprAry[i] = j.toString(nodeAry[i]);
          exprAry[i] = simplify(exprAry[i], j); // may return unchanged
        }

        // Three or more arguments are written in call form, f(a,b,c).
        if (numberOfChildren != 2) {
          // left to right add for now
          for (int i = 0; i < numberOfChildren - 1; i++) {
            anS = anS.concat(exprAry[i] + ",");
          }
          anS = anS.concat(exprAry[numberOfChildren - 1]);
          anS = functionName + "(" + anS + ")";

        } else {
          // For "[]" the operand is followed by its index list, "ele" is written in call form,
          // and any other two-child function is written as (a) op (b).
          if (functionName.equals("[]")) // should perhaps not be hard-coded
            anS = exprAry[0] + exprAry[1];
          else if (functionName.equals(FPJep.ELEMENT_ACCESS_FUNC_NAME))
            anS = functionName + "(" + exprAry[0] + "," + exprAry[1] + ")";
          else
            anS = "(" + exprAry[0] + ")" + functionName + "(" + exprAry[1] + ")";
        }

        // this return never fails
        return simplifyViaPolynomialRHS(anS, j);
      }
    }

    // Unary functions and any other node kinds return the rewritten input unchanged.
    return aStr;

  }

  /**
   * One PolynomialCreator per parser instance; entries are added here and not removed by this
   * class.
   */
  static Map<XJep, PolynomialCreator> aParserHash = new HashMap<XJep, PolynomialCreator>();

  /**
   * Creates a parser's PolynomialCreator on first use and reuses it afterwards.
   */
  private static PolynomialCreator simplifierSingleton(XJep parser) {
    PolynomialCreator aPC = aParserHash.get(parser);
    if (aPC == null) {
      aPC = new PolynomialCreator(parser);
      aParserHash.put(parser, aPC);
    }
    return aPC;
  }

  // return simplified. use expr if for some reason we fail!
  public static String simplifyViaPolynomialRHS(String expr, DJep j) {

    PolynomialCreator pc = simplifierSingleton(j);
    // in case we already have division
    // to leave it be we first have this trick
    String aDummyVar = "_A_STRANGE_VAR_" + STANDARD_POSTFIX_FOR_FIXPOINT;
    String res = "(" + expr + ")*" + aDummyVar;

    try {
      Node node = j.parse(res);
      Node processed = j.preprocess(node);

      PNodeI poly = pc.createPoly(processed);
      PNodeI expand = poly.expand();
      res = expand.toString();
    }

    catch (Exception e) {
      // don't simplify;
      return expr;
    } catch (TokenMgrError ter) {
      return expr;
    }

    // now revert trick.
    try {
      Node node = j.parse("(" + res + ")/" + aDummyVar);
      Node processed = j.preprocess(node);

      PNodeI poly = pc.createPoly(processed);
      PNodeI expand = poly.expand();
      res = expand.toString();
    }

    catch (Exception e) {
      return expr;
    } catch (TokenMgrError ter) {
      return expr;
    }

    // A result that still holds a LIST node is dropped in favour of the input.
    if (res.contains("LIST")) return expr;

    // alter return form
    try {
      Node node = j.parse(res);
      res = j.toString(node);
    } catch (Exception e) {
      // If reparsing fails, the error is logged and the expanded text is returned as it is.
      KLogger.error(e, e);
    }

    return res;
  }

  /**
   * Checks whether the equation of a variable refers back to that variable, directly or through
   * other variables' equations.
   * 
   * @param aVarNode
   * @param aJep
   * @return true if the variable is defined recursively
   */
  public static boolean isRecursive(Variable aVarNode, XJep aJep) {

    // Holds the chain of variables whose equations are being expanded at the moment.
    Stack<Variable> visitedVars = new Stack<Variable>();

    // The variable must be an XVariable, otherwise the cast throws ClassCastException.
    boolean result = testRecursion((XVariable) aVarNode, visitedVars, aJep);

    return result;
  }

  /**
   * Depth-first search through equations. For a=b+1 and b=a, calling it on a pushes a and recurses
   * into b, then pushes b and recurses into a, where a is found on the stack and true is returned.
   */
  private static boolean testRecursion(XVariable rootNode, Stack<Variable> varSet, XJep aJep) {

    // A variable with no equation ends this branch.
    if (rootNode.getEquation() == null) return false;

    Vector<XVariable> varsInEqNode = new Vector<XVariable>();
    aJep.getVarsInEquation(rootNode.getEquation(), varsInEqNode);

    for (int i = 0; i < varsInEqNode.size(); i++) {

      XVariable aVar = varsInEqNode.elementAt(i);

      // The test is on rootNode, so an equation with no variables returns false without checking
      // the stack.
      if (varSet.contains(rootNode)) {
        return true;
      } else {

        Node eqNode = aVar.getEquation();

        if (eqNode != null) {
          varSet.push(rootNode);

          if (testRecursion(aVar, varSet, aJep)) {
            return true;
          }

          // Popping restores the chain after a branch finds no cycle, so sibling variables are
          // tested against the correct path.
          varSet.pop();
        }

      }
    }

    return false;
  }

}
