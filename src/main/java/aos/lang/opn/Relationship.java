package aos.lang.opn;

import aos.Thing;
import aos.ThingUtil;
import aos.lang.ExpressionProcessor;

import java.util.Hashtable;
import java.util.Map;

import org._3pq.jgrapht.edge.DirectedEdge;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Relationship 
	extends DirectedEdge implements Thing
{
	static Logger KLogger = Logger.getLogger(Relationship.class);
	public static final boolean BOOLEAN_FOR_ALL_STRING_RESULTS 
										= true;
	public static final boolean DEFAULT_NULL_BOOLEAN_VALUE  = true;
	public static final boolean TRUE_BOOLEAN_VALUE          = true;
	public static final boolean FALSE_BOOLEAN_VALUE         = false;
	public static final String UNKNOWN_BOOLEAN_VALUE        = "unknown";
	protected String name = null;
	protected Map properties;
	
	private String expression;
	private String simplifiedExpression;
	private Object value;
	
	/**
	 * Every constructor sets the shared class logger to INFO, so each new edge resets that level
	 * for all instances.
	 */
	public Relationship(Object src, Object dest){
		super(src, dest);
		KLogger.setLevel(Level.INFO);
		properties = new Hashtable();
	}
	
	public Relationship(Place source, Process target){
		super(source, target);
		KLogger.setLevel(Level.INFO);
		properties = new Hashtable();
	}
	
	public Relationship(Process source, Place target){
		super(source, target);
		KLogger.setLevel(Level.INFO);
		properties = new Hashtable();
	}
	
	public Object getSource() {
		return super.getSource();
	}
	
	public Object getTarget() {
		return super.getTarget();
	}
	
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
		// Drops the cached simplified form, so the next getSimplifiedExpression evaluates the new
		// expression.
		simplifiedExpression=null;
	}
	
	/**
	 * Evaluated once and cached. It stays null while expression is null.
	 */
	public String getSimplifiedExpression() {
		if((simplifiedExpression==null)&&(expression!=null)){
			simplifiedExpression = ExpressionProcessor.getInstance().
										evaluateToString(expression);
		}
		return simplifiedExpression;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	
	public String toString()
	{
		return getName();
	}

	public Object clone(){
		// Source and target are the same node objects, not copies. The name cache is not copied,
		// so the clone builds its name from its own ends and value.
		Relationship aNewRel = new Relationship(getSource(), getTarget());
		aNewRel.setExpression(getExpression());
		aNewRel.setValue(getValue());
		if(getProperties() != null){              //for cloning properties
			aNewRel.setProperties(ThingUtil.createClone(getProperties() ));
		}
		//a failing weight copy is only logged; the clone is still returned
		try {
			aNewRel.setWeight(getWeight());
		}catch (Exception e) {
			KLogger.warn("Failed to setWeight() due to: "+e);
		}
		return aNewRel;
	}
	
	/**
	 * Built on first call and cached, so a later setValue does not change it. With value unset,
	 * ends "p1" and "t1" give R("p1","t1")="null".
	 */
	public String getName() {
		if(name == null){
			name = "R("+"\""+getSource().toString()+"\""+","+"\""+getTarget().toString()+"\""+")"+"="+"\""+value+"\"";
		}
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * This method judges whether two relationships have the same source
	 * and target nodes
	 * 
	 * @param aRel the relationship you want to compare with
	 * @return true if this two relationships have the same source and target nodes
	 */
	public boolean matchingEnds(Relationship aRel) {
		// Both ends of both edges must be Node instances, or the cast throws. Ends are matched by
		// name only.
		if(compareTwoObjects(((Node)getSource()).getName(), ((Node)aRel.getSource()).getName()) == false)
			return false;
		
		if(compareTwoObjects(((Node)getTarget()).getName(), ((Node)aRel.getTarget()).getName()) == false)
			return false;
		
		return true;
	}
	
	/*
	 * This method compares two relationships by comparing its name, value, expression,
	 * simplified expression, its source and target nodes, and its weight.
	 */
	public boolean equals(Object anObj) {
		// Only an argument of this edge's own class can be equal, so a pre-condition never equals
		// a post-condition.
		if((anObj == null)||(!anObj.getClass().equals(getClass())) )
			return false;
		
		Relationship aRel = (Relationship)anObj;
		if(compareTwoObjects(getName(), aRel.getName()) == false)
			return false;
		
		if(compareTwoObjects(getExpression(), aRel.getExpression()) == false) {
			KLogger.info(getExpression()+" != "+aRel.getExpression());
			return false;
		}
		// May evaluate and cache the simplified expression on either edge as a side effect.
		if(compareTwoObjects(getSimplifiedExpression(), aRel.getSimplifiedExpression()) == false)
			return false;
		if(compareTwoObjects(getValue(), aRel.getValue()) == false)
			return false;
		
		if(compareTwoObjects(((Node)getSource()).getName(), ((Node)aRel.getSource()).getName()) == false)
			return false;
		
		if(compareTwoObjects(((Node)getTarget()).getName(), ((Node)aRel.getTarget()).getName()) == false)
			return false;
		if(getWeight() != aRel.getWeight()) return false;
		
		return true;
	}
	/*
	 * This method generates a hash code by hashing its name, value, expression, 
	 * simplified expression, source and target nodes, and weight.
	 */
	public int hashCode() {
		// Each field is folded in with its own multiplier, and null fields contribute 0.
		int hash = getHashCode(getName());
		hash = (hash * 31) + getHashCode(getExpression());
		hash = (hash * 73) + getHashCode(getSimplifiedExpression());
		hash = (hash * 17) + getHashCode(getValue());
		hash = (hash * 13) + getHashCode(getSource());
		hash = (hash * 7) + getHashCode(getTarget());
		hash = (hash * 23) + getHashCode(getWeight());
		return hash;
	}
	
	private static int getHashCode(Object obj) {
		if(obj == null)
			return 0;
		return obj.hashCode();
	}
	
	/**
	 *  This method compares two objects. It supports null comparison.
	 * @param lhs one object to be compared
	 * @param rhs the other to be compared
	 * @return true if they are both null or they are equal
	 */
    private static boolean compareTwoObjects(Object lhs, Object rhs) {
    	if(lhs == null && rhs==null)
    		return true;
    	else if(lhs == null || rhs==null)
    		return false;
    	else
    		return lhs.equals(rhs);
    }

	public Map getProperties() {
		return properties;
	}
	
	public void setProperties(Map properties) {
		this.properties = properties;
	}
}
