/*
 * Contract for a controller that acts on an OPNet and can emit OPN notifications.
 */
package aos.gui.controller.extra;

import aos.lang.opn.OPNet;
import aos.notification.OPNNotificationEmitter;

public interface ExtraController extends OPNNotificationEmitter {
    void actionOnOPNet(OPNet opNet);
}
