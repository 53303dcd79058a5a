/*
 * Static entry points that hand frame loading, from a file or from an already parsed hashtable,
 * straight to LayoutSemantics.
 */
package aos.gui.layout;

import java.util.Hashtable;

import javax.swing.JFrame;

public class LayoutPragmatics extends LayoutSemantics {

    public static JFrame readFrameFromFile(String file) throws Exception {
        return LayoutSemantics.readFrameFromFile(file);
    }

    public static JFrame readFrameFromHash(Hashtable hash) throws Exception {
        return LayoutSemantics.readFrameFromHash(hash);
    }
}// LayoutPragmatics
