/*
 * Builds the main window's toolbar and keeps its run controls in step with execution state. Run,
 * pause and clear send their commands to the document window's execution schedule controller,
 * while the two script toggles and the trace check box send theirs to the document window itself.
 * The constructor must fetch both targets before the buttons are built, since each create method
 * registers one of them as its listener. The controller then flips the run and pause buttons
 * through the public setters and writes progress into the public labels.
 */
package aos.gui.controller;

import aos.gui.icons.IconLocator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class OPNetToolBar extends JToolBar implements ActionListener {

   static Logger GLogger = Logger.getLogger(OPNetToolBar.class);

   private static final String RUN_ICON_STRING = "media-playback-start.png";

   private static final String PAUSE_ICON_STRING = "process-pause.png";

   private static final String STOP_ICON_STRING = "process-stop.png";

   private static final String CLEAR_ICON_STRING = "image-x-generic.png";

   /**
    * Created once in initialize; the setters below change the run and pause buttons in place
    * rather than replacing them.
    */
   private JButton runButton, clearButton;

   private JToggleButton pauseButton;

   private JToggleButton gScriptButton;

   private JToggleButton pScriptButton;

   private JCheckBox keepTraceCheckBox;

   /**
    * Public so the execution side can update them directly; together they read as "0 of 0 tasks
    * completed at time 0" until it does.
    */
   public JLabel rIndicator;

   public JLabel runningJobCountLabel;

   public JLabel scheduledJobCountLabel;

   public JLabel timeStepLable;

   private static final Dimension SEP_SPACE = new Dimension(10, 4);

   /**
    * Both stay null when the no-arg constructor is used.
    */
   private OPNetDocumentWindow dw;

   /**
    * Listener for the run, pause and clear buttons, taken from the document window before
    * initialize runs.
    */
   private ExecutionScheduleController ec;

   /**
    * The add order here fixes the left-to-right order on the bar, so the controls come first, then
    * the script toggles and trace box, then the status labels.
    */
   private void initialize() {
      // Make a BUTTON, add an ACTION LISTENER to it, then add to the toolbar
      setFloatable(true);
      setName("Main Application's Tool Bar");
      setRollover(true);

      runButton = createRunButton();
      pauseButton = createPauseButton();
      clearButton = createClearButton();
      gScriptButton = createGlobalScriptButton();
      pScriptButton = createPythonScriptButton();
      keepTraceCheckBox = createKeepTraceButton();

      // Add Buttons to the toolbar
      add(runButton);
      add(pauseButton);
      add(clearButton);
      addSeparator(SEP_SPACE);
      add(gScriptButton);
      add(pScriptButton);
      add(keepTraceCheckBox);

      // Indicator
      rIndicator = new JLabel(IconLocator.getIcon(RUN_ICON_STRING));
      runningJobCountLabel = new JLabel("0");
      scheduledJobCountLabel = new JLabel("0");
      timeStepLable = new JLabel("0");

      addSeparator(SEP_SPACE);

      add(rIndicator);

      addSeparator(SEP_SPACE);
      add(runningJobCountLabel);
      add(new JLabel(" of "));
      add(scheduledJobCountLabel);
      add(new JLabel("  tasks completed at time  "));
      add(timeStepLable);

   }

   /**
    * dw and ec are assigned before initialize because the create methods pass them to
    * addActionListener; reversing the order would build the buttons with no listeners. The log
    * level set here applies to the class's shared static logger.
    */
   public OPNetToolBar(OPNetDocumentWindow docWindow) {

      GLogger.setLevel(Level.INFO);
      dw = docWindow;
      ec = dw.getExecutionController();

      initialize();
   }

   /**
    * Used by the standalone test frame; dw and ec are never set, so the buttons have no document
    * window or controller behind them.
    */
   public OPNetToolBar() {
      initialize();

      GLogger.setLevel(Level.INFO);
   }

   /**
    * Only logs the command at info level.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();

      GLogger.info(cmd + " clicked\n");
   }

   private JButton createRunButton() {

      JButton runButton = new JButton("Run ");
      runButton.setIcon(IconLocator.getIcon(RUN_ICON_STRING));
      runButton.setToolTipText("Run the Meta Model");
      runButton.setActionCommand(ExecutionScheduleController.COMMAND_RUN);
      runButton.addActionListener(ec);

      return runButton;
   }

   /**
    * Turns the one button into a run/stop toggle by swapping its icon, label and action command,
    * so the controller sees COMMAND_STOP on the next click while running and COMMAND_RUN
    * otherwise. The null check covers calls made before initialize has built the button.
    */
   public void setRunButtonState(boolean isRunning) {

      if (runButton != null) {
         if (isRunning) {
            runButton.setIcon(IconLocator.getIcon(STOP_ICON_STRING));
            runButton.setText("Stop");
            runButton.setToolTipText("Stop the Meta Model");
            runButton.setActionCommand(ExecutionScheduleController.COMMAND_STOP);
         } else {
            runButton.setIcon(IconLocator.getIcon(RUN_ICON_STRING));
            runButton.setText("Run ");
            runButton.setToolTipText("Run the Meta Model");
            runButton.setActionCommand(ExecutionScheduleController.COMMAND_RUN);
         }
      }
   }

   private JToggleButton createPauseButton() {

      JToggleButton pauseButton = new JToggleButton("Pause");
      pauseButton.setIcon(IconLocator.getIcon(PAUSE_ICON_STRING));
      pauseButton.setToolTipText("Pause the Meta Model Execution");
      pauseButton.setActionCommand(ExecutionScheduleController.COMMAND_PAUSE);
      pauseButton.addActionListener(ec);

      // Starts disabled; setPauseButtonEnabled enables it when there is a run to pause.
      pauseButton.setEnabled(false);

      return pauseButton;
   }

   public void setPauseButtonEnabled(boolean enabled) {

      if (pauseButton != null) {
         pauseButton.setEnabled(enabled);
      }
   }

   /**
    * Keeps the selected state and the command in agreement: selected means the next click sends
    * COMMAND_RESUME, unselected means COMMAND_PAUSE.
    */
   public void setPauseButtonSelected(boolean selected) {

      if (pauseButton != null) {
         pauseButton.setSelected(selected);
         if (selected) {
            pauseButton.setToolTipText("Resume the Meta Model Execution");
            pauseButton.setActionCommand(ExecutionScheduleController.COMMAND_RESUME);
         } else {
            pauseButton.setToolTipText("Pause the Meta Model Execution");
            pauseButton.setActionCommand(ExecutionScheduleController.COMMAND_PAUSE);
         }
      }
   }

   private JButton createClearButton() {

      JButton clearButton = new JButton("Clear");
      clearButton.setIcon(IconLocator.getIcon(CLEAR_ICON_STRING));
      clearButton.setToolTipText("Clear all tokens generated by the Meta Model");
      clearButton.setActionCommand(ExecutionScheduleController.COMMAND_CLEAR);
      clearButton.addActionListener(ec);

      return clearButton;
   }

   /**
    * The document window reads this button's selected state when handling
    * COMMAND_OPEN_GLOBALSCRIPT to show or hide the global script window, and it also clears the
    * selection when that window is closed.
    */
   private JToggleButton createGlobalScriptButton() {
      JToggleButton scriptButton = new JToggleButton("Global Script");
      scriptButton.setIcon(IconLocator.getIcon("global-script-22-22.png"));
      scriptButton.setToolTipText("Open the Globalscript editing panel");
      scriptButton.setActionCommand(OPNetDocumentWindow.COMMAND_OPEN_GLOBALSCRIPT);
      scriptButton.addActionListener(dw);

      return scriptButton;
   }

   /**
    * Works like the global script toggle but drives the Jython script window through
    * COMMAND_OPEN_JYTHONSCRIPT.
    */
   private JToggleButton createPythonScriptButton() {
      JToggleButton scriptButton = new JToggleButton("Jython Script");
      scriptButton.setIcon(IconLocator.getIcon("jython-script-22-22.png"));
      scriptButton.setToolTipText("Open the Jythonscript editing panel");
      scriptButton.setActionCommand(OPNetDocumentWindow.COMMAND_OPEN_JYTHONSCRIPT);
      scriptButton.addActionListener(dw);

      return scriptButton;
   }

   /**************************************************************************
    * create the Check Box to select "keepTrace" or not.
    * 
    * @return kTraceBox
    */
   private JCheckBox createKeepTraceButton() {
      // The document window casts this event's source to JCheckBox and passes its selected state
      // to the controller's setTraceable.
      JCheckBox kTraceBox = new JCheckBox("Keep Token Trace");
      kTraceBox.setToolTipText("Keep traces in tokens or not");
      kTraceBox.setActionCommand(OPNetDocumentWindow.COMMAND_CHANGE_TOKEN_TRACEABILITY);
      kTraceBox.addActionListener(dw);

      return kTraceBox;
   }

   /**
    * The document window reads these toggles when it builds each script window, so the window's
    * starting visibility follows the button.
    */
   public JToggleButton getGlobalScriptButton() {
      return gScriptButton;
   }

   public JToggleButton getPythonScriptButton() {
      return pScriptButton;
   }

   /** Create the GUI and show it. */
   public static void createAndShowGUI() {

      // Built with the no-arg constructor, so this frame shows only the layout, and clicks are not
      // wired to any controller.
      OPNetToolBar tb = new OPNetToolBar();

      // Create top-level window
      JFrame testFrame = new JFrame("OPN Tool Bar Test");
      testFrame.setSize(new Dimension(450, 130));
      testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      // Add the toolbar panel to the content pane
      testFrame.add(tb, BorderLayout.PAGE_START);

      JTextArea textArea = new JTextArea(5, 30);
      testFrame.add(textArea, BorderLayout.CENTER);
      testFrame.setVisible(true);
   }

   /**
    * The frame is created through invokeLater so the Swing components are built on the event
    * dispatch thread.
    */
   public static void main(String[] args) throws Exception {
      // Schedule the creation of the GUI
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            OPNetToolBar.createAndShowGUI();
         }
      });
   }

}
