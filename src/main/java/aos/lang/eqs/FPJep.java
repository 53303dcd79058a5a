package aos.lang.eqs;

import aos.Language;
import aos.lang.AlgebraicPropertySet;
import aos.lang.eqs.function.FPJythonFunction;
import aos.lang.eqs.function.FPVectorEle;
import aos.lang.jython.JythonInterpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.lsmp.djep.djep.DJep;
import org.lsmp.djep.jama.JamaUtil;
import org.lsmp.djep.matrixJep.MatrixJep;
import org.lsmp.djep.xjep.XVariable;
import org.lsmp.djep.xjep.XVariableFactory;
import org.nfunk.jep.ASTConstant;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.function.PostfixMathCommand;

/*------------------------------------------------------------*/
public class FPJep extends DJep implements Language {

	protected static Logger KLogger = Logger.getLogger(FPJep.class);

	public static final String ELEMENT_ACCESS_FUNC_NAME = "ele";

	/*--------------------------------------------------------*/
	private Map<String, String> properties;

	/*--------------------------------------------------------*/
	// a global script defining the available variables and functions
	private String globalScript;

	private String jythonScript; // an initial script

	private JythonInterpreter myJythonInterpreter = new JythonInterpreter();

	public JythonInterpreter getJythonInterpreter() {
		return myJythonInterpreter;
	}

	/*--------------------------------------------------------*/
	private int gNodeArraySize = 0;

	private Node gNodeArray[] = new Node[gNodeArraySize];

	private String gVarNameArray[] = new String[gNodeArraySize];

	/*--------------------------------------------------------*/
	public FPJep(String aScript) {
		super();

		// Replaces DJep's evaluator and printer with the project's own visitors.
		ev = new FPEvaluatorVisitor(this);

		pv = new FPPrintVisitor(this);

		setImplicitMul(true); // allow 3x, x2

		addStandardFunctions(); // sin, cos, etc.

		JamaUtil.addStandardFunctions(this);

		setAllowUndeclared(true); // allow undeclared variables -> treated them
		// as symbolic ones.

		setAllowAssignment(true); // allow := assignments

		addComplex();

		// ---------------------------------------------
		// added the ele() operation for accessing matrix elements
		PostfixMathCommand aFunc = new FPVectorEle();

		addFunction(ELEMENT_ACCESS_FUNC_NAME, aFunc);

		// ---------------------------------------------
		// remove the default [] operation
		removeFunction("[]");

		// [] and ele share the same FPVectorEle instance, so both index matrices the same way.
		addFunction("[]", aFunc); // map [] to ele

		// ---------------------------------------------
		setGlobalScript(aScript);

	}

	/*--------------------------------------------------------*/
	public Object evaluateWithMatrixSupport(Node node) throws ParseException {
		Object o1;
		try {// try to evaluate directly
			// If direct evaluation throws, the printed expression is evaluated by MatrixJep
			// instead. If it succeeds, the result's text is evaluated again by MatrixJep.
			o1 = super.evaluate(node);
		} catch (Exception e) {// evaluate by MatrixJep
			o1 = evaluateByMatrixJep(super.toString(node));
			return o1;
		}
		// try to re-evaluate by MatrixJep
		o1 = evaluateByMatrixJep(o1.toString());
		return o1;
	}

	/*--------------------------------------------------------*/
	private Object evaluateByMatrixJep(String exp) throws ParseException {
		Node par, proc, simp;
		Object val;
		MatrixJep j = getMatrixJepInstance();

		par = j.parse(exp);
		proc = j.preprocess(par);
		simp = j.simplify(proc);
		val = j.evaluate(simp);
		return val;
	}

	/*--------------------------------------------------------*/
	private MatrixJep getMatrixJepInstance() {
		// A new MatrixJep is built on every call, so it has none of this parser's ele, [] or
		// script functions.
		MatrixJep j = new MatrixJep();
		j.addStandardConstants();
		j.addStandardFunctions();
		j.addComplex();

		j.setAllowUndeclared(true);
		j.setImplicitMul(true);
		j.setAllowAssignment(true);
		return j;
	}

	/*--------------------------------------------------------*/
	// process expression by using MatrixJEP
	private String procMatrixExp(String exp) {
		MatrixJep j = getMatrixJepInstance();

		try {
			Node node = j.parse(exp);
			Node proc = j.preprocess(node);
			Node simp = j.simplify(proc);
			Object value = j.evaluate(simp);
			return value.toString();
		} catch (Exception e) {
			// Any failure returns the input text unchanged.
			return exp;
		}
	}

