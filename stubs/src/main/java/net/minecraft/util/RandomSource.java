// Stand-in for Minecraft's random source, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();

    double nextGaussian();

    static RandomSource create() {
        return create(System.nanoTime());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return random.nextInt(bound); }
            public float nextFloat() { return random.nextFloat(); }
            public double nextDouble() { return random.nextDouble(); }
            public boolean nextBoolean() { return random.nextBoolean(); }
            public double nextGaussian() { return random.nextGaussian(); }
        };
    }
}
