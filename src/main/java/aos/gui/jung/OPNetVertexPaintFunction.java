/*
 * Colours graph vertices by kind and by an optional per-vertex colour name. The outline is green
 * for object delegates, blue for process delegates and red for anything else. The fill comes from
 * the vertex's COLOR property when it names an entry in COLOR_MAP, drawn at 80% opacity. Otherwise
 * the fill is translucent white.
 */
package aos.gui.jung;

import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.graph.VertexDelegate;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.PickableVertexPaintFunction;
import edu.uci.ics.jung.visualization.PickedInfo;
import edu.uci.ics.jung.visualization.PluggableRenderer;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Map;

public class OPNetVertexPaintFunction extends PickableVertexPaintFunction {

    public static final Color OBJECT_COLOR = Color.GREEN;

    public static final Color PROCESS_COLOR = Color.BLUE;

    public static final Color OTHER_COLOR = Color.RED;

    public static final float TRANSPARENCY = 0.8f;

    /**
     * The int arguments widen to float, so the float constructor gives white with alpha 0.8.
     */
    public static final Color FILL_PAINT_COLOR = new Color(1, 1, 1, TRANSPARENCY);

    public static final String COLOR = "COLOR";

    /**
     * Lookups match the exact property value with equals, so "RED" works while "red" or an unknown
     * name falls back to the default fill.
     */
    public static final Map<String, Color> COLOR_MAP = new HashMap<String, Color>();
    static
    {
        // color names accepted in a vertex's COLOR property
        COLOR_MAP.put("WHITE", Color.WHITE);
        COLOR_MAP.put("RED", Color.RED);
        COLOR_MAP.put("ORANGE", Color.ORANGE);
        COLOR_MAP.put("BLUE", Color.BLUE);
        COLOR_MAP.put("GREEN", Color.GREEN);
        COLOR_MAP.put("MAGENTA", Color.MAGENTA);
    }
    
    public OPNetVertexPaintFunction(PluggableRenderer pr) {
        // Passes the renderer as picked info, with white and yellow as the picked and locked
        // paints.
        super(pr, Color.green, Color.white, Color.yellow);
    }

    public OPNetVertexPaintFunction(PickedInfo pickedInfo, Paint drawPaint,
            Paint pickedPaint, Paint lockedPaint) {
        super(pickedInfo, drawPaint, pickedPaint, lockedPaint);
    }

    public Paint getDrawPaint(Vertex v) {
        if (v instanceof ObjectDelegate) {
            return OBJECT_COLOR;
        } else if (v instanceof ProcessDelegate) {
            return PROCESS_COLOR;
        } else {
            return OTHER_COLOR;
        }
    }

    public Paint getFillPaint(Vertex v) {
        if (v instanceof VertexDelegate)
        {
            VertexDelegate vertex = (VertexDelegate) v;
            // Only VertexDelegates can carry a fill colour; any other vertex gets the default
            // fill.
            Object objColor = vertex.getProperties().get (COLOR);
            if (objColor != null)
            {
                Object fillColor = COLOR_MAP.get (objColor);
                if (fillColor != null)
                {
                    Color realColor = (Color) fillColor;
                    // The alpha is 0.8 × 255 = 204, so "RED" yields (255, 0, 0, 204).
                    return new Color (realColor.getRed(), realColor.getGreen(), realColor.getBlue(), (int)(TRANSPARENCY * 255));
                }
            }
        }
        return FILL_PAINT_COLOR; 
    }
}
