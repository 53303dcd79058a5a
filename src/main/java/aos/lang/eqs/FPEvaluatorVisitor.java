package aos.lang.eqs;

import org.apache.log4j.Logger;
import org.lsmp.djep.xjep.XEvaluatorVisitor;
import org.lsmp.djep.xjep.XVariable;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.Variable;

/**
 * A class that computes the numerical value of an expression.<br>
 */
public class FPEvaluatorVisitor extends XEvaluatorVisitor
{
    static Logger KLogger = Logger.getLogger(FPEvaluatorVisitor.class);

	/**
	 * Used to detect recursive variable definitions.
	 */
	protected FPJep pJep;
	
	public FPEvaluatorVisitor(FPJep aJep)
	{
	  super();
	  pJep = aJep;
	}
	
    /**
     * Overrides the original Evaluator Visitor by adding the implementation
     * of a the call-back visit method using a Visitor design pattern.
     * 
     * A Node that "holds" the variable of interest, i.e., {@code node,}
     * will ask the evaluator to visit itself for evaluation. 
     * This routine overrides that of the superclass.
     */
    @Override
    public Object visit(ASTVarNode node, Object data)	throws ParseException 
    {
		Variable var = node.getVar();
		if(var == null)
		    throw new ParseException("Could not evaluate " + node.getName() + ": " +
		            		     " variable not set");
		
		Object val = null;
		// A variable that already holds a value pushes it directly. A null value is rejected.
		if(var.hasValidValue())
		{ 
		    val = var.getValue();
		    if(val == null)
		        throw new ParseException("Could not evaluate " + node.getName() + ": " +
		        					     "null value");
		    stack.push(val);
		}
		   else
		   {
		       // Without a value, only an XVariable can be computed, by evaluating its equation.
		       if(var instanceof XVariable)
		       {
                   // Find the equation
                   XVariable xvar = (XVariable) var;
                   Node equation = xvar.getEquation();

                   if(equation == null)
		            throw new ParseException("Cannot find value of " + var.getName() + 
		                                     " no equation."+" Symbol table:" + symTab);
		                                     
		           // Checked before evaluating the equation, so a self-referencing definition
		           // raises ParseException instead of recursing without end.
		           if(FPJepUtility.isRecursive(var, pJep))
		              throw new ParseException("The variable: "+ var.getName()+
		            		  					" contains a recursive definition.\n");
		           // This will cause recursion
                   equation.jjtAccept(this, data);
                   // Evaluating the equation leaves its result on top of the stack. Peeking keeps
                   // it there as this node's value.
                   val = stack.peek();
                   if(val == null)
                        throw new ParseException("Could not evaluate " + node.getName() + ": " +
                                                 "null value");
               }
               else
		        throw new ParseException("Could not evaluate " + node.getName() + ": " +
		                                 "value not set");
		       }
		   // The value travels on the stack, and data is returned unchanged.
		   return data;
    }

}
