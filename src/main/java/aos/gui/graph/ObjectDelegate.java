/*
 * Graph vertex for an OPN object, wrapping a Place that is either created from a name or taken
 * from an existing net; getPlace casts the shared myNode back to Place.
 */
package aos.gui.graph;

import aos.lang.opn.Place;

/**
 * Delegate object for {@link Place}.
 *
 */

public class ObjectDelegate extends VertexDelegate {
    public ObjectDelegate(String aName) {
        myNode = new Place(aName);
    }

    public ObjectDelegate(Place aPlace) {
        myNode = aPlace;
    }

    public void setName(String aName) {
        myNode.setName(aName);
    }

    public Place getPlace() {
        return (Place) this.myNode;
    }

    public void setPlace(Place place) {
        myNode = place;
    }
}
