/*
 * Covers three persistence pieces. A DataBasePragmatics hash store keeps its entries across close
 * and reopen and empties on removeAll. An entity written through a Berkeley DB EntityStore reads
 * back through a RawStore opened on the same environment and store name.
 * RuntimeSystem.filterWithExtension accepts file names by extension.
 */
package aos.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aos.persistence.collection.DataBasePragmatics;

import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.PrimaryIndex;
import com.sleepycat.persist.StoreConfig;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.raw.RawObject;
import com.sleepycat.persist.raw.RawStore;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Berkeley DB hash store, the raw entity store and the file name filters.
 */
public class StoresAndFiltersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void hashStoreKeepsHashesAcrossReopeningAndEmpties() throws Exception {
		// The nested directory is not created by the test; the store is opened on the path
		// directly.
		String dir = new File(folder.getRoot(), "new/store").getAbsolutePath();
		Hashtable<String, Object> one = new Hashtable<String, Object>();
		one.put("name", "one");
		Hashtable<String, Object> two = new Hashtable<String, Object>();
		two.put("size", 2);
		DataBasePragmatics store = new DataBasePragmatics(dir);
		store.put("1", one);
		store.put("2", two);
		// Closing and reopening checks that the entries were written out, not merely held in
		// memory.
		store.close();

		store = new DataBasePragmatics(dir);
		// Hashtable equality compares contents, so the read-back copies must hold the same keys
		// and values.
		assertEquals(one, store.get("1"));
		assertEquals(two, store.get("2"));
		store.removeAll();
		assertTrue(store.isEmpty());
		store.close();
	}

	/**
	 * A minimal persistent class: the annotations make id its primary key and weight a stored
	 * field.
	 */
	@Entity
	static class Part {
		@PrimaryKey
		String id;
		int weight;
	}

	@Test
	public void rawStoreReadsAnEntityStore() throws Exception {
		EnvironmentConfig config = new EnvironmentConfig();
		config.setAllowCreate(true);
		Environment env = new Environment(folder.getRoot(), config);
		StoreConfig storeConfig = new StoreConfig();
		storeConfig.setAllowCreate(true);
		EntityStore store = new EntityStore(env, "parts", storeConfig);
		PrimaryIndex<String, Part> parts = store.getPrimaryIndex(String.class, Part.class);
		Part bolt = new Part();
		bolt.id = "bolt";
		bolt.weight = 3;
		parts.put(bolt);
		// The typed store is closed before the raw store opens on the same environment and store
		// name.
		store.close();

		RawStore raw = new RawStore(env, "parts", new StoreConfig());
		// The raw index is looked up by the entity's class name, and its values map field names to
		// stored values, so weight reads back as the Integer 3.
		RawObject read = raw.getPrimaryIndex(Part.class.getName()).get("bolt");
		assertEquals(3, read.getValues().get("weight"));
		raw.close();
		env.close();
	}

	@Test
	public void filtersAcceptOnlyTheirExtension() {
		// Names and extensions pair up by index, so name n should pass extension i only when n
		// equals i; b.JPG passing jpg shows that case is ignored.
		String[] names = { "a.opn", "b.JPG", "c.py", "d.xml", "e.txt" };
		String[] extensions = { "opn", "jpg", "py", "xml" };
		for (int i = 0; i < extensions.length; i++) {
			FilenameFilter filter = RuntimeSystem.filterWithExtension(extensions[i]);
			for (int n = 0; n < names.length; n++) {
				assertEquals(names[n] + " by " + extensions[i], n == i, filter.accept(null, names[n]));
			}
		}
		// The txt filter is expected to accept a.opn, and the py filter to reject a name that only
		// contains py without a dot.
		assertTrue(RuntimeSystem.filterWithExtension("txt").accept(null, "a.opn"));
		assertFalse(RuntimeSystem.filterWithExtension("py").accept(null, "python"));
	}
}
