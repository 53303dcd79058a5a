package aos.lang;

import aos.Language;

/**
 * Specification of systems where symbolic states are represented by a 
 * set of key-value pairs.
 */
public abstract class TextualLanguage implements Language
{
	public abstract String getName();
	
	public abstract AlgebraicPropertySet enrichStateUsingRuleSet(AlgebraicPropertySet state, AlgebraicPropertySet rules);
	
	/**
	 * Returns this same instance, so a clone shares all state with the original.
	 */
	public Object clone() { return this; }
}
