package com.sleepycat.persist.raw;

/**
 * A raw field corresponds to a field in the object model.  It provides
 * details about the field from the object model's perspective.
 *
 * @see RawType
 * @see RawObject
 */
public interface RawField {

    /**
     * Returns the field name.
     */
    String getName();

    /**
     * Returns the field's type.
     */
    RawType getType();

    /**
     * Returns the field's expanded type.
     */
    RawType getExpandedType();
}
