/*
 * Turns a nested Hashtable description of a DOM into a single-selection Swing tree. The file
 * constructor reads the table with DOMPragmatics.readFromFile and passes it to the table
 * constructor, which uses the root built by the recursive createNodes as the tree model. Each
 * table becomes a node named after it, with a "class=" child when a class is set, and then either
 * one subtree per table in a Vector value or a single "value=" leaf.
 */
package aos.gui.tree;

import aos.dom.DOMPragmatics;
import aos.dom.DOMSyntax;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Demonstrates how the state of a DOM tree is viewed as a TreeView.
 */
public class TreeView extends JTree 
{

    public TreeView(String fileHash) throws Exception
    {
        this(DOMPragmatics.readFromFile(fileHash, null));
    }
    
    @SuppressWarnings("unchecked")
    public TreeView(Hashtable hash)
    {
        super();

        // Create a tree that allows one selection at a time.
    	setModel(new DefaultTreeModel(createNodes(hash)));
    	getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    /** Returns the tree node built for the specified DOM. */
    @SuppressWarnings("unchecked")
    private DefaultMutableTreeNode createNodes(Hashtable hash)
    {
    	DefaultMutableTreeNode top = null;
    	String name = (String) hash.get(DOMSyntax.NAME);
    	String className = (String) hash.get(DOMSyntax.CLASS);
    	Object value = hash.get(DOMSyntax.VALUE);
    	
    	// A table without a name still gets a node, labelled "<undefined name>", so the structure
    	// below it stays visible.
    	top = new DefaultMutableTreeNode(name != null ? name : "<undefined name>"); 

    	if (className != null) {
    		DefaultMutableTreeNode cl = new DefaultMutableTreeNode("class= "+className); 
    		top.add(cl);		
    	}
    	
    	// ---- this has children
        if (value instanceof Vector)
        {
        	Vector v = (Vector) value;
            for (int i = 0; i < v.size(); i++) {
            	Hashtable h = (Hashtable) v.get(i);
            	top.add(createNodes(h));
            }
            // Returning here means a table whose value is a Vector gets child subtrees but never a
            // "value=" leaf.
            return top;
        }

        // ---- this is a leaf
        if (value.toString().length() != 0) {
			DefaultMutableTreeNode val = new DefaultMutableTreeNode("value= "+value); 
			top.add(val);
        } 
        return top;
    }

    @SuppressWarnings("unchecked")
    private DefaultMutableTreeNode createEntryNodes(Hashtable hash)
    {

    	// Builds a flat "value" root with one "key=value" leaf per non-empty entry; tables inside
    	// a Vector become further "value" subtrees of the same root rather than going under their
    	// key.
    	DefaultMutableTreeNode top = new DefaultMutableTreeNode("value"); 
    	Set  entries = hash.entrySet();
    	for (Iterator it = entries.iterator(); it.hasNext(); ) 
    	{
    		Map.Entry entry = (Map.Entry) it.next();

    		String key = (String) entry.getKey();
    		Object value = entry.getValue();
    		// ---- this has children
    		if (value instanceof Vector) {
    			Vector v = (Vector) value;
    			for (int i = 0; i < v.size(); i++) {
    				Hashtable h = (Hashtable) v.get(i);
    				top.add(createEntryNodes(h));
    			}
    			continue;
    		}

    		// ---- this is a leaf
    		if (value.toString().length() != 0) {
    			DefaultMutableTreeNode val = new DefaultMutableTreeNode(key+"="+value); 
    			top.add(val);
    		} 
    	}

    	return top;
    }
}
