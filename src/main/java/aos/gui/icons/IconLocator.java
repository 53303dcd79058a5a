package aos.gui.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Squirrels'n acorns to locate specified icon. Focal point of image resources
 * 
 *  
 */
public class IconLocator extends ImageIcon {

    /**
     * A relative name resolves against this class's package; a leading "/" makes it absolute on
     * the classpath.
     */
    public static ImageIcon getIcon(String fileName) {
        URL imageURL = IconLocator.class.getResource(fileName);
        return new ImageIcon(imageURL);

    }

}
