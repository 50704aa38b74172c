package dev.melriria.deepbore.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.melriria.deepbore.arbor.ArborTrees;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * The tree growing on an arbor: the planted sapling fades out while the
 * full tree model scales up. Also draws the log column and the felled log.
 * Shared by the world renderer and the GUI preview.
 */
public final class ArborTreeDraw {
    /**
     * Keep TREE_FROM below SAPLING_UNTIL so the two models overlap in the crossfade instead of
     * leaving an empty gap.
     */
    private static final float SAPLING_UNTIL = 0.28f;
    private static final float TREE_FROM = 0.18f;

    private ArborTreeDraw() {}

    /** The planted sample = the grown species' sapling item as a block,
     *  so flat saplings render flat. */
    public static BlockState saplingState(Item sapling) {
        // Non-block items fall back to the oak sapling.
        if (sapling instanceof BlockItem bi) {
            return bi.getBlock().defaultBlockState();
        }
        return Blocks.OAK_SAPLING.defaultBlockState();
    }

    /** Tinted-leaf colour for the species (the model's tintindex quads are
     *  grayscale). Rough vanilla foliage tints, per leaves block. */
    public static float[] leafTint(Item sapling) {
        Block leaf = ArborTrees.of(sapling).leaves();
        if (leaf == Blocks.SPRUCE_LEAVES) return new float[]{0.38f, 0.55f, 0.32f};
        if (leaf == Blocks.BIRCH_LEAVES) return new float[]{0.58f, 0.74f, 0.30f};
        if (leaf == Blocks.CHERRY_LEAVES) return new float[]{0.92f, 0.58f, 0.70f};
        if (leaf == Blocks.ACACIA_LEAVES) return new float[]{0.58f, 0.64f, 0.20f};
        if (leaf == Blocks.DARK_OAK_LEAVES) return new float[]{0.26f, 0.40f, 0.16f};
        if (leaf == Blocks.JUNGLE_LEAVES) return new float[]{0.30f, 0.70f, 0.22f};
        if (leaf == Blocks.AZALEA_LEAVES) return new float[]{0.40f, 0.68f, 0.28f};
        if (leaf == Blocks.MANGROVE_LEAVES) return new float[]{0.34f, 0.58f, 0.30f};
        // Any leaves block not listed above gets this green.
        return new float[]{0.45f, 0.72f, 0.38f}; // default green
    }

    /**
     * In-world growth (sapling → tree), tipped over about X by `fall`
     * (0..1, up to 86°).
     */
    public static void world(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                             Item sapling, float grow, float fall) {
        if (fall > 0f) {
            // Negative degrees about +X; fall = 1 tips the tree 86°, just short of flat.
            pose.mulPose(Axis.XP.rotationDegrees(-fall * 86f));
        }
        drawGrowth(pose, buffers, light, overlay, sapling, grow, Minecraft.getInstance());
    }

    /** Height of the log column = the segments' reach with their overlap. */
    public static float trunkLength() {
        // Each segment is placed at 0.96 of LOG_SIZE above the last, so neighbours overlap by 4%
        // and no seam shows; 3 × 0.40 × 0.96 = 1.152.
        return TRUNK_SEGS * LOG_SIZE * 0.96f;
    }

    /**
     * The whole intact column of logs, anchored at its base.
     */
    public static void worldTrunk(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                  Item sapling, float cut) {
        // cut is not used; the intact column always draws unsplit and at full scale.
        drawTrunk(pose, buffers, light, overlay, sapling, 0f, 0f);
    }

    /**
     * The sawn column, parted by `through` ∈ [0,1]; hidden once it is
     * nearly through.
     */
    public static void worldSawn(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                 Item sapling, float through) {
        float t = Mth.clamp(through, 0f, 1f);
        // Past 0.94 the sawn column is not drawn at all.
        if (t < 0.94f) {
            drawTrunk(pose, buffers, light, overlay, sapling, t, 0f);
        }
    }

    /**
     * The column split in two halves while shrinking away.
     *   split  = halves parting sideways
     *   vanish = overall scale toward 0
     */
    public static void worldSplit(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                  Item sapling, float split, float vanish) {
        drawTrunk(pose, buffers, light, overlay, sapling, Mth.clamp(split, 0f, 1f),
                Mth.clamp(vanish, 0f, 1f));
    }

