/*
 * Builds a circular saw blade from quads written straight into one entityCutoutNoCull buffer with
 * the blade texture. There are 28 ring segments, each with a front face, a back face and a rim
 * band, plus a 16-sided hub collar. draw first turns the disc 90 degrees about Y, so it stands in
 * the caller's YZ plane, then spins it by the given angle. The caller uses R to find the blade's Z
 * span. Texture coordinates are a flat projection of x and y across the disc's diameter, so the
 * texture turns with the blade.
 */
package dev.melriria.deepbore.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** Sawmill blade face: disc in the local XY plane, spinning around Z. */
public final class ArborSawMesh {

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("deepbore", "textures/block/arbor_blade.png");
    /**
     * Each segment covers 360/28, about 12.9 degrees.
     */
    private static final int SEGS = 28;
    /* Blade radius. */
    public static final float R = 0.46f;
    public static final float OUTER = R;
    public static final float HALF = 0.014f; /* Half thickness along local Z */
    private static final float HUB = 0.10f; /* Hub collar radius */

    private ArborSawMesh() {
    }

    /**
     * Draws at mill position (pose already translated there), turned upright and rotated by
     * {@code spinDeg} around the blade axis.
     */
    public static void draw(PoseStack pose, MultiBufferSource buffer, int light, float spinDeg) {
        // All faces, front, back, rim and hub, go into this single buffer.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(TEX));
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(90f));
        // The spin comes after the Y turn in the pose, so it rotates the disc about its own axis
        // before the turn stands it upright.
        pose.mulPose(Axis.ZP.rotationDegrees(spinDeg));
        PoseStack.Pose last = pose.last();
        Matrix4f m = last.pose();

        // The faces start at radius 0.02, inside the hub collar's radius of 0.10.
        float inner = 0.020f;
        for (int i = 0; i < SEGS; i++) {
            float a0 = (float) (Math.PI * 2 * i / SEGS);
            float a1 = (float) (Math.PI * 2 * (i + 1) / SEGS);
            float ix0 = (float) Math.cos(a0) * inner;
            float iy0 = (float) Math.sin(a0) * inner;
            float ix1 = (float) Math.cos(a1) * inner;
            float iy1 = (float) Math.sin(a1) * inner;
            float x0 = (float) Math.cos(a0) * OUTER;
            float y0 = (float) Math.sin(a0) * OUTER;
            float x1 = (float) Math.cos(a1) * OUTER;
            float y1 = (float) Math.sin(a1) * OUTER;

            // Front face at +HALF, normal +Z, full brightness.
            quadUv(vc, m, last, light, ix0, iy0, HALF, ix1, iy1, HALF, x1, y1, HALF, x0, y0, HALF,
                    0, 0, 1, 1f, false);
            /* The back face uses mirrored U so the texture does not read backwards from that side. */
            quadUv(vc, m, last, light, ix1, iy1, -HALF, ix0, iy0, -HALF, x0, y0, -HALF, x1, y1, -HALF,
                    0, 0, -1, 0.88f, true);
            // Rim band at the outer edge. The normal is the radial vector (x0, y0, 0), normalised
            // in quadUv, with a shade of 0.62.
            quad(vc, m, last, light, x0, y0, HALF, x1, y1, HALF,
                    x1, y1, -HALF, x0, y0, -HALF, x0, y0, 0, 0.62f);
        }

        /* Steel hub collar. */
        float hubHalf = HALF + 0.025f;
        for (int i = 0; i < 16; i++) {
            float a0 = (float) (Math.PI * 2 * i / 16);
            float a1 = (float) (Math.PI * 2 * (i + 1) / 16);
            float x0 = (float) Math.cos(a0) * HUB;
            float y0 = (float) Math.sin(a0) * HUB;
            float x1 = (float) Math.cos(a1) * HUB;
            float y1 = (float) Math.sin(a1) * HUB;
            // Side quads of the collar with radial normals and a near-full shade of 0.95.
            quad(vc, m, last, light, x0, y0, hubHalf, x1, y1, hubHalf,
                    x1, y1, -hubHalf, x0, y0, -hubHalf, x0, y0, 0, 0.95f);
        }
        pose.popPose();
    }

    private static void quad(VertexConsumer vc, Matrix4f m, PoseStack.Pose last, int light,
                             float x0, float y0, float z0,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3, float nx, float ny, float nz, float shade) {
        quadUv(vc, m, last, light, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, nx, ny, nz, shade, false);
    }

    private static void quadUv(VertexConsumer vc, Matrix4f m, PoseStack.Pose last, int light,
                               float x0, float y0, float z0,
                               float x1, float y1, float z1,
                               float x2, float y2, float z2,
                               float x3, float y3, float z3, float nx, float ny, float nz, float shade,
                               boolean mirror) {
        // A near-zero normal falls back to straight up instead of dividing by almost zero.
        float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (nl < 1e-3f) {
            nx = 0.0f;
            ny = 1.0f;
            nz = 0.0f;
        } else {
            nx /= nl;
            ny /= nl;
            nz /= nl;
        }
        vert(vc, m, last, light, x0, y0, z0, nx, ny, nz, shade, mirror);
        vert(vc, m, last, light, x1, y1, z1, nx, ny, nz, shade, mirror);
        vert(vc, m, last, light, x2, y2, z2, nx, ny, nz, shade, mirror);
        vert(vc, m, last, light, x3, y3, z3, nx, ny, nz, shade, mirror);
    }

    private static void vert(VertexConsumer vc, Matrix4f m, PoseStack.Pose last, int light,
                             float x, float y, float z, float nx, float ny, float nz, float shade,
                             boolean mirror) {
        // x = -0.46 maps to u = 0 and x = 0.46 maps to u = 1; the mirror flag swaps them. v
        // follows y the same way.
        float u = 0.5f + (mirror ? -x : x) / (OUTER * 2f);
        vc.addVertex(m, x, y, z)
                .setColor(shade, shade, shade, 1f)
                .setUv(u, 0.5f + y / (OUTER * 2f))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(last, nx, ny, nz);
    }
}
