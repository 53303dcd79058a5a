/*
 * Builds, when the class loads, a table from AOS class names to Java class names. Each map
 * resource class returned by getMAPS_CLASS_RESOURCES supplies the .xml files in its package, and
 * the CLASS entry of each file gives the Java name. A fixed table also maps Java primitive names
 * to AOS primitive names. File listing works for plain folders and for jars, either local or over
 * http. The DTD texts are read on first request and kept in static fields; the data DTD has its
 * "#listAosClass#" placeholder filled with every AOS name.
 */
package aos.dom.map.resource;

import aos.dom.DOMPragmatics;
import aos.dom.map.MapSyntax;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Binds AOS class names to Java class names from the XML map resources and provides the AOS DTDs.  
 */

public final class ResourcesSyntax extends MapSyntax{
	
	static Logger PLogger= Logger.getLogger(ResourcesSyntax.class);
	public static String PROTO_RESOURCE="resource://";
	
	public static String PROTO_HTTP="http://";
	public static String PROTO_FILE="file:";
	
	/**
	 * Names resolved against this class's own package by getResourceAsStream.
	 */
	static String DTD_DATA_FILE= "aos.data.dtd";
	static String DTD_MAP_FILE= "aos.map.dtd"; 
	
	/**
	 * Both stay null until their getter first runs; after that the stored text is reused.
	 */
	static String dtdDataContent, dtdMapContent;
	
	/**
	 * Keys are map file names without ".xml"; values are the Java class names read from those
	 * files.
	 */
	private final static Hashtable<String,String> aosToJavaHash= new Hashtable<String,String> ();	
	/**
	 * Keys are the names Class.getName gives for primitives, e.g. "int" maps to
	 * "aos.primitive.int".
	 */
	final static Hashtable<String,String> javaToAosPrimitiveHash= new Hashtable<String,String> ();
	
	static{		
		// Any failure while loading the maps fails the class initialisation, so a class that uses
		// these bindings never sees a partial table.
		try{			
			
			javaToAosPrimitiveHash.put("int", "aos.primitive.int");
			javaToAosPrimitiveHash.put("long", "aos.primitive.long");
			javaToAosPrimitiveHash.put("boolean", "aos.primitive.boolean");
			javaToAosPrimitiveHash.put("float", "aos.primitive.float");
			javaToAosPrimitiveHash.put("double", "aos.primitive.double");			
			
			aosToJavaHash.clear();					
			// Resource classes are processed in order, so a map file name that appears under a
			// later class overwrites the binding from an earlier one.
			for(int i=0;i< getMAPS_CLASS_RESOURCES().length;i++){
				buildAosJavaMap(getMAPS_CLASS_RESOURCES()[i]);
			}				
		}catch(Exception e){
				PLogger.error(e, e);
				throw new ExceptionInInitializerError(e);
		}	
	}
	
	// The collection of <AosClass | Java Class> bind pairs
	
	public static  Hashtable<String,String> getAosToJavaHash(){		
		return aosToJavaHash;
	}

	//Iterate and collect the classes bind pairs before setting them in the Hashtable <aosToJavaHash>
	// The argument is a class whose package holds the map resources
	
	public static void buildAosJavaMap(Class classResource)throws Exception{
		
		String[] aosFiles= getAosFileNameMaps(classResource);
		String aosClassName, javaClassName;										

		for(String anAosFileName:aosFiles){					
			String dtdMap= getAosDTDMap();
			// Each map file is read and checked against the map DTD, which getAosDTDMap reads once
			// and then returns from its cache.
			Hashtable hashMap= DOMPragmatics.readFromResource(classResource,anAosFileName+".xml", dtdMap);
			// For example, Person.xml whose CLASS entry is x.y.Person adds Person -> x.y.Person. A
			// file with no CLASS entry makes toString throw, which during static initialisation
			// surfaces as ExceptionInInitializerError.
			aosClassName= anAosFileName;   javaClassName=  hashMap.get(CLASS).toString(); 	 		
			aosToJavaHash.put(aosClassName, javaClassName);		
		}		
	}	
	
