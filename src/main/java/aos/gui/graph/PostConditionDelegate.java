/*
 * Directed edge from a process vertex to an object vertex. The constructor creates a new
 * PostCondition between the wrapped nodes, and setPostCondition can swap in an existing model
 * relationship, as OPNetDelegate does when loading a net.
 */
package aos.gui.graph;

import aos.lang.opn.PostCondition;

/**
 * Delegate object for {@link PostCondition}.
 *
 */

public class PostConditionDelegate extends EdgeDelegate {
    public PostConditionDelegate(ProcessDelegate from, ObjectDelegate to) {
        super(from, to);
        myRelationship = new PostCondition(from.getTransition(), to.getPlace());
    }

    public PostCondition getPostCondition() {
        return (PostCondition) myRelationship;
    }

    public void setPostCondition(PostCondition postCondition) {
        myRelationship = postCondition;
    }
}
