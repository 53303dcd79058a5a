/*
 * Wraps a Jython interpreter to compile and evaluate Python expressions and to parse "lhs = rhs;
 * ..." text into an AlgebraicPropertySet. Each instance builds its own PythonInterpreter in its
 * instance initializer, and getEngine returns one shared instance made when the class loads.
 * convertStringToRuleSet relies on checkSyntax to validate both sides of every pair.
 */
package aos.lang.jython;

import aos.lang.AlgebraicPropertySet;
import aos.lang.TextualLanguage;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.python.core.PyCode;
import org.python.core.PyFloat;
import org.python.core.PyInteger;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.__builtin__;
import org.python.util.PythonInterpreter;

public class JythonEngine extends TextualLanguage {

	private Map<String, String> properties;
	static Logger KLogger = Logger.getLogger(JythonEngine.class);

	private PythonInterpreter interpreterImpl;

	{
		interpreterImpl = getInterpreterImpl();
	}

	private PythonInterpreter getInterpreterImpl() {
		if(interpreterImpl == null)
			interpreterImpl = new PythonInterpreter();
		return interpreterImpl;
	}

	/**
	 * This initializer calls getEngine, which sees null and builds the instance; by then the
	 * instance initializer has set the interpreter, so the extra getInterpreterImpl call changes
	 * nothing.
	 */
	private static JythonEngine singletonEngine = getEngine();

	public static JythonEngine getEngine() {
		if(singletonEngine == null) {
			singletonEngine = new JythonEngine();
			singletonEngine.getInterpreterImpl();
		}
		return singletonEngine;
	}

	public Object getLocals() {
		return interpreterImpl.getLocals();
	}
	private boolean isVerbose = false;
	public void setDebugVerbose(boolean verbose) {
		isVerbose = verbose;
	}
	public boolean isDebugVerbose() {
		return isVerbose;
	}

	@Override
	public String getName(){
		return this.getClass().getName();
	}
	public void setName(String aName){
		KLogger.info(" Ignores this method, since this kind of objects cannot be given a name: "+"\""+aName+"\"."); 
	}
	
	@Override
	public boolean checkSyntax(String aStr) {
		boolean syntaxOK = true;
		try {
			// Compiles in "eval" mode without running, so only a single expression passes; "x = 1"
			// or a parse error gives false and is logged at fatal level.
			PyCode codeForBoolean = __builtin__.compile(aStr, "<>", "eval");
			if(isVerbose)
				KLogger.log(Level.INFO,"JythonInterpreter: Compiled pycode:" + codeForBoolean);
		}
		catch(Exception e) {
			KLogger.fatal("JythonInterpreter: failed to parse:" + aStr + " "+ e);
			syntaxOK = false;
		}
		return syntaxOK;
	}

	@Override
	public String evaluate(String aStr) {
		// Returns the result's printed text, e.g. "1+2" gives "3"; any error is logged and yields
		// null.
		try {
			PyObject pyResult = interpreterImpl.eval(aStr);
			String stringResult = pyResult.toString();
			return stringResult;
		}
		catch(Exception e) {
			KLogger.fatal("JythonInterpreter:"+ e);
			return null;
		}
	}

	public Object typedEvaluate(String aStr) {
		try {
			PyObject pyResult = interpreterImpl.eval(aStr);

			// Only str, int and float (as Double) get Java types; longs, lists and all else return their
			// printed text, and any error returns null.
			if(pyResult instanceof PyString) {
				return pyResult.toString();
			}
			else if(pyResult instanceof PyInteger) {
				// Parses the printed text back, so "2*3" yields Integer 6.
				return Integer.valueOf(pyResult.toString());
			}
			else if(pyResult instanceof PyFloat) {
				return Double.valueOf(pyResult.toString());
			}
			else {
				String stringResult = pyResult.toString();
				return stringResult;

			}
		}
		catch(Exception e) {
			KLogger.info("JythonInterpreter:"+ e);
			return null;
		}
	}

	@Override
	public Object evaluateBoolean(String aStr, AlgebraicPropertySet ruleSet) {
		return null;
	}

	@Override
	public AlgebraicPropertySet enrichStateUsingRuleSet(
			AlgebraicPropertySet stateRules, AlgebraicPropertySet ruleSet) {
		return null;
	}

	/**
	 * Turns "a = 1; b = x+2" into {a=1, b=x+2}. Every ';'-separated item must split on '=' into
	 * exactly two parts whose trimmed sides both compile as expressions, or the whole result is
	 * null; "a == b" gives three parts and fails.
	 */
	public AlgebraicPropertySet convertStringToRuleSet(String aStr) {
		Hashtable<String, String> resultHash = new Hashtable<String, String>();

		String[] strAry = aStr.split(";");
		// Only input made of ';' alone, such as ";;", gives an empty array; an empty string gives
		// one empty item, which then fails the two-part check.
		if(strAry.length > 0) {
			for(String anItem:strAry) {
				String[] eqStr = anItem.split("=");

				if(eqStr.length != 2) {
					KLogger.warn(" format error: "+ "eqNode = "+anItem);
					return null;
				}
				String lhs = eqStr[0].trim();
				String rhs = eqStr[1].trim();
				if(! (checkSyntax(lhs) && checkSyntax(rhs)))
					return null;
				else {
					resultHash.put(lhs, rhs);
				}
			}
			return new AlgebraicPropertySet(resultHash);
		}
		else
			return null;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> someProperties) {
		this.properties = someProperties;
	}


}
