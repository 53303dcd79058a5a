package aos.lang.opn;

import aos.Thing;
import aos.lang.AlgebraicPropertySet;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * A token specifies a path of execution and its statuses for one run of an object petri net.
 * <br>
 * A token is designed as a special object run as an independent thread which
 * derives a branch of tokens while passing through the alternative
 * transition nodes in an object petri net. The branches of derived tokens 
 * will be integrated at the concurrent transition nodes, and annihilated 
 * once the runs of they end up.
 */

public class Token implements ScheduledFuture<Token>, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

    
    static Logger KLogger = Logger.getLogger(Token.class);
 
    protected static String DEFAULT_TOKEN_NAME_PREFIX = "T@";

    public final static long DEFAULT_JOIN_WAITING_DELAY = 200;
	    
    private long startTime = 0;
    
	/**
	 *  The name of a token*/
	private String name;
	
	/**
	 * The current state of this token*/
	private Object currentState;
	
	/**
	 * The place which this token is currently in.*/
	private Place currentPlace;
	
	/**
	 * The most recent transition which this token traversed.
	 * */
	private Process mostRecentTransition;

	/**
	 * A token specifies a path of execution so we use an independent
	 * object petri net to describes the path it passed through.*/
	private OPNet derivedOPN = new OPNet();
	
	
	/**
	 * The execution trace of this token.*/
	private List<Thing> trace = new LinkedList<Thing>();

	private ScheduledFuture<Token> future;
	private long delay;
	private TimeUnit timeUnit;
	
	private OPNet myOPN;
	
	private void initialize(
			OPNet anOPN,
			Place initPlace)
	{
		// Field initializers have already run, so derivedOPN exists before setCurrentPlace adds
		// the place to it.
		myOPN = anOPN;
        setDelay(0L);
        setTimeUnit(TimeUnit.MILLISECONDS);
		
		setCurrentPlace(initPlace); 
		
		// set name
		this.setName(DEFAULT_TOKEN_NAME_PREFIX + initPlace.getName());
		
		// add trace
		if(this.traceable){
			trace.add(initPlace);
		}
	}
	
	public Token(
			OPNet anOPN,
			Place initPlace)
	{
		initialize(anOPN, initPlace);
	}
	
	public Token(OPNet anOPN)
    {
		// The net's start place must be set, because initialize needs a non-null place.
		Place initPlace = anOPN.getStartPlace();

		initialize(anOPN, initPlace);	
    }
	
	/**
	 * This method is designed to derive the trace of objects from every
	 * token. The idea is to let every token record a trace of the objects
	 * it has come through, while be destroyed and merged to a similar
	 * trace of objects built by other tokens.
	 * 
	 * <br/> The derived single-object tokens compose the statistical
	 * results of execution of an object petri net, though the set of
	 * tokens in its final run may not have the same pace / relative time
	 * of before.
	 * */
	public void addEdgeToDerivedOPN(Relationship relationship) {
		// Both ends must be Node instances. An end that is not yet a vertex replaces every vertex
		// with the same name, so the derived net holds at most one node per name, the newest
		// instance. An edge that is neither PreCondition nor PostCondition adds only its ends.
		Object sourceNode = relationship.getSource();
		//If the source node doesn't exist in the token's derived OPN, add it in
		if(!derivedOPN.containsVertex(sourceNode)) {
			String newNodeName = ((Node)sourceNode).getName();
			Object oldNode = derivedOPN.getObjectWithName(newNodeName);
			// This is false only for null, so the loop runs until no vertex with that name is
			// left.
			while(oldNode instanceof Object) {
				derivedOPN.removeVertex(oldNode);
				oldNode = derivedOPN.getObjectWithName(newNodeName);
			}
			derivedOPN.addVertex(sourceNode);
		}
		
		Object targetNode = relationship.getTarget();
		//If the target node doesn't exist in the token's derived OPN, add it in
		if(!derivedOPN.containsVertex(targetNode)) {
			String newNodeName = ((Node)targetNode).getName();
			Object oldNode = derivedOPN.getObjectWithName(newNodeName);
			while(oldNode instanceof Object) {
				derivedOPN.removeVertex(oldNode);
				oldNode = derivedOPN.getObjectWithName(newNodeName);
			}
			derivedOPN.addVertex(targetNode);
		}
		
		//Add the relationship to the OPNet
		if(relationship instanceof PreCondition){
			derivedOPN.addPreCondition((PreCondition)relationship);
		}else if(relationship instanceof PostCondition){
			derivedOPN.addPostCondition((PostCondition)relationship);
		}
	}
	
	/**
	 * Method that adds an object to the token's derived OPN.
	 * @param aNode the object to be added to the token's derived OPN.
	 */
	public void addNode(Node aNode) {
		if(aNode instanceof Place){
			derivedOPN.addObject((Place)aNode);
		}else if(aNode instanceof Process){
			derivedOPN.addProcess((Process) aNode);
		}
	}
	
	/**
	 * Method that adds a precondition to the token's derived OPN.
	 * @param aRel the precondition to be added to the token's derived OPN.
	 */
	public void addPreCondition(PreCondition aRel) {
		derivedOPN.addPreCondition(aRel);
	}
	
	/**
	 * Method that adds a postcondition to the token's derived OPN.
	 * @param aRel the postcondition to be added to the token's derived OPN.
	 */
	public void addPostCondition(PostCondition aRel) {
		derivedOPN.addPostCondition(aRel);
	}
	
	/**
	 * Method that adds an object to the token's derived OPN. 
	 * @param aPlace the object to be added to the token's derived OPN.
	 */
	public void addPlace(Place aPlace) {
		derivedOPN.addObject(aPlace);
	}

	/**
	 * Method that adds a process to the token's derived OPN.
	 * @param aTransition the process to be added to the token's derived OPN.
	 */
	public void addTransition(Process aTransition) {
		derivedOPN.addProcess(aTransition);
	}

	private long executionSteps = 0;
	
	/** When set, the initial place is recorded in the trace. */
    private boolean traceable = false;
    /** TODO: this attribute is not used */
    private boolean falseTraceable = true;
    /** TODO: this attribute is not used */
    private boolean pauseTraceable = true;
	
	public Object clone(){
		// The constructor builds a fresh derived net and sets the place, but that net is replaced
		// further down with a copy of this token's net.
		Token newTk = new Token(myOPN, getCurrentPlace());
        newTk.setExecutionSteps(getExecutionSteps());           
		
		newTk.setCurrentPlace(getCurrentPlace());
		newTk.setDelay(getDelay());		
		newTk.setStartTime(getStartTime());
		
		if (getCurrentState() != null) {
			// The state must be an AlgebraicPropertySet, or the cast throws.
			newTk.setCurrentState(((AlgebraicPropertySet)getCurrentState()).clone());	
		}
		newTk.setMostRecentTransition(getMostRecentTransition());
		newTk.setName(getName());
		newTk.setTimeUnit(getTimeUnit());
		// This comes after the setters above, so the nodes they added go into the discarded net.
		// Scripts are then taken from myOPN, so myOPN must not be null.
		newTk.derivedOPN = (OPNet) derivedOPN.clone();
        newTk.derivedOPN.setJythonScript(myOPN.getJythonScript());
        newTk.derivedOPN.setGlobalScript(myOPN.getGlobalScript());
		newTk.setTraceable(isTraceable());
		// New list, same elements. The future and producing flag are not copied, so the clone's
		// Future methods need setFuture first.
		newTk.trace = new LinkedList<Thing>(getTrace());

		return newTk;
	}
	/**
	 * Returns the name of the token*/
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the token*/
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the current state of the token*/
	public Object getCurrentState() {
		return currentState;
	}

	/**
	 * Sets the current state of the token*/
	public void setCurrentState(Object currentState) {
		this.currentState = currentState;
	}

	/**
	 * Returns the current place of the token*/
	public Place getCurrentPlace() {
		return currentPlace;
	}
	
	/**
	 * Sets the current place of the token
	 * @param aPlace The current place of the token.
	 */
	public void setCurrentPlace(Place aPlace) {
		// Also records the place in the derived net. A null place is stored but not added.
		addNode(aPlace);
		this.currentPlace = aPlace;
	}
	
	/**
	 * Returns the most recent transition of the token
	 * */
	public Process getMostRecentTransition() {
		return mostRecentTransition;
	}

	/**
	 * Sets the most recent transition of the token
	 * @param aTransition The most recent transition of the token.
	 * */
	public void setMostRecentTransition(Process aTransition) {
		// Also records the transition in the derived net. Null is stored but not added.
		addNode(aTransition);
		this.mostRecentTransition = aTransition;
	}

	/**
	 * Return the derived OPN of the token
	 * */
	public OPNet getDerivedOPN() {
		return derivedOPN;
	}

	/**
	 * Sets the derived OPN of the token
	 * @param aNet The derived OPN of the token.
	 * */
	public void setDerivedOPN(OPNet aNet) {
		this.derivedOPN = aNet;
	}

	/**
	 * Return the trace of the token
	 * */
	public List<Thing> getTrace() {
		return trace;
	}

	/**
	 * Sets the trace of the token
	 * @param trace The tarce of the token.
	 * */
	public void setTrace(List<Thing> trace) {
		this.trace = trace;
	}

	public ScheduledFuture<Token> getFuture() {
		return future;
	}
	
	public void setFuture(ScheduledFuture<Token> future) {
		this.future = future;
	}
	
	public long getDelay(TimeUnit unit) {
		// The stored delay is in timeUnit and comes back converted to unit.
		return unit.convert(delay, timeUnit);
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * Set this private field (time unit) when initialize Token,
	 * so that getDelay() does not use a null TimeUnit.
	 * */
	public void setTimeUnit(TimeUnit aUnit){
		timeUnit = aUnit;
	}
	
	public TimeUnit getTimeUnit(){
		return timeUnit;
	}

	public OPNet getMyOPN() {
		return myOPN;
	}

	public void setMyOPN(OPNet myOPN) {
		this.myOPN = myOPN;
	}

	private boolean producing;
	
	public boolean isProducing() {
		return producing;
	}

	public void setProducing(boolean producing) {
		this.producing = producing;
	}
	
	public long getExecutionSteps(){
		return executionSteps;
	}
	
	public void setExecutionSteps(long executionSteps){
		this.executionSteps = executionSteps;
	}

	public boolean isTraceable() {
		return traceable;
	}

	public void setTraceable(boolean traceable) {
		this.traceable = traceable;
	}

	/**
	 * @deprecated TODO: this attribute is not used
	 * */
	@Deprecated
	public boolean isFalseTraceable() {
		return falseTraceable;
	}

	/**
	 * @deprecated TODO: this attribute is not used
	 * */
	@Deprecated
	public void setFalseTraceable(boolean falseTraceable) {
		this.falseTraceable = falseTraceable;
	}

	/**
	 * @deprecated TODO: this attribute is not used
	 * */
	@Deprecated
	public boolean isPauseTraceable() {
		return pauseTraceable;
	}

	/**
	 * @deprecated TODO: this attribute is not used
	 * */
	@Deprecated
	public void setPauseTraceable(boolean pauseTraceable) {
		this.pauseTraceable = pauseTraceable;
	}
	
	@Deprecated
	public void displayToken(){
		List<Thing> aTrace = getTrace();
		int pCount = 0;
		for(Object aThing:aTrace){
			if(aThing instanceof Process){
				pCount++;
			}
		}
		KLogger.info("This token has "+aTrace.size()+" elements in trace:"
						+" Process count:"+pCount);
		KLogger.info("Time unit:"+timeUnit);
		KLogger.info("Most Recent Transition:"+mostRecentTransition);
		KLogger.info("Current Place:"+currentPlace);
		AlgebraicPropertySet aState = (AlgebraicPropertySet)getCurrentState();
			KLogger.info("currentState:"+aState);
	}
	
	/**
	 * Compares the delays of two tokens.
	 * @return -1 if current token is less than other token;
	 * 			1 if current token is greater than other token;
	 * 			0 if they are equal
	 * @deprecated
	 */
	@Deprecated
	public int compareTo(Delayed otherToken) {
		// Own delay is compared in its own unit. The other delay is requested in this token's
		// timeUnit.
		long otherDelay = otherToken.getDelay(timeUnit);
		if(delay > otherDelay)
			return 1;
		else if(delay < otherDelay)
			return -1;
		else
			return 0;
	}

	/**
	 * All Future methods delegate to future, which must be set with setFuture first or they throw
	 * NullPointerException.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	public Token get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	public Token get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		return future.get(timeout, unit);
	}

	public boolean isCancelled() {
		return future.isCancelled();
	}

	public boolean isDone() {
		return future.isDone();
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setStartTime(long startTime){
		this.startTime = startTime;
	}
	
}
