package aos.persistence;

import java.io.FilenameFilter;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * RuntimeSystem provides some of the "glue" between data directories and the 
 * runtime system: it resolves default and working directory paths, class 
 * locations, and file name filters for particular file extensions.
 *
 */
public class RuntimeSystem
{
	static Logger PLogger = Logger.getLogger(RuntimeSystem.class);
	public static String OPN_DIRECTORY = "testData/";

	/**
	 * Returns a String representing the directory where OPN data is located in a default installation.
	 * @return The default data directory.
	 */
	public static String defaultDataDirectory()
	{
		// The result ends with a slash: user.dir /home/u gives /home/u/testData/.
		return System.getProperty("user.dir") + "/" + OPN_DIRECTORY;
	}

	/**
	 * Provides clients with a way to point relative file names to working directory.
	 * @param fileName Input file name (expected to be local to working directory).
	 * @return The working directory followed by the given file name.
	 */
	public static String fileNameUnderWorkingDirectory(String fileName)
	{
        String current_dir =
        	System.getProperties().getProperty("user.dir");
        // No separator is inserted, so fileName must start with one. Under /home/u, "/a.opn" gives
        // /home/u/a.opn, while "a.opn" gives /home/ua.opn.
        String aName = current_dir + fileName;
		return aName;
	}

	/**
	 * Resolve a full path to a class.
	 * 
	 * @param aClass The Java class of interest.
	 * @return The full path.
	 */
	public static String fullPathToClass(Class aClass)
	{
		try
		{
			String packagePathFromDottedNotation = aClass.getPackage().getName().replace('.','/');
			// Any exception, including one from a null package or a resource that cannot be found,
			// is logged and yields null.
			URL url = aClass.getClassLoader().getResource(packagePathFromDottedNotation);
			String urlOfPackagePath = url.getPath();
			// Encoded spaces are turned back into spaces so the path can be used as a file path.
			// Other percent escapes stay as they are.
			urlOfPackagePath = urlFormatCompatibilityAcrossOSPlatforms(urlOfPackagePath) + "/";
			return urlOfPackagePath;
		}
		catch (Exception e)
		{
			PLogger.error(e,e);
			return null;
		}
	}

	/**
	 * Replaces URL-escaped spaces (%20) in a path with plain spaces.
	 * 
	 * @param aString A path to repair.
	 * @return The repaired path.
	 */
	static String urlFormatCompatibilityAcrossOSPlatforms(String aString)
	{
		String resultStr = aString;
		if (resultStr.split("%20").length > 0) resultStr = resultStr.replaceAll("%20"," ");
		return resultStr;
	}

	/**
	 * Returns a file filter for the given extension.
	 * 
	 * @param ext The extension for the file.
	 * @return A new file filter for the given extension.
	 */
	public static FilenameFilter filterWithExtension(String ext)
	{
		// Extensions match regardless of case and are given without a leading dot. Any other value
		// gets a filter that accepts every name.
		if (ext.equalsIgnoreCase("opn")) return new OPNFilter();
		else if (ext.equalsIgnoreCase("jpg")) return new ImageFilter();
		else if (ext.equalsIgnoreCase("py")) return new PythonFilter();
		else if (ext.equalsIgnoreCase("xml")) return new XMLFilter();
		else return new AnyFileFilter();
	}
	
}
