/*
 * Holds an integer matrix and derives two views of it: row-by-row and column-by-column Jaccard
 * similarity matrices, and a weighted directed graph whose vertex i has an edge to vertex j for
 * every positive cell [i][j]. Only setMatrix builds the graph, and the similarity matrices stay
 * all zero until computeSimilarityForMatrix is called. findRowSequence walks that graph
 * closest-first to produce a row ordering in which strongly linked rows sit next to each other.
 */
package aos.gui.matrix;

import java.text.NumberFormat;
import java.util.Iterator;

import org._3pq.jgrapht.Graph;
import org._3pq.jgrapht.edge.DirectedWeightedEdge;
import org._3pq.jgrapht.graph.DefaultDirectedGraph;
import org._3pq.jgrapht.traverse.ClosestFirstIterator;

public class MatrixArrangement {
	/**
	 * Source data; the similarity matrices are sized from it as rows×rows and cols×cols whenever
	 * it is replaced.
	 */
	int     [][] intMatrix = null;
    float [][] rowSimilarityMatrix = null;
    float [][] colSimilarityMatrix = null;
    /**
     * Vertices are row indices as strings ("0", "1", ...); the graph is never reassigned, so each
     * setMatrix call adds to the same graph.
     */
    Graph aGraph = new DefaultDirectedGraph();
    
	public MatrixArrangement(int r, int c) {
		setNullMatrix(r,c);
	}
	public MatrixArrangement(int[][] mat) {
		setMatrix(mat);
	}

	/**
	 * Edge weight is the reciprocal of the cell value, so a larger count means a shorter distance:
	 * a cell of 4 gives weight 0.25 and a cell of 1 gives 1.0. Cells of zero or less add no edge.
	 */
	private void graphConstruction()
	{
		// Also guards the intMatrix[0] access below when there are no rows.
		if (intMatrix.length <= 0) return;
		for (int i = 0; i < intMatrix.length; i++)
		{
		    aGraph.addVertex(String.valueOf(i));
		}
		
		for (int i = 0; i < intMatrix.length; i++)
		{
	        for (int j = 0; j < intMatrix[0].length; j++)
			{
	            double aWeight = java.lang.Double.MAX_VALUE;
	            if (intMatrix[i][j] > 0){
	               aWeight = 1 / (double)intMatrix[i][j];
                   String rKey = String.valueOf(i);
                   String cKey = String.valueOf(j);
                   DirectedWeightedEdge dwE = new DirectedWeightedEdge(rKey,cKey, aWeight);
                   aGraph.addEdge(dwE);
	            }
			}
		}
	}
    
	/**
	 * Counts cells with the same positive test graphConstruction uses to add an edge.
	 */
	public int edgeCount()
	{
		int eCount = 0;
		if (intMatrix.length <=0) return eCount;
        for (int i = 0; i < intMatrix.length; i++)
		{
	        for (int j = 0; j < intMatrix[0].length; j++)
			{
	            if (intMatrix[i][j] > 0) eCount++;;
			}
		}	
        return eCount;
	}
    
    public void printMatrix()
	{
        printMatrix(this.intMatrix);
        printMatrix(this.rowSimilarityMatrix);
        printMatrix(this.colSimilarityMatrix);	
        
	}
    public static void printMatrix(int [][] m)
	{
		// The column count is taken from row 0, so every row is expected to be at least that long.
		if(m.length > 0){
            System.out.println("row: "+m.length+" col:"+ m[0].length);
	        for (int i= 0; i <m.length; i++)
				{
				for(int j = 0; j < m[0].length; j++)
					System.out.print(m[i][j]+ " ");
				System.out.println();
				}
			System.out.println();
		}
		else System.out.println(" The Matrix is Empty... \n");
    
	}

    public static void printMatrix(float [][] m)
	{
	    // Two fixed decimals in the default locale, so 0.5 prints as "0.50" and 1 as "1.00".
	    NumberFormat form = NumberFormat.getInstance(); 
	    form.setMinimumIntegerDigits(1); 
	    form.setMinimumFractionDigits(2); 
	    form.setMaximumFractionDigits(2);
            if(m.length > 0){
              System.out.println("row: "+m.length+" col:"+ m[0].length);
	      for (int i= 0; i <m.length; i++)
		{
                 for(int j = 0; j < m[0].length; j++)
                 System.out.print(form.format(m[i][j])+ " ");
                 System.out.println();
		}
   	    System.out.println();
	   } 
	   else System.out.println(" The Matrix is Empty... \n");
    
	}
    
	public void setValue(int r, int c, int v)
	{
		intMatrix[r][c] = v;
	}

	public void setNullMatrix(int r, int c)
	{
		// Fresh Java arrays are already zero; the graph is left untouched here.
		intMatrix = new int[r][c];
	    rowSimilarityMatrix = new float[r][r];
	    colSimilarityMatrix = new float[c][c];
	    for (int i = 0; i < intMatrix.length; i++) {
			for (int j = 0; j < intMatrix[0].length; j++)
				setValue(i, j, 0);
		}
	}

