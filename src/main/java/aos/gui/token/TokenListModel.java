/*
 * Shows the tokens of one place as table rows, asking the main application controller for the
 * token list again on every call instead of caching it. Column 0 shows the row index. The other
 * columns read the Token field named in COLUMN_KEYS by reflection: a node shows its name, a
 * collection its size, and a string or number its text. The model is also the action listener for
 * the panel's report and export buttons. Report writes every token's current state to a
 * user-chosen file as comma separated values; export hands the token list to the resource
 * controller.
 */
package aos.gui.token;

import aos.dom.map.ReflectionUtility;
import aos.gui.controller.ApplicationController;
import aos.gui.controller.ResourceController;
import aos.lang.opn.Node;
import aos.lang.opn.Place;
import aos.lang.opn.Token;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 *  Table model listing the tokens of a place.
 */
public class TokenListModel   extends DefaultTableModel implements ActionListener{

	/**
	 * Token field names, read by reflection; entry i pairs with COLUMN_NAMES[i], so both arrays
	 * must keep the same length and order. Entry 0 is never looked up because column 0 returns the
	 * row index itself.
	 */
	public final static String [] COLUMN_KEYS = {
	 "row",
	 "name",
	 "currentPlace",
	 "mostRecentTransition",
	 "executionSteps" };
	 
	public final static String [] COLUMN_NAMES = {
	 "Row#",
	 "Name",
	 "Object",
	 "Process",
	 "steps"};

	public static final String COMMAND_REPORT_TOKEN_DATA = "REPORT_TOKEN_DATA";

	public static final String COMMAND_EXPORT_TOKEN_TO_EXCEL = "EXCEL_TOKEN_TO_EXCEL";
	
	/**
	 * Walks COLUMN_KEYS with a parallel index into COLUMN_NAMES, so "currentPlace" maps to
	 * "Object".
	 */
	static Map<String,String> createKeyToNameHash(){
		
		Map<String,String> aHash = new TreeMap();
		
		int nameIndex = 0;
		for(String aKey : COLUMN_KEYS){
			aHash.put(aKey,COLUMN_NAMES[nameIndex]);
			nameIndex++;
		}
		
		return aHash;
	}
	
	/**
	 * Place whose tokens are listed; the panel's no-argument constructor leaves it null.
	 */
	Place myPlace;


	/**
	 *  Constructor.
	 *
	 *@param  aPlace          Place being displayed
	 */
	public TokenListModel( Place aPlace) {
		this.myPlace = aPlace;
	}
	
	public void setPlace( Place aPlace){
		this.myPlace = aPlace;
	}
	
	public Place getPlace(){
		return this.myPlace;
	}

	// Summary: Retrieves the number of columns in the model. If the model does not have any columns, 0 is returned
	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	
	// Summary: Returns the number of rows in the model. A DefaultTableModel does not have a default row count
	public int getRowCount(){
		// A null list from the controller counts as zero rows.
		Vector<Token> tCollection = this.getTokenCollection();
		
		if(tCollection==null)
			return  0;  
		else
			return tCollection.size();
	}
	
	public Object getValueAt (int row, int column){
			
		//the specific token for this row
		Token aToken = (Token)this.getTokenCollection().toArray()[row];
			
			if( column == 0 ){   			
				return row;   			
			}else{
				
				//read the column's field from the token by reflection
				Field   aField  = ReflectionUtility.getFieldFromSuper( Token.class, COLUMN_KEYS[column] );
				// Lets the model read Token fields that are not public.
				aField.setAccessible(true);				
           	
           	try {
	            	Object  aValue  = aField.get(aToken);
	 	    		if( aValue instanceof Node ){
	   				return (((Node)aValue).getName()); //only want to print out the node's name
	   			}else if( aValue instanceof String ){
	   				return (aValue);
	   			}else if( aValue instanceof Collection ){
	   				return ( ( (Collection)aValue).size());
	   			}else if( aValue instanceof Number ){
	   				return (aValue.toString());
	   			}
	   			// Reached for a null field value or for any type not tested above.
	   			return "N/A";
            } catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
           	
           	// Reached only after a reflection exception, because every path through the try
           	// returns; the cell then shows null.
           	aField.setAccessible(false);
   			return null;
			}
	}	

