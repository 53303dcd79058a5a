/*
 * Builds a JFrame from a described layout. readFrameFromFile parses the file against the DTD text
 * from ResourcesSyntax into a hashtable. readFrameFromHash converts that hashtable to an object,
 * casts it to JFrame and makes closing the window end the JVM.
 */
package aos.gui.layout;

import aos.dom.DOMPragmatics;
import aos.dom.map.MapPragmatics;
import aos.dom.map.resource.ResourcesSyntax;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JFrame;

public class LayoutSemantics extends LayoutSyntax {

    public static JFrame readFrameFromFile(String file) throws Exception {

        String dtdData = ResourcesSyntax.getAosDTDData();
        Hashtable hash = DOMPragmatics.readFromFile(file, dtdData);
        JFrame frame = readFrameFromHash(hash);
        return frame;
    }

    public static JFrame readFrameFromHash(Hashtable hash) throws Exception {

        JFrame frame = (JFrame) MapPragmatics.convertHash2Object(hash);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        return frame;
    }
}// LayoutSemantics
