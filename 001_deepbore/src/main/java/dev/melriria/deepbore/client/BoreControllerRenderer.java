/*
 * Draws the bore controller as a large machine, but only once its structure is valid. The machine
 * is a baked body model, rotated to the controller's facing and stretched to 5 by 5.5 by 5 blocks
 * around the controller. Inside that same pose it adds energy gauge bars, upgrade pods with their
 * items, filter preview boards and, when a drill is fitted, the drill with its spin and deploy
 * offset. All these parts are placed in one pushed pose, where u() turns 16 pixels into the full
 * scaled footprint. Baked models go through the vanilla block model renderer, while the gauges and
 * boards are boxes built by hand through fillBox and quad.
 */
package dev.melriria.deepbore.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.melriria.deepbore.block.BoreControllerBlock;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.block.entity.BorePhase;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Renders the baked bore machine, its spinning drill, the energy gauges, the
 * upgrade pods and the filter preview boards.
 */
public class BoreControllerRenderer implements BlockEntityRenderer<BoreControllerBlockEntity> {

    // Static machine body baked from deep_bore_machine.json.
    public static final ResourceLocation MACHINE_ID =
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_machine");
    // The drill bit model, rotated and deployed at render time.
    public static final ResourceLocation DRILL_ID =
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_drill");
    /**
     * The alternate drill model, used whenever the block entity reports an ATM drill.
     */
    public static final ResourceLocation DRILL_ATM_ID =
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_drill_atm");
    /**
     * Standalone model locations looked up in the model manager at render time; renderBaked skips
     * drawing when a lookup yields null or the missing model.
     */
    public static final net.minecraft.client.resources.model.ModelResourceLocation MACHINE_MRL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(MACHINE_ID);
    public static final net.minecraft.client.resources.model.ModelResourceLocation DRILL_MRL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(DRILL_ID);
    public static final net.minecraft.client.resources.model.ModelResourceLocation DRILL_ATM_MRL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(DRILL_ATM_ID);
    // Per-slot 3D upgrade pods, indexed like the upgrade slots in renderUpgradeModules.
    public static final net.minecraft.client.resources.model.ModelResourceLocation UPGRADE_W_MRL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_upgrade_w"));
    public static final net.minecraft.client.resources.model.ModelResourceLocation UPGRADE_E_MRL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_upgrade_e"));
    public static final net.minecraft.client.resources.model.ModelResourceLocation UPGRADE_N_MRL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_upgrade_n"));
    public static final net.minecraft.client.resources.model.ModelResourceLocation UPGRADE_S_MRL =
            net.minecraft.client.resources.model.ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("deepbore", "block/deep_bore_upgrade_s"));
    /**
     * Index i here pairs with slots[i] and mounts[i] in renderUpgradeModules, so reordering any
     * one of the three arrays mismatches pods, items and positions.
     */
    public static final net.minecraft.client.resources.model.ModelResourceLocation[] UPGRADE_MRLS = {
            UPGRADE_W_MRL, UPGRADE_E_MRL, UPGRADE_N_MRL, UPGRADE_S_MRL };

    /**
     * A plain white texture, so the vertex colour alone sets the colour of hand-built boxes.
     */
    private static final ResourceLocation ENERGY_TEX =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    /**
     * Fetched once from the client instance and reused by renderBaked for every baked model.
     */
    private final net.minecraft.client.renderer.block.ModelBlockRenderer modelRenderer;

    public BoreControllerRenderer(BlockEntityRendererProvider.Context ctx) {
        this.modelRenderer =
                net.minecraft.client.Minecraft.getInstance().getBlockRenderer().getModelRenderer();
    }

    @Override
    public void render(BoreControllerBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buf, int light, int overlay) {
        // Until the structure is valid nothing is drawn at all, not even the machine body.
        if (!be.isStructureValid()) return;

        Direction facing = be.getBlockState().getValue(BoreControllerBlock.FACING);
        // NORTH, and any other direction the default catches, leaves the model unrotated.
        float yaw = switch (facing) {
            case SOUTH -> 180f;
            case EAST -> -90f;
            case WEST -> 90f;
            default -> 0f; // NORTH
        };

        // The machine model spans x/z 0..5 blocks, so it is centred on the
        // controller and scaled to 5.0 on x/z.
        BakedModel baseModel = net.minecraft.client.Minecraft.getInstance()
                .getModelManager().getModel(MACHINE_MRL);
        // Prefer the block state's HAS_DRILL flag; fall back to the block entity.
        boolean drillDown = be.getBlockState().hasProperty(BoreControllerBlock.HAS_DRILL)
                ? be.getBlockState().getValue(BoreControllerBlock.HAS_DRILL) : be.hasDrillBit();
        // The drill model is looked up even when no drill is fitted, but it is drawn only inside
        // the drillDown branch.
        BakedModel drillModel = net.minecraft.client.Minecraft.getInstance()
                .getModelManager().getModel(be.hasAtmDrill() ? DRILL_ATM_MRL : DRILL_MRL);

        BlockState machineState = be.getBlockState();

        // A single outer push, matched by the pop at the end of render, holds the rotated and
        // scaled machine space that every sub-render below draws in.
        pose.pushPose();
        // Moves to the block centre, rotates there, then shifts back by half the footprint. For
        // example, model x=0 scales to 0, shifts to -2.5 and lands 2 blocks west of the
        // controller's origin before rotation; model x=1 (16 px) lands 3 blocks east, so the five
        // blocks are centred on the controller.
        pose.translate(0.5f, 0.0f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.translate(-2.5f, 0.0f, -2.5f);
        // After this scale one vertical model unit is 5.5 blocks, so a gauge top of u(12.58)=0.786
        // sits about 4.3 blocks up.
        pose.scale(5.0f, 5.5f, 5.0f);   // scale after the centring translate
        renderBaked(baseModel, machineState, pose, buf, light, overlay);
        // Gauges, pods and boards are drawn in the scaled machine space before the drill, which
        // pushes its own nested pose.
        renderEnergyGauges(be, pose, buf);
        renderUpgradeModules(be, pose, buf, light, overlay);
        renderFilterDisplay(be, pose, buf, light, overlay);

        if (drillDown) {
            BorePhase phase = be.getPhase();
            // Only the particles depend on this; the drill model is still rotated by the client
            // angle when it is not spinning.
            boolean spinning = be.isEnabled()
                    && (phase == BorePhase.DRILLING || phase == BorePhase.RUNNING
                    || phase == BorePhase.SPIN_UP);
            float angle = be.getClientSpinAngle(partialTick);
            // Lowered by the client-side deploy amount.
            float deploy = be.getClientDrillDeploy();
            // A deploy of 0 gives +0.04 units (about 0.22 blocks up), and a deploy of 1 gives
            // -0.38 units (about 2.1 blocks down after the 5.5 y scale).
            float deployOff = 0.04f - deploy * 0.42f;

            pose.pushPose();
            // Spin about the bit's own vertical axis: translate, rotate, translate back.
            pose.translate(0.5f, deployOff, 0.5f);
            float spin = angle; // client-interpolated spin angle
            pose.mulPose(Axis.YP.rotationDegrees(spin));
            pose.translate(-0.5f, 0.0f, -0.5f);
            renderBaked(drillModel, machineState, pose, buf, light, overlay);
            pose.popPose();
            // Sparks around the cutting head while active, plus smoke while drilling.
            ClientLevel spinLevel = net.minecraft.client.Minecraft.getInstance().level;
            if (spinning && spinLevel != null) {
                // World coordinates come straight from the block position, not from the pose, so
                // the particles ignore the facing rotation and deploy depth.
                double wx = be.getBlockPos().getX() + 0.5;
                double wy = be.getBlockPos().getY() + 0.35;
                double wz = be.getBlockPos().getZ() + 0.5;
                // About half of frames add a crit with a horizontal drift of at most ±0.05 and a
                // slight upward push.
                if (spinLevel.random.nextInt(2) == 0) {
                    spinLevel.addParticle(net.minecraft.core.particles.ParticleTypes.CRIT,
                            wx, wy, wz,
                            (spinLevel.random.nextDouble() - 0.5) * 0.1, 0.02,
                            (spinLevel.random.nextDouble() - 0.5) * 0.1);
                }
                // Smoke appears only in the DRILLING phase, on roughly one frame in four, 0.3
                // blocks below the crits.
                if (phase == BorePhase.DRILLING && spinLevel.random.nextInt(4) == 0) {
                    spinLevel.addParticle(net.minecraft.core.particles.ParticleTypes.SMOKE,
                            wx, wy - 0.3, wz, 0.0, 0.02, 0.0);
                }
            }
        }

        // Closes the machine-space pose opened before the body was drawn.
        pose.popPose();
    }

    /**
     * Each filled upgrade slot renders its 3D pod plus the upgrade item
     * floating at the pod's mount point (machine-space pixels).
     */
    private void renderUpgradeModules(BoreControllerBlockEntity be, PoseStack pose,
                                      MultiBufferSource buf, int light, int overlay) {
        // Inventory slot indices, read in the same order as UPGRADE_MRLS and mounts.
        int[] slots = { 2, 3, 4, 17 }; // W, E, N, S (UPGRADE_MRLS order)
        // {x, y, z, item-yaw}
        float[][] mounts = {
            { 3.88f, 3.52f, 8.0f, 90f },  // -X lane
            { 12.12f, 3.52f, 8.0f, -90f }, // +X lane
            { 8.0f, 3.52f, 3.88f, 0f },   // -Z lane
            { 8.0f, 3.52f, 12.12f, 180f } // +Z lane
        };
        BlockState state = be.getBlockState();
        for (int i = 0; i < slots.length; i++) {
            ItemStack stack = be.getInventory().getStackInSlot(slots[i]);
            // An empty slot draws neither its pod nor an item.
            if (stack.isEmpty()) continue;
            BakedModel podModel = net.minecraft.client.Minecraft.getInstance()
                    .getModelManager().getModel(UPGRADE_MRLS[i]);
            renderBaked(podModel, state, pose, buf, light, overlay);
            float[] m = mounts[i];
            // Each item tilts -12 degrees and is scaled to 0.09 of machine space, which is about
            // 0.45 blocks across.
            renderWorldItem(stack, pose, buf, light, overlay, m[0], m[1], m[2], m[3], -12f, 0.09f);
        }
    }

    /**
     * Takes the mount point in pixels and converts it with u, then applies yaw before pitch, so
     * the tilt follows the item's turned axis.
     */
    private void renderWorldItem(ItemStack stack, PoseStack pose, MultiBufferSource buf, int light,
                                 int overlay, float jx, float jy, float jz, float yaw, float pitch,
                                 float scale) {
        ItemRenderer items = net.minecraft.client.Minecraft.getInstance().getItemRenderer();
        pose.pushPose();
        pose.translate(u(jx), u(jy), u(jz));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        pose.scale(scale, scale, scale);
        // The level passed is the client level, which may be null.
        items.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, pose, buf, beLevelSafe(), 0);
        pose.popPose();
    }

    /** Filter preview as four wall-mounted item boards aligned to the controller cardinals. */
    private void renderFilterDisplay(BoreControllerBlockEntity be, PoseStack pose,
                                     MultiBufferSource buf, int light, int overlay) {
        List<BoreControllerBlockEntity.FilterPreviewRow> rows = be.getFilterPreviewRows();
        // With no filter rows, none of the four boards is drawn.
        if (rows.isEmpty()) return;
        float z = 14.78f;
        float height = 8.70f;
        // One board per wall: z=14.78 and z=1.22 px on the z axis, x=1.22 and x=14.78 px on the x
        // axis, all at the same height. The yaw turns each board to its wall, inside the already
        // facing-rotated machine space.
        renderFaceDisplay(rows, pose, buf, light, overlay, 8.00f, height, z, 0f);
        renderFaceDisplay(rows, pose, buf, light, overlay, 8.00f, height, 1.22f, 180f);
        renderFaceDisplay(rows, pose, buf, light, overlay, 1.22f, height, 8.00f, -90f);
        renderFaceDisplay(rows, pose, buf, light, overlay, z, height, 8.00f, 90f);
    }

    private void renderFaceDisplay(List<BoreControllerBlockEntity.FilterPreviewRow> rows,
                                   PoseStack pose, MultiBufferSource buf, int light, int overlay,
                                   float cx, float cy, float cz, float yaw) {
        pose.pushPose();
        pose.translate(u(cx), u(cy), u(cz));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        // At most three rows are shown, however many rows the block entity returns.
        int count = Math.min(3, rows.size());
        float rowHeight = u(1.55f);
        float halfW = u(5.20f);
        // For example, three rows give a half height of (3·1.55·0.5 + 0.22)/16 ≈ 0.159 units.
        float halfH = count * rowHeight * 0.5f + u(0.22f);
        var vc = buf.getBuffer(RenderType.entitySolid(ENERGY_TEX));
        // A dark back slab first, then a slightly inset teal face from z 0.08 to 0.14 px that sits
        // in front of it.
        fillBox(pose, vc, -halfW, -halfH, u(-0.10f), halfW, halfH, u(0.08f),
                0.04f, 0.06f, 0.08f, 1.0f);
        fillBox(pose, vc, -halfW + u(0.10f), -halfH + u(0.10f), u(0.08f),
                halfW - u(0.10f), halfH - u(0.10f), u(0.14f),
                0.05f, 0.55f, 0.62f, 1.0f);
        ItemRenderer renderer = net.minecraft.client.Minecraft.getInstance().getItemRenderer();
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        float cell = u(1.92f);
        // Text and items shrink when more than one row shares the board.
        float nameScale = count > 1 ? 0.00155f : 0.0020f;
        // Converts a cell width into font units with an 8% margin. With one row, u(1.92)=0.12
        // divided by 0.002 is 60, which gives 55.2 font units.
        float maxNameW = (cell / nameScale) * 0.92f;
        float itemScale = count > 1 ? 0.032f : 0.042f;
        // Centre of the first row. With three rows the centres fall at +rowHeight, 0 and
        // -rowHeight.
        float rowTop = (count - 1) * rowHeight * 0.5f;
        for (int r = 0; r < count; r++) {
            BoreControllerBlockEntity.FilterPreviewRow row = rows.get(r);
            // At most five items per row, centred on the board, so five cells start at -2·cell.
            int cells = Math.min(5, row.items().size());
            float startX = -((cells - 1) * cell) / 2.0f;
            float rowCenter = rowTop - r * rowHeight;
            for (int i = 0; i < cells; i++) {
                ItemStack stack = row.items().get(i);
                float x = startX + i * cell;
                pose.pushPose();
                pose.translate(x, rowCenter + u(0.28f), u(0.26f));
                pose.mulPose(Axis.YP.rotationDegrees(180f));
                pose.scale(itemScale, itemScale, itemScale);
                renderer.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, pose, buf, beLevelSafe(), 0);
                pose.popPose();
                // Blacklist rows draw a red X over every item in the row.
                if (row.blacklist()) drawRedX(pose, buf, font, light, x, rowCenter + u(0.28f), itemScale);
                String name = fitName(font, stack.getHoverName().getString(), maxNameW);
                float nameW = font.width(name);
                pose.pushPose();
                pose.translate(x, rowCenter - u(0.55f), u(0.22f));
                // The negative y scale flips the font's downward-growing y axis so the text reads
                // upright on the board.
                pose.scale(nameScale, -nameScale, nameScale);
                font.drawInBatch8xOutline(
                        net.minecraft.network.chat.Component.literal(name).getVisualOrderText(),
                        -nameW / 2.0f, 0.0f, 0xFFFFFFFF, 0xFF000000,
                        pose.last().pose(), buf, light);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    private static void drawRedX(PoseStack pose, MultiBufferSource buf, net.minecraft.client.gui.Font font,
                                 int light, float x, float y, float itemScale) {
        String mark = "X";
        // Sizes the mark so one line of text is 88% of the item scale. For example, 0.042·0.88/9 ≈
        // 0.0041 if the font's line height is 9.
        float markScale = itemScale * 0.88f / font.lineHeight;
        pose.pushPose();
        pose.translate(x, y, u(0.34f));
        pose.scale(markScale, -markScale, markScale);
        float markW = font.width(mark);
        font.drawInBatch8xOutline(
                net.minecraft.network.chat.Component.literal(mark).getVisualOrderText(),
                -markW / 2.0f, -font.lineHeight / 2.0f, 0xFFFF3030, 0xFF1A0000,
                pose.last().pose(), buf, light);
        pose.popPose();
    }

    /**
     * Drops one trailing character at a time until the name plus "..." fits. It stops at one
     * character, so a very narrow width can still return a result wider than maxWidth.
     */
    private static String fitName(net.minecraft.client.gui.Font font, String name, float maxWidth) {
        if (font.width(name) <= maxWidth) return name;
        String ellipsis = "...";
        int end = name.length();
        while (end > 1 && font.width(name.substring(0, end) + ellipsis) > maxWidth) end--;
        return name.substring(0, end) + ellipsis;
    }

    /**
     * Gives the item renderer the current client level, which is null when no world is loaded.
     */
    private static Level beLevelSafe() {
        return net.minecraft.client.Minecraft.getInstance().level;
    }

    /** Energy fill bars in the eight corner wells, shading from red (empty) to green (full). */
    private void renderEnergyGauges(BoreControllerBlockEntity be, PoseStack pose,
                                    MultiBufferSource buf) {
        // Fill quantised to 1/32.
        float f = Math.round(Math.max(0f, Math.min(1f, be.getEnergyFill())) * 32f) / 32f;
        // Gauge tops run from 1.20 px when empty to 12.58 px when full. For example, a quantised
        // fill of 0.5 gives yTop ≈ 0.075 + 0.711·0.5 ≈ 0.431 units.
        float yEmptyTop = u(1.20f);
        float yFullTop = u(12.58f);
        float yTop = yEmptyTop + (yFullTop - yEmptyTop) * f;
        float depleted = 1f - f;
        // A linear blend from (0.9, 0.12, 0.1) at empty to (0.1, 0.82, 0.16) at full.
        float rr = 0.9f * depleted + 0.1f * f;
        float rg = 0.12f * depleted + 0.82f * f;
        float rb = 0.1f * depleted + 0.16f * f;
        var vc = buf.getBuffer(RenderType.entitySolid(ENERGY_TEX));
        // Eight wells, two beside each corner of the 16-pixel footprint, mirrored across both
        // axes.
        drawWell(pose, vc, 0.00f, 1.27f, 1.10f, 2.63f, yEmptyTop, yFullTop, yTop, rr, rg, rb);
        drawWell(pose, vc, 1.27f, 0.00f, 2.63f, 1.10f, yEmptyTop, yFullTop, yTop, rr, rg, rb);
        drawWell(pose, vc, 14.90f, 1.27f, 16.00f, 2.63f, yEmptyTop, yFullTop, yTop, rr, rg, rb);
        drawWell(pose, vc, 13.37f, 0.00f, 14.73f, 1.10f, yEmptyTop, yFullTop, yTop, rr, rg, rb);
        drawWell(pose, vc, 0.00f, 13.37f, 1.10f, 14.73f, yEmptyTop, yFullTop, yTop, rr, rg, rb);
        drawWell(pose, vc, 1.27f, 14.90f, 2.63f, 16.00f, yEmptyTop, yFullTop, yTop, rr, rg, rb);
        drawWell(pose, vc, 14.90f, 13.37f, 16.00f, 14.73f, yEmptyTop, yFullTop, yTop, rr, rg, rb);
        drawWell(pose, vc, 13.37f, 14.90f, 14.73f, 16.00f, yEmptyTop, yFullTop, yTop, rr, rg, rb);
    }

    private void drawWell(PoseStack pose, VertexConsumer vc, float jx0, float jz0,
                          float jx1, float jz1, float y0, float yFullTop, float yTop,
                          float rr, float rg, float rb) {
        // At zero fill yTop equals y0, so the well draws nothing instead of a flat box.
        if (yTop <= y0 + 0.001f) return;
        // Shrinks the fill by 0.16 px on each side so it sits inside the well's walls.
        float inset = 0.16f;
        wellFill(pose, vc, jx0 + inset, jz0 + inset, jx1 - inset, jz1 - inset,
                y0, yTop, rr, rg, rb);
    }

    /**
     * Turns model pixels into model units: 16 px is one unit, the full scaled footprint.
     */
    private static float u(float pixel) {
        return pixel / 16f;
    }

    /** Opaque box with x/z in pixels and y in block units. */
    private void wellFill(PoseStack pose, VertexConsumer vc,
                          float x0, float z0, float x1, float z1,
                          float y0, float y1, float r, float g, float b) {
        // Only x and z are converted here; y is passed through unchanged because callers already
        // give it in model units.
        fillBox(pose, vc, u(x0), y0, u(z0), u(x1), y1, u(z1), r, g, b, 1.0f);
    }

    /**
     * Draws five faces (south, north, west, east and top) and leaves out the bottom.
     */
    private void fillBox(PoseStack pose, VertexConsumer vc, float x0, float y0, float z0,
                         float x1, float y1, float z1, float r, float g, float b, float a) {
        PoseStack.Pose last = pose.last();
        Matrix4f m = last.pose();
        // South
        quad(vc, m, last, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1, r, g, b, a);
        // North
        quad(vc, m, last, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1, r, g, b, a);
        // West
        quad(vc, m, last, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0, r, g, b, a);
        // East
        quad(vc, m, last, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0, r, g, b, a);
        // Top
        quad(vc, m, last, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0, r, g, b, a);
    }

    private void quad(VertexConsumer vc, Matrix4f m, PoseStack.Pose last,
                      float x0, float y0, float z0,
                      float x1, float y1, float z1,
                      float x2, float y2, float z2,
                      float x3, float y3, float z3,
                      float nx, float ny, float nz,
                      float r, float g, float b, float a) {
        // A fixed full-bright light, so the bars and boards ignore the passed world light and look
        // the same in darkness.
        int light = 0x00F000F0; // full bright
        vc.addVertex(m, x0, y0, z0).setColor(r, g, b, a).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, nz);
        vc.addVertex(m, x1, y1, z1).setColor(r, g, b, a).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, nz);
        vc.addVertex(m, x2, y2, z2).setColor(r, g, b, a).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, nz);
        vc.addVertex(m, x3, y3, z3).setColor(r, g, b, a).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, nz);
    }

    /** Draw a baked model through the vanilla block-model quad pipeline. */
    private void renderBaked(BakedModel model, BlockState bs, PoseStack pose,
                             MultiBufferSource buf, int light, int overlay) {
        // A null or missing model is skipped quietly, so a model that failed to load leaves a gap
        // instead of the missing-model placeholder.
        if (model == null || model == net.minecraft.client.Minecraft.getInstance()
                .getModelManager().getMissingModel()) return;
        // A fixed seed keeps the chosen render types the same from frame to frame.
        for (RenderType rt : model.getRenderTypes(bs,
                net.minecraft.util.RandomSource.create(42L),
                net.neoforged.neoforge.client.model.data.ModelData.EMPTY)) {
            VertexConsumer vc = buf.getBuffer(rt);
            // A white tint of 1,1,1 keeps the model's own colours.
            modelRenderer.renderModel(pose.last(), vc, bs, model, 1f, 1f, 1f, light, overlay,
                    net.neoforged.neoforge.client.model.data.ModelData.EMPTY, rt);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(BoreControllerBlockEntity blockEntity) {
        // The machine is far larger than its one block, so it keeps drawing even when the
        // controller block itself is off screen.
        return true; // it is large; show while any part is on-screen
    }

    @Override
    public int getViewDistance() {
        // Drawn out to 256 blocks away.
        return 256;
    }
}
