/*
 * Keeps the bookkeeping for tokens that a run of the net has stopped. It holds the tokens to
 * restart from, tokens held at a false post-condition, tokens paused at a true one, and a join
 * rule and token set for each join process. The constructor seeds every join process with the OR
 * rule and an empty token set. The getters hand back the live collections, so callers fill and
 * read them directly.
 */
package aos.scheduler;

import aos.lang.opn.OPNet;
import aos.lang.opn.Process;
import aos.lang.opn.Relationship;
import aos.lang.opn.Token;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class StoppedTokenManager {
	static Logger KLogger = Logger.getLogger(StoppedTokenManager.class);
	/**
	 * FORK_JOIN_RULE is the key inside each join rule map; AND and OR are the values it takes.
	 */
	public static final String FORK_JOIN_RULE = "ForkJoinRule";
	public static final String AND_FORK_JOIN_RULE = "AND";
	public static final String OR_FORK_JOIN_RULE = "OR";

	private OPNet OPN;
	private Set<Token> startTokens;								//new start token in the next running, namely, it is the current running stopped token.
	private Map<Token, Relationship> falseTokens;				//tokens wait for false relation, stored by (faultyToken, arriving PostCondition).
	private Map<Token, Relationship> pauseTokens;				//tokens wait for true relation, stored by (pauseToken, arriving PostCondition).
	/**
	 * Per join process, a rule map whose FORK_JOIN_RULE entry selects AND or OR.
	 */
	private Map<Process, Map<String, Object>> joinProcessesRules;
	/**
	 * Per join process, the tokens that have arrived so far, which the AND rule counts.
	 */
	private Map<Process, Set<Token>> joinProcessesTokens;
	
	
	/*
	 * Initialize join rules with the OR rule and an empty token set for each join process.
	 */
	public StoppedTokenManager(OPNet opn) {
		this.OPN = opn;
		this.startTokens = new HashSet<Token>();
		this.falseTokens = new HashMap<Token, Relationship>();
		this.pauseTokens = new HashMap<Token, Relationship>();

		joinProcessesRules = new HashMap<Process, Map<String, Object>>(); 
		joinProcessesTokens = new HashMap<Process, Set<Token>>();

		for (Process o : OPN.getJoinProcesses()) {
			Map<String, Object> rule = new HashMap<String, Object>();
			rule.put(FORK_JOIN_RULE, OR_FORK_JOIN_RULE);
			
			joinProcessesRules.put(o, rule); //push default rule to the concurrency control..
			joinProcessesTokens.put(o, new HashSet<Token>());
		}
	}
	
	/**
	 * Returns false only for a tracked join process under the AND rule that has more incoming
	 * edges than collected tokens. For example, 3 incoming edges and 2 tokens give false, while 3
	 * edges and 3 tokens give true. The OR rule, any other rule value, or a process that is not a
	 * tracked join all return true.
	 */
	@Deprecated
	public boolean satisfyJoinProcessRules(Process aTransition) {
		
		boolean satisfy = true;
		
		// Membership comes from the token map but the rule from the rule map; the constructor keys
		// both by the same join processes.
		if (getJoinProcessesTokens().keySet().contains(aTransition)) {
			//apply rule
			
			if (getJoinProcessesRules().get(aTransition).get(FORK_JOIN_RULE).equals(AND_FORK_JOIN_RULE)) {
				KLogger.info("AND rule is applied on " + aTransition);
				if (OPN.incomingEdgesOf(aTransition).size() > getJoinProcessesTokens().get(aTransition).size()) {
					satisfy = false;
				}
			} else if (getJoinProcessesRules().get(aTransition).get(FORK_JOIN_RULE).equals(OR_FORK_JOIN_RULE)) {
				KLogger.info("OR rule is applied on " + aTransition);
			}
		}

		return satisfy;
	}
	
	public Set<Token> getStartTokens() {
		return startTokens;
	}

	@Deprecated
	public void setStartTokens(Set<Token> startTokens) {
		this.startTokens = startTokens;
	}

	public Map<Token, Relationship> getFalseTokens() {
		return falseTokens;
	}

	public void setFalseTokens(Map<Token, Relationship> falseTokens) {
		this.falseTokens = falseTokens;
	}

	public Map<Token, Relationship> getPauseTokens() {
		return pauseTokens;
	}

	public void setPauseTokens(Map<Token, Relationship> pauseTokens) {
		this.pauseTokens = pauseTokens;
	}

	public Map<Process, Map<String, Object>> getJoinProcessesRules() {
		return joinProcessesRules;
	}

	public void setJoinProcessesRules(Map<Process, Map<String, Object>> joinProcessesRules) {
		this.joinProcessesRules = joinProcessesRules;
	}

	public Map<Process, Set<Token>> getJoinProcessesTokens() {
		return joinProcessesTokens;
	}

	public void setJoinProcessesTokens(Map<Process, Set<Token>> joinProcessesTokens) {
		this.joinProcessesTokens = joinProcessesTokens;
	}

}