	/**
	 * Reverse lookup by scanning every entry. If several AOS names bind to the same Java class,
	 * the key returned is whichever the Hashtable's key set yields first.
	 */
	static String getAosClassBind(String javaClass){
		for(String key:aosToJavaHash.keySet()){
			String value= aosToJavaHash.get(key).toString();			
			if(javaClass.equals(value)){
				return key;
			}
		}		
		return null;
	}
	public static String getJavaAosClassBind(String aosClass)  {
		String binding= aosToJavaHash.get(aosClass);
		return binding;
	}
	/**
	 * Primitives go only through the fixed table, so int.class gives "aos.primitive.int" while
	 * char, byte or short give null. Every other class goes through the reverse lookup on its full
	 * name.
	 */
	public static String getJavaAosClassBind(Class clazz)  {
		if(clazz.isPrimitive()){
			String binding= javaToAosPrimitiveHash.get(clazz.getName());
			return binding;
		}
		return getAosClassBind(clazz.getName());
	}
	
	/**
	 * Turns every URL-encoded space back into a real space so File can open the path, e.g.
	 * "/C:/My%20Docs/lib" becomes "/C:/My Docs/lib". Other escapes stay encoded.
	 */
	static String urlFormatCompatibilityAcrossOSPlatforms(String aString){		
		String resultStr= aString;
		String[] splitDelimit= resultStr.split("%20");

		if(splitDelimit.length>0){
				resultStr= resultStr.replaceAll("%20"," ");
		}   
		//For WINDOWS: Replace "%20" with " " before trying to read a valid file name path...
		return resultStr;
	}	
	
	/**
	 * Returns the package folder of classResource with a trailing "/". It returns null when the
	 * lookup throws, for instance when the class loader cannot find the folder and url is null.
	 */
	public static String fullPathNameFromClass(Class classResource){
		try{
			String packagePathFromDottedNotation= classResource.getPackage().getName().replace('.', '/'); 			
			java.net.URL url= classResource.getClassLoader().getResource(packagePathFromDottedNotation);
			String urlOfPackagePath= url.getPath();
			urlOfPackagePath=urlFormatCompatibilityAcrossOSPlatforms(urlOfPackagePath)+"/";			
			return urlOfPackagePath;
		}catch(Exception e){		
			PLogger.error(e, e);
		}
		return null;
	}
	
	/**
	 * Each name from getFileNames is prefixed with the same package folder path that
	 * fullPathNameFromClass builds.
	 */
	public static String[] fullPathNamesFromClassWithSuffixes(Class classResource, String[] suffixes){
		try{
			String[] fileNames= ResourcesSyntax.getFileNames(classResource, suffixes);
			String packagePathFromDottedNotation= classResource.getPackage().getName().replace('.', '/'); 			
			java.net.URL url= classResource.getClassLoader().getResource(packagePathFromDottedNotation);
			String urlOfPackagePath= url.getPath();
			urlOfPackagePath=urlFormatCompatibilityAcrossOSPlatforms(urlOfPackagePath)+"/";			
			String[] fullPaths= new String[fileNames.length];
			
			for(int i=0;i< fileNames.length;i++){
				fullPaths[i]= urlOfPackagePath+ fileNames[i];
			}

			return fullPaths;
		}catch(Exception e){		
			PLogger.error(e, e);
		}
		return null;
	}
	
