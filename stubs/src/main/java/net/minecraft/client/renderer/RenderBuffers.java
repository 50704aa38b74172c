// Stand-in for Minecraft's render buffers: one counting buffer source per frame.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** Starts a new frame with an empty buffer source. */
    public void newFrame() {
        bufferSource = new MultiBufferSource.BufferSource();
    }
}