	/*--------------------------------------------------------*/
	public String getName() {
		return getClass().getName();
	}

	/**
	 * Only logs the call; the name always stays the class name.
	 */
	public void setName(String aName) {
		KLogger
				.info(new StringBuilder(" Ignores this method, since this kind of objects cannot be given a name: \"")
						.append(aName).append("\".").toString());
	}

	/*--------------------------------------------------------*/
	@Override
	public boolean checkSyntax(String aStr) {
		// An empty string is accepted without parsing.
		if ("".equals(aStr)) // accept empty string
			return true;

		boolean syntaxOK = true;
		try {
			String simplifiedStr = FPJepUtility.simplify(aStr, this);
			parse(simplifiedStr);
		} catch (Exception e) {
			String msg = getName() + " failed to parse: \"" + aStr + "\"";
			KLogger.debug(msg);
			syntaxOK = false;
		}
		return syntaxOK;
	}

	/**
	 * @param aStr
	 *            : the string to be evaluated
	 */
	/*--------------------------------------------------------*/
	@Override
	public synchronized String evaluate(String aStr) {
		// Clears the symbol table so that variables from an earlier call do not carry over.
		initSymTab();
		Node aNode;
		try {
			String simplifiedStr = FPJepUtility.simplify(aStr, this);
			aNode = parse(simplifiedStr);// parse to a Node instead of string
		} catch (Exception e) {
			String msg = new StringBuilder("Failed to parse string:").append(
					aStr).toString();
			KLogger.debug(msg, e);
			return null;
		}

		// A bare constant is returned without substituting globals.
		if (aNode instanceof ASTConstant)
			return toString(aNode);

		// Substitute
		try {
			// Replaces the script globals. On failure the node stays unsubstituted and evaluation
			// still goes on.
			aNode = substitute(aNode, gVarNameArray, gNodeArray);
		} catch (ParseException e) {
			List<String> varNames = new ArrayList<String>();
			for (String varName : gVarNameArray) {
				varNames.add(varName);
			}
			KLogger.debug(new StringBuilder("Failed to substitute: ").append(
					varNames).append("\n into conditional expression:").append(
					toString(aNode)).toString());
		}

		try {
			Object evaluatedResult = evaluate(aNode);

			if (evaluatedResult instanceof Number) {
				Number numericResult = (Number) evaluatedResult;
				// Integral results are returned as plain integers, e.g. 3.0 gives "3". Any other
				// result, or a failed evaluation, returns the substituted expression text rather
				// than a number.
				if (numericResult.doubleValue() == numericResult.intValue())
					return numericResult.intValue() + "";
			}
		} catch (Exception e) {
			String msg = new StringBuilder("failed to evaluate string:")
					.append(toString(aNode)).append(" into a Double value.")
					.toString();
			KLogger.debug(msg);
		}

		return toString(aNode);

	}

