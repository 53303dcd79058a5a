package aos.persistence;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Package-private helper class for RuntimeSystem. Implements FilenameFilter to accept
 * the names ending in ".opn", whatever their case.
 */
class OPNFilter implements FilenameFilter 
{
	public String getDescription() 
	{
		return "OPNet File";
	}

	public boolean accept(File dir, String name) 
	{
		return name.toLowerCase().endsWith(".opn");
	}
}
