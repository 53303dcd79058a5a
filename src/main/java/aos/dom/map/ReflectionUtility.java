/*
 * Static reflection helpers for the mapping code: they find a field anywhere up a class's
 * superclass chain, build objects through public constructors chosen by parameter types, log a
 * class's fields and ancestors, and collect field names with their types across a hierarchy. All
 * helpers share one log4j logger. Constructors, fields and lookups that fail are logged and turned
 * into a null result instead of being thrown to the caller.
 */
package aos.dom.map;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ReflectionUtility {
	
		static Logger PLogger= Logger.getLogger(ReflectionUtility.class);
		/**
		 * Creating an instance sets the shared static logger to TRACE, which changes logging for
		 * every static helper here, not just this instance.
		 */
		public ReflectionUtility(){
    		PLogger.setLevel(Level.TRACE);
		}	
		/**
		 * Tries getDeclaredField on clazz and then on each superclass in turn, so private fields
		 * of ancestors are found too. For example, a field declared in A and asked of B extends A
		 * misses on B and is found on A. Returns null once Object has been checked without a
		 * match.
		 */
		public static Field getFieldFromSuper(Class clazz, String fieldName)	{			
			Field field= null;
			Class originalClass = clazz;
			while(field== null){
				try {
					field= clazz.getDeclaredField(fieldName);					
				} catch (SecurityException e) {
					// A SecurityException is only logged; the search then moves on to the
					// superclass.
					PLogger.error(e,e);
				}
				catch (NoSuchFieldException e) {
					if(clazz.equals(Object.class)){
						PLogger.error(new StringBuilder("Failed to find the field: ").append(fieldName).append(" in all super classes of ").append(originalClass.getName()).toString(), e);
						return null;
					}
				}
				clazz = clazz.getSuperclass();
			}
			return field;
		}			
		/**
		 * Looks up the public constructor whose parameter types exactly match argClass and passes
		 * the elements of valueContent as its arguments.
		 */
		public static Object createAnObjectInstanceWithMultipleArguments(
				Class objClass, Class[] argClass, Object[] valueContent) {
				Constructor constructor= null;
				try {
					constructor= objClass.getConstructor( argClass);
					Object anObj = constructor.newInstance(valueContent);
					return anObj;
				} catch (IllegalArgumentException e) {
					PLogger.error(e,e);
				} catch (SecurityException e) { 
					PLogger.error(e,e);
				} catch (InstantiationException e) {
					// InstantiationException is the only failure that gets a second attempt; the
					// other failures lead to a null result.
					PLogger.info(e+" will try some other way ... ");
					try {
						// Fall back to passing only the first value as a single String argument
						Object anObj = constructor.newInstance((String)valueContent[0]);
						return anObj;
					}catch (IllegalArgumentException e1) { 
						PLogger.error(e,e);					
					} catch (InstantiationException e1) { 
						PLogger.error(e,e);
					} catch (IllegalAccessException e1) {
						PLogger.error(e,e);
					} catch (InvocationTargetException e1) {
						PLogger.error(e,e);
					}					
					PLogger.error(e,e);
					return null;
				} catch (IllegalAccessException e) {
					PLogger.error(e,e);
				} catch (InvocationTargetException e) {
					PLogger.error(e,e);
				} catch (NoSuchMethodException e) {
					PLogger.warn("Error: "+e);
					// Logs each requested parameter type with its index, such as "0 :
					// java.lang.String", to show which signature had no matching constructor.
					int i=0;
					for (Class c:argClass){
						PLogger.info(i+" : "+c.getName());
						i++;					
					}
					return null;
				}
				return null;			
		}
			
		/**
		 * The String is passed as the only constructor argument, so argClass must name a
		 * one-parameter public constructor whose parameter accepts a String; any failure is logged
		 * and gives null.
		 */
		public static Object createAnObjectInstanceFromArguments(
								Class objClass, Class[] argClass, String valueContent) {
				Constructor constructor= null;
				try {
					constructor= objClass.getConstructor( argClass);
					Object anObj= constructor.newInstance(valueContent);
					return anObj;
				} catch (IllegalArgumentException e) { 
					PLogger.error(e,e);
				} catch (SecurityException e) { 
					PLogger.error(e,e);
				} catch (InstantiationException e) { 
					PLogger.error(e,e);
				} catch (IllegalAccessException e) { 
					PLogger.error(e,e);
				} catch (InvocationTargetException e) { 
					PLogger.error(e,e);
				} catch (NoSuchMethodException e) { 
					PLogger.error(e,e);
				}
				return null;
		}				
		/**
		 * getDeclaredFields covers every access level but only this class, while getFields adds
		 * public fields including inherited ones, so a public field can appear in both lists.
		 */
		public static void print(Class clazz){
			PLogger.info("CLASS ="+clazz.getName()+" has Declared Fields: ");
			for (Field field:clazz.getDeclaredFields()){
				String name= field.getName();
				PLogger.info(name+" | ");			
			}
			PLogger.info(".\n");
			PLogger.info("CLASS ="+clazz.getName()+" has Fields: ");
			for (Field field:clazz.getFields()){
				String name= field.getName();
				PLogger.info(name+" | ");			
			}
			PLogger.info(".\n");
		}
		/**
		 * A reflection member such as a Field or Constructor is announced first; then the fields
		 * of the object's runtime class are logged.
		 */
		static void print(Object anObj){		
			if(anObj instanceof AccessibleObject){
				AccessibleObject accessible= (AccessibleObject)anObj;
				PLogger.info("Object ="+accessible+" is an "+AccessibleObject.class.getSimpleName()+".");										
			}
			Class clazz= anObj.getClass();
			if(clazz instanceof Object){
				print(clazz);
			}
		}
		/**
		 * The starting class goes to standard output and its ancestors go to the logger, stopping
		 * before Object.
		 */
		public static void printSuperClasses(Class clazz){
			System.out.println("Class ="+clazz.getName());			
			Class superClass= clazz.getSuperclass();
			while(!superClass.equals(Object.class)){
				PLogger.info("Class ="+superClass.getName());		
				superClass= superClass.getSuperclass();	
			}
			PLogger.info("Reached top...");				
		}
		
		static void printSuperClasses(Object anObj){
			Class clazz= anObj.getClass();
			if(clazz instanceof Object){
				printSuperClasses(clazz);
			}
		}		
		static Hashtable<String,Class> collectFields(Object anObj){
			Class clazz= anObj.getClass();
			if(clazz instanceof Object){
				return collectFields(clazz);
			}
			return null;		
		}		
		/**
		 * Subclass fields are put first and ancestor fields later, so a name declared at several
		 * levels ends up with the type of the highest ancestor. For example, if B declares id as
		 * int and its superclass A declares id as long, the result maps id to long. Fields of
		 * Object are not included.
		 */
		public static Hashtable<String,Class> collectFields(Class clazz){
			Hashtable<String,Class> fieldHash= new Hashtable<String,Class>();
			for (Field field:clazz.getDeclaredFields()){
				String fieldName= field.getName();
				Class fieldClass= field.getType();
				fieldHash.put(fieldName,fieldClass);	
			}
			Class superClass= clazz.getSuperclass();
			while(!superClass.equals(Object.class)){
				for (Field field:superClass.getDeclaredFields()){
					String fieldName= field.getName();
					Class fieldClass= field.getType();
					fieldHash.put(fieldName,fieldClass);			
				}
				superClass= superClass.getSuperclass();	
			}
			PLogger.info("Reached top...");				
			return fieldHash;
		}			
}
