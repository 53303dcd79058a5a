package aos.notification;

import javax.management.NotificationEmitter;

/**
 * OPNet classes should be made into notification emitters. They can 
 * provide their own MBeanInfo to advertize the types of notifications
 * they can emit. They can implement concurrency concerns as needed.
 *
 */
public interface OPNNotificationEmitter extends NotificationEmitter 
{
	/**
	 * Builds one notification with the given type and source and delivers it to the registered
	 * listeners.
	 */
	public void notifyListeners(String notificationType, Object notificationSource);
}
