package aos.persistence;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Package-private helper class for RuntimeSystem. Implements FilenameFilter to accept
 * the names ending in ".py", whatever their case.
 */
class PythonFilter implements FilenameFilter 
{
	public String getDescription() 
	{
		return "Python File";
	}

	public boolean accept(File dir, String name) 
	{
		return name.toLowerCase().endsWith(".py");
	}
}
