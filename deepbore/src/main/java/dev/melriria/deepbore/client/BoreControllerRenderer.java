/*
 * Draws the multiblock drilling machine each frame once its structure is valid. The pose is turned
 * to the controller's facing and one block of model space is stretched over the 5 by 5.5 by 5
 * block footprint. Inside that shared pose it draws the machine model, energy gauges, upgrade pods
 * with their items, filter preview panels and, when a drill is fitted, a spinning drill lowered by
 * deploy progress. Each helper works in sixteenths converted by u() and pushes and pops its own
 * transform, so every step starts from the same scaled base. Flat coloured boxes go through
 * fillBox and quad, baked models go through renderBaked, and drill particles are rate-limited
 * through ClientFx.
 */
package dev.melriria.deepbore.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.melriria.deepbore.block.BoreControllerBlock;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.block.entity.BorePhase;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/** Renders the Deep Bore Machine model, drill, upgrade pods, filter displays and energy gauges. */
public class BoreControllerRenderer implements BlockEntityRenderer<BoreControllerBlockEntity> {

    public static final ResourceLocation MACHINE_ID = ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_machine");
    public static final ResourceLocation DRILL_ID = ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_drill");
    public static final ResourceLocation DRILL_ATM_ID = ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_drill_atm");
    public static final ModelResourceLocation MACHINE_MRL = ModelResourceLocation.standalone(MACHINE_ID);
    public static final ModelResourceLocation DRILL_MRL = ModelResourceLocation.standalone(DRILL_ID);
    public static final ModelResourceLocation DRILL_ATM_MRL = ModelResourceLocation.standalone(DRILL_ATM_ID);

    public static final ModelResourceLocation UPGRADE_W_MRL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_upgrade_w"));
    public static final ModelResourceLocation UPGRADE_E_MRL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_upgrade_e"));
    public static final ModelResourceLocation UPGRADE_N_MRL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_upgrade_n"));
    public static final ModelResourceLocation UPGRADE_S_MRL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_upgrade_s"));
    /**
     * Index order here must match the slots and mounts arrays in renderUpgradeModules: index 0
     * (west pod) pairs with SLOT_SPEED and the mount at x 3.88.
     */
    public static final ModelResourceLocation[] UPGRADE_MRLS =
            {UPGRADE_W_MRL, UPGRADE_E_MRL, UPGRADE_N_MRL, UPGRADE_S_MRL};

    /**
     * Plain white texture, so the vertex colour alone sets the colour of gauges and panels; quad
     * spreads uv 0..1 across it.
     */
    private static final ResourceLocation ENERGY_TEX =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    /**
     * Fixed-seed random shared by every renderBaked call and passed to getRenderTypes; it is never
     * reseeded.
     */
    private static final RandomSource BAKE_RAND = RandomSource.create(42L);
    private final ModelBlockRenderer modelRenderer;

    public BoreControllerRenderer(BlockEntityRendererProvider.Context ctx) {
        // The context is not used; the model renderer comes from the client instance when the
        // renderer is built.
        this.modelRenderer = Minecraft.getInstance().getBlockRenderer().getModelRenderer();
    }

