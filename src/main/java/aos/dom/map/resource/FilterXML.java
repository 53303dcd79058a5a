/*
 * Accepts a file name ending in ".xml" in any letter case, whatever the folder.
 */
package aos.dom.map.resource;

import java.io.File;
import java.io.FilenameFilter;

class FilterXML implements FilenameFilter {
	public boolean accept(File dir, String file) {
		return file.toLowerCase().endsWith(".xml"); 
	}
}
