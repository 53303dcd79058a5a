package aos.persistence;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Package-private helper class for RuntimeSystem. Implements FilenameFilter to accept
 * the names ending in ".xml", whatever their case.
 */
class XMLFilter implements FilenameFilter 
{
	public String getDescription() 
	{
		return "XML File";
	}

	public boolean accept(File dir, String name) 
	{
		return name.toLowerCase().endsWith(".xml");
	}
}