	/**
	 * Inside a jar the direct entries of the package folder are listed, in a plain folder its
	 * files; in both SuffixFilter applies the given suffixes.
	 */
	public static String[] getFileNames(Class classResource,String[] fileSuffixes) throws Exception{				
		String packagePathFromDottedNotation= classResource.getPackage().getName().replace('.', '/'); 
		java.net.URL url= classResource.getClassLoader().getResource(packagePathFromDottedNotation); 
		String urlOfPackagePath= url.getPath();		
		
		urlOfPackagePath= urlFormatCompatibilityAcrossOSPlatforms(urlOfPackagePath);			
		PLogger.debug("PACKAGE AS PATH="+packagePathFromDottedNotation+", URL PATH="+urlOfPackagePath);
		
		// A jar package path looks like "file:/x/lib.jar!/aos/dom/map". Stripping "file:" and
		// cutting at ".jar!" gives the jar file "/x/lib.jar".
		if(urlOfPackagePath.indexOf(".jar!")>0){ //either a remote jar "http://" or a local jar "file:"
			if(urlOfPackagePath.startsWith(PROTO_FILE)){
				urlOfPackagePath= urlOfPackagePath.replaceFirst(PROTO_FILE,"");
			}
			int pos= urlOfPackagePath.indexOf(".jar!");	
			String fileJar= urlOfPackagePath.substring(0,pos)+".jar";
			PLogger.info("fileJar :=>"+fileJar);
			
			JarFile jar;			
			if(urlOfPackagePath.startsWith(PROTO_HTTP)){
				// A remote jar is reached through the JarURLConnection of the package URL rather
				// than opened as a local file.
				JarURLConnection urlCon = (JarURLConnection)(url.openConnection());
				jar = urlCon.getJarFile();
			}else{ //For Local files
				jar= new JarFile(fileJar);
			}
			Enumeration<JarEntry> e = jar.entries();
			JarEntry entry; String fileXml;					
			ArrayList<String> listArray= new ArrayList<String>();			
			while (e.hasMoreElements()){
				entry = e.nextElement();							
				// An entry such as "aos/dom/map/resource/Person.xml" becomes "Person.xml", while
				// "aos/dom/map/resource/sub/A.xml" becomes "sub/A.xml" and is rejected by the
				// check below. Subfolder entries are dropped the same way.
				fileXml= entry.getName().replaceFirst(packagePathFromDottedNotation+"/","");
				// Only the entries of the package folder itself count.
				if(entry.getName().startsWith(packagePathFromDottedNotation+"/") && fileXml.indexOf("/")==-1){
					// The folder argument can be null because SuffixFilter looks only at the name.
					if(new SuffixFilter(fileSuffixes).accept(null, fileXml)){
						listArray.add(fileXml);
					}					
				}
			}		
			// Only a JarFile opened here is closed; the one handed out by the connection is left
			// as it is.
			if(!urlOfPackagePath.startsWith(PROTO_HTTP)) jar.close();
			String[] list= new String[listArray.size()];
			listArray.toArray(list);
			return list;
		}
		else{
			File dir= new File(urlOfPackagePath);		
			// File.list returns null when the path is not a readable folder, which is reported as
			// a missing resource folder.
			String[] list= dir.list(new SuffixFilter(fileSuffixes));
			if(list==null){
				throw new Exception("Resource Folder not found: "+urlOfPackagePath);
			}
			return list;
		}
	 }
	
	public static String[] getFileNames(Class classResource) throws Exception{		
		String[] suffix={".xml"};
		return getFileNames(classResource, suffix);
	}
	
	
	public static String[] getFileNamesWithSuffix(Class classResource,String aSuffix) throws Exception{		
		String[] suffix={aSuffix};
		return getFileNames(classResource, suffix);
	}		
	
	// To List All Aos File Names from all the xml(s)
	
	private static String[] getAllFilesNames() throws Exception{
		List<String> array= new ArrayList<String>();
		for(int i=0;i< getMAPS_CLASS_RESOURCES().length;i++){
			PLogger.info("getAllFilesNames() from "+getMAPS_CLASS_RESOURCES()[i]);				
			String[] files= getFileNames(getMAPS_CLASS_RESOURCES()[i]);
			array.addAll(Arrays.asList(files)); 
		}		    
		String[] f= new String[array.size()];
		array.toArray(f);
		return f;		
	}	
	
