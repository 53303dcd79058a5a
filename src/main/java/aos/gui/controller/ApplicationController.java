package aos.gui.controller;

import aos.dom.map.resource.ResourcesSyntax;
import aos.lang.opn.OPNet;
import aos.resources.models.ModelLocator;
import aos.scheduler.TokenEventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * This class acts as a controller class separating the all other controller 
 * classes and models.  Think of this more as a model layer finder on steroids.
 */
public class ApplicationController extends TokenEventListener{
	public static final String MODEL_REMOVED = "removed:";
	public static final String[] fileSuffixes = new String[]{".xml"};
	
	/**
	 * Created on the first call to getMainController and reused after that.
	 */
	private static ApplicationController mainController = null;
	
	public static ApplicationController getMainController(){
		if(mainController == null){
			mainController = new ApplicationController();
		}
		
		return mainController;
	}

	/*
	 * Use an event model to let all listeners know which OPNets have been 
	 * either altered, added or removed.
	 */
	private HashSet<ActionListener> actionListeners = new HashSet<ActionListener>(); 

	public void addActionListener(ActionListener aListener){
		actionListeners.add(aListener);
	}
	/**
	 * The event command is a plain key for added models and MODEL_REMOVED + key for removed ones.
	 */
	private void notifyListeners(String actionName){
		ActionEvent anEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionName);
		for(ActionListener aListener: actionListeners){
			aListener.actionPerformed(anEvent);
		}
	}
	
	private Hashtable<String, OPNet> modelHash = new Hashtable<String, OPNet>();
	public static final String OPN_DIRECTORY = 
		System.getProperty("user.home") + "/Documents/OPN/";
	
	/**
	 * Returns an empty array, never null, when the resource lookup throws.
	 */
	public static String[] getDefaultResourceNames(){
		try{
			return ResourcesSyntax.getFileNames(ModelLocator.class,fileSuffixes);
		}catch(Exception e){
			e.printStackTrace();
		}		
		return new String[0];
		
	}

	/**
	 * Example: with ModelLocator in package a.b, "x.xml" becomes PROTO_RESOURCE + "a/b/x.xml".
	 */
	public static String convertToLongName(String shortName){
		Class aClass = ModelLocator.class; 
		return ResourcesSyntax.PROTO_RESOURCE + 
					aClass.getPackage().getName().replace(".","/")+"/"+shortName;
	}
	/**
	 * Keeps the text after the last '/'. A name without one comes back unchanged.
	 */
	public static String convertToShortName(String longName){
		return longName.substring(longName.lastIndexOf("/") + 1);
	}
	
	public OPNet getOPNet(String key){
		Class aClass = ModelLocator.class;
		// On a miss the model is loaded by its short name but cached under the full key. A lazy
		// load notifies no listeners, unlike addOPNet.
		OPNet opn = modelHash.get(key);
		if(opn == null){
			opn = ResourceController.getOPNetFromResource(aClass,convertToShortName(key));
			// Named by its key, as nets opened from files are, so that Close can find it.
			if(opn != null) opn.setName(key);
			modelHash.put(key, opn);
		}
		return opn;
	}
	
	public void addOPNet(String key, OPNet opn){
		modelHash.put(key, opn);
		// Listeners are notified even when the key replaces an existing model.
		notifyListeners(key);
	}
	
	public void removeOPNet(String key){
		modelHash.remove(key);
		// Listeners are notified even if the key was not present.
		notifyListeners(MODEL_REMOVED+key);
	}


}