   public boolean isCellEditable(int row, int column){
   		return false;
   	}


   	
   	public Vector<Token> getTokenCollection(){
   		Vector<Token>   tCollection = ApplicationController.getMainController().getTokenCollection(this.myPlace);
		return tCollection;   			
   	}
   	
   	
   	public Token getTokenAtIndex(int idx){
   			
	    Vector<Token> aCollection = this.getTokenCollection();
	    
	    Token aToken;
	    
	    // The bounds check works as follows: with 3 tokens, indexes 0 to 2 return a token and
	    // index 3 returns null.
	    if(aCollection != null && aCollection.size() >= (idx+1) ){
	    	aToken = aCollection.elementAt(idx);
	    }else{
	    	aToken = null;
	    }
	    
	    return aToken;
	    
   	}//getTokenAtIndex
   	
    public void actionPerformed( ActionEvent event ){
    
    	String cmd = event.getActionCommand();
    	
    	// These commands match the action commands that TokenListPanel sets on its report and
    	// export buttons.
    	if( cmd.equals(COMMAND_REPORT_TOKEN_DATA) ){
    		
    		TokenListModel.saveTokenDataToUserSpecifiedFileLocation(this.getTokenCollection());
    		
    	}else if( cmd.equals( COMMAND_EXPORT_TOKEN_TO_EXCEL ) ){
    	      		
    		ResourceController.exportToExcel( null, this.getTokenCollection() );
    	}    	
    	return;    	
    }
    

    /**
     *  Lets the user choose a file and writes the token states to it as comma separated values.
     * 
     *@return always null
     */
	public static String saveTokenDataToUserSpecifiedFileLocation( Vector<Token> tokenList ){
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File(ApplicationController.OPN_DIRECTORY));
		
		int returnVal = fc.showSaveDialog(null);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			
            File selectedFile = fc.getSelectedFile();
            
            try (PrintStream output = new PrintStream(selectedFile)) {
            	
        		// The header is the sorted union of keys from every token whose state is a Map.
        		// This gives every row the same columns even when tokens hold different keys.
        		SortedSet<String>   keySetOfAllTokens = new TreeSet<String>();
        		
        		for( Token t : tokenList ){
        			Object state = t.getCurrentState();
        			if( state instanceof Map ){
        				Set keySet = ((Map)state).keySet();
        				keySetOfAllTokens.addAll(keySet);
        			}
        		}	            	            	
        		
            	//write out all the keys
            	for(String key : keySetOfAllTokens){
            		// Every key and value is followed by a comma, including the last one. For keys
            		// {a, b} the header line is "a,b,".
            		output.print( key+"," );
            	}
            	output.print("\n");
            	
            	//append all the values
            	for(Token t : tokenList ){
            		// A token whose state is null prints "null," once per key. A key missing from
            		// a token's map also prints null, through Map.get.
            		Map state = (Map)t.getCurrentState();
            		
            		for(String key : keySetOfAllTokens){
            			if(state!=null){
            				output.print(state.get(key) + ",");
            			}else{
            				output.print("null,");
            			}
                	}            		
            		output.print("\n");
            	}
            	
            	output.close();
            	
            } catch (Exception e) {
            	e.printStackTrace();            	
            	// Any failure opening or writing the file is reported to the user in a dialog.
            	JOptionPane.showMessageDialog(null, "Failed to save token data.\nMessage: " + e.getMessage());
            }
            
	    }
	    
	    // If the dialog is cancelled, nothing is written.
	    return null;	    
		
	}
    
}
