package aos.lang.opn;

import aos.ThingUtil;
import aos.lang.AlgebraicPropertySet;
import aos.lang.jython.JythonInterpreter;

/**
 * A process is a transition that a token can traverse. Each process is pre-conditioned
 * and post-conditioned by a number of places. As with places there are two types,
 * that can be transitioned:
 *<ul>
 *<li> Deterministic: only one post-place will be 
 *    enabled and accept the token via a transitional weight</li>
 * <li>Concurrent: all post-places will be enabled and accept the token_s</li>
 * </ul> 
 */
public class Process extends Node {
    /**Default duration*/
	public static final long DEFAULT_DURATION = 0L;  //Ensure the same value in getDuration and evaluateDuration
	
	/**Duration property name*/
	public static final String DURATION_TAG = "__DURATION";
	
	/**Time slot transformation prior to transition*/
	public static final String PRE_TRANSFORM_TAG = "_PRE_T";
	
	/**Time slot transformation post transition*/
	public static final String POST_TRANSFORM_TAG = "_POST_T";
	
	/** empty string for property's name or value */
	public static final String EMPTY_PROPERTY = "";   
	
	private String expression; 
	
	/**
	 * A rule set in which each rule describes each
	 * property value in a token transition from this process.
	 **/
	private AlgebraicPropertySet tokenTransformationRule;
	private String duration = null;                    // for "__DURATION" in Places' properties
	private String preTransform = null;
	private String postTransform = null;
	
	public Process(String aName) {
		super(aName);		
	}
	
	/**
	 * When no duration was set this returns "0", the text form of DEFAULT_DURATION, so callers see
	 * the same default as evaluateDuration.
	 */
	public String getDuration() {
			
		if (duration == null) {   //no duration set
			return "0";
		}		
		else return duration;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	/**
	 *  convert String to Long for consistency with other duration Object
	 *  matching __DURATION property parsing
	 * @return long duration
	 * */
	public long evaluateDuration() {
		// Null or empty text gives DEFAULT_DURATION. Any other text must be a plain decimal long:
		// "250" gives 250L, while "1.5" or " 5" make Long.valueOf throw NumberFormatException.
		if ( (duration == null) || duration.equals(EMPTY_PROPERTY) || duration.equals("") )	 
			return DEFAULT_DURATION;
		else 
			return Long.valueOf(duration);
	}
	/**
	 * Returns the pre-transform for this Process.  This method never
	 * returns null, nor does it throw an exception if no pre-transform
	 * was declared for this Process.  In the case that no transform
	 * was declared for this process, this method returns the
	 * EMPTY_PROPERTY string "".
	 */
	public String getPreTransform() {
		if(preTransform == null) return EMPTY_PROPERTY;
		else                     return preTransform;
	}
	
	public void setPreTransform(String preTransform) {
		this.preTransform = preTransform;
	}
	
	public String getPostTransform() {
		if(postTransform == null) return EMPTY_PROPERTY;
		else                      return postTransform;
	}
	
	public void setPostTransform(String postTransform) {
		this.postTransform = postTransform;
	}
	
	/**
	 * Get this process's token transforms.  For more information on
	 * what "tokenTransformationRule" means, see the declaration of the
	 * field.
	 */
	public AlgebraicPropertySet getTokenTransformationRule() {
		return tokenTransformationRule;
	}
	
	@Deprecated
	public void setTokenTransformationRule(AlgebraicPropertySet tokenTransformation) {
		tokenTransformationRule = tokenTransformation;
		// Keeps the text form in step with the rule set, one "key = value;" line per rule.
		expression = convertToString(tokenTransformation);
	}
	
	/**
	 * Get this process's token transforms.
	 */
	public String getTokenTransformationExpression() {
		if(expression == null){
			return "";
		}else{
			return expression;
		}
	}
	
	/**
	 * A null expression clears the text but leaves the previous tokenTransformationRule in place.
	 */
	public void setTokenTransformationExpression(String expression) {
		this.expression = expression;
		//Since expression is Null, no need to normalize the propertyset.
		if(expression == null) return;
		AlgebraicPropertySet aps = AlgebraicPropertySet.normalizePropertySet(expression);
		tokenTransformationRule = aps;		
	}
	
	/**
	 * Customized method for cloning a transition.
	 */
	@Override
	public Object clone() {
		// Only the name, expression, rule set and properties are carried over. The rule set is the
		// same object, not a copy. Duration and the transforms start unset, so the clone's
		// getDuration returns "0".
		Process aNewTransition = new Process(getName());
		
		aNewTransition.expression = expression;
		aNewTransition.tokenTransformationRule = tokenTransformationRule;
		if(getProperties() != null) {
			aNewTransition.setProperties(ThingUtil.createClone(getProperties()));
		}
		
		return aNewTransition;
	}


	/** Return the function name */
	private String getFunctionName(String aStr) {
		// The text must contain "(", or substring(0, -1) throws. For example, "check(tk)" gives
		// "check".
		int delimitterIdx = aStr.indexOf("(");
		return aStr.substring(0, delimitterIdx);
	}

	/**
	 * No transform means the token passes. Otherwise only the function name before "(" is used:
	 * the named Jython function is called with this token, and its boolean is the result.
	 */
	public boolean preTransformation(Token aToken) {
		boolean result = true;
		if(preTransform == null || preTransform.equals("") || preTransform.equals(Process.EMPTY_PROPERTY)) {
			return true;
		} else {
			result = JythonInterpreter.callBooleanFunctionWithInput(getFunctionName(preTransform), aToken);
		}
		return result;
	}

	/**
	 * Same rule as preTransformation, applied to the post-transform.
	 */
	public boolean postTransformation(Token aToken) {
		boolean result = true;
		if(postTransform == null || postTransform.equals("") || postTransform.equals(Process.EMPTY_PROPERTY)) {
			return true;
		} else {
			result = JythonInterpreter.callBooleanFunctionWithInput(getFunctionName(postTransform), aToken);
		}
		return result;
	}

	/**
	 * Null in gives null out, and an empty set gives "". Lines follow keySet iteration order, for
	 * example "x = 1;\n".
	 */
	private static String convertToString(AlgebraicPropertySet ruleSet){
		if(ruleSet == null) return null;
		String result = Process.EMPTY_PROPERTY;
		for(String key : ruleSet.keySet()){
			result += key + " = " + ruleSet.get(key) + ";\n";
		}
		return result;
	}
	
	
}
