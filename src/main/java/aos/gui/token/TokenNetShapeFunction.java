package aos.gui.token;

import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.jung.OPNetVertexShapeFunction;

import edu.uci.ics.jung.graph.Vertex;

import java.awt.Shape;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides shape implementation for the individual vertexs.
 */
class TokenNetShapeFunction extends OPNetVertexShapeFunction
{

	static Logger gLogger = Logger.global;
	
	public static int PREFERRED_PREFIX_LENGTH = 2;
	public static int PREFERRED_BOX_SIZE      = 5;
	public static int PREFERRED_WIDTH_MARGIN  = 2;
	public static int PREFERRED_HEIHGT        = 8;
	public static float PREFERRED_ASPECT_RATIO = 0.5f;


	public TokenNetShapeFunction()	{
		// Registers this object as its own size and aspect-ratio source, so getSize and
		// getAspectRatio below drive the shapes.
		setSizeFunction(this);
		setAspectRatioFunction(this);
	}

	/**
	 * Provides the shape associated with this vertex. If the vertex is of an unknown kind, it logs a warning and returns null.
	 * @param vertex    Vertex    This the vertex that we want the shape of
	 * @return         a Shape representation of the vertex
	 */
	public Shape getShape(Vertex vertex) {
		Shape s = null;

		//  ObjectDelegate  - return box
		//  ProcessDelegate - return ellipse
		//  unknown         - return null
		if ( vertex instanceof ObjectDelegate ) {
			s = factory.getRectangle(vertex);
		}else if ( vertex instanceof ProcessDelegate){
			s = factory.getEllipse(vertex);
		}else{
			// Unknown vertex kinds get no shape, only a log entry.
			gLogger.log(Level.WARNING,"The User Datum for this vertex is:" + vertex);
			s = null;
		}

		return s;
	}

	/**
	 * Provides the size of the shape associated with this vertex. For vertexes of an unknown kind, it returns PREFERRED_BOX_SIZE.
	 * @param vertex    Vertex    This the vertex that we want the shape of
	 * @return         an int
	 */
	
	public int getSize(Vertex vertex) {
		float adjustedSize;
		
		//the box width grows with the length of the vertex's name
		if ( ( vertex instanceof ObjectDelegate)||( vertex instanceof ProcessDelegate)){
			VertexDelegate aNode  = (VertexDelegate)vertex;
			String name  = aNode.getName();
			
			// Width is the name length / 2 * 5, plus 4 for margins. A 6-letter name gives 15 + 4 =
			// 19, and an empty name still gives 4.
			adjustedSize = ((float)name.length()/(float)PREFERRED_PREFIX_LENGTH)*PREFERRED_BOX_SIZE ;
			int widthOffset = (int)adjustedSize + (2*PREFERRED_WIDTH_MARGIN);
			
			return widthOffset;
		}
		return PREFERRED_BOX_SIZE;
	}

	
	
	public float getAspectRatio(Vertex vertex){
		int width = getSize(vertex);
		
		// Height over width: a width of 19 gives about 0.42, and unknown vertices give 8/5 = 1.6.
		// Width is always at least 4, so the division never hits zero.
		float aspectRatio = ((float)PREFERRED_HEIHGT/((float)width));
		return aspectRatio;
	}

}//TokenNetShapeFunction
