/*
 * Runs an OPNet on the shared TimedTokenScheduler instance, first making itself the scheduler's
 * notification emitter so that events from the run go out through this object.
 */
package aos.gui.controller.extra;

import aos.lang.opn.OPNet;
import aos.notification.DefaultOPNNotificationEmitter;
import aos.scheduler.TimedTokenScheduler;

public class ExtraControllerImpl extends DefaultOPNNotificationEmitter implements ExtraController {
    @Override
    public void actionOnOPNet(OPNet aNet) {
        TimedTokenScheduler aTimer = TimedTokenScheduler.getInstance();
        aTimer.setNotificationEmitter(this);
        aTimer.execute(aNet);

    }
}
