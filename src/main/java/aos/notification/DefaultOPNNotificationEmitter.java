package aos.notification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * This notification emitter is a default for OPNet objects. It has no MBeanInfo to 
 * advertize, and there is no control over concurrency.
 */
public class DefaultOPNNotificationEmitter implements OPNNotificationEmitter 
{
	protected long seqID = 0L;	
	protected Set<NotificationTriple> listeners = new HashSet<NotificationTriple>();

	@Override
	public void notifyListeners(String notificationType, Object notificationSource) 
	{
		// Each call uses one sequence number, starting at 0, even when no listener receives the
		// notification.
		Notification notification = new Notification(notificationType, notificationSource, seqID++);
		// Listeners are called in HashSet iteration order, so delivery order is not defined. A copy
		// is walked, so a listener may add or remove listeners while it is called.
		for (NotificationTriple nt : new ArrayList<NotificationTriple>(listeners)) 
		{
			// A null filter means the listener receives every notification.
			if (nt.filter != null) 
			{
				if (nt.filter.isNotificationEnabled(notification)) {
					nt.listener.handleNotification(notification, nt.handback);
				}
			} 
			else 
			{
				nt.listener.handleNotification(notification, nt.handback);
			}
		}
	}

	public void addNotificationListener( NotificationListener listener, NotificationFilter filter, Object handback ) 
	throws IllegalArgumentException
	{
		// Registrations that are equal as NotificationTriple collapse into one entry, so adding
		// the same listener, filter and handback twice still delivers once. A null listener is
		// rejected with IllegalArgumentException.
		listeners.add(new NotificationTriple(listener, filter, handback));		
	}

	public MBeanNotificationInfo[] getNotificationInfo() 
	{
		return new MBeanNotificationInfo[] {};		
	}

	public void removeNotificationListener( NotificationListener listener )
	throws ListenerNotFoundException 
	{
		boolean found = false;
		// Removes every registration of this listener, whatever its filter or handback. The
		// iterator's own remove keeps the loop valid while deleting.
		for (Iterator<NotificationTriple> ntIter = listeners.iterator(); ntIter.hasNext();) 
		{
			NotificationTriple nt = ntIter.next();
			if (nt.listener.equals(listener)) 
			{
				ntIter.remove();  found = true;
			}
		}
		if (!found) throw new ListenerNotFoundException();		
	}

	public void removeNotificationListener( 
			NotificationListener listener, NotificationFilter filter,
			Object handback ) throws ListenerNotFoundException 
	{
		// Only a registration matching all three values under NotificationTriple.equals is
		// removed.
		boolean found = listeners.remove(new NotificationTriple(listener, filter, handback));
		if (!found) throw new ListenerNotFoundException();		
	}

}
