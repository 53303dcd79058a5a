/*
 * Checks conditions and rules the way the scheduler evaluates them for a token. Each case builds a
 * token on an empty net's start place, with a state parsed from "name=value;" text. A condition is
 * set on a PreCondition and tested with evaluateLogicalCondition; a rule is set on a Process,
 * applied with applyRuleSet, and one variable is read back. Global scripts are loaded through a
 * static ExpressionProcessor call and stay in effect for later evaluations until another script
 * replaces them.
 */
package aos.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aos.lang.AlgebraicPropertySet;
import aos.lang.ExpressionProcessor;
import aos.lang.jython.JythonInterpreter;
import aos.lang.opn.OPNet;
import aos.lang.opn.OPNetModelFactory;
import aos.lang.opn.PreCondition;
import aos.lang.opn.Process;
import aos.lang.opn.Token;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Conditions and rules as the scheduler evaluates them for a token.
 */
public class EquationsTest {

	static Token token(String state) {
		OPNet net = OPNetModelFactory.createEmptyOPNet();
		Token t = new Token(net, net.getStartPlace());
		t.setCurrentState(new AlgebraicPropertySet(state));
		return t;
	}

	static boolean passes(String condition, String state) {
		Token t = token(state);
		// The edge leads from the token's own place to a throwaway process and exists only to
		// carry the condition.
		PreCondition edge = new PreCondition(t.getCurrentPlace(), new Process("P"));
		edge.setExpression(condition);
		return TimedTokenScheduler.evaluateLogicalCondition(t, edge);
	}

	static String after(String rule, String state, String variable) {
		Token t = token(state);
		Process p = new Process("P");
		p.setTokenTransformationExpression(rule);
		TimedTokenScheduler.getInstance().applyRuleSet(t, p);
		return ((AlgebraicPropertySet) t.getCurrentState()).get(variable);
	}

	@Test
	public void bracketsDecideTheCondition() {
		// (1+1)*2 = 4 > 3 passes; without brackets, 1+1*2 = 3 is not > 3.
		assertTrue(passes("(a+b)*2 > 3", "a=1;b=1;"));
		assertFalse(passes("a+b*2 > 3", "a=1;b=1;"));
	}

	@Test
	public void numericConditionsPassWhenNotZero() {
		// a*2 = 2 is not zero, so the condition passes.
		assertTrue(passes("a*2", "a=1;"));
	}

	@Test
	public void netCopiesKeepTheirTokensAndRemovedEdgesLeaveTheGraph() {
		OPNet net = OPNetModelFactory.createEmptyOPNet();
		Process p = new Process("P");
		net.addProcess(p);
		PreCondition pre = new PreCondition(net.getStartPlace(), p);
		net.addPreCondition(pre);
		// Removing the edge must also remove it from the start place's outgoing edges.
		net.removeEdge(pre);
		assertTrue(net.outgoingEdgesOf(net.getStartPlace()).isEmpty());

		// A token added to the clone must not appear in the original net.
		OPNet copy = (OPNet) net.clone();
		copy.addToken(token("x=1;"));
		assertTrue(net.getTokens().isEmpty());

		Token t = token("x=1;");
		// A delay of 2 in the token's unit of milliseconds reads as 2000 microseconds.
		t.setDelay(2);
		assertEquals(2000, t.getDelay(TimeUnit.MICROSECONDS));
		assertEquals(TimeUnit.MILLISECONDS, t.getTimeUnit());
	}

	@Test
	public void divisionByAProductKeepsItsBrackets() {
		// 8/(2*2) = 2; had the brackets been dropped, 8/2*2 would give 8.
		assertEquals("2", after("v = x/(y*r);", "x=8;y=2;r=2;", "v"));
	}

	@Test
	public void unaryMinusAndPowers() {
		assertEquals("-3", after("w = -x;", "x=3;", "w"));
		// The power binds first: 2^3*2 = 8*2 = 16.
		assertEquals("16", after("p = 2^3*2;", "x=1;", "p"));
	}

	@Test
	public void elementAccessIsOneBasedAndNests() {
		// Indexing is one-based: v[2] on [1,2,3] is 2, while v[3] is 3; ele(m,[2,1]) takes row 2,
		// element 1 of [[1,2],[3,4]], which is 3.
		assertTrue(passes("v[2] == 2", "v=[1,2,3];"));
		assertTrue(passes("ele(v,2) == 2", "v=[1,2,3];"));
		assertFalse(passes("v[3] == 2", "v=[1,2,3];"));
		assertEquals("3", after("q = ele(m,[2,1]);", "m=[[1,2],[3,4]];", "q"));
	}

	@Test
	public void globalScriptFunctionsServeInRules() {
		ExpressionProcessor.loadNewGlobalScript("def twice(x):\n    return 2*x\n");
		// twice(4) = 8, through the function the global script just loaded.
		assertEquals("8", after("y = twice(4);", "x=1;", "y"));
		// A function that the script does not define stops the token and gives no number.
		Process p = new Process("P");
		// With no missing function in the script, the pre-transformation returns false and the
		// numeric call returns null.
		p.setPreTransform("missing(t)");
		assertFalse(p.preTransformation(token("x=1;")));
		assertNull(JythonInterpreter.callNumericFunctionWithInput("missing", null));
	}

	@Test
	public void valuesThatDoNotParseAreLeftOut() {
		// label's value 'a+' cannot be parsed, but rate = 3 still reaches the condition.
		ExpressionProcessor.loadNewGlobalScript("label = 'a+'\nrate = 3\n");
		assertTrue(passes("rate > 2", "a=1;"));
		ExpressionProcessor.loadNewGlobalScript("");
		AlgebraicPropertySet state = new AlgebraicPropertySet("a=1;z=a+1;");
		// The unparsable values of p and q do not keep z = a + 1 from resolving to 2.
		state.put("p", "<x>");
		state.put("q", "<y>");
		assertEquals("2", ExpressionProcessor.getInstance().resolveVariableValues(state).get("z"));
		// Equality compares the whole set, so a state that holds only some of another's variables
		// is not equal to it.
		assertFalse(new AlgebraicPropertySet("a=1;").equals(new AlgebraicPropertySet("a=1;b=2;")));
	}
}
