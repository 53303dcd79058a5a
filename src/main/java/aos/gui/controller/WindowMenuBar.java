/*
 * Builds the document window's menu bar: a File menu with New, Open, Save, Save As, Close and
 * Exit, and a Samples menu with one entry per default resource name. Every item reports to the
 * same OPNetDocumentWindow listener, which tells them apart by action command. File items keep
 * Swing's default command, their label text. Each sample's command is COMMAND_LOAD_SAMPLE followed
 * by the long form of its name.
 */
package aos.gui.controller;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

@SuppressWarnings("serial")
public class WindowMenuBar extends JMenuBar {
    public static final String COMMAND_NEW = "New";
    public static final String COMMAND_LOAD_SAMPLE = "LOAD SAMPLE";
    private OPNetDocumentWindow dw;

    public WindowMenuBar(OPNetDocumentWindow docWindow) {
        // The window must be stored before createMenu runs, because every item registers it as
        // listener.
        dw = docWindow;
        createMenu();
    }

    private void createMenu() {
        JMenu fileMenu = new JMenu("File");

        JMenuItem menuItemNew = new JMenuItem("New", KeyEvent.VK_N);
        menuItemNew.addActionListener(dw);
        fileMenu.add(menuItemNew);

        JMenuItem menuItemOpen = new JMenuItem("Open", KeyEvent.VK_O);
        menuItemOpen.addActionListener(dw);
        fileMenu.add(menuItemOpen);

        JMenuItem menuItemSave = new JMenuItem("Save", KeyEvent.VK_S);
        menuItemSave.addActionListener(dw);
        fileMenu.add(menuItemSave);

        JMenuItem menuItemSaveAs = new JMenuItem("Save As", 'a');
        menuItemSaveAs.addActionListener(dw);
        fileMenu.add(menuItemSaveAs);

        JMenuItem menuItemClose = new JMenuItem("Close", KeyEvent.VK_C);
        menuItemClose.addActionListener(dw);
        fileMenu.add(menuItemClose);

        JMenuItem menuItemExit = new JMenuItem("Exit", KeyEvent.VK_X);
        menuItemExit.addActionListener(dw);
        fileMenu.add(menuItemExit);

        JMenu demoMenu = new JMenu("Samples");
        for (String demoOPN : ApplicationController.getDefaultResourceNames()) {
            JMenuItem demoMenuItem = new JMenuItem(demoOPN);
            // The prefix lets the listener recognise a sample request and strip it to recover the
            // long resource name, while the label shows the short name.
            demoMenuItem.setActionCommand(COMMAND_LOAD_SAMPLE + ApplicationController.convertToLongName(demoOPN));
            demoMenuItem.addActionListener(dw);
            demoMenu.add(demoMenuItem);
        }
        add(fileMenu);
        add(demoMenu);
    }
}
