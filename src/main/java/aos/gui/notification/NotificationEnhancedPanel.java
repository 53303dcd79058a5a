/*
 * A Swing panel that is both a notification listener and a notification emitter. Handling incoming
 * notifications is left to subclasses through handleNotification. Every emitter method forwards to
 * a private DefaultOPNNotificationEmitter, so the listeners added on the panel are the ones
 * notifyListeners reaches.
 */
package aos.gui.notification;

import aos.notification.DefaultOPNNotificationEmitter;
import aos.notification.OPNNotificationEmitter;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.swing.JPanel;

/**
 * A panel that listens to notifications and emits its own. Subclasses implement
 * handleNotification; the emitter methods delegate to a DefaultOPNNotificationEmitter.
 */
public abstract class NotificationEnhancedPanel extends JPanel
	implements NotificationListener, OPNNotificationEmitter {

	/**
	 * One emitter per panel, created with it; the listener registrations are held here, not by the
	 * panel itself.
	 */
	private OPNNotificationEmitter emitter = new DefaultOPNNotificationEmitter();

	public void addNotificationListener(NotificationListener listener,
			NotificationFilter filter, Object handback) throws IllegalArgumentException {
		emitter.addNotificationListener(listener, filter, handback);
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		return emitter.getNotificationInfo();
	}

	/**
	 * Passes the type and source on unchanged, so the source listeners see is whatever the caller
	 * gives, not necessarily this panel.
	 */
	public void notifyListeners(String notificationType, Object notificationSource) {
		emitter.notifyListeners(notificationType, notificationSource);
	}

	public void removeNotificationListener(NotificationListener listener,
			NotificationFilter filter, Object handback) throws ListenerNotFoundException {
		emitter.removeNotificationListener(listener, filter, handback);
	}

	/**
	 * The single-argument form is also passed to the emitter, which decides which registrations of
	 * that listener it removes.
	 */
	public void removeNotificationListener(NotificationListener listener)
			throws ListenerNotFoundException {
		emitter.removeNotificationListener(listener);
	}
}
