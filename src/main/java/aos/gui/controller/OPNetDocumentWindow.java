package aos.gui.controller;

import aos.gui.controller.extra.ExtraController;
import aos.gui.controller.extra.ExtraControllerImpl;
import aos.gui.graph.EdgeDelegate;
import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.ObjectDelegate;
import aos.gui.graph.ProcessDelegate;
import aos.gui.jung.OPNetLayoutFactory;
import aos.gui.jung.OPNetSelectionComboBox;
import aos.gui.jung.OPNetVisualizationViewer;
import aos.gui.jung.mouse.OPNetEditingPopupMousePlugin;
import aos.gui.opn.EdgeEditingPanel;
import aos.gui.opn.ObjectEditingPanel;
import aos.gui.opn.ProcessEditingPanel;
import aos.gui.opn.ScriptEditingPanel;
import aos.gui.token.TokenListPanel;
import aos.lang.opn.OPNet;
import aos.lang.opn.OPNetModelFactory;

import edu.uci.ics.jung.visualization.AbstractLayout;
import edu.uci.ics.jung.visualization.GraphZoomScrollPane;
import edu.uci.ics.jung.visualization.Layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * Main editor frame. It handles menu items, the toolbar's script toggles and the trace check box,
 * and it repaints the graph when an editing panel sends a notification.
 */
