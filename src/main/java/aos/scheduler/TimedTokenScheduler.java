package aos.scheduler;

import aos.lang.AlgebraicPropertySet;
import aos.lang.ExpressionProcessor;
import aos.lang.opn.OPNet;
import aos.lang.opn.Place;
import aos.lang.opn.PostCondition;
import aos.lang.opn.PreCondition;
import aos.lang.opn.Process;
import aos.lang.opn.Relationship;
import aos.lang.opn.Token;
import aos.notification.OPNNotificationEmitter;

import java.util.Comparator;
import java.util.Date;
import java.util.PriorityQueue;

import javax.management.ListenerNotFoundException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Discrete-event scheduler. Tokens wait in a queue ordered by start time, and a worker thread
 * handles the earliest token each step. It moves clones through processes into places until the
 * queue empties, simulated time passes totalDuration, or the scheduler stops.
 */
public class TimedTokenScheduler {

//	EVENT TYPE DEFINITIONS
	public static final String TOKEN_PLACE_ARRIVAL = "TOKEN_PLACE_ARRIVAL";
	public static final String SCHEDULER_PAUSE_EVENT = "SCHEDULER_PAUSE";
	public static final String NEW_SCHEDULER_EVENT = "NEW_SCHEDULER";
	public static final String SCHEDULER_RESUME_EVENT = "SCHEDULER_RESUME";
	public static final String SCHEDULER_SHUTDOWN_EVENT = "SCHEDULER_SHUTDOWN";
	public static final String SCHEDULER_FINISHED_EVENT = "SCHEDULER_FINISHED";

//	INNER ENUM DEFINITIONS
	private enum State {
		RUNNING,
		PAUSED,
		STOPPED,
	}
//	INNER CLASS DEFINITIONS
	protected class EventQueue extends PriorityQueue<Token> {

		/**
		 * size is only the initial capacity; the queue grows past it.
		 */
		public EventQueue(int size, Comparator<Token> cmp) {
			super(size, cmp);
		}

		/**
		 * Every token accepted by the queue, including the initial one, emits TOKEN_PLACE_ARRIVAL,
		 * and only after the add succeeds.
		 */
		@Override
		public boolean add(Token t) {
			if (super.add(t)) {
				notifyTokenAdded(t);
				return true;
			} else {
				return false;
			}

		}

		private void notifyTokenAdded(Token transformedAndClonedToken) {
			if (notificationEmitter != null) {
				notificationEmitter.notifyListeners(TOKEN_PLACE_ARRIVAL, transformedAndClonedToken);
			}
		}

	}
//	CLASS ATTRIBUTES
	static Logger KLogger = Logger.getLogger(TimedTokenScheduler.class);
	protected EventQueue eventQueue = new EventQueue(1000, new TokenComparator());
	/**
	 * Long.MAX_VALUE means no time limit, since currentTime <= totalDuration then always holds.
	 */
	static long DEFAULT_DURATION = Long.MAX_VALUE;
	protected long totalDuration = DEFAULT_DURATION;
	protected int tokenCountAtFinishingPoint = 0;
	protected long currentTime = 0l;
	protected long completedTaskCount = 0;
	protected long totalTaskCount = 0;
	protected static long starting_time = 0l;
	protected OPNet executingNet;
	private long startTime = 0;
	private OPNNotificationEmitter notificationEmitter = null;

	/** Whether the tokens of the next run record the path they take. */
	private boolean traceable = false;
	private static TimedTokenScheduler singleton = null;
	private Thread workerThread;
	private State state = State.STOPPED;

//	CLASS ATTRIBUTE ACCESSORS AND MUTATORS
	public static TimedTokenScheduler getInstance() {
		KLogger.setLevel(Level.INFO);
		if (singleton == null) {
			singleton = new TimedTokenScheduler();
			return singleton;
		} else
			return singleton;
	}

	public OPNet getExecutingNet() {
		return executingNet;
	}