    @Override
    public void render(BoreControllerBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buf, int light, int overlay) {
        // With an invalid structure nothing is drawn, including the drill and its particles.
        if (!be.isStructureValid()) {
            return;
        }

        Direction facing = be.getBlockState().getValue(BoreControllerBlock.FACING);
        // NORTH and any other value keep 0 degrees; the other three sides map to a quarter, half
        // or three-quarter turn about the vertical axis.
        float yaw = switch (facing) {
            case EAST -> -90f;
            case SOUTH -> 180f;
            case WEST -> 90f;
            default -> 0f;
        };

        BakedModel machine =
                Minecraft.getInstance().getModelManager().getModel(MACHINE_MRL);
        BakedModel drill =
                Minecraft.getInstance().getModelManager().getModel(
                        be.hasAtmDrill() ? DRILL_ATM_MRL : DRILL_MRL);
        BlockState state = be.getBlockState();

        // The order matters: the last transform listed applies first. Model (0,0,0) is scaled,
        // shifted by -2.5, rotated, then moved to the block centre, so model x from 0 to 1 spans
        // block-relative -2 to 3, a 5-wide area centred on the controller whatever the facing.
        pose.pushPose();
        pose.translate(0.5f, 0f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.translate(-2.5f, 0f, -2.5f);
        pose.scale(5f, 5.5f, 5f);

        renderBaked(machine, state, pose, buf, light, overlay);
        renderEnergyGauges(be, pose, buf);
        renderUpgradeModules(be, pose, buf, light, overlay);
        renderFilterDisplay(be, pose, buf, light, overlay);

        // The HAS_DRILL block state property wins when the state has it; otherwise the block
        // entity's own drill-bit check decides.
        boolean showDrill = state.hasProperty(BoreControllerBlock.HAS_DRILL)
                ? state.getValue(BoreControllerBlock.HAS_DRILL) : be.hasDrillBit();
        if (showDrill) {
            BorePhase phase = be.getPhase();
            // Effects run only when the machine is enabled and in DRILLING, RUNNING or SPIN_UP.
            boolean active = be.isEnabled() && (phase == BorePhase.DRILLING
                    || phase == BorePhase.RUNNING || phase == BorePhase.SPIN_UP);
            float spin = be.getClientSpinAngle(partialTick);
            // In model units under the 5.5 vertical scale: deploy 0 gives 0.04, and deploy 1 gives
            // 0.04 - 0.42 = -0.38, about 2.09 blocks below the controller.
            float tipY = 0.04f - be.getClientDrillDeploy() * 0.42f;

            // Translating to the drill centre, rotating and translating back spins the drill about
            // its own vertical axis rather than the model corner.
            pose.pushPose();
            pose.translate(0.5f, tipY, 0.5f);
            pose.mulPose(Axis.YP.rotationDegrees(spin));
            pose.translate(-0.5f, 0f, -0.5f);
            renderBaked(drill, state, pose, buf, light, overlay);
            pose.popPose();

            // ClientFx.allow shares one budget of 4 bursts per game tick across all controllers
            // and refuses while paused or without a level.
            if (active && ClientFx.allow(Minecraft.getInstance().level)) {
                ClientLevel lvl = Minecraft.getInstance().level;
                // Particle positions come straight from the block position in world space, so they
                // ignore the pose and the facing rotation.
                double bx = be.getBlockPos().getX() + 0.5;
                double by = be.getBlockPos().getY() + 0.35;
                double bz = be.getBlockPos().getZ() + 0.5;
                // DRILLING emits smoke 0.3 lower, at y + 0.05, drifting up; RUNNING and SPIN_UP
                // emit crit particles with a random sideways drift of up to ±0.05.
                if (phase == BorePhase.DRILLING) {
                    lvl.addParticle(ParticleTypes.SMOKE, bx, by - 0.3, bz,
                            0, 0.02, 0);
                } else {
                    lvl.addParticle(ParticleTypes.CRIT, bx, by, bz,
                            (lvl.random.nextDouble() - 0.5) * 0.1, 0.02,
                            (lvl.random.nextDouble() - 0.5) * 0.1);
                }
            }
        }

        // Closes the pose pushed before the machine transform, leaving the caller's stack
        // unchanged.
        pose.popPose();
    }

    private void renderUpgradeModules(BoreControllerBlockEntity be, PoseStack pose,
                                      MultiBufferSource buf, int light, int overlay) {
        int[] slots = {BoreControllerBlockEntity.SLOT_SPEED, BoreControllerBlockEntity.SLOT_FORTUNE, BoreControllerBlockEntity.SLOT_EFFICIENCY,
                BoreControllerBlockEntity.SLOT_UPGRADE4};
        // Item mount point (model units) and yaw for each upgrade pod.
        float[][] mounts = {
                {3.88f, 3.52f, 8.0f, 90f},
                {12.12f, 3.52f, 8.0f, -90f},
                {8.0f, 3.52f, 3.88f, 0f},
                {8.0f, 3.52f, 12.12f, 180f}
        };
        BlockState state = be.getBlockState();
        // Empty slots are skipped, so a pod model appears only while its slot holds an item.
        for (int i = 0; i < slots.length; i++) {
            ItemStack stack = be.getInventory().getStackInSlot(slots[i]);
            if (stack.isEmpty()) {
                continue;
            }
            BakedModel pod =
                    Minecraft.getInstance().getModelManager().getModel(UPGRADE_MRLS[i]);
            renderBaked(pod, state, pose, buf, light, overlay);
            float[] m = mounts[i];
            // Each item is tilted -12 degrees and scaled to 0.09 of the model unit at its pod's
            // mount.
            renderWorldItem(stack, pose, buf, light, overlay, m[0], m[1], m[2], m[3], -12f, 0.09f);
        }
    }

    /**
     * The mount point is in sixteenths and goes through u(); yaw is applied before pitch about
     * that point, and the scale multiplies on top of the machine's 5 by 5.5 by 5 scale.
     */
    private void renderWorldItem(ItemStack stack, PoseStack pose, MultiBufferSource buf,
                                 int light, int overlay,
                                 float jx, float jy, float jz, float yaw, float pitch, float scale) {
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        pose.pushPose();
        pose.translate(u(jx), u(jy), u(jz));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.scale(scale, scale, scale);
        items.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, pose, buf, beLevelSafe(), 0);
        pose.popPose();
    }