public class OPNetDocumentWindow extends JFrame implements ActionListener,
      NotificationListener {

   static Logger GLogger = Logger.getLogger(OPNetDocumentWindow.class);

   public static Dimension PREFERRED_SIZE = new Dimension(700, 500);

   public static final String COMMAND_OPEN_GLOBALSCRIPT = "OPEN_GLOBALSCRIPT";

   public static final String COMMAND_OPEN_JYTHONSCRIPT = "OPEN_JYTHONSCRIPT";

   public static final String COMMAND_CHANGE_TOKEN_TRACEABILITY = "TOKEN_TRACEABILITY";

   static ApplicationController ac = ApplicationController.getMainController();

   static int untitledCounter = 0;

   private Window globalScriptWindow;

   private Window pythonScriptWindow;

   private OPNetSelectionComboBox graph_chooser;

   /**
    * Static, so it is shared by every instance. Building a second window replaces the viewer,
    * toolbar and working graph for the first one too.
    */
   public static OPNetVisualizationViewer opNetViewer;

   public static OPNetToolBar tb;

   /**
    * Starts as the viewer's empty net, so the canvas and the working net are one net before any
    * document is selected.
    */
   public static OPNetDelegate workingGraph = OPNetVisualizationViewer.EMPTY_GRAPH;

   private ExecutionScheduleController executionController;

   /**
    * Stays null until the first switch. setSelectedDocKey then stores the current net under an
    * "IN_MEMORY:" key.
    */
   private String selectedDocKey = null;

   private ExtraController extraController = new ExtraControllerImpl();

   /**
    * no-arg constructor
    * 
    * @throws Exception
    */
   public OPNetDocumentWindow() throws Exception {
      this("Language Editor");
   }

   /**
    * parameterized constructor
    * 
    * @param windowTitle
    * @throws Exception
    */
   public OPNetDocumentWindow(String windowTitle) throws Exception {
      super(windowTitle);

      initialize();
   }

   /**
    * contains common initialization lines
    * 
    * @throws Exception
    */
   private void initialize() throws Exception {

      setVisible(false);

      // Register this towards the executionController so that token positions
      // would be notified
      ApplicationController ac = ApplicationController.getMainController();
      // The first getExecutionController() call creates the controller lazily. It must exist
      // before the toolbar is built, because the toolbar wires its buttons to it.
      getExecutionController().addNotificationListener(ac, null, null);

      JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new BorderLayout());
      setContentPane(contentPanel);
      // Runs before the toolbar is created because it assigns opNetViewer and graph_chooser. The
      // toolbar then takes PAGE_START, and the split pane created here takes CENTER.
      createGUI(contentPanel);

      WindowMenuBar aMenuBar = new WindowMenuBar(this);
      setJMenuBar(aMenuBar);

      tb = new OPNetToolBar(this);
      add(tb, BorderLayout.PAGE_START);
      // Hands the toolbar to the controller. The controller is the listener on the run, pause and
      // clear buttons.
      getExecutionController().setOPNetToolBar(tb);

      NetVisualizationToolBar netTB = new NetVisualizationToolBar(this);
      add(netTB, BorderLayout.PAGE_END);

      setSize(PREFERRED_SIZE);
      setVisible(true);

      this.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            // Closing the main window exits the JVM with status 0.
            System.exit(0);
         }
      });

      // pack() sizes the frame from its components' preferred sizes, which replaces the size set
      // above.
      pack();
      // Runs last, after tb is assigned, so the script windows' initial visibility follows the
      // toolbar toggles.
      createScriptWindows();
   }

   public OPNetVisualizationViewer getOpNetViewer() {
      return opNetViewer;
   }

   private void createGUI(Container windowPane) throws Exception {

      windowPane.setBackground(Color.WHITE);
      windowPane.setLayout(new BorderLayout());

      JPanel lhsPanel = new JPanel();
      lhsPanel.setLayout(new BorderLayout());

      // ************ Instantiate operational net drawing canvas
      // Create the viewer/visualizationViewer
      opNetViewer = new OPNetVisualizationViewer();
      setWorkingGraph((OPNetDelegate) opNetViewer.getGraphLayout().getGraph());
      GraphZoomScrollPane graphingPanel = new GraphZoomScrollPane(opNetViewer);

      graphingPanel.getVerticalScrollBar().setVisible(false);
      graphingPanel.getHorizontalScrollBar().setVisible(false);

      // Now add the graph into the Left-hand-side panel
      lhsPanel.add(graphingPanel, BorderLayout.CENTER);

      // Create the dropdown combo box

      JPanel control_panel = new JPanel();
      control_panel.setLayout(new GridLayout(1, 1));

      graph_chooser = new OPNetSelectionComboBox(this);
      control_panel.add(graph_chooser, BorderLayout.WEST);

      lhsPanel.add(control_panel, BorderLayout.PAGE_START);

      // ************** Instantiate mainWindow_TokenListPanel at the
      // right-hand-side
      // ************* of the mainWindow
      // The Panel containing Tokens
      JSplitPane aSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      TokenListPanel mainWindow_TokenListPanel = new TokenListPanel(null);
      mainWindow_TokenListPanel.setOpaque(true);

      // Add them to a horizontal-align split panel
      aSplitPane.add(lhsPanel);
      aSplitPane.add(mainWindow_TokenListPanel);
      aSplitPane.resetToPreferredSizes();

      // Register tokenListPanel towards the executionController so that token
      // positions would be notified
      getExecutionController().addNotificationListener(
            mainWindow_TokenListPanel, null, null);

      // The same extraController is passed to the ExecutionScheduleController in
      // getExecutionController(). Its notifications go to the application controller and the token
      // list.
      extraController.addNotificationListener(ApplicationController
            .getMainController(), null, null);

      extraController.addNotificationListener(mainWindow_TokenListPanel, null,
            null);

      windowPane.add(aSplitPane, BorderLayout.CENTER);
   }

   private void createScriptWindows() {

      // The previous windows are kept so their screen positions can be carried over to the rebuilt
      // ones.
      Window oldGScriptWindow = globalScriptWindow;
      Window oldPScriptWindow = pythonScriptWindow;

      OPNet myNet = getWorkingGraph().getOPNet();

      // scriptText stays null when the net has no properties map or no GLOBALSCRIPT entry.
      String scriptText = null;
      Map netProperties = myNet.getProperties();

      // Instantiate and initialize the globalScriptWindow to contain globalscript
      if (netProperties != null && netProperties.get(OPNet.GLOBAL_SCRIPT) != null)
        scriptText = netProperties.get(OPNet.GLOBAL_SCRIPT).toString();

      ScriptEditingPanel globalScriptEditor = new ScriptEditingPanel(this);
      globalScriptEditor.setText(scriptText);
      // With no toolbar yet, tb is null and the window starts hidden.
      globalScriptWindow = ScriptEditingPanel.createGUI(globalScriptEditor, this,
            tb == null ? false : tb.getGlobalScriptButton().isSelected());

      // Add listener to this script window
      globalScriptWindow.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            // Deselects the toggle so the button and the window stay in step. This assumes tb is
            // set by the time the window can be closed.
            tb.getGlobalScriptButton().setSelected(false);
            return;
         }
      });

      // Instantiate and initialize the pythonScriptWindow to contain pythonscript
      scriptText = null;
      if (netProperties != null && netProperties.get(OPNet.JYTHON_SCRIPT) != null)
        scriptText = netProperties.get(OPNet.JYTHON_SCRIPT).toString();

      ScriptEditingPanel pythonScriptEditor = new ScriptEditingPanel(this,
            ScriptEditingPanel.ScriptType.JYTHON_SCRIPT);
      pythonScriptEditor.setText(scriptText);
      pythonScriptWindow = ScriptEditingPanel.createGUI(pythonScriptEditor, this,
            tb == null ? false : tb.getPythonScriptButton().isSelected());

      // Add listener to this script window
      pythonScriptWindow.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            tb.getPythonScriptButton().setSelected(false);
            return;
         }
      });

      // If the pythonWindow or gScriptWindow were previously created,
      // then we need to copy their location, then DISPOSE them
      if (oldGScriptWindow != null) {
         // A window's location can still be read after dispose(), so the new window opens where
         // the old one was.
         oldGScriptWindow.dispose();
         globalScriptWindow.setLocation(oldGScriptWindow.getLocation());
      }
      if (oldPScriptWindow != null) {
         oldPScriptWindow.dispose();
         pythonScriptWindow.setLocation(oldPScriptWindow.getLocation());
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent )
    * 
    * Handle the menu items, the script toggles and the token trace check box
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      String cmd = event.getActionCommand();

      // Menu commands are matched by their exact action command text.
      if (event.getSource() instanceof JMenuItem) {

         // Handle menu items
         if (cmd.equals("Exit")) {
            System.exit(0);
         } else if (cmd.equals("Open")) {
            OPNet aNet = null;

            try {
               // On a load failure aNet stays null, a dialog is shown, and the current document is
               // left unchanged.
               aNet = ResourceController.openOPNetFromResource();
            } catch (OPNLoadingException e) {
               JOptionPane.showMessageDialog(this,
                     "Failed to load file. The file content might have been corrupt."
                           + "\nMessage: " + e.getMessage());
            }

            if (aNet != null) {
               String aKey = aNet.getName();
               ac.addOPNet(aKey, aNet);
               graph_chooser.refreshWithNewSelection(aKey);
            }
         } else if (cmd.startsWith(WindowMenuBar.COMMAND_LOAD_SAMPLE)) {
            // Only the prefix is stripped, so "LOAD SAMPLEdemo.opn" gives "demo.opn". No separator
            // is trimmed.
            String fileName = cmd.substring(WindowMenuBar.COMMAND_LOAD_SAMPLE.length());
            ac.getOPNet(fileName);
            graph_chooser.refreshWithNewSelection(fileName);
         } else if (cmd.equals("Save")) {
            // Always track the changes to the vertex locations, then save
            OPNet aNet = getWorkingGraph().getOPNet();
            try {
               // Vertex positions are written into the model first, so the saved file matches the
               // current drawing. A failure is shown in a dialog.
               opNetViewer.storeCurrentVertexLocations();
               ResourceController.saveOPNetToFile(aNet, getSelectedDocKey());
            } catch (Exception e) {
               e.printStackTrace();
               JOptionPane.showMessageDialog(this, "Failed to save file.\nMessage: " + e.getMessage());
            }
         } else if (cmd.equals("Save As")) {
            OPNet aNet = getWorkingGraph().getOPNet();
            opNetViewer.storeCurrentVertexLocations();
            String aKey = ResourceController
                  .saveOPNetToUserSpecifiedFileLocation(aNet);
            // The net is registered only when a non-null key comes back.
            if (aKey != null) {
               ac.addOPNet(aKey, aNet);
               graph_chooser.refreshWithNewSelection(aKey);
            }
         } else if (cmd.equals(WindowMenuBar.COMMAND_NEW)) {
            // The counter is static and never decremented, so untitled numbers are never reused.
            // The first New gives "Untitled OPN Graph 1".
            untitledCounter++;
            OPNet aNet = OPNetModelFactory.createEmptyOPNet();
            String aKey = "Untitled OPN Graph "
                  + Integer.toString(untitledCounter);
            ac.addOPNet(aKey, aNet);
            // The name equals the key, which lets Close find the entry through aNet.getName().
            aNet.setName(aKey);
            graph_chooser.refreshWithNewSelection(aKey);
            opNetViewer.storeCurrentVertexLocations();
         } else if (cmd.equals("Close")) {
            OPNet aNet = getWorkingGraph().getOPNet();
            String aKey = "";

            if (aNet != null) {
               aKey = aNet.getName();
            }

            // A net whose name is null is refused. When there is no net at all, the key stays "".
            if (aKey == null) {
               JOptionPane.showMessageDialog(this,
                     "You cannot close this OPN file.");
               return;
            }

            ApplicationController appControl = ApplicationController
                  .getMainController();
            appControl.removeOPNet(aKey);

            // This block of code is just to trigger the rendering of another
            // OPN from the list of previously loaded OPNs.
            graph_chooser.action = "close";
            // Another document is selected before the closed key is removed from the chooser, or a
            // new net when no other is open. The chooser's action is set to "close" first.
            Object other = null;
            for (int i = 0; other == null && i < graph_chooser.getItemCount(); i++) {
               if (!aKey.equals(graph_chooser.getItemAt(i))) other = graph_chooser.getItemAt(i);
            }
            if (other == null) {
               actionPerformed(new ActionEvent(event.getSource(), event.getID(), WindowMenuBar.COMMAND_NEW));
            } else {
               graph_chooser.refreshWithNewSelection(other.toString());
            }
            graph_chooser.removeItem(aKey);

         } else {

            GLogger.warn("Something is acting.."
                  + event.getSource());
         }
      }

      else if (event.getSource() instanceof OPNet) {

         // Execution is stopped before the net is written out.
         executionController.stopExecution();

         // Save OPNet Objects into OPN files
         OPNet aNet = (OPNet) event.getSource();
         String aKey = ResourceController.saveOPNetToUserSpecifiedFileLocation(
               aNet);

         if (aKey != null) {
            ac.addOPNet(aKey, aNet);
            graph_chooser.refreshWithNewSelection(aKey);
         }
      }

      else if (cmd.equals(COMMAND_OPEN_GLOBALSCRIPT)) {
         toggleGlobalScriptEditingPanel();
      }

      else if (cmd.equals(COMMAND_OPEN_JYTHONSCRIPT)) {
         toggleJythonScriptEditingPanel();
      }

      else if (event.getSource() instanceof JButton) {
         GLogger.info(cmd);
      }

      else if (cmd.equals(COMMAND_CHANGE_TOKEN_TRACEABILITY)) {
         // The source is cast to JCheckBox. The toolbar sets this command only on its trace check
         // box.
         JCheckBox aCheckBox = (JCheckBox) event.getSource();
         if (aCheckBox.isSelected()) {
            executionController.setTraceable(true);
         } else {
            executionController.setTraceable(false);
         }
      }

   }

   public String getSelectedDocKey() {
      return selectedDocKey;
   }

   /**
    * Switches the displayed OPNet to the one stored under the given key. A key
    * ending in "close" marks that the current document was closed, so it is
    * not stored back before switching.
    * 
    * @param selectedResource
    */
   public void setSelectedDocKey(String selectedResource) {
      // A key ending in "close" that is not the chooser's own selection counts as a close, and the
      // suffix is removed: "demo.opnclose" becomes "demo.opn". The closed net is then not stored
      // back.
      boolean isClose = false;
      // Check whether the resource is specified the user intend to close the
      // document
      if (selectedResource.endsWith("close")
            && !selectedResource.equals(graph_chooser.getSelectedItem())) {
         isClose = true;
         selectedResource = selectedResource.substring(0,
               selectedResource.length() - "close".length());
      }

      // Store the current OPN doc before switching to another one
      if (!isClose) {
         OPNet aNet = getWorkingGraph().getOPNet();
         // On the first switch the net is stored under "IN_MEMORY:" plus its name, e.g.
         // "IN_MEMORY:Untitled OPN Graph 1".
         if (selectedDocKey == null) {
            // We have nothing to store
            selectedDocKey = new String("IN_MEMORY:" + aNet.getName());
         }
         // Stores the working net back under its current key so edits survive switching away from
         // it.
         ac.addOPNet(selectedDocKey, aNet);
         opNetViewer.storeCurrentVertexLocations();
      }
      // Set the final document key for current OPNet on focus
      selectedDocKey = selectedResource;

      modelContentChanged();
   }

   /**
    * triggered when the <code>selectedDocKey</code> changed either by perspective
    * selection (e.g. OPNetSelectionComboBox) or by Main Menu (File -> Open).
    * 
    */
   private void modelContentChanged() {

      // Execution is stopped and tokens are cleared before the net is replaced, so tokens from the
      // old net are not shown on the new one.
      getExecutionController().stopExecution();
      ac.clearTokenCollection();

      OPNet aNet = ac.getOPNet(selectedDocKey);
      setWorkingGraph(new OPNetDelegate(aNet));
      getExecutionController().setExecutableOPN(workingGraph.getOPNet());

      // The new layout keeps the same class as the viewer's current layout.
      Class layoutC = opNetViewer.getGraphLayout().getClass();
      Layout l = OPNetLayoutFactory.createLayoutObject(layoutC, getWorkingGraph());

      // Begin drawing of the new graph now.
      opNetViewer.stop();
      opNetViewer.setGraphLayout((AbstractLayout) l);
      opNetViewer.restart();
      opNetViewer.updateGraph();

      // Rebuilt so the script editors show the new net's scripts. The old windows are disposed,
      // and their positions are kept.
      createScriptWindows();

      OPNetEditingPopupMousePlugin.FitToCenterAction.fitToCenter(opNetViewer);
   }

   /**
    * Created on first use. setExecutionController replaces the reference only; the toolbar buttons
    * and listeners stay wired to whichever controller existed when they were built.
    */
   public ExecutionScheduleController getExecutionController() {
      if (executionController == null) {
         executionController = new ExecutionScheduleController(extraController);
      }
      return executionController;
   }

   public void setExecutionController(
         ExecutionScheduleController executionController) {
      this.executionController = executionController;
   }

   /**
    * Shows or hides the global script window to follow the state of the
    * toolbar's global script button.
    */
   private void toggleGlobalScriptEditingPanel() {

      // The button's selected state decides the outcome. The window changes only when its
      // visibility differs from the button.
      if (tb.getGlobalScriptButton().isSelected()
            && !globalScriptWindow.isVisible()) {
         globalScriptWindow.setVisible(true);
         globalScriptWindow.requestFocus();
      } else if (!tb.getGlobalScriptButton().isSelected()
            && globalScriptWindow.isVisible()) {
         globalScriptWindow.setVisible(false);
      }
   }

   private void toggleJythonScriptEditingPanel() {
      if (tb.getPythonScriptButton().isSelected()
            && !pythonScriptWindow.isVisible()) {
         pythonScriptWindow.setVisible(true);
         pythonScriptWindow.requestFocus();
      } else if (!tb.getPythonScriptButton().isSelected()
            && pythonScriptWindow.isVisible()) {
         pythonScriptWindow.setVisible(false);
      }
   }

   /**
    * Creates a TreeMap when the net has no properties. The value goes under "GLOBALSCRIPT", the
    * key createScriptWindows reads.
    */
   public void commitGlobalScriptToOPNet(String scriptText) {
      OPNet myNet = getWorkingGraph().getOPNet();

      Map<String, Object> netProperties = myNet.getProperties();
      if (netProperties == null) {
         netProperties = new TreeMap<String, Object>();
         myNet.setProperties(netProperties);
      }
      netProperties.put(OPNet.GLOBAL_SCRIPT, scriptText);
   }

   public void commitJythonScriptToOPNet(String scriptText) {
      OPNet myNet = getWorkingGraph().getOPNet();
      Map<String, Object> netProperties = myNet.getProperties();
      if (netProperties == null) {
         netProperties = new TreeMap<String, Object>();
         myNet.setProperties(netProperties);
      }
      // Stored under "JYTHONSCRIPT", the key createScriptWindows reads for the Jython editor.
      netProperties.put(OPNet.JYTHON_SCRIPT, scriptText);
   }

   /**
    * This window registers for the panel's notifications so edits can trigger a repaint.
    */
   public void showProcessEditingPanel(ProcessDelegate aProc) {

      JFrame aFrame = ProcessEditingPanel.createAndShowGUI(aProc, this);
      ((ProcessEditingPanel) aFrame.getContentPane())
            .addNotificationListener(this, null, null);
   }

   public void showObjectEditingPanel(ObjectDelegate anObj) {
      JFrame aFrame = ObjectEditingPanel.createAndShowGUI(anObj, this);
      ((ObjectEditingPanel) aFrame.getContentPane())
            .addNotificationListener(this, null, null);
   }

   public void showEdgeEditingPanel(EdgeDelegate anObj) {
      JFrame aFrame = EdgeEditingPanel.createAndShowGUI(anObj, this);
      ((EdgeEditingPanel) aFrame.getContentPane()).addNotificationListener(this,
            null, null);
   }

   @Override
   public void handleNotification(Notification notification, Object handback) {

      // Only process and object panels cause a repaint. Edge panel notifications are received but
      // ignored.
      if ((notification.getSource() instanceof ProcessEditingPanel)
            || (notification.getSource() instanceof ObjectEditingPanel)) {
         opNetViewer.repaint();
      }
   }

   /**
    * Registers a token panel for the run's notifications, as the main window's token list is: the
    * scheduler reports token arrivals through the extra controller.
    */
   public void addTokenListener(NotificationListener listener) {
      getExecutionController().addNotificationListener(listener, null, null);
      extraController.addNotificationListener(listener, null, null);
   }

   public OPNetDelegate getWorkingGraph() {
      return workingGraph;
   }

   /**
    * Writes the static field, so the change applies to every instance.
    */
   public void setWorkingGraph(OPNetDelegate workingGraph) {
      OPNetDocumentWindow.workingGraph = workingGraph;
   }
}
