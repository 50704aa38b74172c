// Stand-in for Minecraft's registry: ids to values, values to ids, and tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Only a repeated id is refused; Minecraft also refuses a value that is already registered,
     * and any registration once the registry is frozen.
     */
    public static <T> T register(Registry<T> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        registry.byIndex.add(value);
        return value;
    }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null || defaultId == null ? id : defaultId;
    }

    public T get(ResourceLocation id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public T get(ResourceKey<T> key) {
        return byId.get(key.location());
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /**
     * Gives -1 for an unregistered value even when a default id is set; Minecraft's defaulted
     * registry gives the default entry's id instead.
     */
    public int getId(T value) {
        return byIndex.indexOf(value);
    }

    public T byId(int index) {
        return index >= 0 && index < byIndex.size() ? byIndex.get(index) : get(defaultId);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    public int size() {
        return byId.size();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return byId.containsKey(key.location()) ? Optional.of(new Holder.Reference<>(this, key)) : Optional.empty();
    }

    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Holder.direct(value) : new Holder.Reference<>(this, ResourceKey.create(key, id));
    }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        List<Holder<T>> holders = new ArrayList<>();
        for (T value : tags.getOrDefault(tag, Set.of())) {
            holders.add(wrapAsHolder(value));
        }
        return holders;
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    /** Puts values into a tag, as a data pack's tag file would. */
    public void bindTag(TagKey<T> tag, List<T> values) {
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(values);
    }

    @Override
    public Iterator<T> iterator() {
        return byIndex.iterator();
    }
}
