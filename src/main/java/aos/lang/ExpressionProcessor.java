package aos.lang;

import aos.lang.eqs.FPJep;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A shortcut Singleton class to make expressions for computations more 
 * readable.
 */
public class ExpressionProcessor extends FPJep
{
	/**
	 * Created on first use with an empty script. Every static helper below shares this one
	 * instance, so a loaded script affects all later evaluations and syntax checks.
	 */
	private static ExpressionProcessor singletonProcessor;
	
	private ExpressionProcessor(String aScript)
	{
		super(aScript);
	}

	//--------------------------------------------------------------------------
	public static synchronized ExpressionProcessor getInstance() {
		if (singletonProcessor == null) {
			singletonProcessor = new ExpressionProcessor("");
		}
		return singletonProcessor;
	}

	//--------------------------------------------------------------------------
	public static boolean loadNewGlobalScript(String scriptText) {
		// Calls cleanup on the shared instance before the new script is set, holding the instance
		// so that no evaluation runs in between.
		ExpressionProcessor processor = getInstance();
		synchronized (processor) {
			processor.cleanup();
			return processor.setGlobalScript(scriptText);
		}
	}

	//--------------------------------------------------------------------------
	public static boolean loadNewJythonScript(String scriptText) {
		ExpressionProcessor processor = getInstance();
		synchronized (processor) {
			processor.cleanup();
			return processor.setJythonScript(scriptText);
		}
	}
	
	//--------------------------------------------------------------------------
	public static synchronized Object evaluatePredicate(String aStr, AlgebraicPropertySet ruleSet) {
		return getInstance().evaluateBoolean(aStr, ruleSet);
	}
	
	//--------------------------------------------------------------------------
	public static boolean isSyntaxValid(String aStr) {
		return getInstance().checkSyntax(aStr);
	}

	//--------------------------------------------------------------------------
	public static boolean checkScriptSyntax(String scriptText) {
		return getInstance().getJythonInterpreter().checkSyntaxForExecution(scriptText);
	}

	//--------------------------------------------------------------------------
	public static AlgebraicPropertySet transformStateByRuleSet(AlgebraicPropertySet state, AlgebraicPropertySet rules) {
		return getInstance().enrichStateUsingRuleSet(state,rules);
	}

	//--------------------------------------------------------------------------
	/**
	 * To qualify for a good variable name, the Python manual says:
	 * " Identifiers (also referred to as names) are described by the following
	 * lexical definitions:
	 * identifier ::= (letter|"_") (letter | digit | "_")* 
	 * letter ::= lowercase | uppercase
	 * lowercase ::= "a"..."z" 
	 * uppercase ::= "A"..."Z" 
	 * digit ::= "0"..."9" 
	 * Identifiers are unlimited in length. Case is significant. " */
	public static boolean acceptableVariableName(String varName) {
        	try {
        		Pattern p = Pattern.compile("[a-zA-Z_][a-zA-Z_0-9]*"); 
      		    Matcher m = p.matcher(varName);  
        		boolean b = m.matches();
        		if (b == false) {
        			KLogger.error(" Failed to qualify \""+varName+"\" as a variable name.");
        			if (!varName.trim().equals(varName)) {
        				    KLogger.info("\""+varName+"\" contains whitespaces at either ends.");	
        			}
        		}
        		return b;
        	}
        	catch (Exception e )
        	{
        		KLogger.error(" Failed to qualify \""+varName+"\" as a variable name.");
        	    return false;
        	}
	}
}
