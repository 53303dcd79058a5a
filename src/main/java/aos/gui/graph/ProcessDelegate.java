/*
 * Graph vertex for an OPN process, wrapping an aos.lang.opn.Process that is either built from a
 * name or taken from an existing net; getTransition casts the shared myNode back to that type.
 */
package aos.gui.graph;

/**
 * Delegate object for {@link aos.lang.opn.Process}.
 *
 */

public class ProcessDelegate extends VertexDelegate {
    public ProcessDelegate(String aName) {
        myNode = new aos.lang.opn.Process(aName);
    }

    public ProcessDelegate(aos.lang.opn.Process aTransition) {
        myNode = aTransition;
    }

    public void setName(String aName) {
        myNode.setName(aName);
    }

    public aos.lang.opn.Process getTransition() {
        return (aos.lang.opn.Process) this.myNode;
    }

    public void setTransition(aos.lang.opn.Process transition) {
        myNode = transition;
    }
}
