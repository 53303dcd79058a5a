/*
 * A Swing panel for viewing and editing one graph edge. The top shows the edge's name and class
 * and the name and class of its source and target vertices, all read-only. The centre is an
 * ExpressionPanel bound to an EdgeExpressionModel. The bottom button panel sends reset, save and
 * validate commands to actionPerformed, and it also listens to the model so its status follows the
 * current expression. displayThingData points the panel at another edge by swapping the model and
 * moving the button panel's listener to the new one. createAndShowGUI puts the panel in a frame.
 */
package aos.gui.opn;

import aos.gui.controller.OPNetDocumentWindow;
import aos.gui.graph.EdgeDelegate;
import aos.gui.graph.OPNetDelegate;
import aos.gui.graph.VertexDelegate;
import aos.gui.opn.model.EdgeExpressionModel;
import aos.gui.opn.model.ExpressionModel;
import aos.lang.opn.OPNetModelFactory;

import edu.uci.ics.jung.graph.DirectedEdge;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class EdgeEditingPanel
    extends ThingEditingPanel
    implements ActionListener {
    /**
     * Sends notifications to this panel, which ignores them in handleNotification.
     */
    private ExpressionPanel codePanel;
    private OPNEditButtonPanel buttonPanel;
    /**
     * Replaced by displayThingData; buttonPanel is registered only on the current instance.
     */
    private ExpressionModel model;
    private JTextField srcNameField;
    private JTextField srcTypeField;
    private JTextField trgNameField;
    private JTextField trgTypeField;

    public EdgeEditingPanel(EdgeDelegate edgeDelegate) {
        super();
        // Must be assigned before createUI, which reads myThing for every field.
        myThing = edgeDelegate;
        model = new EdgeExpressionModel(edgeDelegate);
        createUI();
    }

    private void createUI() {
        setLayout(new BorderLayout());
 
        JPanel topPanel = new JPanel(new GridLayout(2, 1));
        JPanel dataPanel =
            createFieldsEditingPanel((EdgeDelegate) myThing);
        topPanel.add(dataPanel);
 
        JPanel nodesPanel = new JPanel(new GridLayout(1, 2));
        // The edge delegate is also used as a JUNG DirectedEdge to reach its endpoints, so it must
        // implement that interface or this cast throws.
        DirectedEdge anEdge = (DirectedEdge) myThing;
        nodesPanel.add(createSourceVertexPanel(anEdge));
        nodesPanel.add(createTargetVertexPanel(anEdge));
        topPanel.add(nodesPanel);
        add(topPanel, BorderLayout.NORTH);
 
        codePanel = new ExpressionPanel(model);
        add(codePanel, BorderLayout.CENTER);
        codePanel.addNotificationListener(this, null, null);
 
        buttonPanel = new OPNEditButtonPanel();
        buttonPanel.addActionListener(this);
        add(buttonPanel, BorderLayout.SOUTH);
 
        // Model changes drive the button panel's status display.
        model.addNotificationListener(buttonPanel, null, null);
    }

    public void displayThingData(EdgeDelegate edgeDelegate) {
        myThing = edgeDelegate;
        // nameField and typeField are inherited. Only these two fields and the expression model
        // change here; the source and target fields keep the values set in createUI.
        nameField.setText(((EdgeDelegate)myThing).getName());
        typeField.setText(myThing.getClass().getName());

        try {
            // Deregisters the old model so that it stops updating the button panel.
            model.removeNotificationListener(buttonPanel);
        } catch (ListenerNotFoundException e) {
            // the constructor registered it, so this does not happen
        }
        model = new EdgeExpressionModel(edgeDelegate);
        codePanel.setModel(model);
        // The button panel's status follows the new model.
        model.addNotificationListener(buttonPanel, null, null);
    }

    /**
     * Method to create the first panel of fields which contains
     * the edge name and type.
     */
    private JPanel createFieldsEditingPanel(EdgeDelegate anEdge) {
        JPanel fieldsPanel = new JPanel(new BorderLayout());
        JPanel p = new JPanel(new SpringLayout());
        JLabel nameLabel = new JLabel("Edge Name", JLabel.TRAILING);
        p.add(nameLabel);
        nameField = new JTextField(10);
        nameField.addActionListener(this);
        // Not editable, yet a successful save writes its text back as the edge's name.
        nameField.setEditable(false);
        nameField.setText(anEdge.getName());
        nameLabel.setLabelFor(nameField);
        p.add(nameField);

        JLabel typeLabel = new JLabel("Edge Type", JLabel.TRAILING);
        p.add(typeLabel);
        typeField = new JTextField(10);
        typeField.setEditable(false);
        typeField.setEnabled(false);
        typeField.setText(myThing.getClass().getName());
        typeLabel.setLabelFor(typeField);
        p.add(typeField);
 
        //Lay out the panel.
        SpringUtilities.makeCompactGrid(p,
                                        2, 2, //rows, cols
                                        6, 6, //initX, initY
                                        6, 6); //xPad, yPad
        fieldsPanel.setBorder(BorderFactory.createTitledBorder("Edge Properties"));
        fieldsPanel.add(p, BorderLayout.NORTH);
 
        return fieldsPanel;
    }

    /**
     * Method to create the panel which shows the name and type
     * of the edge's source vertex.
     */
    private JPanel createSourceVertexPanel(DirectedEdge anEdge) {
        JPanel fieldsPanel = new JPanel(new BorderLayout());
         
        // The edge's endpoints must be VertexDelegate instances for this cast to succeed.
        VertexDelegate source = (VertexDelegate)anEdge.getSource();
        
        JPanel p = new JPanel(new SpringLayout());
        JLabel nameLabel = new JLabel("Source Name", JLabel.TRAILING);
        p.add(nameLabel);
        srcNameField = new JTextField(10);
        srcNameField.addActionListener(this);
        srcNameField.setText(source.getName());
        srcNameField.setEditable(false);
        srcNameField.setEnabled(false);

        nameLabel.setLabelFor(srcNameField);
        p.add(srcNameField);
      

        JLabel typeLabel = new JLabel("Vertex Type", JLabel.TRAILING);
        p.add(typeLabel);
        srcTypeField = new JTextField(10);
        srcTypeField.setEditable(false);
        srcTypeField.setEnabled(false);
        srcTypeField.setText(source.getClass().getName());
        typeLabel.setLabelFor(srcTypeField);
        p.add(srcTypeField);
 
        //Lay out the panel.
        SpringUtilities.makeCompactGrid(p,
                                        2, 2, //rows, cols
                                        6, 6, //initX, initY
                                        6, 6); //xPad, yPad
        fieldsPanel.setBorder(BorderFactory.createTitledBorder("Source Properties"));
        fieldsPanel.add(p, BorderLayout.NORTH);
 
        return fieldsPanel;
    }

    /**
     * Method to create the panel which shows the name and type
     * of the edge's target vertex.
     */
    private JPanel createTargetVertexPanel(DirectedEdge anEdge) {
        JPanel fieldsPanel = new JPanel(new BorderLayout());
         
        // getDest returns the edge's target endpoint; the rest mirrors the source panel.
        VertexDelegate target = (VertexDelegate)anEdge.getDest();
        
        JPanel p = new JPanel(new SpringLayout());
        JLabel nameLabel = new JLabel("Target Name", JLabel.TRAILING);
        p.add(nameLabel);
        trgNameField = new JTextField(10);
        trgNameField.addActionListener(this);
        trgNameField.setText(target.getName());
        trgNameField.setEditable(false);
        trgNameField.setEnabled(false);

        nameLabel.setLabelFor(trgNameField);
        p.add(trgNameField);

        JLabel typeLabel = new JLabel("Vertex Type", JLabel.TRAILING);
        p.add(typeLabel);
        trgTypeField = new JTextField(10);
        trgTypeField.setEditable(false);
        trgTypeField.setEnabled(false);
        trgTypeField.setText(target.getClass().getName());
        typeLabel.setLabelFor(trgTypeField);
        p.add(trgTypeField);
 
        //Lay out the panel.
        SpringUtilities.makeCompactGrid(p,
                                        2, 2, //rows, cols
                                        6, 6, //initX, initY
                                        6, 6); //xPad, yPad
        fieldsPanel.setBorder(BorderFactory.createTitledBorder("Target Properties"));
        fieldsPanel.add(p, BorderLayout.NORTH);
 
        return fieldsPanel;
    }

    /**
     * Only reports validity; the expression is neither saved nor changed.
     */
    private void testSyntax() {
        if (model.syntaxValid()) {
            buttonPanel.setNormalStatus("Syntax valid");
        } else {
            buttonPanel.setAbnormalStatus("Syntax invalid");
        }
    }

    public void actionPerformed(ActionEvent evt) {
        final String command = evt.getActionCommand();
        // Commands are matched against OPNEditButtonPanel constants, and any other command does
        // nothing.
        if (command.equals(OPNEditButtonPanel.COMMAND_RESET)) {
            model.revertExpression();
            buttonPanel.setNormalStatus("Expression reset");
        } else if (command.equals(OPNEditButtonPanel.COMMAND_SAVE)) {
            // The name is written back only when the expression saves; if the save fails, the edge
            // is left unchanged.
            if (model.saveExpression()) {
                 ((EdgeDelegate)myThing).setName(nameField.getText());
                buttonPanel.setNormalStatus("Expression saved");
            } else {
                buttonPanel.setAbnormalStatus("Syntax invalid -- expression not saved");
            }
        } else if (command.equals(OPNEditButtonPanel.COMMAND_VALIDATE)) {
            testSyntax();
        }
    }

    /*
     * Creates and shows a frame for editing the given edge.
     */
    public static JFrame createAndShowGUI(EdgeDelegate aEdgeDelegate,
    		OPNetDocumentWindow editingCtx) {
        // Create the frame
        JFrame.setDefaultLookAndFeelDecorated(true);
        // The frame title is "Relationship:" followed by the edge name.
        JFrame frame = new JFrame("Relationship:"+aEdgeDelegate.getName());
        frame.setMinimumSize(MINIMUM_DIMENSION);
        // Add content to the window
        EdgeEditingPanel newContentPane = new EdgeEditingPanel(aEdgeDelegate);
        // The context may be null, as main passes.
        newContentPane.setEditingContext(editingCtx);
        newContentPane.setOpaque(true);
        // Create and set up the content pane.
        frame.setContentPane(newContentPane);

        // Display the window
        frame.pack();
        // FRAME_LOCATION and MINIMUM_DIMENSION come from the superclass.
        frame.setLocation(FRAME_LOCATION.x, FRAME_LOCATION.y);
        frame.setVisible(true);
        
        return frame;
    }


    /* (non-Javadoc)
     * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
     */
    public void handleNotification(Notification notification, Object handback) {
        // Notifications are ignored.
    }

    /**
     * Demo entry point: builds the simplest net, takes whichever edge the edge set yields first
     * (so the set must not be empty), gives it a sample expression, and opens the editor on the
     * Swing event thread.
     */
    public static void main(String[] args) {
        final OPNetDelegate aNet =
            new OPNetDelegate(OPNetModelFactory.simplestNet());
 
        final Set edgeSet = aNet.getEdges();
        final EdgeDelegate anEdge =
            (EdgeDelegate)edgeSet.toArray()[0];
        anEdge.getRelationship().setExpression("a>b-c+7 || y<5");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { // the Runnable object
                EdgeEditingPanel.createAndShowGUI(anEdge,null);
            }
        });
    }
}
