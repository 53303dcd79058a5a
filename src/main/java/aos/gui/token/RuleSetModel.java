package aos.gui.token;

import aos.lang.AlgebraicPropertySet;

import java.util.Hashtable;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 *  Table model showing a rule set: variable names, parsed expressions and original expressions.
 */
public class RuleSetModel extends DefaultTableModel {
	public final static String [] COLUMN_NAMES = {"variable name(s)","expression(s)","original expression(s)"};

	private String rulesInRawText;
	/**
	 * Parsed rules keyed by variable name; the tree order fixes the row order. It starts empty, so
	 * the table has no rows until setRulesInRawText runs.
	 */
	private SortedMap ruleInHashForm = new TreeMap();
	/**
	 * Original right-hand sides keyed by trimmed variable name. It stays null until
	 * setRulesInRawText and is not read before then, because the table has no rows until that
	 * call.
	 */
	private Hashtable originalExpressionHash;
	
	
	/**
	 *  Constructor.
	 *
	 *@param  aStr  The RewriteRuleSet
	 */
	public RuleSetModel( String aStr ) {
		// Only the raw text is stored here; nothing is parsed until setRulesInRawText.
		this.rulesInRawText = aStr; 
	}
	
	public String getRulesInSortedTextForm(){
		return RuleSetModel.fromHashToString(this.ruleInHashForm);
	}
	
	// Summary: Retrieves the number of columns in the model. If the model does not have any columns, 0 is returned
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	public String getColumnName(int column) {
			return COLUMN_NAMES[column];
	}

	
	// Summary: Returns the number of rows in the model. A DefaultTableModel does not have a default row count
	public int getRowCount(){
		if( this.ruleInHashForm == null ){
			return 1;  
		}
		return this.ruleInHashForm.size();
	}
	

    public Object getValueAt(int row, int column){
    		
    		if( this.ruleInHashForm == null ){
    			return "N/A";
    		}
    		
    		// Keys are taken in sorted order on every call, so a row index maps to the same key as
    		// long as the map is unchanged.
    		Object [] keyAry = this.ruleInHashForm.keySet().toArray();
    			
    		if( column == 0 ){
    			return (keyAry[row]);
    		}
    		else if( column == 1 ){
			return (this.ruleInHashForm.get(keyAry[row]));
    		}    				
    		else if( column == 2 ){
			// Looked up by the parsed key; gives null when no raw equation has exactly that
			// trimmed name.
			return (this.originalExpressionHash.get(keyAry[row]));
    		}
    		
    	return null;	
    	}
	

   public boolean isCellEditable(int row, int column){
   		return false;
   	}
   	
   	public String getRulesInRawText() {
   		return rulesInRawText;
   }
    
	public void setRulesInRawText(String ruleInTextForm) {
		// The raw text is kept unprocessed so Revert can show it exactly as typed.
		this.rulesInRawText = ruleInTextForm;
		
		//apply all preprocessing rules; 
		String aString = RuleSetModel.preprocessEquationString(ruleInTextForm);
		
		//the acutal equation set
		this.originalExpressionHash     = RuleSetModel.rawEquations(aString);
		AlgebraicPropertySet ruleSet    = new AlgebraicPropertySet(aString);
		TreeMap treeMap           	  = new TreeMap( ruleSet);
		this.ruleInHashForm 		  = treeMap;
	} 
	
	
	/**
	 *  Decides if the specified RewriteRuleSet is a valid RewriteRuleSet string
	 * 
	 *@return boolean true if the text is acceptable
	 */
	static boolean isAcceptableString( String aStr ){
		// Only errors from parsing are caught below; a null string throws from preprocessing
		// instead of returning false.
		String aString = RuleSetModel.preprocessEquationString(aStr);
		try{
			AlgebraicPropertySet  ruleSet = new AlgebraicPropertySet( aString );

			if( !( ruleSet instanceof AlgebraicPropertySet ) ){
				return false;
			}else{
				return true;
			}
		}catch( Exception e ){
			return false;
		}
	}
	
	/**
	 * Returns a string represetnation of the AlgebraicPropertySet
	 * 
	 *@return String A string representation of the AlgebraicPropertySet set of rules
	 */	
	public static String fromHashToString(SortedMap ruleInHashForm){
		
		String result = new String();
		
		for (Object k : ruleInHashForm.keySet()) {
		  // Each entry becomes one line, so keys a and b with values 1 and 2 give "a=1;" and
		  // "b=2;", each followed by a newline.
		  result = result.concat(k + "=" + ruleInHashForm.get(k) + ";\n");
		}
		
		return result;
	}
	
   /**
     *  Performs all the preprocessing that's appropriate
     * 
     *@return   String the cleaned up string
     */	
    static String preprocessEquationString(String aStr){
    		
    		// Trimming first keeps leading and trailing blank lines from turning into lone
    		// semicolons.
    		String aString = aStr.trim();
    			
    		aString = RuleSetModel.detectNewLineChars(aString);
    			
    			
    		return aString;
    		
    	}
   	
   
	/**
	 *  Turns equation set into a hash table of the original equations
	 * 
	 *@return Hashtable hash table containing the original equations from the parsed RewriteRuleSet
	 */
	private static Hashtable rawEquations(String aStr){
		Hashtable<String,String> aTable = new Hashtable<String,String>();
		
		String[] strAry = aStr.split(";");
		
		for(String s : strAry){
			// Only pieces with exactly one '=' are kept, so "a=b=c", "x" and empty pieces are
			// dropped, and a repeated name keeps its last value. For example, "a = b+c;d=e" maps a
			// to "b+c" and d to "e".
			String[] equationStr = s.split("=");
			if(equationStr.length==2){
				String key   = equationStr[0].trim();
				String value = equationStr[1].trim();
				aTable.put(key,value);   
			}
		}
				
		return aTable;
	}
   	
    /**
	 *  Ensures that every line ends with a semicolon; re-writes the text.
	 * 
	 *@return String the re-written RewriteRuleSet string 
	 */
	private static String detectNewLineChars( String aStr ){
		
		// Lines are trimmed, which also drops a trailing carriage return, and joined with no
		// separator, so "x=1\ny=2;" becomes "x=1;y=2;". An empty inner line becomes a lone ";".
		String[] strAry = aStr.split("\\n");
		
		Vector<String> aVec = new Vector<String>();
		for(String s : strAry){
			if(s.trim().length()>=0){
				aVec.add(s.trim());
			}
		}
		
		String aNewString=new String();
		
		for(String s : aVec){
			if(s.endsWith(";")){
				aNewString = aNewString.concat(s);
			}else{
				aNewString = aNewString.concat(s+";");		
			}
		}
		
		return aNewString;
	}
    
}
