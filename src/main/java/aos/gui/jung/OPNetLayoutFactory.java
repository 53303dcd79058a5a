package aos.gui.jung;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.Layout;
import edu.uci.ics.jung.visualization.SpringLayout;

import java.lang.reflect.Constructor;

/**
 * Creates and instantiates the modeler's layout associated with the type of the
 * <code>Layout</code> class that is passed in with the current
 * <code>Graph</code> for modeling
 * 
 *  
 */
public class OPNetLayoutFactory {

    public static final float DEFAULT_SPRING_STRETCH_VALUE = 0.2f;

    public static final double DEFAULT_SPRING_FORCE_MULTIPLIER = 0.1;

    public static final int DEFAULT_SPRING_FORCE_RANGE = 100;

    /**
     * Create the new layout object given the layout class (layoutC) and the
     * graph (aGraph) associated with the class. Return a null if something went
     * wrong with "newInstance"
     * 
     * @param layoutC -
     *            Class of the layout
     * @param aGraph -
     *            Graph that is being modeled
     * @return Layout - The layout model created by the class passed in
     */
    public static Layout createLayoutObject(Class layoutC, Graph aGraph) {
        Object[] constructorArgs = { aGraph };
        try {
            Constructor constructor = layoutC.getConstructor(Graph.class);
            Layout l = (Layout) constructor.newInstance(constructorArgs);
            // The spring defaults apply only when the new layout is a SpringLayout or a subclass;
            // other layouts keep their own settings.
            if (l instanceof SpringLayout) {
                SpringLayout sl = (SpringLayout) l;
                sl.setStretch(DEFAULT_SPRING_STRETCH_VALUE);
                sl.setForceMultiplier(DEFAULT_SPRING_FORCE_MULTIPLIER);
                sl.setRepulsionRange(DEFAULT_SPRING_FORCE_RANGE);
            }
            return l;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Create and Restore the new layout object given the aGraph. Return a null
     * if something went wrong with "newInstance" . Spring parameters are
     * loaded from <code>opnVV</code>. Only used if a layout class is not
     * passed into the param
     * 
     * @param aGraph - Graph that is being modeled
     * @param opnVV -
     *            OPNetVisualizationViewer that contains the current graph under
     *            modeling
     * @return Layout - The layout model created by the class passed in
     */
    public static Layout createLayoutObject(Graph aGraph,
            OPNetVisualizationViewer opnVV) {
        Object[] constructorArgs = { aGraph };
        Class layoutC = OPNetPluggableRenderer.DEFAULT_LAYOUT_CLASS;
        try {
            Constructor constructor = layoutC.getConstructor(Graph.class);
            Layout l = (Layout) constructor.newInstance(constructorArgs);
            if (l instanceof SpringLayout) {
                SpringLayout sl = (SpringLayout) l;
                sl.setStretch(opnVV.getSpringStretchValue());
                sl.setForceMultiplier(opnVV.getSpringForceMultiplier());
                sl.setRepulsionRange(opnVV.getSpringRepulsionRange());
            }
            return l;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }
}
