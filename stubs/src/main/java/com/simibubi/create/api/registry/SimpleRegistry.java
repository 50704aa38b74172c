// Stand-in for Create's simple registry: one value per key.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class SimpleRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    public void register(K key, V value) {
        if (values.putIfAbsent(key, value) != null) throw new IllegalArgumentException("Already registered: " + key);
    }

    @Nullable
    public V get(K key) {
        return values.get(key);
    }
}
