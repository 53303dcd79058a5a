/*
 * Opens a transactional Berkeley DB JE environment in a directory, then a class-catalog database
 * and a data database inside it, and wraps the data database in a StoredSortedMap with String keys
 * and serialized Hashtable values. The constructor makes the directory and environment before
 * open() builds the catalog and then the binding that needs it. Subclasses reach the data through
 * getMap(). close() releases catalog, database and environment in that order and nulls each, so a
 * second call skips them.
 */
package aos.persistence.collection;

import com.sleepycat.bind.serial.ClassCatalog;
import com.sleepycat.bind.serial.SerialBinding;
import com.sleepycat.bind.serial.StoredClassCatalog;
import com.sleepycat.bind.tuple.TupleBinding;
import com.sleepycat.collections.StoredIterator;
import com.sleepycat.collections.StoredSortedMap;
import com.sleepycat.je.CheckpointConfig;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;

import org.apache.log4j.Logger;

public class DataBaseSemantics extends DataBaseSyntax {

	/**
	 * Always true here, so the environment and both databases are created when absent.
	 */
	private static boolean create = true;

	private Environment env;

	private ClassCatalog catalog;

	private Database db;

	private SortedMap map;

	static Logger PLogger = Logger.getLogger(DataBaseSemantics.class);

	public DataBaseSemantics(String dir) throws Exception {

		//initialize Environment
		EnvironmentConfig envConfig = new EnvironmentConfig();
		envConfig.setTransactional(true);
		if (create) {
			envConfig.setAllowCreate(true);
		}
		// A store directory that does not exist yet is made first.
		new File(dir).mkdirs();
		env = new Environment(new File(dir), envConfig);
		open();
	}

	private void open() throws Exception {

		//initialize Database
		DatabaseConfig dbConfig = new DatabaseConfig();
		dbConfig.setTransactional(true);
		if (create) {
			dbConfig.setAllowCreate(true);
		}
		Database catalogDb = env.openDatabase(null, CATALOG, dbConfig);
		catalog = new StoredClassCatalog(catalogDb);
		
		// Values are serialized with their class descriptions kept in the catalog, so the catalog
		// must exist before this binding.
		TupleBinding keyBinding = TupleBinding.getPrimitiveBinding(String.class);
		SerialBinding dataBinding = new SerialBinding(catalog, Hashtable.class);
		db = env.openDatabase(null, DBNAME, dbConfig);
		// The final true makes the map writable.
		map = new StoredSortedMap(db, keyBinding, dataBinding, true);

	}

	public void close() throws Exception {
		if (catalog != null) {
			catalog.close();
			catalog = null;
		}
		if (db != null) {
			db.close();
			db = null;
		}
		if (env != null) {
			env.close();
			env = null;
		}
	}

	/*
	 * Runs the Berkeley DB log cleaner until nothing is left to clean,
	 * then forces a checkpoint if anything was cleaned.
	 */
	public int cleanLog() throws Exception {
		int numCleaned = 0;
		boolean anyCleaned = false;
		while (true) {
			numCleaned = env.cleanLog();
			if (numCleaned > 0) {
				anyCleaned = true;
				PLogger.info("cleaned");
			} else {
				break;
			}
		}
		if (anyCleaned) {
			CheckpointConfig force = new CheckpointConfig();
			force.setForce(true);
			env.checkpoint(force);
		}
		// Returns 0 whether or not any log file was cleaned.
		return 0;
	}

	protected SortedMap getMap() {
		return map;
	}

	/**
	 * Closes an iterator taken from the stored map's collections, releasing the database cursor it
	 * holds.
	 */
	public void closeStoredIterator(Iterator iter) {
		StoredIterator.close(iter);
	}

}
