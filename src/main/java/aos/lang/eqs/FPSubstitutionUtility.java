/*
 * Turns a Jep expression tree back into text by an in-order walk into one buffer, optionally
 * replacing variable names with values from an AlgebraicPropertySet. Binary operators print as
 * left child, symbol, right child, with parentheses around operator children. Unary functions,
 * calls, indexed access and lists each have their own form, and whole-number constants print
 * without a decimal. One lazily created instance holds the buffer and the current rules, so the
 * unsynchronized static entry points share it.
 */
package aos.lang.eqs;

import aos.lang.AlgebraicPropertySet;

import org.nfunk.jep.ASTConstant;
import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.Node;

public class FPSubstitutionUtility {
  /**
   * Replaced at the start of each traversal, so the text must be read before the next call.
   */
  private StringBuffer sb;

  /**
   * Non-null only while substitute is running.
   */
  private AlgebraicPropertySet substitutionRules = null;

  private static FPSubstitutionUtility aUtility = null;

  /**
   * Matched with String.contains, so "+" or "*" qualifies but "==" or "&&" does not, because those
   * characters are not adjacent in this string.
   */
  public static final String CANDIDATE_OPERATORS = "+-*/^=<>.&!%|";

  private FPSubstitutionUtility() {
    sb = new StringBuffer();
  }

  private StringBuffer sb() {
    return sb;
  }

  private static FPSubstitutionUtility getInstance() {
    if (aUtility == null) {
      aUtility = new FPSubstitutionUtility();
    }

    return aUtility;
  }

  public static String substitute(Node aNode, AlgebraicPropertySet aRuleSet) {
    // Variables found in the rule set are replaced by their values while printing
    getInstance().setSubstitutionRules(aRuleSet);
    getInstance().inorderTraverse(aNode);
    // Rules are cleared afterwards, so a later toString prints plain names.
    getInstance().setSubstitutionRules(null);
    return getInstance().sb().toString();
  }

  public static String toString(Node aNode) {
    getInstance().inorderTraverse(aNode);
    return getInstance().sb().toString();
  }

  private void inorderTraverse(Node aNode) {
    this.sb = new StringBuffer();
    inorder(aNode);
  }

  /**
   * For a*(b+c), the '*' node prints a unparenthesised, then "*", then the '+' child wrapped as
   * "(b+c)". For a+b+c, the left '+' child is also wrapped, giving "(a+b)+c".
   */
  private void inorder(Node aNode) {
    boolean hasTwoChildren = hasTwoChildren(aNode);

    if (hasTwoChildren) {
      // Deal with the first child node...
      Node leftChild = aNode.jjtGetChild(0);
      if (isNotCommutative(leftChild)) sb.append("(");
      inorder(leftChild);
      if (isNotCommutative(leftChild)) sb.append(")");
    }

    // SHOW CURRENT NODE AS A STRING BUFFER
    visit(aNode);

    if (hasTwoChildren) {
      // DEAL WITH THE SECOND CHILD NODE
      Node rightChild = aNode.jjtGetChild(1);
      if (isNotCommutative(rightChild)) sb.append("(");
      inorder(rightChild);
      if (isNotCommutative(rightChild)) sb.append(")");
    }
  }

  /**
   * True only for operator nodes with more than one child that are neither "[]" nor "LIST"; all
   * other nodes print their own children inside visit.
   */
  private boolean hasTwoChildren(Node aNode) {
    int nodeCount = aNode.jjtGetNumChildren();
    if (aNode instanceof ASTFunNode) {
      ASTFunNode fNode = (ASTFunNode) aNode;

      if (nodeCount > 1 && !isVector(fNode) && fNode.isOperator()) return true;
    }

    return false;
  }

  private void visit(Node aNode) {
    if (aNode instanceof ASTFunNode) {
      visitFunction((ASTFunNode) aNode);
    } else if (aNode instanceof ASTVarNode) {
      visitVariable((ASTVarNode) aNode);
    } else if (aNode instanceof ASTConstant) {
      visitConstant((ASTConstant) aNode);
    }
  }

  /**
   * Vector forms are checked first, then one-child nodes. For a binary operator only the symbol is
   * printed here, because inorder prints its children.
   */
  private void visitFunction(ASTFunNode fNode) {
    int nodeCount = fNode.jjtGetNumChildren();

    if (isVector(fNode)) {
      visitVector(fNode);
    } else if (nodeCount == 1) {
      visitUary(fNode);
    } else if (!fNode.isOperator()) {
      sb.append(fNode.getName());
      sb.append("(");
      constructList(fNode);
      sb.append(")");
    } else {

      sb.append(fNode.getName());
    }
  }

