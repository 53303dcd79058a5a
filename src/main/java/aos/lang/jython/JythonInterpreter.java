/*
 * Keeps one Python interpreter in a static field shared by every instance and the static helpers,
 * started with the math module imported, and offers syntax checks, expression evaluation,
 * statement execution and inspection of what scripts define. makeSnapShot records the names bound
 * at one moment, and getLocalVariables later treats names outside that record more strictly.
 * getLocalFunctions pairs functions bound in the interpreter with parameter names read from a
 * script's text, and the static call helpers invoke such a function with one Java object.
 * createNewInterpreter and cleanup replace the interpreter and drop all bindings, while the
 * snapshot keeps its names.
 */
package aos.lang.jython;

import aos.lang.AlgebraicPropertySet;
import aos.lang.TextualLanguage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.python.core.PyClass;
import org.python.core.PyCode;
import org.python.core.PyFloat;
import org.python.core.PyFunction;
import org.python.core.PyInstance;
import org.python.core.PyInteger;
import org.python.core.PyJavaClass;
import org.python.core.PyJavaInstance;
import org.python.core.PyList;
import org.python.core.PyLong;
import org.python.core.PyNone;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyStringMap;
import org.python.core.__builtin__;
import org.python.util.PythonInterpreter;

public class JythonInterpreter extends TextualLanguage {

	/**
	 * Created during class initialization through getInterpreter and reassigned by
	 * createNewInterpreter and cleanup, so an interpreter obtained earlier keeps its old bindings.
	 */
	private static PythonInterpreter myInterpreter = getInterpreter();
	static Logger KLogger = Logger.getLogger(JythonInterpreter.class);


	public static PythonInterpreter getInterpreter() {
		if(myInterpreter == null) {
			myInterpreter = new PythonInterpreter();
			myInterpreter.exec("import math;");
		}
		return myInterpreter;
	}

	/**
	 * Holds the binding names, as Python objects, seen by makeSnapShot; nothing here removes
	 * entries, so it only grows.
	 */
	private static Set<PyObject> snapShot = new HashSet<PyObject>();

