package aos.persistence;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Package-private helper class for RuntimeSystem. Implements FilenameFilter to accept
 * all filenames.
 */
class AnyFileFilter implements FilenameFilter 
{
	public String getDescription() 
	{
		return "Python File";
	}

	/**
	 * Accepts every name in every directory.
	 */
	public boolean accept(File dir, String name) 
	{
		return true;
	}
}