	public void setMatrix(int[][] v)
	{
		int r = v.length;
		// v needs at least one row, and its width is taken from v[0].
		int c = v[0].length;
      	intMatrix = new int[r][c];
	    rowSimilarityMatrix = new float[r][r];
   	    colSimilarityMatrix = new float[c][c];
	    	    
		for (int i = 0; i < intMatrix.length; i++) {
			for (int j = 0; j < intMatrix[0].length; j++)
				setValue(i, j, v[i][j]);
		}
        // Built only after every value is copied, because edges are derived from intMatrix.
        graphConstruction();
	}
//	 Compute the Similarity between any two rows/cols.
	public void computeSimilarityForMatrix()
	{
		if(this.intMatrix.length <= 0) return;
		int tmpCount = this.intMatrix.length;
		// Every ordered pair is computed, including i == j, so the result is symmetric and its
		// diagonal is 1.
		for(int i = 0; i < tmpCount; i++){
			for(int j = 0; j < tmpCount; j++){
				 this.rowSimilarityMatrix[i][j] = similarityCoefficient(i, j, true);
			}			
		}
	
		tmpCount = this.intMatrix[0].length;

		for(int i = 0; i < tmpCount; i++){
			for(int j = 0; j < tmpCount; j++){
  			    this.colSimilarityMatrix[i][j] = similarityCoefficient(i, j, false);
			}			
		}
	
	}
	// Compute Similarity Coefficient -- Jaccard S=CM/(CM+U+M)
	public float similarityCoefficient(int start, int end, boolean isRow){
	   // @numberOfNon_Zeros: the number of positions where at least one of the two rows/columns is non-zero
	   // @numberOfCommon_Entries: the number of positions where both rows/columns are non-zero
		int numberOfNon_Zeros = 0;
		int numberOfCommon_Entries = 0;
		if(isRow){
			// Compares two rows position by position across all columns; the else branch does the
			// same down two columns.
			int column_count = this.intMatrix[0].length;
			for(int i = 0; i < column_count; i++){
				int aValue = this.intMatrix[start][i];
				int aValue2 = this.intMatrix[end][i];
                if (aValue2 > 0 || aValue > 0)
                	numberOfNon_Zeros++;
                if (aValue > 0 && aValue2 > 0)
                	numberOfCommon_Entries++;
			}			
		}
		else{
			int row_count = this.intMatrix.length;
			for(int i = 0; i < row_count; i++){
				int aValue = this.intMatrix[i][start];
				int aValue2 = this.intMatrix[i][end];
                if (aValue2 > 0 || aValue > 0)
                	numberOfNon_Zeros++;
                if (aValue > 0 && aValue2 > 0)
                	numberOfCommon_Entries++;
			}			
		}
		// Two all-zero rows or columns count as identical. Otherwise, for example, rows [1,0,2]
		// and [3,0,0] have two positions where either is positive and one where both are, giving
		// 1/2 = 0.5.
		if (numberOfNon_Zeros == 0 && numberOfCommon_Entries == 0)
			return 1f;
		if (numberOfNon_Zeros == 0)
			return 0f;

		float aFloat = (float)numberOfCommon_Entries / (float)numberOfNon_Zeros;

		return aFloat;
		}

	/**
	 * Identity order 0..rows-1, the arrangement before any reordering.
	 */
	public int[] rowSequence()
	{
		int [] rowSeq = new int[this.intMatrix.length];
		for(int i = 0; i < this.intMatrix.length; i++){
		  rowSeq[i] = i;
		}
		return rowSeq;
	}


	public int[] colSequence()
	{
		// Returns null rather than an empty array when there are no rows.
		if(this.intMatrix.length > 0) {
			 int [] colSeq = new int[this.intMatrix[0].length];
			 for(int i = 0; i < this.intMatrix[0].length; i++){
		 	   colSeq[i] = i;
			 }
			 return colSeq;		 	
		}
		else return null;
	}

	/**
	 * startingVertex must be a vertex key such as "0". Every vertex is placed exactly once, in the
	 * order the closest-first iterator reaches it.
	 */
	public int[] findRowSequence(Object startingVertex)
	{
		int newRowSeq[] = new int[this.intMatrix.length];
		ClosestFirstIterator anItr = new ClosestFirstIterator(this.aGraph, startingVertex);
		
		Graph newGraph = new DefaultDirectedGraph();
		// The traversal runs on a copy so that removing visited vertices leaves aGraph intact.
		newGraph.addAllVertices(this.aGraph.vertexSet());
		newGraph.addAllEdges(this.aGraph.edgeSet());
		int idx = 0;
		while (anItr.hasNext()){
		  Object aVertex = anItr.next();
		  newGraph.removeVertex(aVertex);
		  newRowSeq[idx] = 	Integer.parseInt((String)aVertex);
		  idx++;
		}
	    
		// Handles vertices that cannot be reached from the start: a new closest-first walk starts
		// from whichever remaining vertex the set's iterator returns first, and this repeats until
		// every vertex has been placed.
		while(!newGraph.vertexSet().isEmpty())
		{
		  Iterator vItr = newGraph.vertexSet().iterator();
		  Object remainingV = vItr.next();
		  anItr = new ClosestFirstIterator(newGraph, remainingV);
		  while (anItr.hasNext()){
			Object aVertex = anItr.next();
			newGraph.removeVertex(aVertex);
			newRowSeq[idx] = 	Integer.parseInt((String)aVertex);
			idx++;
		  }
		}
 	    return newRowSeq;
	}

}