  /**
   * With the rule x→3, the variable x prints as "3"; names without a rule print unchanged.
   */
  private void visitVariable(ASTVarNode vNode) {
    if (substitutionRules == null) {
      sb.append(vNode.getName());
    } else {
      String varName = vNode.getName();
      // Check the substitution rules
      String subValue = substitutionRules.get(varName);

      if (subValue != null)
        sb.append(subValue);
      else sb.append(varName);
    }
  }

  private void visitConstant(ASTConstant cNode) {
    sb.append(numericValue(cNode));
  }

  /**
   * Reached only from visitFunction, so the cast holds; a non-operator such as sin prints as
   * "sin(x)".
   */
  private void visitUary(Node aNode) {
    Node varNode = aNode.jjtGetChild(0);
    ASTFunNode fNode = (ASTFunNode) aNode;
    // A unary operator is written by its symbol, so -x prints as -(x).
    String funcName = fNode.isOperator() ? fNode.getOperator().getSymbol() : fNode.getName();

    sb.append(funcName + "(");
    inorder(varNode);
    sb.append(")");
  }

  /**
   * "[]" expects a variable first and an index list second and prints v[i,j]; "LIST" prints its
   * elements as [a,b].
   */
  private void visitVector(ASTFunNode aNode) {
    if (aNode.getName().equals("[]")) {
      Node varNode = aNode.jjtGetChild(0);
      ASTFunNode listNode = (ASTFunNode) aNode.jjtGetChild(1);

      sb.append(((ASTVarNode) varNode).getName());
      sb.append("[");

      int numElements = listNode.jjtGetNumChildren();
      for (int i = 0; i < numElements; i++) {
        Node n = listNode.jjtGetChild(i);
        if (n instanceof ASTFunNode) {
          inorder(n);
        } else {
          visit(n);
        }

        if (i < numElements - 1) sb.append(",");

      }
      sb.append("]");
    }

    else if (aNode.getName().equals("LIST")) {
      sb.append("[");

      int numElements = aNode.jjtGetNumChildren();
      for (int i = 0; i < numElements; i++) {
        Node n = aNode.jjtGetChild(i);
        if (n instanceof ASTFunNode) {
          inorder(n);
        } else {
          visit(n);
        }

        if (i < numElements - 1) sb.append(",");
      }
      sb.append("]");
    }
  }

  /**
   * Returns whether the node is a function whose name appears in CANDIDATE_OPERATORS; inorder uses
   * this only to decide on parentheses.
   */
  private boolean isNotCommutative(Node aNode) {
    if (aNode instanceof ASTFunNode) {
      ASTFunNode fNode = (ASTFunNode) aNode;
      boolean isCandidateOperator = CANDIDATE_OPERATORS.contains(fNode.getName());

      return isCandidateOperator;
    } else {
      return false;
    }
  }

  private boolean isVector(ASTFunNode fNode) {
    boolean isVectorOperator = fNode.getName().equals("[]");
    boolean isList = fNode.getName().equals("LIST");
    if (!(isVectorOperator || isList)) return false;
    else return true;
  }

  /**
   * Writes call arguments separated by commas, giving f(a,b).
   */
  private void constructList(Node aNode) {
    int numElements = aNode.jjtGetNumChildren();
    for (int i = 0; i < numElements; i++) {
      Node n = aNode.jjtGetChild(i);
      if (n instanceof ASTFunNode) {
        inorder(n);
      } else {
        visit(n);
      }

      if (i < numElements - 1) sb.append(",");
    }
  }

  /**
   * 4.0 prints "4" and 2.5 prints "2.5"; non-numeric values use toString.
   */
  private String numericValue(ASTConstant cNode) {
    Object aValue = cNode.getValue();
    if (aValue instanceof Number) {
      Number number = (Number) aValue;
      if (number.doubleValue() == number.intValue()) {
        int aValueInt = number.intValue();
        return aValueInt + "";
      } else {
        return number.doubleValue() + "";
      }
    } else {
      return aValue.toString();
    }
  }

  private void setSubstitutionRules(AlgebraicPropertySet substitutionRules) {
    this.substitutionRules = substitutionRules;
  }

}