    /**
     * The standing column of log segments.
     *   split  0→1 = the two halves parting
     *   vanish 0→1 = the whole column shrinking away
     */
    private static void drawTrunk(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                  Item sapling, float split, float vanish) {
        BlockState log = ArborTrees.of(sapling).log().defaultBlockState();
        Minecraft mc = Minecraft.getInstance();
        // Shrink around the column's own centre.
        float scale = 1f - Mth.clamp(vanish, 0f, 1f);
        // Below 6% scale the column is skipped entirely rather than drawn as a speck.
        if (scale < 0.06f) {
            return; // gone
        }
        pose.pushPose();
        // Translating up by half the column, scaling, then translating back makes the shrink
        // centre on the column's middle, not its base.
        float half = trunkLength() * 0.5f;
        pose.translate(0f, half, 0f);
        pose.scale(scale, scale, scale);
        pose.translate(0f, -half, 0f);
        // Under 0.04 the split is treated as none, so the column draws as whole segments.
        if (split < 0.04f) {
            // Intact, isotropic segments.
            for (int i = 0; i < TRUNK_SEGS; i++) {
                pose.pushPose();
                pose.translate(0f, i * LOG_SIZE * 0.96f, 0f);
                pose.scale(LOG_SIZE, LOG_SIZE, LOG_SIZE);
                // Shifting by -0.5 in X and Z centres the unit block model on the pose origin,
                // with its base at y = 0.
                pose.translate(-0.5f, 0f, -0.5f);
                mc.getBlockRenderer().renderSingleBlock(log, pose, buffers, light, overlay);
                pose.popPose();
            }
            pose.popPose();
            return;
        }
        float width = 0.188f; // each parted half
        // The gap from the centre grows from 0.018 to 0.040 as split goes to 1; each half is
        // centred at width/2 + off.
        float off = 0.018f + Mth.clamp(split, 0f, 1f) * 0.022f;
        for (float sign : new float[]{-1f, 1f}) {
            // One column of half-width segments on each side.
            pose.pushPose();
            pose.translate(sign * (width * 0.5f + off), 0f, 0f);
            for (int i = 0; i < TRUNK_SEGS; i++) {
                float y0 = i * LOG_SIZE * 0.96f;
                pose.pushPose();
                pose.translate(0f, y0, 0f);
                pose.scale(width, LOG_SIZE, LOG_SIZE);
                pose.translate(-0.5f, 0f, -0.5f);
                mc.getBlockRenderer().renderSingleBlock(log, pose, buffers, light, overlay);
                pose.popPose();
            }
            pose.popPose();
        }
        pose.popPose();
    }

    /**
     * The felled log along `axis`: one whole piece while `cut` < 0.35,
     * then two halves parting sideways and shrinking as `cut` goes to 1.
     */
    public static void worldLog(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                Item sapling, Direction.Axis axis, float cut) {
        BlockState log = ArborTrees.of(sapling).log().defaultBlockState();
        // Only blocks with an AXIS property can be turned; others keep their default orientation.
        if (log.hasProperty(RotatedPillarBlock.AXIS)) {
            log = log.setValue(RotatedPillarBlock.AXIS, axis);
        }
        Minecraft mc = Minecraft.getInstance();
        float c = Mth.clamp(cut, 0f, 1f);
        if (c < 0.35f) {
            // The whole log, slightly shortening along Z.
            pose.pushPose();
            // At c = 0.35 the length is 2.1 × 0.9475 ≈ 1.99 blocks, down from 2.1.
            pose.scale(0.78f, 0.72f, 2.1f * (1f - c * 0.15f));
            pose.translate(-0.5f, 0f, -0.5f);
            mc.getBlockRenderer().renderSingleBlock(log, pose, buffers, light, overlay);
            pose.popPose();
            return;
        }
        // Split: both halves part sideways while shrinking.
        float s = (c - 0.35f) / 0.65f;
        for (float sign : new float[]{-1f, 1f}) {
            pose.pushPose();
            pose.translate(sign * s * 0.40f, 0f, 0f);
            pose.scale(0.34f, 0.58f * (1f - s * 0.55f), 1.10f * (1f - s * 0.45f));
            pose.translate(-0.5f, 0f, -0.5f);
            mc.getBlockRenderer().renderSingleBlock(log, pose, buffers, light, overlay);
            pose.popPose();
        }
    }

    /** Log segments standing in the column. */
    public static final int TRUNK_SEGS = 3;
    /** Log side-length in blocks. */
    public static final float LOG_SIZE = 0.40f;

    /**
     * GUI preview: the growing tree on a one-block grass plot, lit with the
     * inventory entity lighting.
     */

