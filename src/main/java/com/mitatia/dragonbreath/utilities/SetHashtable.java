package com.mitatia.dragonbreath.utilities;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Maps each key to a set of values. get returns the value itself while a key holds only one.
 */
public class SetHashtable {
    private HashMap myTable = new HashMap();

    public void add(Object key, Object value) {
        Set values = (Set) myTable.get(key);
        if (values == null) {
            // Linked, so values come back in the order they were added.
            values = new LinkedHashSet();
            myTable.put(key, values);
        }
        // A value added twice under one key is stored once.
        values.add(value);
    }

    public boolean contains(Object key, Object value) {
        Set values = (Set) myTable.get(key);
        return values != null && values.contains(value);
    }

    /**
     * Null for an unknown key, and a single value as itself. Otherwise it returns the live Set,
     * which changes with later add and remove calls.
     */
    public Object get(Object key) {
        Set values = (Set) myTable.get(key);
        if (values == null)
            return null;
        if (values.size() == 1)
            return values.iterator().next();
        return values;
    }

    public void remove(Object key, Object value) {
        Set values = (Set) myTable.get(key);
        if (values == null)
            return;
        values.remove(value);
        // Empty sets are dropped, so get never returns an empty set.
        if (values.isEmpty())
            myTable.remove(key);
    }

    public void removeKey(Object key) {
        myTable.remove(key);
    }

    public void clear() {
        myTable.clear();
    }
}
