/*
 * Shows one token in three stacked areas: read-only fields for its current place and most recent
 * transition, a zoomable graph of its derived OPN with two export buttons, and a sorted property
 * table fed by TokenStateModel. A token arrives through setToken or, when the panel is built with
 * a TokenListModel, through list selection events. Both paths store it in myToken and call
 * updatePanel, which pushes it to the table model, the text fields and the viewer. The constructor
 * must build every sub-component first, because updatePanel reads tokenStateModel, derivedTknVV
 * and the text-field map. The buttons save either a copy of the derived OPN or a trace net rebuilt
 * from the token's trace.
 */
package aos.gui.token;

import aos.Thing;
import aos.gui.controller.ResourceController;
import aos.gui.opn.SpringUtilities;
import aos.lang.opn.Node;
import aos.lang.opn.OPNet;
import aos.lang.opn.OPNetModelFactory;
import aos.lang.opn.Relationship;
import aos.lang.opn.Token;

import edu.uci.ics.jung.visualization.GraphZoomScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Displays the state of a token: its static properties, its derived OPN
 * as a graph, and its current state in table form.
 */
public class TokenStatePanel
        extends JPanel
        implements ActionListener, ListSelectionListener {

    /**
     * The minimum size and FRAME_LOCATION are used only by the standalone demo window built in
     * createAndShowGUI.
     */
    public static final Dimension MINIMUM_DIMENSION =
            new Dimension(600, 600);
    public static final Dimension DEFAULT_GRAPHVIEW_SIZE =
            new Dimension(200, 300);
    public static final Point FRAME_LOCATION = new Point(400, 100);
    /**
     * Set only by the list-model constructor; while it is null, valueChanged ignores every
     * selection event.
     */
    private TokenListModel tokenListModel;
    private TokenStateModel tokenStateModel;
    private JTable myTable;
    private TokenVisualizationViewer derivedTknVV;
    /**
     * Token on display; null means nothing is shown and both fields read N/A.
     */
    private Token myToken;

    /**
     * Replaces the displayed token and refreshes every view at once; passing null resets the panel
     * to its N/A state.
     */
    public void setToken(Token aToken) {
        this.myToken = aToken;
        updatePanel();
    }

    public Token getToken() {
        return myToken;
    }
    /**
     * 	Labels to identify the JTextFields.
     */
    private String[] labels =
    {
        "Current Object: ",
        "Most Recent Process: "
    };

    /**
     * 	Strings specifying the names of the description fields
     * 	corresponding to the JtextFields.
     */
    private String[] fieldNames =
    {
        "currentPlace",
        "mostRecentTransition"
    };

    /**
     * Maps each entry of fieldNames to its text field. It is filled by createStaticFieldsPanel and
     * read by updatePanel through fieldNames[0] and fieldNames[1]. labels and fieldNames are
     * indexed together, so they must keep the same length and order.
     */
    private Map<String, JTextField> name2TextFieldHash =
            new HashMap<String, JTextField>();

    /**
     * @param aModel the list model the selected tokens are taken from
     */
    public TokenStatePanel(TokenListModel aModel) {
        // Delegating first builds every component, so the list model is stored on a panel that is
        // already complete.
        this();
        tokenListModel = aModel;

    }

    public TokenStatePanel() {
        setLayout(new BorderLayout());
        this.add(createStaticFieldsPanel(), BorderLayout.NORTH);

        // The graph viewer sits above the property table; resetToPreferredSizes places the divider
        // from the two children's preferred sizes.
        JSplitPane aSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        aSplitPane.add(createOPNetVizPanel());
        aSplitPane.add(createPropertiesPanel());
        aSplitPane.resetToPreferredSizes();
        this.add(aSplitPane, BorderLayout.CENTER);
    }

    /**
     * Builds a two-column grid of label and text-field pairs, one row per entry of labels, and
     * records each field under its fieldNames key. The map is cleared first so that a rebuild
     * leaves no fields from an earlier call.
     */
    private JPanel createStaticFieldsPanel() {
        //	Create the panel to layout the static info..........
        name2TextFieldHash.clear();
        int numPairs = labels.length;

        //Create and populate the panel.
        JPanel p = new JPanel(new SpringLayout());
        for (int i = 0; i < numPairs; i++) {
            JLabel l = new JLabel(labels[i], JLabel.TRAILING);
            p.add(l);
            JTextField textField = new JTextField(10);
            textField.setEditable(false);
            l.setLabelFor(textField);
            p.add(textField);
            name2TextFieldHash.put(fieldNames[i], textField);
        }
        //Lay out the panel.
        SpringUtilities.makeCompactGrid(p,
                numPairs, 2, //rows, cols
                6, 6, //initX, initY
                6, 6); //xPad, yPad

        JPanel fieldsPanel = new JPanel(new BorderLayout());
        fieldsPanel.setBorder(BorderFactory.createTitledBorder("Static Properties"));
        fieldsPanel.add(p, BorderLayout.NORTH);

        return fieldsPanel;
    }

    /////////////////////////////////////////////////////////////
    //	Subcomponents

    private JPanel createOPNetVizPanel() {
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        //The graph viewer

        derivedTknVV = new TokenVisualizationViewer();

        //create the scroll
        GraphZoomScrollPane zoomablePanel = new GraphZoomScrollPane(derivedTknVV);
        // Both scroll bars are hidden, leaving panning and zooming to the viewer's transforming
        // mouse.
        zoomablePanel.getHorizontalScrollBar().setVisible(false);
        zoomablePanel.getVerticalScrollBar().setVisible(false);
        zoomablePanel.setBorder(BorderFactory.createTitledBorder("Token history"));
        p.add(zoomablePanel, BorderLayout.CENTER);

        /////////////////////////////////////////////////////
        //Create the buttons to export the token image.

        JPanel buttonPanel = new JPanel();
        // With no explicit action command, each button reports its own label, which
        // actionPerformed tells apart by its ending, Graph or Trace.
        JButton saveTokenGraphBtn = new JButton("Save Token Graph");
        saveTokenGraphBtn.addActionListener(this);
        buttonPanel.add(saveTokenGraphBtn, BorderLayout.WEST);

        JButton saveTokenTraceBtn = new JButton("Save Token Trace");
        saveTokenTraceBtn.addActionListener(this);
        buttonPanel.add(saveTokenTraceBtn, BorderLayout.EAST);

        p.add(buttonPanel, BorderLayout.SOUTH);

        return p;
    }

    private Component createPropertiesPanel() {
        tokenStateModel = new TokenStateModel();
        // The table reads its rows straight from tokenStateModel, which updatePanel refreshes
        // through setToken.
        myTable = new JTable(tokenStateModel);
        myTable.setAutoscrolls(true);

        //Set the widths for the various columns.
        initColumnSizes(myTable);

        //Create the scroll pane and add the table to it.
        JScrollPane scrollpane = new JScrollPane(myTable);
        scrollpane.setPreferredSize(new Dimension(200, 150));
        return scrollpane;
    }

    ////////////////////////////////////////////////////////////////////////////
    //	Event handling

    public void actionPerformed(ActionEvent e) {
        // Used only as the dialog parent when there is no token.
        Component aFrame =
                SwingUtilities.getWindowAncestor(this);

        // Also acts as a null check: without a token, neither export runs.
        if (myToken instanceof Token) {
            if (e.getActionCommand().endsWith("Graph")) {
                //----SAVE TOKEN GRAPH----
                OPNet aNet = constructOPNetFromToken(myToken);
                // The returned key names where the net was saved; a null result shows no
                // confirmation dialog.
                String aKey =
                        ResourceController.saveOPNetToUserSpecifiedFileLocation(aNet);
                if (aKey != null) {
                    JOptionPane.showMessageDialog(this,
                            "Saved token graph to: " + aKey + ".",
                            "Export complete",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            } else if (e.getActionCommand().endsWith("Trace")) {
                //----SAVE TOKEN TRACE----
                OPNet aTraceOPNet = constructTrace(myToken);
                String aKey =
                        ResourceController.saveOPNetToUserSpecifiedFileLocation(aTraceOPNet);
                if (aKey != null) {
                    JOptionPane.showMessageDialog(this,
                            "Saved token trace to: " + aKey + ".",
                            "Export complete",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } else {
            JOptionPane.showMessageDialog(aFrame, "No token associated with this " +
                    aFrame.getName());
        }
    }

    private OPNet constructOPNetFromToken(Token aToken) {
        //	Copy of the token's derived OPN.
        OPNet aNet = (OPNet)aToken.getDerivedOPN().clone();
        return aNet;
    }

    /**
     * Builds a net with one vertex per Node in the trace and one edge per Relationship, and
     * carries the token's current state as its properties. A trace entry's position i gives its
     * name suffix: a node at i>0 becomes name__i, and a relationship at i links source__(i-1) (the
     * plain name when i is 1) to target__(i+1). For a trace A, r1, B, r2, C this adds vertices A,
     * B__2 and C__4, with edges from A to B__2 and from B__2 to C__4.
     */
    private OPNet constructTrace(Token aToken) {
        OPNet aNet = (OPNet)aToken.getDerivedOPN().clone();

        // The current state is cast to Map, so a state that is neither a Map nor null throws
        // ClassCastException here.
        aNet.setProperties((Map)aToken.getCurrentState());
        // The copy's graph is removed before the trace vertices and edges are added below.
        aNet.removeGraph();

        int i = 0;
        // i counts every trace entry, not just nodes, so each suffix follows the entry's position
        // in the trace.
        for (Object obj : aToken.getTrace()) {
            if (obj instanceof Node) {
                // The name change is made on the clone of obj, not on obj itself.
                Thing aThing = (Thing)((Thing)obj).clone();
                if (i > 0) {
                    aThing.setName(aThing.getName() + "__" + i);
                }
                aNet.addVertex(aThing);
            }
            i++;
        }

        // A second pass is needed because edges find their ends by vertex name, so every vertex
        // must already exist.
        i = 0;
        for (Object obj : aToken.getTrace()) {
            if (obj instanceof Relationship) {
                Relationship aRel = (Relationship)obj;
                String srcName = ((Node)aRel.getSource()).getName();
                if (i > 1) {
                    int j = i - 1;
                    srcName = srcName + "__" + j;
                }
                Node srcNode = aNet.getNodeWithName(srcName);
                int k = i + 1;
                String trgName = ((Node)aRel.getTarget()).getName() + "__" + k;

                Node trgNode = aNet.getNodeWithName(trgName);
                aNet.addEdge(srcNode, trgNode);
            }
            i++;
        }

        return aNet;
    }

    /**
     * Sets each column's preferred width to the larger of two widths: its header, and a cell
     * rendered with the column name as sample text. getColumnClass is inherited from
     * DefaultTableModel, so the Object renderer does the measuring.
     */
    private void initColumnSizes(JTable table) {
        TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidth = 0;
        Object[] columnNames = TokenStateModel.COLUMN_NAMES;

        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();

        for (int i = 0; i < columnNames.length; i++) {
            column = table.getColumnModel().getColumn(i);

            comp = headerRenderer.getTableCellRendererComponent(null,
                    column.getHeaderValue(), false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;

            comp = table.getDefaultRenderer(tokenStateModel.getColumnClass(i)).
                    getTableCellRendererComponent(table, columnNames[i], false, false, 0, i);
            cellWidth = comp.getPreferredSize().width;

            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //	Static utility methods.

    private static void createAndShowGUI(int xLoc, int yLoc) {
        //Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);

        //Create and set up the window.
        JFrame frame = new JFrame("Default TokenStatePanel");
        // Closing the demo frame ends the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setMinimumSize(MINIMUM_DIMENSION);
        //Create and set up the content pane.
        TokenStatePanel newContentPane = new TokenStatePanel();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        //Position; display the window.
        frame.pack();
        frame.setLocation(xLoc, yLoc);

        frame.setVisible(true);
    }

    private static void createAndShowGUI() {
        createAndShowGUI(FRAME_LOCATION.x, FRAME_LOCATION.y);
    }

    /**
     * Standalone demo that builds the panel on the event-dispatch thread and shows a token built
     * on the factory's diamond net.
     */
    public static void main(String[] args) {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                TokenStatePanel.createAndShowGUI();

                OPNet testNet = OPNetModelFactory.diamondNet();
                //Create a token
                Token aToken = new Token(testNet);
                // The token's derived OPN is the same net it was built from, so the graph view and
                // both exports have a net to work with.
                aToken.setDerivedOPN(testNet);
                // Takes getFrames()[0] as the frame created above, whose content pane was set to a
                // TokenStatePanel.
                JFrame aFrame = (JFrame)JFrame.getFrames()[0];
                TokenStatePanel aPanel = (TokenStatePanel)
                        aFrame.getRootPane().getContentPane();
                aPanel.setToken(aToken);

                aFrame.pack();
                aFrame.setVisible(true);
            }
        });
    }

    /**
     * Follows the lead row of a selection model and loads that row's token from tokenListModel.
     */
    public void valueChanged(ListSelectionEvent evt) {
        if (tokenListModel != null) {

            if (evt.getSource() instanceof ListSelectionModel &&
                    !evt.getValueIsAdjusting()
                    //this is important else the event gets fired twice
                    ) {
                ListSelectionModel selectionModel =
                        (ListSelectionModel)evt.getSource();
                // This uses the lead index, the row last clicked. An empty selection gives -1 and
                // clears the token.
                int anIdxLead = selectionModel.isSelectionEmpty() ? -1
                        : selectionModel.getLeadSelectionIndex();
                if (anIdxLead >= 0) {
                    this.myToken =
                            tokenListModel.getTokenAtIndex(anIdxLead);
                } else {
                    this.myToken = null;
                }
                updatePanel();

            }
        }
    }

    /**
     * Refreshes the table, the text fields and the graph view for the
     * current token.
     */
    private void updatePanel() {
        // The table model is updated first; it fires its own data-changed event and gives zero
        // rows for a null token.
        tokenStateModel.setToken(myToken);
        // Set the name of the holder object.
        JTextField placeField = name2TextFieldHash.get(fieldNames[0]);

        placeField.setEditable(false);

        JTextField transitionField =
                name2TextFieldHash.get(fieldNames[1]);
        transitionField.setEditable(false);
        // Handles three cases. No token gives N/A everywhere. A token without a derived OPN shows
        // an empty graph and a notice. Otherwise the graph and both fields come from the token.
        if (myToken instanceof Token) {
            if (myToken.getDerivedOPN() == null) {
                derivedTknVV.setWorkingOPNet(null);
                placeField.setText("No Derived OPN");
                transitionField.setText("");
            } else {
                derivedTknVV.setWorkingOPNet(myToken.getDerivedOPN());

                placeField.setText(myToken.getCurrentPlace().getName());
                // This is a null check. When there is no transition, the field is cleared.
                if (myToken.getMostRecentTransition() instanceof Object) {
                    transitionField.setText(myToken.
                            getMostRecentTransition().getName());
                } else {
                    transitionField.setText("");
                }

            }
        } else {
            placeField.setText("N/A");
            transitionField.setText("N/A");
            derivedTknVV.setWorkingOPNet(null);
        }
    }
}
