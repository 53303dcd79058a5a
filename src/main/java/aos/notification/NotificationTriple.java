/*
 * Holds one listener registration (listener, optional filter, optional handback) with equality and
 * hashing over all three, so a HashSet keeps each registration once and can remove it through an
 * equal triple.
 */
package aos.notification;

import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * Package-private helper class for notification emitters to collect notification handlers
 */
class NotificationTriple
{
	public final NotificationListener listener;
	public final NotificationFilter filter;
	public final Object handback;

	public NotificationTriple(NotificationListener listener, NotificationFilter filter, Object handback) 
	throws IllegalArgumentException 
	{
		if (listener == null) 
		{
			throw new IllegalArgumentException("listener cannot be null");
		}
		this.listener = listener;
		this.filter = filter;
		this.handback = handback;
	}

	public boolean equals(Object obj) 
	{
		if (obj == null || !obj.getClass().equals(NotificationTriple.class)) 
		{
			return false;
		}
		NotificationTriple nh = (NotificationTriple) obj;
		// Without this check a null filter or handback would match any value in the other triple,
		// because the test below skips null fields.
		if ((filter == null && nh.filter != null) || (handback == null && nh.handback != null)) 
		{
			return false;
		}
		if (listener.equals(nh.listener)
				&& (filter == null || filter.equals(nh.filter))
				&& (handback == null || handback.equals(nh.handback))) 
		{
			return true;
		}
		else return false;
	}

	public int hashCode() 
	{
		int hash = listener.hashCode();
		if (filter != null) hash = filter.hashCode() + 17*hash;
		if (handback != null) hash = handback.hashCode() + 91*hash;
		return hash;
	}
}