	/**
	 * @param boolExpression
	 *            : the boolean expression to be evaluated
	 * @param eqSet
	 *            : the state substituted into the expression, may be null
	 */
	/*--------------------------------------------------------*/
	@Override
	public synchronized Object evaluateBoolean(String boolExpression,
			AlgebraicPropertySet eqSet) {
		// Clears the symbol table. A null or blank condition counts as true.
		initSymTab();

		// if the expression is null or empty
		if (boolExpression == null || boolExpression.trim().length() <= 0)
			return true;

		Node boolNode;
		try {
			boolNode = parse(boolExpression);
		} catch (ParseException e) {
			KLogger.debug(new StringBuilder(" failed to parse boolean expression:\"")
					.append(boolExpression).append("\"").toString());

			return null;
		}

		// ---------------------------------------------------------
		// Substitute
		if (eqSet != null) {
			// Script globals are merged in first, so the condition may use them; a key already in
			// eqSet keeps its own value.
			eqSet = enrichStateRuleSetWithGlobals(eqSet);

			int inputSize = eqSet.size();

			Node[] nodeAry = new Node[inputSize];

			String[] varNameAry = new String[inputSize];

			int idx = 0;

			for (String aKey : eqSet.keySet()) {
				try {
					String aValue = eqSet.get(aKey);
					String evaluatedStr = evaluate(aValue); // try to evaluate
					// variable set
					if (evaluatedStr == null) throw new ParseException("cannot evaluate " + aValue);

					Node rawNode = parse(evaluatedStr);
						nodeAry[idx] = rawNode;
						varNameAry[idx] = aKey;
						idx++;

				} catch (ParseException e) {
					KLogger.debug(new StringBuilder(
							"Failed to construct substitution array: ")
							.append(aKey).append(" : ").append(
									eqSet.get(aKey)).toString());

				}
			}
			// Entries that failed above leave no trailing nulls behind.
			nodeAry = Arrays.copyOf(nodeAry, idx);
			varNameAry = Arrays.copyOf(varNameAry, idx);
			try {
				boolNode = substitute(boolNode, varNameAry, nodeAry);

			} catch (ParseException e) {

				KLogger.debug(new StringBuilder("Failed to substitute: ")
						.append(eqSet).append("\n into conditional expression:")
						.append(toString(boolNode)).toString());
			}

		}

		/*----------------------------------------------------------*/
		String strAfterSubstitution = toString(boolNode);

		Node aNode;
		try {
			String simplifiedStr = FPJepUtility.simplify(
					strAfterSubstitution, this);
			aNode = parse(simplifiedStr);// parse to a Node instead of
			// string
		} catch (Exception e) {
			String msg = new StringBuilder("Failed to parse string:").append(
					strAfterSubstitution).toString();
			KLogger.debug(msg);
			return null;
		}

		// Evaluate
		try {
			Object evaluatedResult = evaluate(aNode);

			if (evaluatedResult instanceof Number) {
				Number numericResult = (Number) evaluatedResult;

				// A result of 0 maps to FALSE and 1 to TRUE; any other number is returned as it
				// is, and a non-numeric result gives null.
				if (numericResult.doubleValue() == 0d)
					return Boolean.FALSE;
				else if (numericResult.doubleValue() == 1d)
					return Boolean.TRUE;
				else
					return numericResult;
			}
			return null;

		} catch (Exception e) {
			String msg = new StringBuilder("failed to evaluate string:")
					.append(toString(aNode)).append(" into a Double value.")
					.toString();
			KLogger.debug(msg);
		}
		return toString(aNode);
	}

	/*--------------------------------------------------------*/
	@Override
	public void initSymTab() {
		if (symTab == null)
			symTab = new SymbolTable(new XVariableFactory());
		else
			symTab.clear();
	}

	/*--------------------------------------------------------*/
	// move the global variables to the local set, unless already overridden
	private synchronized AlgebraicPropertySet enrichStateRuleSetWithGlobals(
			AlgebraicPropertySet aStateSet) {
		// 1st move global variable to local union, the local has a higher
		// priority
		Map<String, String> globalVars = getJythonInterpreter()
				.getLocalVariables();

		// Works on a copy, so the caller's set is not changed here; its keys take priority over
		// the globals.
		AlgebraicPropertySet stateSetWithGlobals = new AlgebraicPropertySet(
				aStateSet);

		for (String key : globalVars.keySet()) {
			if (!stateSetWithGlobals.containsKey(key))
				stateSetWithGlobals.put(key, globalVars.get(key));
		}

		// 2nd Resolve dependencies of all available local variable values; a set that cannot be
		// parsed is returned unresolved.
		AlgebraicPropertySet resolved = resolveVariableValues(stateSetWithGlobals);
		return resolved == null ? stateSetWithGlobals : resolved;

	}

