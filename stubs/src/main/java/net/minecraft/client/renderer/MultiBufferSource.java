// Stand-in for Minecraft's buffer source; here it counts the vertices drawn per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * Only counts vertices per render type, dropping colours, UVs and normals, and endBatch draws
     * nothing.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> vertices = new LinkedHashMap<>();
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) {
                    vertices.merge(type, 1, Integer::sum);
                    return this;
                }

                public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
                public VertexConsumer setUv(float u, float v) { return this; }
                public VertexConsumer setUv1(int u, int v) { return this; }
                public VertexConsumer setUv2(int u, int v) { return this; }
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        public void endBatch() {
        }

        /** Vertices drawn per render type since the source was made. */
        public Map<RenderType, Integer> vertices() {
            return vertices;
        }

        public int total() {
            return vertices.values().stream().mapToInt(Integer::intValue).sum();
        }
    }
}
