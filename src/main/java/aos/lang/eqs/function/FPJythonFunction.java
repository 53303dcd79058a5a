/*
 * A JEP function that forwards its call to a Jython interpreter: run pops the arguments from JEP's
 * evaluation stack, rebuilds a call text from the stored name and arguments, evaluates it, and
 * pushes the result back. The constructor fixes the argument count, which both the count check and
 * run's pop loop use.
 */
package aos.lang.eqs.function;

import aos.lang.jython.JythonInterpreter;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class FPJythonFunction extends PostfixMathCommand {

	private int numberOfParameters;


	private String myName;

	
	private JythonInterpreter myJythonInterp;
	
	public FPJythonFunction(String funcName, int numberOfParams,
			JythonInterpreter jythonInterp){
		myName=funcName;
		setCurNumberOfParameters(numberOfParams);
		myJythonInterp=jythonInterp;
	}
	
	@Override
	public boolean checkNumberOfParameters(int n) {
        if (numberOfParameters == n)
            return true;
        else
            return false;
    }

	@Override
	public int getNumberOfParameters() {
		return numberOfParameters;
	}

	@Override
	public void run(Stack anAStack) throws ParseException {
		
		 checkStack(anAStack); // check the stack

		//create a string like function_name(param1, param2, ...)
		 Stack reverseOrder=new Stack();
		 // Arguments come off the stack last-first, so pushing them onto reverseOrder restores
		 // call order; with b on top of a, reverseOrder pops a then b, giving "f(a, b)".
		 for(int i=numberOfParameters;i>0;i--){
	    		Object param= anAStack.pop(); 
	    		reverseOrder.push(param);
	    	}
		 
	    	String anExpression=myName+"(";
	    	if(numberOfParameters!=1){
	    	for(int i=numberOfParameters;i>0;i--){
	    		Object param= reverseOrder.pop(); 
	    		anExpression=anExpression+param;
	    		// A separator goes only between arguments; with zero parameters the loop is
	    		// skipped and the text is "name()".
	    		if(i>1)anExpression=anExpression+", ";
	    	}
	    	} else{
	    		Object param= reverseOrder.pop(); 
	    		anExpression=anExpression+param;
	    	}
	    	anExpression=anExpression+")";
	    	String resultStr=myJythonInterp.evaluate(anExpression);
	    	
	    	 // numeric results go back as Double, anything else as the raw string
	    	 try { 
	    		    Double aDouble = Double.parseDouble(resultStr); 
	    		    anAStack.push(aDouble); 
	    		} catch (Exception e) { 
	    		    anAStack.push(resultStr);   
	    		} 


	}
	
	  @Override
	  public void setCurNumberOfParameters(int n) { 
		         numberOfParameters = n; 
		 } 
}
