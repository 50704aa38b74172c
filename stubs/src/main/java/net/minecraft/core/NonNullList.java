// Stand-in for Minecraft's list that refuses nulls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Objects;

public class NonNullList<E> extends ArrayList<E> {
    public static <E> NonNullList<E> create() {
        return new NonNullList<>();
    }

    /**
     * The sized list can still grow here; Minecraft's sized list is fixed and refuses add.
     */
    public static <E> NonNullList<E> withSize(int size, E fill) {
        NonNullList<E> list = new NonNullList<>();
        for (int i = 0; i < size; i++) list.add(Objects.requireNonNull(fill));
        return list;
    }

    @Override
    public boolean add(E e) {
        return super.add(Objects.requireNonNull(e));
    }

    @Override
    public E set(int index, E e) {
        return super.set(index, Objects.requireNonNull(e));
    }
}