	/**
	 * Loads the net's Jython and global scripts into ExpressionProcessor, which evaluates the
	 * conditions in doNextStep.
	 */
	public void setExecutingNet(OPNet aNet) {
		this.executingNet = aNet;
		// Loaded as Commit loads them, after a line break, so a def on the first line is found.
		String jythonScript = aNet.getJythonScript();
		String globalScript = aNet.getGlobalScript();
		ExpressionProcessor.loadNewJythonScript(jythonScript == null ? null : " \r\n" + jythonScript);
		ExpressionProcessor.loadNewGlobalScript(globalScript == null ? null : " \r\n" + globalScript);
		this.executingNet = aNet;
	}

//	CTOR
	private TimedTokenScheduler() {
	}

//	THREAD METHODS
	public void execute(OPNet aNet) {
		workerThread = new WorkerThread();
		setExecutingNet(aNet);
		workerThread.start();
	}

	public void blockingExecute(OPNet aNet) {
		execute(aNet);
		try {
			// 0 waits without a limit. If interrupted, this returns while the worker may still be
			// running, and the caller's interrupt flag is set again.
			join(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs on the worker thread before its loop. Each run starts from a cleared queue and zeroed
	 * counters, with one token at the start place at starting_time. That token counts in
	 * totalTaskCount.
	 */
	protected void preExecution() {
		this.state = State.RUNNING;

		completedTaskCount = 0;
		totalTaskCount = 0;
		eventQueue.clear();
		startTime = System.currentTimeMillis();
		KLogger.info("Start execution at: " + (new Date(startTime)));
		Place initialPlace = executingNet.getStartPlace();
		Token initialToken = new Token(executingNet, initialPlace);
		initialToken.setStartTime(starting_time);
		// The first token carries the trace flag to every token cloned from it.
		initialToken.setTraceable(traceable);
		if (traceable) {
			initialToken.getTrace().add(initialPlace);
		}
		add(initialToken);
		currentTime = 0;

	}

	
	protected void postExecution() {

		long endTime = System.currentTimeMillis();

		KLogger.info("End execution at: " + (new Date(endTime)) + ".");
		// Wall-clock seconds; for example, 2500 ms gives 2.5.
		double duration = (endTime - startTime) / 1000D;
		KLogger.info("Total seconds waited:" + duration + ".");
		KLogger.info("CompletedTaskCount: " + completedTaskCount);
	}

	

	//	MISCELLANEOUS METHODS
	public TimedTokenScheduler(long tDuration, long actualDuration) {
		totalDuration = tDuration;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	/*	Methods to Evaluate Predicate and Apply Transformation Rules	*/

	public static Boolean evaluateLogicalCondition(Token aToken, Object aRel) {
		// Edges that are not a Relationship evaluate false. The simplified expression is used when
		// present, otherwise the raw one.
		if (aRel instanceof Relationship) {
			Relationship relCondition = (Relationship) aRel;
			String expression = relCondition.getSimplifiedExpression();

			if (expression == null)
				expression = relCondition.getExpression();

			return evaluateLogicalCondition(aToken, expression);
		}
		return false;
	}

	/*
	 * ###ISSUE!: when expression uses a method of an object,
	 * ###a null list will cause the method to fail when detected .size() !=1.
	 */
	public static Boolean evaluateLogicalCondition(Token aToken, String expression) {

		Boolean result;
		// A null expression, a null result and any String result, empty or not, all count as true.
		// Boolean results are used as they are.
		if (expression == null)
			result = true;
		else {
			Object value = ExpressionProcessor.evaluatePredicate(expression, (AlgebraicPropertySet) aToken.getCurrentState());
			if (value == null) {
				result = true;
			}

			//final data type handle
			else if (value instanceof Boolean)
				result = (Boolean) value;
			else if (value instanceof java.lang.Number)
				result = ((Number) value).doubleValue() != 0;
			else if (value instanceof String) {
				String boolExpression = (String) value;
				if (boolExpression.trim().length() <= 0)
					result = true; //empty string yield true, e.g., global script, jython script
				else {
					result = true;
				}
			}
			//default action
			else {
				result = Boolean.parseBoolean(value.toString());
			}
		}

		return result;
	}

	public void applyRuleSet(Token aToken, Process aProcess) {
		AlgebraicPropertySet currentState = (AlgebraicPropertySet) aToken.getCurrentState();
		AlgebraicPropertySet transformationRules = aProcess.getTokenTransformationRule();
		AlgebraicPropertySet newState;
		// Without rules the state is left as it is. A token without state takes a clone of the
		// rules as its state.
		if (transformationRules != null) {
			if (currentState != null) {
				newState = ExpressionProcessor.transformStateByRuleSet(currentState, transformationRules);
			} else {
				newState = (AlgebraicPropertySet) transformationRules.clone();
			}
			aToken.setCurrentState(newState);
		}
		
		
		//advance the token's time by the process duration
		long duration = aProcess.evaluateDuration();
		// Moves the token forward in simulated time, which reorders it in the queue; for example,
		// start 10 with duration 5 gives 15.
		aToken.setStartTime(aToken.getStartTime() + duration);
	}

	public OPNNotificationEmitter getNotificationEmitter() {
		return notificationEmitter;
	}

	public void setTraceable(boolean traceable) {
		this.traceable = traceable;
	}

	public void setNotificationEmitter(OPNNotificationEmitter newEmitter) {
		notificationEmitter = newEmitter;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public long getCompletedTaskCount() {
		return completedTaskCount;
	}

	public long getTotalTaskCount() {
		return totalTaskCount;
	}

	public long getCurrentTaskCount() {
		return eventQueue.size();
	}

	//	EVENT QUEUE METHODS
	public boolean add(Token aToken) {
		// totalTaskCount counts only tokens the queue accepted.
		if (eventQueue.add(aToken)) {
			totalTaskCount += 1;
			return true;
		}
		return false;
	}

	@Deprecated
	public boolean remove(Token aToken) {
		return eventQueue.remove(aToken);
	}

	/**
	 * Both counters reset with the queue, so they describe only tokens added afterwards.
	 */
	public void clearTokens() {
		eventQueue.clear();
		totalTaskCount = 0;
		completedTaskCount = 0;
	}

//	SCHEDULER TASK MANAGEMENT METHODS
	public void pauseScheduler() {
		// The state is checked once without the lock, then again under the worker's monitor. That
		// monitor is the one the worker waits on, so the change cannot interleave with the
		// worker's check.
		if (workerThread != null && state.equals(State.RUNNING)) {
			synchronized (workerThread) {
				if (state.equals(State.RUNNING)) {
					state = State.PAUSED;
				}
			}
		}
	}

	public void resumeScheduler() {
		if (workerThread != null && state.equals(State.PAUSED)) {
			synchronized (workerThread) {
				if (state.equals(State.PAUSED)) {
					state = State.RUNNING;
					// Wakes the worker from its wait in run.
					workerThread.notifyAll();
				}
			}
		}
	}

	public void stopScheduler() {
		if (workerThread != null && !state.equals(State.STOPPED)) {
			synchronized (workerThread) {
				if (!state.equals(State.STOPPED)) {
					state = State.STOPPED;
					// wake a paused worker so it can see the stop
					workerThread.notifyAll();
				}
			}
		}
	}

	public final void join(long millis) throws InterruptedException {
		// With no worker ever started, this returns at once.
		if (workerThread != null) {
			workerThread.join(millis);
		}
	}

//	TRANSITION METHODS

	/*
	 * Takes the earliest token from the queue and, for each outgoing pre-condition
	 * that holds, clones it onto the target process, applies the process's
	 * pre-transformation, rule set and post-transformation, then queues a clone
	 * at every place whose post-condition holds.
	 */
	public void doNextStep() {
		// With an empty queue, neither currentTime nor completedTaskCount changes.
		if (eventQueue.isEmpty()) {
			return;
		}

		Token topToken = eventQueue.peek();
		long topTokenStartTime = topToken.getStartTime();

		// Simulated time jumps to the earliest token's start time; peek and poll read the same
		// head token.
		currentTime = topTokenStartTime;

		topToken = eventQueue.poll();
		Place cPL = topToken.getCurrentPlace();

		// Each pre-condition that holds gets its own clone, so one token can fire several
		// processes. The polled token itself is not queued again.
		for (Object e : executingNet.outgoingEdgesOf(cPL)) {
			PreCondition preCond = (PreCondition) e;
		
			if (evaluateLogicalCondition(topToken, preCond)) {
				Token clonedToken = (Token) topToken.clone();
				clonedToken.addEdgeToDerivedOPN(preCond);
				Process aTransition = (Process) preCond.getTarget();
				// The trace alternates node, relationship, node: the process follows its
				// pre-condition.
				if (topToken.isTraceable()) {
					clonedToken.getTrace().add(preCond);
					clonedToken.getTrace().add(aTransition);
				}

				clonedToken.setMostRecentTransition(aTransition);
				clonedToken.setExecutionSteps(clonedToken.getExecutionSteps() + 1);
				// A false result from preTransformation or postTransformation stops this clone.
				// The rule set and duration apply only after preTransformation passes.
				if (aTransition.preTransformation(clonedToken)) {
					applyRuleSet(clonedToken, aTransition);
					if (aTransition.postTransformation(clonedToken)) {
						{
							//no modeler specified destination place, look for all connected places 
							for (Object postC : executingNet.outgoingEdgesOf(aTransition)) {
								PostCondition postCond = (PostCondition) postC;
								if (evaluateLogicalCondition(clonedToken, postCond)) {
									Token transformedAndClonedToken = (Token) clonedToken.clone();
									transformedAndClonedToken.addEdgeToDerivedOPN(postCond);
									// Tracing follows the flag of the polled token, not the clone.
									Place aPlace = (Place) postCond.getTarget();
									if (topToken.isTraceable()) {
										transformedAndClonedToken.getTrace().add(postCond);
										transformedAndClonedToken.getTrace().add(aPlace);
									}
									transformedAndClonedToken.setCurrentPlace(aPlace);
									add(transformedAndClonedToken);
								}
							}
						} // destination place 
					} //  end-postTransformation
				} //  end-preTransformation

			} //  end-pre-condition
		} // end-for

		// Every polled token counts as completed, even when no condition held.
		completedTaskCount += 1;

	}

	/*	Adds an initial token at the start place of the executing net
	 * to the Token Event Queue for scheduled Token processing.
	 */
	public void addInitialToken() {
		// Unlike preExecution, this uses time 0 instead of starting_time and leaves the queue as
		// it is.
		Token initTk = new Token(executingNet);
		initTk.setCurrentPlace(executingNet.getStartPlace());
		initTk.setStartTime(0L);
		add(initTk);
	}

//	PRIVATE INNER CLASS
	private class WorkerThread extends Thread {
		/**
		 * Processes tokens until the queue is empty, the total duration is exceeded,
		 * or the scheduler is stopped.
		 */
		public void run() {
                
		//THREAD MAIN
		preExecution();
		// The limit is checked before each step, against the last processed token's time. With a
		// limit of 100, a token at 120 still runs, and then the loop ends.
		while ((currentTime <= totalDuration && !eventQueue.isEmpty())) {
			// Locks the worker itself, the same monitor used by pause, resume and stop, so wait
			// releases it and notifyAll reaches it.
			synchronized (this) {
				if (state.equals(TimedTokenScheduler.State.STOPPED)){
					// A stop returns at once, skipping the finished notification and
					// postExecution.
					return;
				}else if (state.equals(TimedTokenScheduler.State.PAUSED)) {
					try {
						// Loops on the state so that resume or stop ends the wait. After a stop
						// while paused, one more step runs and the next pass returns.
						while (state.equals(TimedTokenScheduler.State.PAUSED)) {
							wait();
						}
					} catch (InterruptedException e) {
						return;
					}
				}

			}
			doNextStep();
		}
		sendSimulationFinishedNotification();

		//AFTER SIMULATION 
		postExecution();
            
		}

		private void sendSimulationFinishedNotification() {
			if (notificationEmitter != null) {
				// Listeners receive the notification source, so a fresh token of the executing net
				// is sent as the source.
				notificationEmitter.notifyListeners(SCHEDULER_FINISHED_EVENT, new Token(executingNet));
			}
		}
	}

	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object obj)
			throws IllegalArgumentException {
		if (notificationEmitter != null) {
			notificationEmitter.addNotificationListener(listener, filter, obj);
		}
	}

	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
		if (notificationEmitter != null) {
			notificationEmitter.removeNotificationListener(listener);
		}
	}

}