	/*--------------------------------------------------------*/
	/**
	 * This function tries for any element "a" on the LHS of "a=b" which can be
	 * calculated a numeric value, calculate it and replace it as "a = value"
	 * 
	 * @param eqSet
	 * @return updated eqSet, or null if the set cannot be parsed
	 */
	public synchronized AlgebraicPropertySet resolveVariableValues(
			AlgebraicPropertySet eqSet) {

		initSymTab();

		// the below is intended to protect the parsing of constant strings in
		// the rule sets
		String processedStr = AlgebraicPropertySet.normalizedString(eqSet);
		// Drops every entry written as ";name=<text>" before a ";", keeping that separator, so
		// "…;b=<abc>;d=<e>;c=2" becomes "…;c=2" and the angle-bracket value never reaches the Jep
		// parser.
		processedStr = processedStr.replaceAll(";[^=]+=<[^>]+>(?=;)", "");

		// continueParsing reads from the text given here, one equation per call, and returns null
		// at the end, so the parser must be restarted with the new text first.
		restartParser(processedStr); // remember to restart Jep parser
		Vector varVec = new Vector(); // parse all variables in equation set

		try {
			Node node = continueParsing();
			while (node != null) {
				Node processed = preprocess(node);
				getVarsInEquation(processed, varVec); // symTab now has
				// the LHS of the eqs as
				// variables
				node = continueParsing();
			}
		} catch (ParseException e) {
			KLogger.fatal("Parse Error in " + this.getClass().getName() + e);
			return null;
		}

		// replace value in the tab
		for (String varName : eqSet.keySet()) {// for each LHS, try to
			// calculate its numerical
			// value (incl. boolean)

			XVariable aVar = (XVariable) getVar(varName);

			// Only variables that have an equation and do not refer back to themselves are
			// calculated; the rest keep their text in eqSet.
			if (aVar != null && aVar.hasEquation()
					&& !FPJepUtility.isRecursive(aVar, this)) {
				try {
					if (aVar.isConstant()) {
						Object aValue = aVar.getValue();

						String calcResult = FPJepUtility.simplify(aValue
								.toString(), this);

						eqSet.put(varName, calcResult);

					} else {
						Object aValue = aVar.calcValue(this);
						String calcResult = FPJepUtility.simplify(aValue
								.toString(), this);
						eqSet.put(varName, calcResult);

					}
				} catch (Exception e) {
					// values that cannot be calculated are left unchanged
				}
			}
		}

		return eqSet;
	}

	/*--------------------------------------------------------*/
	// this method is used to create value-only rules
	public synchronized AlgebraicPropertySet enrichStateUsingRuleSet(
			AlgebraicPropertySet stateSet, AlgebraicPropertySet ruleSet) {
		initSymTab();
		AlgebraicPropertySet stateSetWithGlobals = enrichStateRuleSetWithGlobals(stateSet);

		// change back to the state
		for (String key : stateSet.keySet()) {
			// Writes the resolved values back into the caller's stateSet, so this method changes
			// its argument.
			stateSet.put(key, stateSetWithGlobals.get(key));
		}

		if (ruleSet == null)
			return stateSet;

		// a auxiliary storage for making changes as necessary
		AlgebraicPropertySet combinedSet = new AlgebraicPropertySet();

		Node aVarExpressionNode;

		// Rules are substituted against state plus globals. The state entries below are then
		// substituted against these rule results, so this order matters.
		for (String varName : ruleSet.keySet()) {
			String varExpression = ruleSet.get(varName);

			try {
				aVarExpressionNode = parse(varExpression);
			} catch (ParseException e1) {

				continue; // parse next rule
			}

			// compound the expression using the stateBuffer
			varExpression = FPSubstitutionUtility.substitute(
					aVarExpressionNode, stateSetWithGlobals);
			varExpression = FPJepUtility.simplifyViaPolynomialRHS(
					varExpression, this);

			// The MatrixJep pass sits between two polynomial simplifications; on failure it
			// returns the text unchanged.
			varExpression = procMatrixExp(varExpression);
			varExpression = FPJepUtility.simplifyViaPolynomialRHS(
					varExpression, this);

			combinedSet.put(varName, varExpression);
		}

		// include the remaining rules from the input state
		for (String varName : stateSet.keySet()) {
			if (combinedSet.containsKey(varName))
				continue;

			String varExpression = stateSetWithGlobals.get(varName);

			try {
				aVarExpressionNode = parse(varExpression);
			} catch (ParseException e1) {
				KLogger.debug(new StringBuilder(
						" failed to parse the RHS expression of:").append(
						varName).append(" = ").append(varExpression)
						.toString());
				continue; // parse next rule
			}

			// compound the expression using the stateBuffer
			varExpression = FPSubstitutionUtility.substitute(
					aVarExpressionNode, combinedSet);
			varExpression = FPJepUtility.simplifyViaPolynomialRHS(
					varExpression, this);

			varExpression = procMatrixExp(varExpression);
			varExpression = FPJepUtility.simplifyViaPolynomialRHS(
					varExpression, this);

			combinedSet.put(varName, varExpression);
		}

		// Resolves over the full set so that rule values can depend on each other. Only the keys
		// in combinedSet are returned.
		stateSetWithGlobals.putAll(combinedSet);
		AlgebraicPropertySet allAvaialbleRules = resolveVariableValues(stateSetWithGlobals);
		// A set that cannot be parsed leaves the rule results unresolved.
		if (allAvaialbleRules == null)
			return combinedSet;
		for (String key : combinedSet.keySet()) {
			combinedSet.put(key, allAvaialbleRules.get(key));
		}
		return combinedSet;
	}

