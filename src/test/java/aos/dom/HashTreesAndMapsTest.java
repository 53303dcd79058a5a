/*
 * Checks that program data converts back unchanged. A hash tree written to XML by DOMPragmatics
 * reads back equal and opens in a TreeView. Objects turned into hashes by MapPragmatics turn back
 * into equal objects. ResourcesSyntax lists only matching files in a class's package folder inside
 * a jar. A hand-written layout XML opens as a Frame holding tabs, a grid and a table. A hash tree
 * here is a Hashtable with name, class and value keys, whose value is either text or a Vector of
 * child trees.
 */
package aos.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aos.dom.map.MapPragmatics;
import aos.dom.map.resource.ResourcesSyntax;
import aos.gui.Frame;
import aos.gui.PanelGrid;
import aos.gui.TabbedPane;
import aos.gui.Table;
import aos.gui.layout.LayoutPragmatics;
import aos.gui.tree.TreeView;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.tree.TreeModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Hash trees to XML and back, objects to hashes and back through the map files, layout files
 * and the tree view.
 */
public class HashTreesAndMapsTest {

	/**
	 * Each test gets a fresh temporary folder, which is deleted when the test ends.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds one node of a hash tree from its name, class name and value.
	 */
	static Hashtable<String, Object> thing(String name, String className, Object value) {
		Hashtable<String, Object> h = new Hashtable<String, Object>();
		h.put(DOMSyntax.NAME, name);
		h.put(DOMSyntax.CLASS, className);
		h.put(DOMSyntax.VALUE, value);
		return h;
	}

	/**
	 * A root "box" with two text leaves. Each call builds new objects, so the tree that is written
	 * and the tree it is compared with are separate.
	 */
	Hashtable tree() {
		Vector<Object> children = new Vector<Object>();
		children.add(thing("colour", "java.lang.String", "red"));
		children.add(thing("size", "aos.primitive.int", "3"));
		return thing("box", "aos.lang.Box", children);
	}

	@Test
	public void hashTreeSurvivesAFileAndShowsAsATree() throws Exception {
		File file = folder.newFile("tree.xml");
		DOMPragmatics.writeToFile(tree(), file.getAbsolutePath());
		// Hashtable equality compares keys and values deeply, so the child vector must come back
		// in the same order with equal leaves.
		assertEquals(tree(), DOMPragmatics.readFromFile(file.getAbsolutePath()));

		// The view shows the root by its name and gives it three children, one more than its child
		// vector holds, with "colour" at index 1.
		TreeModel model = new TreeView(file.getAbsolutePath()).getModel();
		assertEquals("box", model.getRoot().toString());
		assertEquals(3, model.getChildCount(model.getRoot()));
		assertEquals("colour", model.getChild(model.getRoot(), 1).toString());
	}

	/**
	 * Converts the object to a hash under the name "item", then converts that hash back.
	 */
	static Object roundTrip(Object o) throws Exception {
		return MapPragmatics.convertHash2Object(MapPragmatics.convertObject2Hash(o, "item"));
	}

	@Test
	public void valuesAndCollectionsConvertBackEqual() throws Exception {
		assertEquals("text", roundTrip("text"));
		assertEquals(42, roundTrip(42));
		Vector<Object> twelve = new Vector<Object>();
		// Alternates an Integer and a String: 0, "s1", 2, "s3" up to "s11", so both element
		// classes must survive the conversion.
		for (int i = 0; i < 12; i++) twelve.add(i % 2 == 0 ? (Object) i : "s" + i);
		assertEquals(twelve, roundTrip(twelve));
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		table.put("a", "x");
		table.put("b", 7);
		assertEquals(table, roundTrip(table));
		// A null element is left out.
		assertEquals(Arrays.asList("a", "b"), roundTrip(new Vector<Object>(Arrays.asList("a", null, "b"))));
	}