    /**
     * The same rows are drawn on four panels, one per side, and nothing is drawn when there are no
     * rows.
     */
    private void renderFilterDisplay(BoreControllerBlockEntity be, PoseStack pose,
                                     MultiBufferSource buf, int light, int overlay) {
        List<BoreControllerBlockEntity.FilterPreviewRow> rows = be.getFilterPreviewRows();
        if (rows.isEmpty()) {
            return;
        }
        // Each panel sits near one face (1.22 or 14.78 sixteenths) and is turned by its yaw to
        // face that side.
        renderFaceDisplay(rows, pose, buf, light, overlay, 8.0f, 8.7f, 14.78f, 0f);
        renderFaceDisplay(rows, pose, buf, light, overlay, 8.0f, 8.7f, 1.22f, 180f);
        renderFaceDisplay(rows, pose, buf, light, overlay, 1.22f, 8.7f, 8.0f, -90f);
        renderFaceDisplay(rows, pose, buf, light, overlay, 14.78f, 8.7f, 8.0f, 90f);
    }

    private void renderFaceDisplay(List<BoreControllerBlockEntity.FilterPreviewRow> rows,
                                   PoseStack pose, MultiBufferSource buf, int light, int overlay,
                                   float cx, float cy, float cz, float yaw) {
        pose.pushPose();
        pose.translate(u(cx), u(cy), u(cz));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        // At most 3 rows are shown, and at most 5 items per row further down.
        int rowCount = Math.min(3, rows.size());
        float rowH = u(1.55f);
        float hw = u(5.2f);
        // Panel half-height grows with rows: for 3 rows, 3 * 1.55 * 0.5 + 0.22 = 2.545 sixteenths.
        float hh = rowCount * rowH * 0.5f + u(0.22f);
        VertexConsumer vc = buf.getBuffer(RenderType.entitySolid(ENERGY_TEX));
        // A dark backing box is drawn first, then a teal face inset 0.1 sixteenths on each edge
        // and standing just in front of it.
        fillBox(pose, vc, -hw, -hh, u(-0.1f), hw, hh, u(0.08f), 0.04f, 0.06f, 0.08f, 1f);
        fillBox(pose, vc, -hw + u(0.1f), -hh + u(0.1f), u(0.08f),
                hw - u(0.1f), hh - u(0.1f), u(0.14f), 0.05f, 0.55f, 0.62f, 1f);

        ItemRenderer renderer = Minecraft.getInstance().getItemRenderer();
        Font font = Minecraft.getInstance().font;
        float spacing = u(1.92f);
        // With more than one row, text and items shrink so the rows fit the panel.
        float textScale = rowCount > 1 ? 0.00155f : 0.002f;
        // Divides the item spacing by the text scale to get a width in font units, keeping 92%:
        // one row gives 0.12 / 0.002 * 0.92 = 55.2.
        float nameBudget = (spacing / textScale) * 0.92f;
        float itemScale = rowCount > 1 ? 0.032f : 0.042f;
        // Rows are centred on the panel: with 3 rows startY equals rowH, so rows sit at rowH, 0
        // and -rowH.
        float startY = (rowCount - 1) * rowH * 0.5f;
        for (int r = 0; r < rowCount; r++) {
            var row = rows.get(r);
            int shown = Math.min(5, row.items().size());
            // Items are centred on the row: 5 items start at -2 spacings and end at +2; a single
            // item sits at 0.
            float startX = -((shown - 1) * spacing) / 2f;
            float y = startY - r * rowH;
            for (int i = 0; i < shown; i++) {
                ItemStack stack = row.items().get(i);
                float x = startX + i * spacing;
                pose.pushPose();
                pose.translate(x, y + u(0.28f), u(0.26f));
                pose.mulPose(Axis.YP.rotationDegrees(180f));
                pose.scale(itemScale, itemScale, itemScale);
                renderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay,
                        pose, buf, beLevelSafe(), 0);
                pose.popPose();

                // In blacklist rows each item gets a red X drawn over it.
                if (row.blacklist()) {
                    drawRedX(pose, buf, font, light, x, y + u(0.28f), itemScale);
                }
                String name = fitName(font, stack.getHoverName().getString(), nameBudget);
                float tw = font.width(name);
                pose.pushPose();
                pose.translate(x, y - u(0.55f), u(0.22f));
                // The negative y scale turns the font's downward y axis upright, and the -tw/2
                // offset below centres the name under its item.
                pose.scale(textScale, -textScale, textScale);
                font.drawInBatch8xOutline(
                        Component.literal(name).getVisualOrderText(),
                        -tw / 2f, 0f, 0xFFFFFFFF, 0xFF000000,
                        pose.last().pose(), buf, light);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    /**
     * Scales the X so its line height is 0.88 of the item scale and centres it on the item. At z
     * 0.34 sixteenths it sits in front of the item at 0.26 and the name at 0.22.
     */
    private static void drawRedX(PoseStack pose, MultiBufferSource buf, Font font, int light,
                                 float x, float y, float itemScale) {
        String mark = "X";
        float scale = itemScale * 0.88f / font.lineHeight;
        pose.pushPose();
        pose.translate(x, y, u(0.34f));
        pose.scale(scale, -scale, scale);
        float tw = font.width(mark);
        font.drawInBatch8xOutline(Component.literal(mark).getVisualOrderText(), -tw / 2f,
                -font.lineHeight / 2f, 0xFFFF3030, 0xFF1A0000, pose.last().pose(), buf, light);
        pose.popPose();
    }

    /**
     * Removes one character at a time until the prefix plus "..." fits. At least one character is
     * always kept, so a very narrow budget can still return text wider than maxWidth.
     */
    private static String fitName(Font font, String name, float maxWidth) {
        if (font.width(name) <= maxWidth) {
            return name;
        }
        String ellipsis = "...";
        int end = name.length();
        while (end > 1 && font.width(name.substring(0, end) + ellipsis) > maxWidth) {
            end--;
        }
        return name.substring(0, end) + ellipsis;
    }

    /**
     * Returns the client level, which can be null when no world is loaded.
     */
    private static Level beLevelSafe() {
        return Minecraft.getInstance().level;
    }

    // ---- Energy gauges: two wells at each machine corner ----

    private void renderEnergyGauges(BoreControllerBlockEntity be, PoseStack pose, MultiBufferSource buf) {
        // Fill is quantized to 32 steps.
        float fill = Math.round(Math.max(0f, Math.min(1f, be.getEnergyFill())) * 32f) / 32f;
        // Gauge height runs from 1.2 to 12.58 sixteenths. At fill 0.5 the top is at (1.2 + 5.69) /
        // 16, and the colour blends from red (0.9, 0.12, 0.1) when empty to green (0.1, 0.82,
        // 0.16) when full, giving (0.5, 0.47, 0.13).
        float y0 = u(1.2f);
        float yTop = u(12.58f);
        float y1 = y0 + (yTop - y0) * fill;
        float r = 0.1f * fill + 0.9f * (1f - fill);
        float g = 0.82f * fill + 0.12f * (1f - fill);
        float b = 0.16f * fill + 0.1f * (1f - fill);
        VertexConsumer vc = buf.getBuffer(RenderType.entitySolid(ENERGY_TEX));

        // Eight wells, two beside each corner, each given as an x and z span in sixteenths.
        drawWell(pose, vc, 0.00f, 1.27f, 1.10f, 2.63f, y0, yTop, y1, r, g, b);
        drawWell(pose, vc, 1.27f, 0.00f, 2.63f, 1.10f, y0, yTop, y1, r, g, b);
        drawWell(pose, vc, 14.90f, 1.27f, 16.00f, 2.63f, y0, yTop, y1, r, g, b);
        drawWell(pose, vc, 13.37f, 0.00f, 14.73f, 1.10f, y0, yTop, y1, r, g, b);
        drawWell(pose, vc, 0.00f, 13.37f, 1.10f, 14.73f, y0, yTop, y1, r, g, b);
        drawWell(pose, vc, 1.27f, 14.90f, 2.63f, 16.00f, y0, yTop, y1, r, g, b);
        drawWell(pose, vc, 14.90f, 13.37f, 16.00f, 14.73f, y0, yTop, y1, r, g, b);
        drawWell(pose, vc, 13.37f, 14.90f, 14.73f, 16.00f, y0, yTop, y1, r, g, b);
    }

    private void drawWell(PoseStack pose, VertexConsumer vc, float jx0, float jz0, float jx1, float jz1,
                          float y0, float yTop, float yFill, float r, float g, float b) {
        // An empty gauge draws nothing; at fill 0 yFill equals y0, and the small margin avoids a
        // zero-height box.
        if (yFill <= y0 + 0.001f) {
            return;
        }
        // Shrinks each well by 0.16 sixteenths on every side so the fill sits inside the well's
        // rim.
        float pad = 0.16f;
        wellFill(pose, vc, jx0 + pad, jz0 + pad, jx1 - pad, jz1 - pad, y0, yFill, r, g, b);
    }

    /**
     * Converts sixteenths to the model unit, e.g. 8 becomes 0.5.
     */
    private static float u(float v) {
        return v / 16f;
    }

    /**
     * The x and z spans are in sixteenths, but the y bounds are already in model units.
     */
    private void wellFill(PoseStack pose, VertexConsumer vc, float jx0, float jz0,
                          float jx1, float jz1, float y0, float y1,
                          float r, float g, float b) {
        fillBox(pose, vc, u(jx0), y0, u(jz0), u(jx1), y1, u(jz1), r, g, b, 1f);
    }

    /**
     * Emits five faces (+z, -z, -x, +x and top) through the current pose; no bottom face is drawn.
     */
    private void fillBox(PoseStack pose, VertexConsumer vc,
                         float x0, float y0, float z0, float x1, float y1, float z1,
                         float r, float g, float b, float a) {
        PoseStack.Pose last = pose.last();
        Matrix4f m = last.pose();
        quad(vc, m, last, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1, r, g, b, a);
        quad(vc, m, last, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1, r, g, b, a);
        quad(vc, m, last, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0, r, g, b, a);
        quad(vc, m, last, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0, r, g, b, a);
        quad(vc, m, last, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0, r, g, b, a);
    }

    private void quad(VertexConsumer vc, Matrix4f m, PoseStack.Pose last,
                      float x0, float y0, float z0, float x1, float y1, float z1,
                      float x2, float y2, float z2, float x3, float y3, float z3,
                      float nx, float ny, float nz,
                      float r, float g, float b, float a) {
        // Every vertex is full-bright, ignoring the light passed to render, so gauges and panels
        // keep the same brightness in the dark.
        int light = LightTexture.FULL_BRIGHT;
        vc.addVertex(m, x0, y0, z0).setColor(r, g, b, a).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, nz);
        vc.addVertex(m, x1, y1, z1).setColor(r, g, b, a).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, nz);
        vc.addVertex(m, x2, y2, z2).setColor(r, g, b, a).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, nz);
        vc.addVertex(m, x3, y3, z3).setColor(r, g, b, a).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, nz);
    }

    /**
     * Null or missing models are skipped, so an unresolved model draws nothing rather than the
     * missing-model placeholder. Otherwise the model is drawn once for each render type it
     * reports, untinted.
     */
    private void renderBaked(BakedModel model, BlockState state, PoseStack pose,
                             MultiBufferSource buf, int light, int overlay) {
        if (model == null || model == Minecraft.getInstance().getModelManager().getMissingModel()) {
            return;
        }
        for (RenderType type : model.getRenderTypes(state, BAKE_RAND, ModelData.EMPTY)) {
            VertexConsumer consumer = buf.getBuffer(type);
            modelRenderer.renderModel(pose.last(), consumer, state, model,
                    1f, 1f, 1f, light, overlay,
                    ModelData.EMPTY, type);
        }
    }

    /**
     * Covers the 5-block footprint (-2 to 3) with a 0.2 margin; vertically, -2.3 to 6.0 spans the
     * lowered drill (about -2.09) and the 5.5-block-tall machine.
     */
    @Override
    public AABB getRenderBoundingBox(BoreControllerBlockEntity be) {
        BlockPos p = be.getBlockPos();
        return new AABB(p.getX() - 2.2, p.getY() - 2.3, p.getZ() - 2.2,
                p.getX() + 3.2, p.getY() + 6.0, p.getZ() + 3.2);
    }

    @Override
    public boolean shouldRenderOffScreen(BoreControllerBlockEntity be) {
        return false;
    }

    @Override
    public int getViewDistance() {
        // Skipped beyond 48 blocks from the camera.
        return 48;
    }
}