	public static void makeSnapShot() {

		// Adds every currently bound name to the snapshot; a second call adds new names without
		// clearing earlier ones.
		PyStringMap locals = (PyStringMap)JythonInterpreter.myInterpreter.getLocals();
		PyList keyList = locals.keys();
		int listSize = keyList.__len__();
		for(int i = 0;i < listSize;i++) {
			PyObject pyObj = keyList.__finditem__(i);
			if(pyObj != null) {
				snapShot.add(pyObj);
			}
		}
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
			// Uses "eval" mode, so only one expression passes; "x = 1" or a def fails here,
			// whereas checkSyntaxForExecution accepts them.
			PyCode codeForBoolean = __builtin__.compile(aStr, "<>", "eval");
			if(isVerbose)
				KLogger.debug("JythonInterpreter: Compiled pycode:" + codeForBoolean);
		}
		catch(Exception e) {
			KLogger.debug("JythonInterpreter: failed to parse:" + aStr + " "+ e);
			syntaxOK = false;
		}
		return syntaxOK;
	}

	public boolean checkSyntaxForExecution(String anExpression) {
		boolean syntaxOK = true;
		try {
			// "exec" mode accepts statements and multi-line blocks, compiling them without
			// running.
			__builtin__.compile(anExpression, "<>", "exec");
		}
		catch(Exception e) {
			KLogger.debug("checkSyntaxForExecution failed for: " + "\n" +anExpression+"\n"+"Exception Message: "+e);
			KLogger.debug(anExpression);
			syntaxOK = false;
		}
		return syntaxOK;
	}

	@Override
	public String evaluate(String aStr) {
		try {
			PyObject pyResult = myInterpreter.eval(aStr);
			String result = pyResult.toString();
			return result;
		}
		catch(Exception e) {
			KLogger.debug("JythonInterpreter:"+ e);
			return null;
		}
	}

	public Object typedEvaluate(String aStr) {
		try {
			PyObject pyResult = myInterpreter.eval(aStr);

			if(pyResult instanceof PyString) {
				return pyResult.toString();
			}
			else if(pyResult instanceof PyInteger) {
				// Returns the boxed Java int or double held by the Python number, e.g. "7/2.0"
				// yields Double 3.5.
				return ((PyInteger)pyResult).getValue();
			}
			else if(pyResult instanceof PyFloat) {
				return ((PyFloat)pyResult).getValue();
			}
			else {
				String stringResult = pyResult.toString();
				return stringResult;
			}

		}
		catch(Exception e) {
			KLogger.debug("JythonInterpreter:"+ e);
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
	
	

	public AlgebraicPropertySet convertStringToRuleSet(String aStr) {
		Hashtable<String, String> resultHash = new Hashtable<String, String>();

		String[] strAry = aStr.split(";");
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

	public boolean exec(String anExpression) {
		try {
			// A null expression runs nothing yet still reports true; only an exception while
			// running gives false. Bindings made here persist in the shared interpreter.
			if(anExpression != null)
				myInterpreter.exec(anExpression);
			return true;
		}
		catch(Exception e) {
			KLogger.debug("eval error: " + e);
			return false;
		}
	}

	public void createNewInterpreter() {
		// Clearing the field first makes getInterpreter build a fresh interpreter with math
		// imported.
		myInterpreter = null;
		myInterpreter = getInterpreter();
	}


	public Class<? extends PyObject> getClassOfVarName(String varName){
		try{
			// Any failure during lookup is logged at debug level and yields null.
			PyObject pObj = myInterpreter.get(varName);
			return pObj.getClass();
		}catch(Exception e){
			KLogger.debug("eval error: " + e);
			return null;
		}
	}

	public Object getValueOfVarName(String varName){
		try{
			PyObject pObj = myInterpreter.get(varName);
			return pObj.toString();
		}catch(Exception e){
			KLogger.debug("eval error: " + e);
			return null;
		}
	}

	public Object getLocals() {
		return this.myInterpreter.getLocals();
	}

	public SortedMap<String, String> getLocalVariables() {
		PyStringMap locals = (PyStringMap)JythonInterpreter.myInterpreter.getLocals();
		// Case-insensitive ordering, so names differing only in case collapse into one entry
		// holding the last value put.
		TreeMap<String, String> aMap = new TreeMap<String, String>(new JythonLocalsComparator());
		PyList keyList = locals.keys();
		int listSize = keyList.__len__();
		for(int i = 0;i < listSize;i++) {
			PyObject pyObj = keyList.__finditem__(i);
			PyObject value = locals.get(pyObj);
			if(pyObj != null) {

				String key = pyObj.toString();
				// a new Python class, None or instance outside the snapshot aborts the listing
				if(snapShot.contains(pyObj) ||
						!(value instanceof PyClass && !(value instanceof PyJavaClass)) &&
						!(value instanceof PyNone) && !(value instanceof PyInstance) ||
						key.equals("math") || key.equals("__name__") || key.equals("__doc__")) {
					// Of the names that pass, functions and Java classes are skipped, as are None
					// values, values whose text starts with "[]" such as an empty list, and
					// __name__; each remaining name maps to its value's printed text, e.g. x = 3
					// gives x -> "3".
					if(!(value instanceof PyFunction) && !(value instanceof PyJavaClass)) {
						if(!(value instanceof PyNone)) {
							String valueStr = value.toString();
							if(!valueStr.startsWith("[]") && !key.startsWith("__name__"))	{
								aMap.put(pyObj.toString(), value.toString());
							}
						}
					}
				}
				else {
					// Returning null instead of a partial map hides every variable from the caller
					// once one such binding is found.
					return null;
				}
			}
		}
		return aMap;
	}


	public Map<String, List<String>> getLocalFunctions(String gScript){
		// A null script gives an empty map rather than null.
		if(gScript ==null)
			return new HashMap<String, List<String>>();

		PyStringMap locals = (PyStringMap)JythonInterpreter.myInterpreter.getLocals();
		// Collects names currently bound to Python functions; only the keys are used, the "0"
		// values are never read.
		TreeMap<String, Object> aMap = new TreeMap<String, Object>();
		PyList keyList = locals.keys();
		int listSize = keyList.__len__();
		for(int i = 0;i < listSize;i++) {
			PyObject aKey = keyList.__finditem__(i);
			PyObject value = locals.get(aKey);
			if(aKey != null) {
				if(value instanceof org.python.core.PyFunction ){
					String functionName = aKey.toString();
					aMap.put(functionName.toString(),"0");
				}
			}
		}
		// Splitting on "\ndef" leaves each definition as " name(args): body", the first one too,
		// since a line break is put in front. Only names bound to functions in the interpreter are
		// looked up.
		String[] blocks= ("\n" + gScript).split("\ndef");

		Set<String> keySet = aMap.keySet();
		TreeMap<String, List<String>> aHash = new TreeMap<String, List<String>>(new JythonLocalsComparator());
		for(Iterator<String> it = keySet.iterator();it.hasNext();){
			String s = it.next();
			for(String rawTxt:blocks){
				// For "def add(a, b):" the trimmed block is "add(a, b):...", the text before the
				// first ':' is "add(a, b)", and removing "add(" and ")" leaves "a, b", giving the
				// list ["a", " b"] with spacing kept. A later block for the same name replaces an
				// earlier one.
				if(rawTxt.trim().startsWith(s+"(")){
					String defStr = rawTxt.trim().split(":")[0].trim();
					defStr = defStr.replace(s+"(","");
					defStr = defStr.replace(")","");

					String[] varStrArray = defStr.split(",");
					int argCount = varStrArray.length;
					// Splitting an empty string yields one empty element, so "f()" has to be
					// counted as zero parameters and gets an empty list.
					if(argCount ==1 && defStr.trim().length() ==0){
						argCount = 0;
					}
					List<String> arglist = new LinkedList<String>();
					if(argCount>0){
						for(String varStr:varStrArray){
							arglist.add(varStr);
						}
					}
					aHash.put(s,arglist);
				}
			}
		}
		return aHash;
	}


	public void cleanup() {
		// Same effect as createNewInterpreter: every earlier binding is gone and only math is
		// imported.
		myInterpreter = new PythonInterpreter();
		myInterpreter.exec("import math;");
	}

	public static PyFunction getLocalFunctionWithName(String functionName) {
		PythonInterpreter interpreter = JythonInterpreter.getInterpreter();

		PyStringMap locals = (PyStringMap)interpreter.getLocals();
		// Looks the name up directly in the shared interpreter's locals; a missing name or one
		// bound to something other than a function gives null.
		PyString pStr = new PyString().createInstance(functionName);
		PyObject pObj = locals.__finditem__(pStr);
		if(pObj instanceof PyFunction) {
			return (PyFunction)pObj;
		}
		return null;
	}

	public static boolean callBooleanFunctionWithInput(String functionName, Object input)	{
		PyFunction preFunc = getLocalFunctionWithName(functionName);
		// The argument reaches the function as a wrapped Java object. Only a nonzero int result is
		// true; any other result type, or no such function, is false.
		if (preFunc == null) return false;
		PyObject pObj = new PyJavaInstance(input);
		PyObject result = preFunc.__call__(pObj);

		if(result instanceof PyInteger) {
			if(((PyInteger)result).__nonzero__())
				return true;
		}
		return false;
	}



	/**
	 * Using the function signature: functionName(arg) to define the standard calling function
	 */
	public static Number callNumericFunctionWithInput(String functionName, Object anObj) {
		Number retVal = null;

		// Arguments written in the name, as in "score(x)", are stripped before lookup. Int, long
		// and float results become Integer, BigInteger and Double; any other result, or no such
		// function, leaves null. Errors raised inside the Python function are not caught here.
		PyFunction preDefinedFunction = getLocalFunctionWithName(getFunctionName(functionName));
		if(preDefinedFunction != null){
			PyObject pObj = new PyJavaInstance(anObj);
			PyObject result = preDefinedFunction.__call__(pObj);
			if(result instanceof PyInteger) {
				retVal =  ((PyInteger)result).getValue();
			}else if(result instanceof PyLong){
				retVal =  ((PyLong)result).getValue();
			}else if(result instanceof PyFloat){
				retVal =  ((PyFloat)result).getValue();
			}
		}else{
			KLogger.info("No function signature: "+functionName +" defined in the JythonInterpreter.");
		}
		return retVal;
	}

	private static String getFunctionName(String functionString){
		// "score(x)" gives "score"; a name without '(' is kept whole.
		int delimitterIdx = functionString.indexOf("(");
		return delimitterIdx < 0 ? functionString : functionString.substring(0,delimitterIdx);
	}

}