	@Test
	public void jarListingKeepsToThePackageFolderAndTheSuffix() throws Exception {
		String dir = "aos/dom/map/resource/";
		File jar = folder.newFile("maps.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// Directory entries for each level, then a.xml and b.opn inside the package folder and
		// c.xml at the jar root. Only a.xml has both the folder and the suffix, so it is the only
		// name expected.
		for (String name : new String[] { "aos/", "aos/dom/", "aos/dom/map/", dir, dir + "a.xml", dir + "b.opn", "c.xml" }) {
			out.putNextEntry(new JarEntry(name));
		}
		out.putNextEntry(new JarEntry(dir + "SuffixFilter.class"));
		// The class is copied from the build output so the loader can load it from the jar; this
		// needs target/classes to exist.
		out.write(Files.readAllBytes(new File("target/classes/" + dir + "SuffixFilter.class").toPath()));
		out.close();
		// A null parent means the class is loaded from the jar alone, so ResourcesSyntax works
		// from the jar's location and not from the test classpath.
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
		Class inJar = loader.loadClass("aos.dom.map.resource.SuffixFilter");
		assertEquals(Arrays.asList("a.xml"), Arrays.asList(ResourcesSyntax.getFileNames(inJar)));
		loader.close();
	}

	@Test
	public void panelGridAndTableConvertBack() throws Exception {
		PanelGrid grid = new PanelGrid(2, 3);
		grid.setTitle("Grid");
		PanelGrid gridBack = (PanelGrid) roundTrip(grid);
		assertEquals(2, gridBack.rows);
		assertEquals(3, gridBack.cols);
		assertEquals("Grid", gridBack.getTitle());

		Vector<Object> rows = new Vector<Object>();
		rows.add(new Vector<Object>(Arrays.asList("a1", "b1")));
		rows.add(new Vector<Object>(Arrays.asList("a2", "b2")));
		Table table = new Table(rows, new Vector<Object>(Arrays.asList("A", "B")));
		Table back = (Table) roundTrip(table);
		// Table reverses the vectors it is built from, so a table built from its own fields
		// shows them the other way round.
		assertEquals(table.getRowCount(), back.getRowCount());
		for (int r = 0; r < 2; r++) {
			// With two rows and two columns, index r in the original is index 1 - r in the copy.
			// For example, the original column 0 "A" is column 1 of the copy.
			assertEquals(table.getColumnName(r), back.getColumnName(1 - r));
			for (int c = 0; c < 2; c++) assertEquals(table.getValueAt(r, c), back.getValueAt(1 - r, c));
		}
	}

	/**
	 * Builds a COLLECTION element whose body holds child elements; value builds a THING element
	 * holding text.
	 */
	static String named(String name, String className, String body) {
		return "<COLLECTION name=\"" + name + "\" class=\"" + className + "\">" + body + "</COLLECTION>";
	}

	static String value(String name, String className, String text) {
		return "<THING name=\"" + name + "\" class=\"" + className + "\">" + text + "</THING>";
	}

	@Test
	public void layoutFileOpensItsWindow() throws Exception {
		// The names "0" and "1" are the positions of the label and the button in the components
		// vector.
		String label = named("0", "javax.swing.JLabel", value("text", "java.lang.String", "Name"));
		String button = named("1", "javax.swing.JButton", value("text", "java.lang.String", "OK"));
		// A one-row, two-column grid titled "Form" that holds the label and the button.
		String grid = named("component", "aos.gui.PanelGrid", value("rows", "aos.primitive.int", "1")
				+ value("cols", "aos.primitive.int", "2") + value("title", "java.lang.String", "Form")
				+ named("components", "java.util.Vector", label + button));
		String table = named("component", "aos.gui.Table",
				named("rows", "java.util.Vector", named("0", "java.util.Vector", value("0", "java.lang.String", "cell")))
				+ named("header", "java.util.Vector", value("0", "java.lang.String", "Column")));
		// tabPlacement 1 is SwingConstants.TOP. The first tab holds the grid and the second holds
		// the table.
		String tabs = named("0", "aos.gui.TabbedPane", value("tabPlacement", "aos.primitive.int", "1")
				+ named("items", "java.util.Vector",
						named("0", "aos.gui.TabbedItem", value("title", "java.lang.String", "First") + grid)
						+ named("1", "aos.gui.TabbedItem", value("title", "java.lang.String", "Second") + table)));
		File file = folder.newFile("layout.xml");
		FileWriter out = new FileWriter(file);
		// The document's root is a Frame named "main" whose components vector holds only the
		// tabbed pane.
		out.write("<DOCUMENT>" + named("main", "aos.gui.Frame", value("title", "java.lang.String", "Layout")
				+ named("components", "java.util.Vector", tabs)) + "</DOCUMENT>");
		out.close();

		JFrame frame = LayoutPragmatics.readFrameFromFile(file.getAbsolutePath());
		// Packing and showing lay out the components so that isShowing can be checked at the end.
		frame.pack();
		frame.setVisible(true);
		try {
			assertTrue(frame instanceof Frame);
			assertEquals("Layout", frame.getTitle());
			// The tabbed pane is the first and only component the frame adds to its content pane.
			TabbedPane pane = (TabbedPane) frame.getContentPane().getComponent(0);
			assertEquals(2, pane.getTabCount());
			PanelGrid form = (PanelGrid) pane.getComponentAt(pane.indexOfTab("First"));
			assertEquals("Form", form.getTitle());
			// PanelGrid adds the components of its vector last-first.
			Component[] cells = form.getComponents();
			assertEquals("OK", ((JButton) cells[0]).getText());
			assertEquals("Name", ((JLabel) cells[1]).getText());
			Table cellTable = (Table) pane.getComponentAt(pane.indexOfTab("Second"));
			assertEquals("Column", cellTable.getColumnName(0));
			assertEquals("cell", cellTable.getValueAt(0, 0));
			// Only the selected tab's component is showing, hence the "or".
			assertTrue(form.isShowing() || cellTable.isShowing());
		} finally {
			// Disposed even when an assertion fails, so the window does not outlive the test.
			frame.dispose();
		}
	}
}
