/*
 * Directed edge from an object vertex to a process vertex. The constructor creates a new
 * PreCondition between their nodes, which setPreCondition may replace with a relationship already
 * in the net.
 */
package aos.gui.graph;

import aos.lang.opn.PreCondition;

/**
 * Delegate object for {@link PreCondition}.
 *
 */

public class PreConditionDelegate extends EdgeDelegate {
    public PreConditionDelegate(ObjectDelegate from, ProcessDelegate to) {
        super(from, to);
        myRelationship = new PreCondition(from.getPlace(), to.getTransition());
    }

    public PreCondition getPreCondition() {
        return (PreCondition) myRelationship;
    }

    public void setPreCondition(PreCondition preCondition) {
        myRelationship = preCondition;
    }
}
