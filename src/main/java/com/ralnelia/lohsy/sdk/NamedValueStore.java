package com.ralnelia.lohsy.sdk;

import java.util.HashMap;

/**
 * the class for supporting name-value store
 *
 */
public final class NamedValueStore {
    /**
     * the current target object
     */
    private Object target;
    /**
     * the name of this instance
     */
    private String name;
    /**
     * the value map
     */
    private HashMap<String, Object> values;

    /**
     * initializes this collection with target object and name
     *
     * @param t    the target object
     * @param name the name of this object
     */
    public NamedValueStore(Object t, String name) {
        this.target = t;
        this.name = name;
        // A plain HashMap with no locking, so use from several threads needs outside
        // synchronization.
        this.values = new HashMap<String, Object>();
    }

    /**
     * returns the name of this instance
     *
     * @return the instance name
     */
    public final String getName() {
        return name;
    }

    /**
     * sets the name of this instance
     *
     * @param name the instance name
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * stores an object with given key
     *
     * @param key   the key name to set
     * @param value the value to set
     */
    public final void put(String key, Object value) {
        // An empty key is silently ignored and a null key throws. Null values are stored.
        if (key.isEmpty()) return;
        values.put(key, value);
    }

    /**
     * returns an object with given key
     *
     * @param key the key mapping to the object to get
     * @return the value of the key. default is null
     */
    public final Object get(String key) {
        // null means either no entry or a stored null. An empty key always gives null.
        if (key.isEmpty()) return null;
        return values.get(key);
    }

    /**
     * returns a string representation of this store
     */
    @Override
    public final String toString() {
        return name + values;
    }
}
