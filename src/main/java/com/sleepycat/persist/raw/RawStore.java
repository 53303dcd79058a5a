package com.sleepycat.persist.raw;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.persist.PrimaryIndex;
import com.sleepycat.persist.SecondaryIndex;
import com.sleepycat.persist.StoreConfig;
import com.sleepycat.persist.evolve.Mutations;
import com.sleepycat.persist.impl.Store;
import com.sleepycat.persist.model.EntityModel;

/**
 * A store for examining raw objects.
 *
 * @see PrimaryIndex
 * @see SecondaryIndex
 * @see EntityModel
 */
public class RawStore {

    private Store store;

    /**
     * Opens an entity store in raw mode, that is, without a class model.
     */
    public RawStore(Environment env, String storeName, StoreConfig config)
        throws DatabaseException {

        // The final true argument opens the store in raw mode, so records are read without a class
        // model.
        store = new Store(env, storeName, config, true);
    }

    /**
     * See
     * {@link Store#getPrimaryIndex}.
     */
    public PrimaryIndex<Object, RawObject> getPrimaryIndex(String entityClass)
        throws DatabaseException {

        // Keys are typed as Object and entities as RawObject, and the entity class is named by
        // string because no Java class is bound in raw mode.
        return store.getPrimaryIndex
            (Object.class, null, RawObject.class, entityClass);
    }

    /**
     * See
     * {@link Store#getSecondaryIndex}.
     */
    public SecondaryIndex<Object, Object, RawObject> getSecondaryIndex
                                      (String entityClass, String keyName)
        throws DatabaseException {

        // The secondary index is built on the primary index for the same entity class, so the
        // primary index is fetched first.
        return store.getSecondaryIndex
            (getPrimaryIndex(entityClass), RawObject.class, entityClass,
             Object.class, null,
             keyName);
    }

    /**
     * See
     * {@link Store#getEnvironment()}.
     */
    public Environment getEnvironment() {
        return store.getEnvironment();
    }

    /**
     * See
     * {@link Store#getConfig()}.
     */
    public StoreConfig getConfig() {
        return store.getConfig();
    }

    /**
     * See
     * {@link Store#getStoreName()}.
     */
    public String getStoreName() {
        return store.getStoreName();
    }

    /**
     * See
     * {@link Store#getModel()}.
     */
    public EntityModel getModel() {
        return store.getModel();
    }

    /**
     * See
     * {@link Store#getMutations()}.
     */
    public Mutations getMutations() {
        return store.getMutations();
    }

    /**
     * See
     * {@link Store#close()}.
     */
    public void close() throws DatabaseException {
        store.close();
    }
}
