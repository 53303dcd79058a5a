/*
 * Holds the data and class-catalog database names that DataBaseSemantics opens.
 */
package aos.persistence.collection;

public class DataBaseSyntax {

	/*define names*/
	
	/**
	 * DataBaseSemantics
	 */
	final String DBNAME = "DataBaseSemantics";
	
	/**
	 * Catalog 
	 */
	final String CATALOG = "catalog";
	
}
