/*
 * Sets a VISIBLE flag of 1 or 0 in the property map of every place and process of the net open in
 * OPNetDocumentWindow, then asks its viewer to redraw. This gives three display modes. Each call
 * fetches the net anew, so it always acts on the current working graph.
 */
package aos.gui.adg;

import aos.gui.controller.OPNetDocumentWindow;
import aos.lang.opn.OPNet;
import aos.lang.opn.Place;
import aos.lang.opn.Process;

public class ADGViewSwitcher {
	/**
	 * Holds the net fetched by the most recent call.
	 */
	OPNet adg;
	
	public static final String VISIBLE = "VISIBLE";
	public static final int YES = 1;
	public static final int NO = 0;
	
	public void setNormalView() {
		adg = OPNetDocumentWindow.workingGraph.getOPNet();
		for (Place place : adg.getObjects()) {
			place.getProperties().put(VISIBLE, YES);
		} // end for
		for (Process process : adg.getProcesses()) {
			process.getProperties().put(VISIBLE, YES);
		} // end for
		OPNetDocumentWindow.opNetViewer.updateGraph();
	} // end setNormalView
	
	public void setLogicalView() {
		adg = OPNetDocumentWindow.workingGraph.getOPNet();
		for (Place place : adg.getObjects()) {
			// Every place must carry a TYPE property, or equals is called on null and throws; only
			// DECISION places stay visible.
			if (place.getProperties().get("TYPE").equals("DECISION")) {
				place.getProperties().put(VISIBLE, YES);				
			} else {
			  place.getProperties().put(VISIBLE, NO);
			} // end if-else
		} // end for
		for (Process process : adg.getProcesses()) {
			// Likewise every process needs a TYPE here; only LOGICAL processes stay visible.
			if (process.getProperties().get("TYPE").equals("LOGICAL")) {
				process.getProperties().put(VISIBLE, YES);				
			} else {
			  process.getProperties().put(VISIBLE, NO);
			} // end if-else			
		} // end for
		OPNetDocumentWindow.opNetViewer.updateGraph();
	} // end setLogicalView	
	
	public void setPropertiesView() {
		adg = OPNetDocumentWindow.workingGraph.getOPNet();
		for (Place place : adg.getObjects()) {
			if (place.getProperties().get("TYPE").equals("DECISION")) {
				place.getProperties().put(VISIBLE, YES);				
			} else {
			  place.getProperties().put(VISIBLE, YES);
			} // end if-else
		} // end for
		// Both branches above show every place; processes are the inverse of the logical view,
		// with LOGICAL ones hidden.
		for (Process process : adg.getProcesses()) {
			if (process.getProperties().get("TYPE").equals("LOGICAL")) {
				process.getProperties().put(VISIBLE, NO);				
			} else {
			  process.getProperties().put(VISIBLE, YES);
			} // end if-else			
		} // end for
		// The redraw comes only after all flags are written, so the viewer sees the complete view.
		OPNetDocumentWindow.opNetViewer.updateGraph();
	} // end setPropertiesView		
	
}
