package aos.lang.eqs;

import org.lsmp.djep.djep.DPrintVisitor;
import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;

/**
 * Print visitor that writes element access in the form the parser reads back: x[i] on a
 * variable, ele(value, [i]) on any other operand (such as a substituted vector).
 */
public class FPXPrintVisitor extends DPrintVisitor {

	public Object visit(ASTFunNode node, Object data) throws ParseException {
		if (!"[]".equals(node.getName()) || node.jjtGetNumChildren() != 2) {
			return super.visit(node, data);
		}
		Node operand = node.jjtGetChild(0);
		Node index = node.jjtGetChild(1);
		if (!(operand instanceof ASTVarNode)) {
			sb.append(FPJep.ELEMENT_ACCESS_FUNC_NAME + "(");
			operand.jjtAccept(this, data);
			sb.append(",");
			index.jjtAccept(this, data);
			sb.append(")");
			return data;
		}
		operand.jjtAccept(this, data);
		sb.append("[");
		if (index instanceof ASTFunNode && "LIST".equals(((ASTFunNode) index).getName())) {
			for (int i = 0; i < index.jjtGetNumChildren(); i++) {
				if (i > 0) sb.append(",");
				index.jjtGetChild(i).jjtAccept(this, data);
			}
		} else {
			index.jjtAccept(this, data);
		}
		sb.append("]");
		return data;
	}
}
