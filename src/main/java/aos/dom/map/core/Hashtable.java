package aos.dom.map.core;

import java.util.Map;
import java.util.Set;

/**
 * The Purpose of this class is to extend Hashtable from java.util 
 * in order to change its methods and use the class <u>EntryHash</u>.
 */

public class Hashtable extends java.util.Hashtable {	
	public Hashtable(){
		  super();
	}	
	public Hashtable(Map t){
		 super(t);
	}
	/**
	 * java.util.Hashtable throws NullPointerException for a null key or value.
	 */
	public void setEntry(EntryHash entry){
		put(entry.key, entry.value);
	}
	/**
	 * Builds new EntryHash objects from a snapshot of the entries; their order is the table's
	 * unspecified iteration order.
	 */
	public EntryHash[] getEntry(){
		Set set= entrySet();
		Object[] objs= set.toArray();	
		EntryHash[] entries= new EntryHash[objs.length];
		for(int i=0; i< objs.length;i++){
			Map.Entry entry= (Map.Entry)objs[i];
			entries[i]= new EntryHash(entry.getKey(),entry.getValue());			
		}
		return entries;
	}
}