	// To List All Aos Class Names from all the MAPS
	
	private static String[] getAllAosFileMaps() throws Exception{
		String[] list= getAllFilesNames();
		for(int i=0; i<list.length;i++){
			// replaceFirst takes a regular expression, so the dot matches any character and the
			// first match in the name is removed; "Person.xml" becomes "Person".
			list[i]=list[i].replaceFirst(".xml","");
		}
		return list;		
	}
	
	// To List Aos Class Names from a specified MAP
	
	private static String[] getAosFileNameMaps(Class classResource) throws Exception{
		String[] list= getFileNames(classResource);
		for(int i=0; i<list.length;i++){
			list[i]=list[i].replaceFirst(".xml","");
		}
		return list;
	}

	/**
	 * Turns names like "java.lang.Integer.TYPE" into the primitive class, here int.class; any
	 * other name is loaded with Class.forName.
	 */
	public static Class getClassTypeForName(String javaClassName) throws ClassNotFoundException{
		if(javaClassName.equals("java.lang.Integer.TYPE")){			
			return int.class;			
		}else if(javaClassName.equals("java.lang.Boolean.TYPE")){			
			return boolean.class;
		}else if(javaClassName.equals("java.lang.Float.TYPE")){			
			return float.class;
		}else if(javaClassName.equals("java.lang.Double.TYPE")){			
			return double.class;			
		}else if(javaClassName.equals("java.lang.Long.TYPE")){						
			return long.class;							
		}else{
			return Class.forName(javaClassName);
		}		
	}	
	
	public static Class getClassForName(String javaClassName) throws ClassNotFoundException{	
		Class aClass=null;				
		// Unlike getClassTypeForName, "java.lang.Integer.TYPE" yields Integer.class here, not
		// int.class.
		if(javaClassName.endsWith(".TYPE")) // names in the form "java.lang.Integer.TYPE" load the wrapper class
		{
			String newClassName= javaClassName.substring(0,javaClassName.length()-".TYPE".length());			
			aClass= Class.forName(newClassName);
		}else{
			aClass= Class.forName(javaClassName);
		}
		if (aClass.isInterface()){
			PLogger.warn(javaClassName+" is an Interface ...");
			PLogger.info(aosToJavaHash+"\n\n");
		}
		return aClass;
	}
	
	/**
	 * Lines are joined without separators, so the DTD comes back as one line. Reading stops as
	 * soon as the reader reports no ready input.
	 */
	private static String getAosDTD(String fileName) throws Exception{		
			InputStream in= ResourcesSyntax.class.getResourceAsStream(fileName);
			BufferedReader reader= new BufferedReader(new InputStreamReader(in));
			StringBuffer dtd= new StringBuffer();
			try{
				while(reader.ready()){							
					dtd.append(reader.readLine());								
				}
			}finally{
				reader.close();
			}
			return dtd.toString();
	} 

	public static String getAosDTDData() throws Exception{
		if(dtdDataContent==null){
			dtdDataContent= getAosDTD(DTD_DATA_FILE);
				
			// All AOS names from every map resource are joined with " | ". For example, Person and
			// Order give "Person | Order", which replaces "#listAosClass#" in the DTD text.
			String[] list= getAllAosFileMaps();
			
			StringBuffer listAosClass= new StringBuffer();
			for(int i=0;i< list.length;i++){
				if(i!=0){
					listAosClass.append(" | ");
				}		
				listAosClass.append(list[i]);				
			}			
			dtdDataContent= dtdDataContent.replaceAll("#listAosClass#", listAosClass.toString()); 
		}
		return dtdDataContent;
	} 

	
	public static String getAosDTDMap() throws Exception{
		if(dtdMapContent==null)
			dtdMapContent= getAosDTD(DTD_MAP_FILE);
		return dtdMapContent;
	}		
}
