/*
 * Accepts a file name whose lower-cased form ends with any given suffix, so suffixes must be lower
 * case: ".XML" never matches.
 */
package aos.dom.map.resource;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter implements FilenameFilter {
	String[] fileSuffixes=null;
	public SuffixFilter(String[] suffixes){
		fileSuffixes= suffixes;
	}
	public boolean accept(File dir, String file) {
		String fileName= file.toLowerCase();
		for(String aSuffix: fileSuffixes){
			if(fileName.endsWith(aSuffix)){
				return true; 
			}			
		}
		return false;
	}
}
