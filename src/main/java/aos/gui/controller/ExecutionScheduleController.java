/*
 * Runs an OPNet from tool bar commands through three states: STOPPED, RUNNING and PAUSED. Run
 * takes a scheduler from TimedTokenScheduler.getInstance, hands the net to the extra controller,
 * and starts a timer that copies scheduler counters into the tool bar. Pause, Resume, Stop and
 * Clear act on that same scheduler, and a finish notification from the extra controller ends the
 * run through stopExecution. setOPNetToolBar must be called before any Run, Pause or Resume
 * command, because those paths use toolBar without a null check. setExecutableOPN must be called
 * before Run, or Run is ignored.
 */
package aos.gui.controller;

import aos.gui.controller.extra.ExtraController;
import aos.gui.icons.IconLocator;
import aos.lang.opn.OPNet;
import aos.notification.DefaultOPNNotificationEmitter;
import aos.scheduler.TimedTokenScheduler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.Timer;

public class ExecutionScheduleController
    extends DefaultOPNNotificationEmitter
    implements ActionListener, NotificationListener
{

    public static final String COMMAND_STOP = "Stop";

    public static final String COMMAND_CLEAR = "Clear";

    public static final String COMMAND_RUN = "Run";

    public static final String COMMAND_PAUSE = "Pause";

    public static final String COMMAND_RESUME = "Resume";

    public static final String OPN_CHANGED = "OPN changed";

    private enum State {
        RUNNING, PAUSED, STOPPED
    }

    /**
     * The run starts here. Only Run moves it out of STOPPED, and stopExecution always puts it
     * back.
     */
    private State state = State.STOPPED;

    private OPNetToolBar toolBar;

    private OPNet executableOPN = null;

    private TimedTokenScheduler tkScheduler;

    private StatusUpdater statusUpdater;

    private ImageIcon[] icons;
    
    /**
     * Read only when a scheduler is obtained, so a change made during a run applies from the next
     * Run.
     */
    private boolean traceable = false;

    private ExtraController extraController;

    public ExecutionScheduleController(ExtraController extraController)
    {
        this.extraController = extraController;
        // With no filter and no handback, every notification from the extra controller reaches
        // handleNotification, which acts only on the scheduler-finished type.
        extraController.addNotificationListener(this, null, null);
        toolBar = null;
        // Loads eight frames, Process-Spin0.png through Process-Spin7.png, by index.
        icons = new ImageIcon[8];
        for (int i = 0; i < 8; i++) {
            icons[i] = IconLocator.getIcon("Process-Spin" + i + ".png");
        }
    }

    public void setOPNetToolBar(OPNetToolBar toolBar)
    {
        this.toolBar = toolBar;
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getActionCommand().equals(COMMAND_RUN)) {
            // A second Run while running or paused does nothing, and so does Run with no net set.
            if (state == State.STOPPED && executableOPN != null) {
                state = State.RUNNING;
                toolBar.setPauseButtonEnabled(true);
                toolBar.setRunButtonState(true);

                // create a new scheduler to run,
                notifyListeners(TimedTokenScheduler.NEW_SCHEDULER_EVENT, this);
                tkScheduler = getNewScheduler();
                extraController.actionOnOPNet(executableOPN);

                // Created once and reused for every later run; start restarts the same Swing
                // timer.
                if (statusUpdater == null) {
                    statusUpdater = new StatusUpdater();
                }
                statusUpdater.start();
            }
        } else if (event.getActionCommand().equals(COMMAND_PAUSE)) {
            if (state == State.RUNNING) {
                state = State.PAUSED;
                toolBar.setPauseButtonSelected(true);
                tkScheduler.pauseScheduler();
                // Waits at most 200 ms, so that the final counters written by statusUpdater.stop
                // are read after the scheduler has had time to halt.
                try {
                    tkScheduler.join(200);
                } catch (InterruptedException e) {/* ignored */
                }
                statusUpdater.stop();
            }
        } else if (event.getActionCommand().equals(COMMAND_RESUME)) {
            if (state == State.PAUSED) {
                state = State.RUNNING;
                toolBar.setPauseButtonSelected(false);
                // Resumes the same scheduler, so counters continue from where Pause left them.
                tkScheduler.resumeScheduler();
                statusUpdater.start();
            }
        } else if (event.getActionCommand().equals(COMMAND_STOP)) {
            stopExecution();
        } else if (event.getActionCommand().equals(COMMAND_CLEAR)) {
            // Clear is a Stop followed by a new-scheduler event, letting listeners reset what the
            // last run left behind.
            stopExecution();
            notifyListeners(TimedTokenScheduler.NEW_SCHEDULER_EVENT, this);
        }
    }

    /**
     * Works even before any Run, since null checks skip the scheduler and updater. It is called by
     * Stop, Clear and the finish notification. The tool bar buttons are reset only when a tool bar
     * is set.
     */
    public void stopExecution()
    {
        if (tkScheduler != null) {
            tkScheduler.stopScheduler();
            try {
                tkScheduler.join(200);
            } catch (InterruptedException e) {/* ignored */
            }
        }
        if (statusUpdater != null) {
            statusUpdater.stop();
        }
        state = State.STOPPED;
        if (toolBar != null) {
            toolBar.setRunButtonState(false);
            toolBar.setPauseButtonEnabled(false);
            toolBar.setPauseButtonSelected(false);
        }
    }

    private TimedTokenScheduler getNewScheduler()
    {
        // This controller becomes the scheduler's emitter, so the scheduler's notifications go out
        // through its listeners.
        TimedTokenScheduler tkScheduler = TimedTokenScheduler.getInstance();
        tkScheduler.setNotificationEmitter(this);
        // Keep Token Trace applies to the run about to start.
        tkScheduler.setTraceable(traceable);
        return tkScheduler;
    }

    public OPNet getExecutableOPN()
    {
        return executableOPN;
    }

    public void setExecutableOPN(OPNet executableOPN)
    {
        this.executableOPN = executableOPN;
        notifyListeners(OPN_CHANGED, this);
    }
    
    public boolean isTraceable() {
    	return traceable;
    }
    
    public void setTraceable(boolean traceable) {
    	this.traceable = traceable;
    }

	/* (non-Javadoc)
	 * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
	 */
	public void handleNotification(Notification notification, Object handback) {
		String type = notification.getType();
		// Any other notification type is ignored.
		if(TimedTokenScheduler.SCHEDULER_FINISHED_EVENT.equals(type)){
			stopExecution();
		}
	}

    /**
     * A Swing timer calls update every 100 ms while running, advancing the spinner icon and
     * refreshing the three counters.
     */
    private class StatusUpdater implements ActionListener
    {

        private final int UPDATE_DELAY = 100;

        private int spin = 0;

        private Icon[] icons = new Icon[8];

        private Timer timer;

        public StatusUpdater()
        {

            for (int i = 0; i < 8; i++) {
                icons[i] = IconLocator.getIcon("Process-Spin" + i + ".png");
            }
            timer = new Timer(UPDATE_DELAY, this);
        }

        public void start()
        {
            timer.start();
        }

        public void stop()
        {
            // The timer is stopped first, so no later tick overwrites the final values written
            // below.
            timer.stop();
            // update all tickers before stopping
            toolBar.runningJobCountLabel.setText(Long.toString(tkScheduler
                    .getCompletedTaskCount()));
            toolBar.scheduledJobCountLabel.setText(Long.toString(tkScheduler
                    .getTotalTaskCount()));
            toolBar.timeStepLable.setText(Long.toString(tkScheduler
                    .getCurrentTime()));

            // When current and completed task counts match, the indicator returns to the play
            // icon. Otherwise it keeps the last spinner frame, as after pausing with tasks still
            // pending.
            if (tkScheduler.getCurrentTaskCount() == tkScheduler
                    .getCompletedTaskCount()) {
                toolBar.rIndicator.setIcon(IconLocator
                        .getIcon("media-playback-start.png"));
            }
        }

        public void update()
        {
            spin++;
            // Cycles the index through 0 to 7; after frame 7, 8 % 8 gives 0.
            spin %= 8;
            toolBar.runningJobCountLabel.setText(Long.toString(tkScheduler
                    .getCompletedTaskCount()));
            toolBar.scheduledJobCountLabel.setText(Long.toString(tkScheduler
                    .getTotalTaskCount()));
            toolBar.timeStepLable.setText(Long.toString(tkScheduler
                    .getCurrentTime()));
            toolBar.rIndicator.setIcon(icons[spin]);
        }

        public void actionPerformed(ActionEvent event)
        {
            update();
        }
    }

}
