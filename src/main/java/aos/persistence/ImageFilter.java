package aos.persistence;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Package-private helper class for RuntimeSystem. Implements FilenameFilter to accept
 * the names ending in ".jpg", whatever their case.
 */
class ImageFilter implements FilenameFilter 
{
	public String getDescription() 
	{
		return "JPEG Image";
	}

	public boolean accept(File dir, String name) 
	{
		return name.toLowerCase().endsWith(".jpg");
	}
}