	/*--------------------------------------------------------*/
	public String getGlobalScript() {
		return globalScript;
	}

	/*--------------------------------------------------------*/
	public boolean setGlobalScript(String scriptText) {
		// The initial script is re-run before the global one, and a failure stops here without
		// touching globalScript.
		if (jythonScript != null && !myJythonInterpreter.exec(jythonScript))
			return false;

		globalScript = scriptText;
		boolean executionResult = myJythonInterpreter.exec(globalScript);

		// add the newly defined variables and functions to Equation Set Component
		Map<String, String> globalVars = myJythonInterpreter
				.getLocalVariables();
		// With no variable map the script functions are not registered either.
		if (globalVars == null)
			return false;

		addVariables(globalVars);

		Map<String, List<String>> globalFunctions = myJythonInterpreter
				.getLocalFunctions(globalScript);

		addFunctions(globalFunctions);

		return executionResult;

	}

	/*--------------------------------------------------------*/
	public boolean setJythonScript(String scriptText) {
		// reset the JythonInterpreter before running the new script
		jythonScript = scriptText;

		// Clears interpreter state before the new initial script runs; the snapshot is only taken
		// when that script succeeds.
		myJythonInterpreter.cleanup();

		boolean executionResult = myJythonInterpreter.exec(jythonScript);

		if (executionResult) {
			JythonInterpreter.makeSnapShot();
			// load the global script
			if (globalScript != null)
				executionResult = myJythonInterpreter.exec(globalScript);
		}

		return executionResult;
	}

	/*--------------------------------------------------------*/
	private synchronized void addVariables(Map<String, String> nameValuePairs) {

		for (Object key : nameValuePairs.keySet()) {
			String varName = key.toString();
			Object value = nameValuePairs.get(key);

			try {
				// Values that read as numbers are stored as Double, e.g. "2.5" gives 2.5; all
				// others are stored as their text.
				value = Double.parseDouble(nameValuePairs.get(key));

				addVariable(varName, value);
			} catch (Exception e) {

				addVariable(varName, value);
			}

		}
		// The substitution arrays are rebuilt on every call and sized to the full map, including
		// entries skipped below.
		gNodeArraySize = nameValuePairs.size();
		gNodeArray = new Node[gNodeArraySize];

		gVarNameArray = new String[gNodeArraySize];

		int idx = 0;

		for (Object aKey : nameValuePairs.keySet()) {
			try {
				Object aValue = nameValuePairs.get(aKey);

				// Values whose text starts with "<class " are not turned into substitution nodes.
				if (aValue.toString().indexOf("<class ") == 0)// skip values
					// of python classes
					continue;

				Node rawNode = parse(aValue + "");

				gNodeArray[idx] = rawNode;
				gVarNameArray[idx] = aKey.toString();
				idx++;

			} catch (ParseException e1) {
				KLogger.fatal(new StringBuilder(
						"Failed to construct substitution for key: ").append(
						aKey).toString());
			}
		}
		// Skipped entries leave no trailing nulls behind.
		gNodeArraySize = idx;
		gNodeArray = Arrays.copyOf(gNodeArray, idx);
		gVarNameArray = Arrays.copyOf(gVarNameArray, idx);
	}

	/*--------------------------------------------------------*/
	private synchronized void addFunctions(
			Map<String, List<String>> nameValuePairs) {
		for (Object key : nameValuePairs.keySet()) {
			String funcName = key.toString();
			// The function's argument count is the length of its parameter list.
			FPJythonFunction aFunc = new FPJythonFunction(funcName,
					nameValuePairs.get(key).size(), myJythonInterpreter);
			addFunction(funcName, aFunc);
		}
	}

	/*--------------------------------------------------------*/
	public synchronized String evaluateToString(String aStr) {

		return evaluate(aStr);
	}

	/*--------------------------------------------------------*/
	@Override
	public Object clone() {
		// Returns this same instance, so a "clone" shares its interpreter and symbol table.
		return this;
	}

	/*--------------------------------------------------------*/
	public void cleanup() {
		myJythonInterpreter.cleanup();
	}
}