    public static void gui(GuiGraphics graphics, int x, int y, int w, int h,
                           Item sapling, float grow) {
        Minecraft mc = Minecraft.getInstance();
        graphics.enableScissor(x, y, x + w, y + h);
        RenderSystem.enableDepthTest();
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Origin sits at the horizontal centre, 12px above the bottom; Z = 180 brings the model
        // forward in the GUI depth range.
        pose.translate(x + w / 2f, y + h - 12f, 180f);
        // Grows 26→42px with progress.
        float s = 26f + Mth.clamp(grow, 0f, 1f) * 16f;
        // Y is negated because GUI Y points down; without it the tree would draw upside down.
        pose.scale(s, -s, s);
        pose.mulPose(Axis.XP.rotationDegrees(22f)); // isometric view
        pose.mulPose(Axis.YP.rotationDegrees(210f));
        // Entity lighting is set for the 3D model and reset to flat-item lighting afterwards so
        // later GUI items are lit normally.
        Lighting.setupForEntityInInventory();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        int light = LightTexture.FULL_BRIGHT;
        // The little plot: one grass block under the tree.
        pose.pushPose();
        pose.translate(-0.5f, -0.02f, -0.5f);
        mc.getBlockRenderer().renderSingleBlock(Blocks.GRASS_BLOCK.defaultBlockState(),
                pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        pose.pushPose();
        // Placed 0.98 up so the tree base sits slightly into the grass top, which is lowered by
        // 0.02.
        pose.translate(0f, 0.98f, 0f); // on the plot top
        drawGrowth(pose, buffers, light, OverlayTexture.NO_OVERLAY, sapling, grow, mc);
        pose.popPose();
        // The batch is flushed while the entity lighting and depth test are still on; flushing
        // later would draw with the wrong state.
        buffers.endBatch();
        pose.popPose();
        Lighting.setupForFlatItems();
        RenderSystem.disableDepthTest();
        graphics.disableScissor();
    }

    /** Sapling → tree crossfade by grow progress. */
    private static void drawGrowth(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                   Item sapling, float grow, Minecraft mc) {
        float g = Mth.clamp(grow, 0f, 1f);
        // Sapling weight stays 1 until g = 0.28, then falls to 0 over 0.16 of progress (gone at g
        // = 0.44); e.g. g = 0.36 gives 0.5.
        float sapW = g < SAPLING_UNTIL ? 1f :
                Mth.clamp(1f - (g - SAPLING_UNTIL) / 0.16f, 0f, 1f);
        // Tree weight rises from g = 0.18 to 1 at g = 1, so from 0.18 to 0.44 sapling and tree
        // overlap; e.g. g = 0.59 gives 0.5.
        float treeW = Mth.clamp((g - TREE_FROM) / (1f - TREE_FROM), 0f, 1f);

        if (sapW > 0.04f) {
            pose.pushPose();
            // The sapling grows with progress and shrinks as it fades out.
            float ss = 0.78f + g * 0.28f;
            // At full weight the sapling is ss; at the fade-out threshold it is about 0.47 of ss,
            // so it shrinks as it vanishes.
            pose.scale(ss * (0.45f + 0.55f * sapW), ss * (0.45f + 0.55f * sapW), ss * (0.45f + 0.55f * sapW));
            pose.translate(-0.5f, 0f, -0.5f);
            mc.getBlockRenderer().renderSingleBlock(saplingState(sapling), pose,
                    buffers, light, overlay);
            pose.popPose();
        }
        if (treeW > 0.02f) {
            // A missing tree model makes the tree phase draw nothing; only the sapling (while sapW
            // > 0.04) still shows.
            BakedModel tree = mc.getModelManager().getModel(ArborControllerRenderer.TREE_MRL);
            if (tree != null && tree != mc.getModelManager().getMissingModel()) {
                pose.pushPose();
                // Unit model, bottom-centre origin: scale up out of the soil.
                float ts = 0.9f + treeW * 1.35f;
                pose.scale(ts * 0.92f, ts, ts * 0.92f);
                pose.translate(-0.5f, 0f, -0.5f);
                renderTree(tree, pose, buffers, light, overlay, sapling);
                pose.popPose();
            }
        }
    }

    private static void renderTree(BakedModel tree, PoseStack pose, MultiBufferSource buffers,
                                   int light, int overlay, Item sapling) {
        // Tint the leaf quads per species.
        float[] tint = leafTint(sapling);
        ModelBlockRenderer renderer =
                Minecraft.getInstance().getBlockRenderer().getModelRenderer();
        // Oak leaves serve only as the reference state for the model lookup and renderModel; the
        // tint comes from leafTint, not from this state.
        BlockState stateRef =
                Blocks.OAK_LEAVES.defaultBlockState();
        for (RenderType rt
                : tree.getRenderTypes(stateRef, RandomSource.create(42), ModelData.EMPTY)) {
            VertexConsumer vc = buffers.getBuffer(rt);
            // The tint multiplies every tinted quad; the leaf quads are grayscale, so this gives
            // the species colour.
            renderer.renderModel(pose.last(), vc, stateRef, tree,
                    tint[0], tint[1], tint[2], light, overlay, ModelData.EMPTY, rt);
        }
    }
}
