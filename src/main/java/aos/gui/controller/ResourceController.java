/*
 * Loads and saves OPNet models for the GUI. A file chooser picks a path, and openFile reads it in
 * the current persistence format, falling back to the legacy parser when that read returns null. A
 * loaded or saved net is renamed to the PROTO_FILE prefix plus its absolute path. saveOPNetToFile
 * accepts only names with that prefix and strips it to get the disk path, so a net opened from a
 * file or named through Save As can later be saved in place. extractResource opens a file stored
 * beside a class, reading it from the enclosing jar when the package URL points inside one, and
 * getOPNetFromResource builds a net from that stream.
 */
package aos.gui.controller;

import aos.dom.OPNetPersistence;
import aos.dom.map.resource.ResourcesSyntax;
import aos.lang.opn.OPNet;
import aos.lang.opn.Token;
import aos.persistence.LegacyOPNFileParser;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.jar.JarFile;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class ResourceController {
    static Logger GLogger = Logger.getLogger(ResourceController.class);

    public ResourceController() {

    }

    /**
     * Returns null instead of throwing when the resource can't be extracted or parsed; the
     * exception is only logged.
     */
    public static OPNet getOPNetFromResource(Class<?> aClass, String aFileName) {
        try {
            InputStream in = ResourceController.extractResource(aClass, aFileName);
            OPNet aNet = OPNetPersistence.readOPNetFromFile(in);
            return aNet;
        } catch (Exception e) {
            GLogger.error(e, e);
            return null;
        }
    }

    /**
     * Returns null when the user cancels the dialog. Once a file is chosen, every failure,
     * including a result that is not an OPNet, leaves as an OPNLoadingException with the generic
     * message from the catch block.
     */
    public static OPNet openOPNetFromResource() throws OPNLoadingException {
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(ApplicationController.OPN_DIRECTORY));

        int returnVal = fc.showOpenDialog(null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = fc.getSelectedFile().getAbsolutePath();
            try {
                Object obj = openFile(fileName);
                if (!(obj instanceof OPNet)) {
                    GLogger.warn("The serialized object @" + fileName + " is not an OPNet." + obj.getClass().getName());
                    throw new OPNLoadingException("The serialized object @" + fileName + " is not an OPNet.");
                }
                OPNet aNet = (OPNet) obj;
                // The prefix marks the name as a file path, which saveOPNetToFile requires;
                // choosing /tmp/a.opn yields PROTO_FILE + "/tmp/a.opn".
                String newResourceName = ResourcesSyntax.PROTO_FILE + fileName;
                aNet.setName(newResourceName);
                return aNet;
            } catch (Exception e) {
                GLogger.fatal("Failed to load model from " + fileName + ".");
                throw new OPNLoadingException("Failed to load model from " + fileName + ".");
            }
        }
        return null;
    }

    public static String saveOPNetToUserSpecifiedFileLocation(OPNet aNet) {
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(ApplicationController.OPN_DIRECTORY));

        int returnVal = fc.showSaveDialog(null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String fileName = fc.getSelectedFile().getAbsolutePath();
            try {
                String newResourceName = ResourcesSyntax.PROTO_FILE + fileName;
                aNet.setName(newResourceName); //as this is save as operation, will have to change the name

                // False means the name was rejected and the user has already seen a dialog; null
                // tells the caller nothing was saved.
                if (!saveOPNetToFile(aNet, newResourceName)) {
                    return null;
                }

                return newResourceName;
            } catch (Exception e) {
                GLogger.error(e, e);
                JOptionPane.showMessageDialog(null, "Failed to save file.\nMessage: " + e.getMessage());
                return null;
            }
        }
        return null;
    }


    public static boolean saveOPNetToFile(OPNet aNet, String filename) throws Exception {
        // Names without the prefix, such as those of bundled samples, are refused with a dialog
        // rather than written, and the user is pointed to Save As.
        if (filename == null || !filename.startsWith(ResourcesSyntax.PROTO_FILE)) {
            JOptionPane.showMessageDialog(null, "Cannot save with this resource name:" + filename + ".\n Use the \"Save As\" menu button. ");
            return false;
        }
        // Removing the prefix leaves the absolute path that was recorded when the name was built.
        String fileName = filename.replaceFirst(ResourcesSyntax.PROTO_FILE, "");
        OPNetPersistence.writeOPNetToFile(aNet, new File(fileName));
        return true;
    }

    /**
     * A null result, not an exception, is what triggers the legacy parser; exceptions from the
     * first reader propagate to the caller.
     */
    public static Object openFile(String fileName) throws Exception {
        OPNet aNet = OPNetPersistence.readOPNetFromFile(fileName);
        if (aNet == null) {
            GLogger.warn("This might be an Legacy OPN file, will try to load the file using old parser...");
            File aFile = new File(fileName);
            aNet = LegacyOPNFileParser.readOPNetFromFile(aFile);
        }

        return aNet;
    }

    public static void exportToExcel(Component parent, Vector<Token> tokens) {
        // Defaults to a Desktop folder under the user's home directory.
        File defaultDir = new File(System.getProperty("user.home") + "/Desktop/");
        JFileChooser chooser = new JFileChooser(defaultDir);

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle("Export Tokens to Excel");

        // Lists directories as well so the user can move between folders; only names ending in
        // lower-case ".xls" are shown as files.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory() || f.getName().endsWith(".xls"))
                    return true;
                return false;
            }

            @Override
            public String getDescription() {
                return "Excel Files (.xls)";
            }
        };

        chooser.setFileFilter(filter);

        int returnVal = chooser.showDialog(parent, "Export");
        String filename;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            filename = chooser.getSelectedFile().getAbsolutePath();
            // Appends the extension when it is missing, so "tokens" becomes "tokens.xls"; because
            // endsWith is case-sensitive, "a.XLS" becomes "a.XLS.xls".
            if (!filename.endsWith(".xls")) {
                filename = filename + ".xls";
                GLogger.info(filename);
            }
            OPNetPersistence.exportToExcel(tokens, filename);
        } else {
            return;
        }
    }

    // turns URL-encoded spaces back into plain spaces
    static String urlFormatCompatibilityAcrossOSPlatforms(String aString) {
        String resultStr = aString;
        // The path is later used as a local file name, so escaped spaces must be real spaces;
        // "/C:/My%20Docs/app.jar!/aos" becomes "/C:/My Docs/app.jar!/aos".
        if (resultStr.split("%20").length > 0)
            resultStr = resultStr.replaceAll("%20", " ");
        return resultStr;
    }

    /**
     * Finds the class's package directory through its class loader and checks whether that URL
     * lies inside a jar, then reads aFile from there.
     */
    @SuppressWarnings("static-access")
    public static InputStream extractResource(Class<?> classResource, String aFile) throws Exception {
        GLogger.debug("classResource=" + classResource + ", aFile=" + aFile);
        //in the form of "path/to/a/package"
        String packagePathFromDottedNotation = classResource.getPackage().getName().replace('.', '/');
        ClassLoader cl = classResource.getClassLoader();
        URL url = cl.getResource(packagePathFromDottedNotation); //[file:/full/path/to/website/WebRoot/WEB-INF/classes/org/blah/]
        String urlOfPackagePath = url.getPath();
        urlOfPackagePath = urlFormatCompatibilityAcrossOSPlatforms(urlOfPackagePath);
        GLogger.debug("PACKAGE AS PATH=" + packagePathFromDottedNotation + ", URL PATH=" + urlOfPackagePath);
        // ".jar!" marks a package inside a jar. The text before it names the jar, and the entry is
        // the package path plus the file name: ".../app.jar!/aos/demo" gives jar ".../app.jar" and
        // entry "aos/demo/" + aFile.
        if (urlOfPackagePath.indexOf(".jar!") > 0) {
            if (urlOfPackagePath.startsWith(ResourcesSyntax.PROTO_FILE))
                urlOfPackagePath = urlOfPackagePath.replaceFirst(ResourcesSyntax.PROTO_FILE, "");
            int pos = urlOfPackagePath.indexOf(".jar!");
            String fileJar = urlOfPackagePath.substring(0, pos) + ".jar";
            GLogger.debug("fileJar :=>" + fileJar);
            JarFile jar;
            // An http-prefixed path can't be opened as a local file, so the jar is obtained
            // through the URL's connection instead.
            if (urlOfPackagePath.startsWith(ResourcesSyntax.PROTO_HTTP)) {
                JarURLConnection urlCon = (JarURLConnection) (url.openConnection());
                jar = urlCon.getJarFile();
            } else {
                jar = new JarFile(fileJar);
            }

            String entryName = packagePathFromDottedNotation + "/" + aFile;
            return jar.getInputStream(jar.getJarEntry(entryName));

        } else {//not a jar, the resource is looked up relative to the class
            // Class.getResourceAsStream resolves a relative name against the class's package, so
            // it reaches the same directory; it returns null when the file is absent.
            return classResource.getResourceAsStream(aFile);
        }
    }
}
