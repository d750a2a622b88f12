/*
 * A HashMap that only passes three constructors through to HashMap. It has no no-argument
 * constructor, so callers must give a capacity or a source map.
 */
package ru.evdenix.skidkaru.model.api;

import java.util.HashMap;
import java.util.Map;

public class CustomMap<K,V> extends HashMap<K, V> {

    public CustomMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public CustomMap(int initialCapacity) {
        super(initialCapacity);
    }

    public CustomMap(Map<? extends K, ? extends V> m) {
        super(m);
    }
}
