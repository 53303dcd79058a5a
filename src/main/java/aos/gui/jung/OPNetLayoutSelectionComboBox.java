package aos.gui.jung;

import aos.gui.jung.layout.PersistableStaticLayout;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.AbstractLayout;
import edu.uci.ics.jung.visualization.Layout;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JComboBox;

/**
 * This class is just a wrapper class for <code>JComboBox</code>.
 * Contains 6 basic layouts:
 * <ol>
 * <li>KKLayout</li>
 * <li>FRLayout</li>
 * <li>CircleLayout</li>
 * <li>SpringLayout</li>
 * <li>ISOMLayout</li>
 * <li>StaticLayout</li>
 * </ol>
 * In general, replace a models graph layout with a new layout function
 * 
 *  
 */
public class OPNetLayoutSelectionComboBox extends JComboBox implements
        ActionListener {

    private VisualizationViewer vv;

    /**
     * These names pair by index with getAvailableLayoutClasses(), so both lists must keep the same
     * order and length.
     */
    private static final String[] layoutClassNames = { "KKLayout",
            "FRLayout", "CircleLayout", "SpringLayout", "ISOMLayout",
            "StaticLayout" };

    /**
     * Just a wrapper class - passes <code>VisualizationViewer</code>
     * information to the parent class.
     * 
     * @param vv -
     *            <code>VisualizationViewer</code> object from the model.
     *            This recounts the actual graph/window
     */
    public OPNetLayoutSelectionComboBox(VisualizationViewer vv) {
        super(layoutClassNames);
        this.vv = vv;

        // select the entry matching the viewer's current layout class
        Class layoutClass = vv.getGraphLayout().getClass();
        String aName = (String) classToNameHash().get(layoutClass);
        // The listener is registered after the selection, so the viewer keeps its current layout.
        setSelectedItem(aName);
        addActionListener(this);
    }

    /**
     * Sets the item selected in the <code>List</code> and updates the items and
     * its layouts.
     * 
     * @param event - items selected in the <code>List</code>
     */
    public void actionPerformed(ActionEvent event) {
        Class layoutC = (Class) nameToClassHash().get(this.getSelectedItem());
        Graph currentGraph = vv.getGraphLayout().getGraph();
        Layout l = OPNetLayoutFactory.createLayoutObject(layoutC, currentGraph);
        // The running layout is stopped before the swap and restarted only after the new one has
        // been sized to the viewer.
        vv.stop();
        ((OPNetVisualizationViewer) vv).setGraphLayout((AbstractLayout) l);
        l.initialize(vv.getSize());
        vv.restart();
    }

    /**
     * Get the Layout Classes available in the models for application instance
     * 
     * @return Array of Class - Reference Classes for the available layouts
     */
    private static Class[] getAvailableLayoutClasses() {
        // The order here must match layoutClassNames; StaticLayout is represented by
        // PersistableStaticLayout.
        List<Class<?>> layouts = new ArrayList<Class<?>>();
        layouts.add(edu.uci.ics.jung.visualization.contrib.KKLayout.class);
        layouts.add(edu.uci.ics.jung.visualization.FRLayout.class);
        layouts
                .add(edu.uci.ics.jung.visualization.contrib.CircleLayout.class);
        layouts.add(edu.uci.ics.jung.visualization.SpringLayout.class);
        layouts.add(edu.uci.ics.jung.visualization.ISOMLayout.class);
        layouts.add(PersistableStaticLayout.class);
        return layouts.toArray(new Class[0]);
    }

    /**
     * Both tables are rebuilt on every call; entries pair by index, and this one maps each name to
     * its class.
     */
    private static Hashtable nameToClassHash() {
        Hashtable<String, Class<?>> aHash = new Hashtable<String, Class<?>>();
        Class[] classAry = getAvailableLayoutClasses();

        // populate the hash table - first the names, then the class to
        // which each name refers
        int i = 0;
        for (String s : layoutClassNames) {
            aHash.put(s, classAry[i]);
            i++;
        }
        return aHash;
    }

    private static Hashtable classToNameHash() {
        Hashtable<Class<?>, String> aHash = new Hashtable<Class<?>, String>();
        Class[] classAry = getAvailableLayoutClasses();

        // populate the hash table - first the classes, then the
        // names that each one corresponds to
        // thus - this is the opposite of nameToClassHash()
        int i = 0;
        // Same index pairing as nameToClassHash(), with keys and values reversed.
        for (String s : layoutClassNames) {
            aHash.put(classAry[i], s);
            i++;
        }
        return aHash;
    }

}
