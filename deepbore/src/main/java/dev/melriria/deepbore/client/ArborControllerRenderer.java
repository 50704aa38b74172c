/*
 * Draws a controller block entity's multiblock as one tabletop mill: a stretched cabinet model,
 * belt segments with moving slats, a spinning blade from ArborSawMesh, icons for the upgrade
 * slots, and a log whose pose depends on the block entity's phase (grow, chop, saw) and its
 * progress in ticks. render turns the pose into a local frame with the core's bottom centre at the
 * origin and +Z toward the grove, and draws every part inside that one push/pop. Particles are
 * spawned afterwards in world space. localToWorld repeats the same frame, and the particle code
 * reuses the cargo's constants and easing, so dust appears where the log is drawn. Nothing is
 * drawn or spawned while the structure is invalid.
 */
package dev.melriria.deepbore.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.melriria.deepbore.arbor.ArborLayout;
import dev.melriria.deepbore.arbor.ArborTrees;
import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.model.data.ModelData;

/** One self-contained tabletop mill: mill deck, belt, wide sawmill blade, timber drop - all one platform. */
public class ArborControllerRenderer implements BlockEntityRenderer<ArborControllerBlockEntity> {

    /**
     * The four ids become standalone ModelResourceLocations below and are fetched through modelOf
     * on every frame; renderBaked skips any part whose lookup gives the missing model.
     */
    public static final ResourceLocation TREE_ID =
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/arbor_mini_tree");
    public static final ResourceLocation BELT_ID =
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/arbor_belt");
    public static final ResourceLocation SLAT_ID =
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/arbor_belt_slat");
    public static final ResourceLocation MILL_ID =
            ResourceLocation.fromNamespaceAndPath("deepbore", "block/arbor_mill_front");
    public static final ModelResourceLocation TREE_MRL = ModelResourceLocation.standalone(TREE_ID);
    public static final ModelResourceLocation BELT_MRL = ModelResourceLocation.standalone(BELT_ID);
    public static final ModelResourceLocation SLAT_MRL = ModelResourceLocation.standalone(SLAT_ID);
    public static final ModelResourceLocation MILL_MRL = ModelResourceLocation.standalone(MILL_ID);

    /* Local frame (core at origin, +Z = grove). */
    private static final float SAW_X = 0f;
    /**
     * Blade centre in the local frame; the blade's Z span used for contact tests is SAW_Z plus or
     * minus ArborSawMesh.R, i.e. 0.59 to 1.51.
     */
    private static final float SAW_Y = 0.92f;
    private static final float SAW_Z = 1.05f;
    private static final float BELT_SCALE_X = 1.1f;
    /**
     * BELT_X is minus half of BELT_SCALE_X, so a belt model one block wide spans x -0.55 to 0.55,
     * centred on the blade's X of 0.
     */
    private static final float BELT_X = -0.55f;
    private static final float BELT_Y = 0.58f;
    private static final float BELT_Z0 = 1.28f; /* past the saw */
    private static final float BELT_Z1 = 2.5f;
    private static final float TREE_Y = 1.02f;
    /**
     * Passed to ArborTreeDraw.worldTrunk as the length of the bare trunk drawn on the belt.
     */
    private static final float CARGO_LEN = 0.32f;
    /* Fixed seed for the model render-type lookup. */
    private static final RandomSource BAKE_RAND = RandomSource.create(42L);

    /**
     * Fetched once at construction, so the client's block renderer must already exist when this
     * renderer is created.
     */
    private final ModelBlockRenderer modelRenderer =
            Minecraft.getInstance().getBlockRenderer().getModelRenderer();

    public ArborControllerRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public AABB getRenderBoundingBox(ArborControllerBlockEntity be) {
        Direction facing = be.getFacing();
        BlockPos origin = be.getBlockPos();
        // The far corner lies one past the grove end; the plot count is floored at 1, so even an
        // empty grove counts one plot.
        BlockPos far = ArborLayout.local(origin, facing, 1, 4,
                ArborLayout.groveEnd(Math.max(1, be.getPlotCount())) + 1);
        BlockPos near = ArborLayout.local(origin, facing, -2, 0, 0);
        // The box joins the core block, the far corner and a near corner two steps the other way,
        // then grows by 0.4, so parts drawn outside the core block, such as the 3-wide cabinet,
        // are not culled while the core is off screen.
        return new AABB(origin)
                .minmax(new AABB(far))
                .minmax(new AABB(near))
                .inflate(0.4D);
    }

    @Override
    public boolean shouldRenderOffScreen(ArborControllerBlockEntity be) {
        return false;
    }

    @Override
    public int getViewDistance() {
        // Block entities farther than 48 blocks from the camera are not drawn.
        return 48;
    }

    @Override
    public void render(ArborControllerBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        if (!be.isStructureValid()) {
            return;
        }
        // The yaw keeps this frame in line with localToWorld: for NORTH the local +Z stays world
        // +Z (south, the opposite side), and for WEST a 90 degree turn about Y maps +Z to +X
        // (east). UP and DOWN fall to 0.
        float yaw = switch (be.getFacing()) {
            case SOUTH -> 180f;
            case WEST -> 90f;
            case EAST -> -90f;
            default -> 0f;
        };

        pose.pushPose();
        // The move to the block centre comes before the turn, so the rotation pivots on the core's
        // centre rather than its corner.
        pose.translate(0.5f, 0f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        BlockState state = be.getBlockState();

        /* Wide deck: grey cabinet out front, Arbor Belt, and a sawmill blade between the two. */
        renderMill(pose, buffer, light, overlay, state);
        renderBelt(be, pose, buffer, light, overlay, state, partialTick);
        renderSawAndUpgrades(be, pose, buffer, light, overlay, partialTick);
        renderCargo(be, pose, buffer, light, overlay, partialTick);

        pose.popPose();
        // Called after popPose because particles take world coordinates from localToWorld, not
        // from the pose.
        spawnFx(be, partialTick);
    }

    /* ---------- Tabletop mill deck (blade, belt, slats) ---------- */

    private void renderMill(PoseStack pose, MultiBufferSource buffer, int light, int overlay, BlockState state) {
        pose.pushPose();
        pose.translate(-1.5f, 0f, -0.5f);
        // A unit-block model scaled this way spans x -1.5 to 1.5 and z -0.5 to 1.4 in the local
        // frame.
        pose.scale(3.0f, 1.05f, 1.9f);
        renderBaked(modelOf(MILL_MRL), state, pose, buffer, light, overlay);
        pose.popPose();
    }

    private void renderBelt(ArborControllerBlockEntity be, PoseStack pose, MultiBufferSource buffer,
                            int light, int overlay, BlockState state, float partialTick) {
        BakedModel belt = modelOf(BELT_MRL);
        BakedModel slat = modelOf(SLAT_MRL);

        /* Stacked belt segments from BELT_Z0 up to BELT_Z1, the last one cut short. */
        float beltLen = Math.max(0.55f, BELT_Z1 - BELT_Z0);
        // With the constants, beltLen is 1.22, so two segments are drawn: one at z 1.28 with full
        // depth and one at z 2.28 scaled to 0.22 deep so it ends at BELT_Z1.
        int segs = Math.max(1, Mth.ceil(beltLen));
        for (int i = 0; i < segs; i++) {
            float z = BELT_Z0 + i;
            if (z >= BELT_Z1) {
                break;
            }
            float zScale = Math.min(1f, BELT_Z1 - z);
            pose.pushPose();
            pose.translate(BELT_X, BELT_Y, z);
            pose.scale(BELT_SCALE_X, 1f, zScale);
            renderBaked(belt, state, pose, buffer, light, overlay);
            pose.popPose();
        }

        /* Slats only crawl while the line runs. */
        float speed = be.isLineRunning() ? switch (be.getPhase()) {
            case ArborControllerBlockEntity.PHASE_GROW -> 0.0f;
            case ArborControllerBlockEntity.PHASE_CHOP -> 0.028f;
            case ArborControllerBlockEntity.PHASE_SAW -> 0.055f;
            default -> 0f;
        } : 0f;
        float pitch = 0.32f;
        float slatDepth = 0.18f;
        // The offset wraps at the slat pitch, so the pattern loops without a jump. For example, at
        // age 100 in the saw phase, 100 * 0.055 = 5.5, and 5.5 % 0.32 = 0.06. A growing shift
        // moves each slat toward -Z, the saw side.
        float shift = speed <= 0 ? 0f : (((be.getClientAge() + partialTick) * speed) % pitch);
        // Slats are laid from the far end of the belt back toward the saw, one pitch apart, and
        // stop 0.02 short of BELT_Z0.
        for (float z = BELT_Z1 - slatDepth - shift; z > BELT_Z0 + 0.02f; z -= pitch) {
            // Drops any slat whose far edge would pass the end of the belt.
            if (z + slatDepth > BELT_Z1 + 0.001f) {
                continue;
            }
            pose.pushPose();
            pose.translate(BELT_X, 0.94f, z);
            pose.scale(BELT_SCALE_X, 1f, 1f);
            renderBaked(slat, state, pose, buffer, light, overlay);
            pose.popPose();
        }
    }

    /* ---------- Blade + sample (mill deck) ---------- */

    private void renderSawAndUpgrades(ArborControllerBlockEntity be, PoseStack pose,
                                       MultiBufferSource buffer, int light, int overlay, float partialTick) {
        /* Sawmill blade, spinning while the line runs. */
        pose.pushPose();
        pose.translate(SAW_X, SAW_Y, SAW_Z);
        ArborSawMesh.draw(pose, buffer, light, sawSpin(be, partialTick));
        pose.popPose();

        /* Items in the upgrade slots shown as small icons above the deck. */
        int[] slots = {ArborControllerBlockEntity.SLOT_SPEED, ArborControllerBlockEntity.SLOT_FORTUNE, ArborControllerBlockEntity.SLOT_EFFICIENCY};
        // The icons are spaced 0.32 apart along Z around the blade: z 0.73, 1.05 and 1.37. Empty
        // slots leave a gap instead of shifting the others.
        float[] zs = {SAW_Z - 0.32f, SAW_Z, SAW_Z + 0.32f};
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        for (int i = 0; i < slots.length; i++) {
            ItemStack stack = be.getInventory().getStackInSlot(slots[i]);
            if (stack.isEmpty()) {
                continue;
            }
            pose.pushPose();
            pose.translate(-1.28f, 1.72f, zs[i]);
            pose.scale(0.32f, 0.32f, 0.32f);
            items.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, pose, buffer,
                    Minecraft.getInstance().level, 0);
            pose.popPose();
        }
    }

    /* ---------- Log journey: ridge sapling -> lean rack -> belt ride -> saw -> timber ---------- */

    private void renderCargo(ArborControllerBlockEntity be, PoseStack pose, MultiBufferSource buffer,
                              int light, int overlay, float partialTick) {
        // A synced id of zero or less means there is no sapling, and nothing is drawn as cargo.
        if (be.getSaplingSync() <= 0) {
            return;
        }
        Item sapling = BuiltInRegistries.ITEM.byId(be.getSaplingSync());
        float plotZ = ArborLayout.plotCenterZ(be.getActivePlot());
        // Progress is in ticks; each phase divides it by its own tick count and uses Math.max(1,
        // ...) so a zero count cannot divide by zero.
        float vis = be.getVisualProgress(partialTick);

        /* The log enters the belt one trunk length past the saw. */
        float beltEntry = SAW_Z + trunkLenFromLength(CARGO_LEN) + 0.18f;
        float pastSaw = SAW_Z - 0.58f; /* fully past the blade */

        switch (be.getPhase()) {
            case ArborControllerBlockEntity.PHASE_GROW -> {
                float grow = Mth.clamp(vis / Math.max(1, be.getGrowTicks()), 0f, 1f);
                pose.pushPose();
                pose.translate(0f, 1.0f, plotZ);
                ArborTreeDraw.world(pose, buffer, light, overlay, sapling, grow, 0f);
                pose.popPose();
            }
            case ArborControllerBlockEntity.PHASE_CHOP -> {
                float fall = Mth.clamp(vis / Math.max(1, be.getChopTicks()), 0f, 1f);
                // The tilt runs its full ease within the first 52% of the fall. At fall 0.26 the
                // input is 0.5, the ease gives 0.875, and the tilt is 78.75 degrees; from fall
                // 0.52 on it is 90.
                float tiltT = easeOutCubic(fall / 0.52f);
                float tilt = tiltT * 90f;
                /* Tiny bounce catches on land - not cartoon floppy. */
                if (fall > 0.50f && fall < 0.70f) {
                    // Half a sine wave of up to 5 degrees, faded out by smoothstep. At fall 0.6
                    // the sine gives 5, smoothstep(0.5) is 0.5, and the tilt becomes 90 - 2.5 =
                    // 87.5.
                    float bounce = (float) Math.sin(((fall - 0.50f) / 0.20f) * Math.PI) * 5f;
                    tilt = Math.min(90f, tilt) - bounce * (1f - smoothstep((fall - 0.50f) / 0.20f));
                }
                /* Slide toward the belt entry once the fall is under way. */
                float slideT = smoothstep((fall - 0.28f) / 0.72f);
                float z = Mth.lerp(slideT, plotZ, beltEntry);
                float x = Mth.lerp(slideT, 0f, 0f);
                // The arc lifts the log most at half tilt, is zero upright and flat, and fades as
                // the slide progresses. The height ends at BELT_Y + 0.50 = 1.08.
                float arc = (float) Math.sin(tiltT * Math.PI) * 0.36f * (1f - slideT);
                float y = Mth.lerp(slideT, 1.0f, BELT_Y + 0.50f) + arc;

                pose.pushPose();
                pose.translate(x, y, z);
                // A negative turn about X tips the trunk's top toward -Z, the saw side, so at 90
                // degrees the log lies along the belt pointing at the blade.
                pose.mulPose(Axis.XP.rotationDegrees(-tilt));
                if (tiltT > 0.58f) {
                    /* Leaves strip off on the way down - only bare trunk rides the belt. */
                    ArborTreeDraw.worldTrunk(pose, buffer, light, overlay, sapling, CARGO_LEN);
                } else {
                    ArborTreeDraw.world(pose, buffer, light, overlay, sapling, 1f, 0f);
                }
                pose.popPose();
            }
            case ArborControllerBlockEntity.PHASE_SAW -> {
                float t = Mth.clamp(vis / Math.max(1, be.getSawTicks()), 0f, 1f);
                float z;
                float drop;
                // For the first 58% of the phase the log rides from beltEntry to pastSaw. After
                // that it stays at pastSaw while drop eases from 0 to 1.
                if (t < 0.58f) {
                    z = Mth.lerp(smoothstep(t / 0.58f), beltEntry, pastSaw);
                    drop = 0f;
                } else {
                    z = pastSaw;
                    drop = smoothstep((t - 0.58f) / 0.42f);
                }
                // smoothstep reaches 0.96 at an input of about 0.88, so the log vanishes at about
                // t 0.95 instead of lingering at the end of its drop.
                if (drop >= 0.96f) {
                    return;
                }
                pose.pushPose();
                pose.translate(0f, BELT_Y + 0.50f, z);
                pose.mulPose(Axis.XP.rotationDegrees(-90f));
                /* As the log rides in, the blade feeds the face gradually, not all at once. */
                float cut = Mth.clamp((beltEntry - z) / Math.max(0.08f, beltEntry - SAW_Z), 0f, 1f);
                // The cut is forced to 1 once the log is within 0.04 of the blade centre or has
                // started dropping.
                if (z <= SAW_Z + 0.04f || drop > 0f) {
                    cut = 1f;
                }
                ArborTreeDraw.worldSplit(pose, buffer, light, overlay, sapling, cut, drop);
                pose.popPose();
            }
            default -> {
                /* Other phases: empty mill */
            }
        }
    }

    /** Blade angle only while the line runs - otherwise a still picture. */
    private static float sawSpin(ArborControllerBlockEntity be, float partialTick) {
        if (!be.isLineRunning()) {
            return 0f;
        }
        // Spin is in degrees per tick (10 while chopping, 32 while sawing). The angle keeps
        // growing with age instead of wrapping.
        float t = be.getClientAge() + partialTick;
        return switch (be.getPhase()) {
            case ArborControllerBlockEntity.PHASE_CHOP -> -t * 10f; /* gradual spool while the log swings in */
            case ArborControllerBlockEntity.PHASE_SAW -> -t * 32f;
            default -> 0f;
        };
    }

    /* ---------- Particles (client only) ---------- */

    private static void spawnFx(ArborControllerBlockEntity be, float partialTick) {
        if (be.getLevel() == null || !be.isLineRunning() || be.getSaplingSync() <= 0) {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        Item sapling = BuiltInRegistries.ITEM.byId(be.getSaplingSync());
        ArborTrees.Species species = ArborTrees.of(sapling);
        float vis = be.getVisualProgress(partialTick);

        // During the chop, leaf particles burst at the plot while the fall is between 0.38 and
        // 0.58, around the moment of landing. Sawdust begins once the slide starts.
        if (be.getPhase() == ArborControllerBlockEntity.PHASE_CHOP) {
            float fall = vis / Math.max(1, be.getChopTicks());
            float plotZ = ArborLayout.plotCenterZ(be.getActivePlot());
            if (fall >= 0.38f && fall <= 0.58f && ClientFx.allow(level)) {
                float[] p = localToWorld(be.getBlockPos(), be.getFacing(),
                        0f, SAW_Y + 0.5f + 0.28f, plotZ);
                // The block-break particle uses the species' leaf block, jittered up to 0.275 each
                // way horizontally and given an upward speed of 0.08.
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, species.leaves().defaultBlockState()),
                        p[0] + (Math.random() - 0.5) * 0.55, p[1], p[2] + (Math.random() - 0.5) * 0.55,
                        0.0, 0.08, 0.0);
            }
            if (fall > 0.28f) {
                float slide = smoothstep((fall - 0.28f) / 0.72f);
                // The same slide as in renderCargo, so the dust follows the drawn log. The fall is
                // not clamped here, but smoothstep clamps its input.
                float z = Mth.lerp(slide, plotZ, SAW_Z + trunkLenFromLength(CARGO_LEN) + 0.18f);
                spawnSawdust(level, be, species, z, CARGO_LEN);
            }
            return;
        }
        if (be.getPhase() != ArborControllerBlockEntity.PHASE_SAW) {
            return;
        }
        float t = vis / Math.max(1, be.getSawTicks());
        float beltEntry = SAW_Z + trunkLenFromLength(CARGO_LEN) + 0.18f;
        float pastSaw = SAW_Z - 0.58f;
        // Dust comes only from the riding stage; once t reaches 0.58 the log sits at pastSaw and
        // the method returns before spawning.
        float z = t < 0.58f ? Mth.lerp(smoothstep(t / 0.58f), beltEntry, pastSaw) : pastSaw;
        if (t >= 0.58f) {
            return;
        }
        spawnSawdust(level, be, species, z, CARGO_LEN);
    }

    /** Only when the log actually touches the blade — not constant spray from idle cargo. */
    private static void spawnSawdust(Level level, ArborControllerBlockEntity be, ArborTrees.Species species,
                                     float logZ, float length) {
        // The log is tested first, so no effect budget is spent on frames without contact.
        if (!logTouchesSaw(logZ, length)) {
            return;
        }
        float hitZ = contactZ(logZ, length);
        if (!ClientFx.allow(level)) {
            return;
        }
        float[] hit = localToWorld(be.getBlockPos(), be.getFacing(), 0f, SAW_Y, hitZ);
        // Log-block particles are jittered a little around the contact point and get a small
        // upward speed, with random sideways drift.
        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, species.log().defaultBlockState()),
                hit[0] + (Math.random() - 0.5) * 0.18,
                hit[1] + (Math.random() - 0.2) * 0.16,
                hit[2],
                (Math.random() - 0.5) * 0.12, 0.08, (Math.random() - 0.5) * 0.12);
    }

    private static float trunkLenFromLength(float length) {
        return ArborTreeDraw.trunkLength();
    }

    private static float easeOutCubic(float t) {
        t = Mth.clamp(t, 0f, 1f);
        float u = 1f - t;
        // The curve eases out: an input of 0.5 gives 1 - 0.125 = 0.875. Clamping lets callers pass
        // fractions outside 0 to 1.
        return 1f - u * u * u;
    }

    private static float smoothstep(float t) {
        t = Mth.clamp(t, 0f, 1f);
        // Inputs of 0 and 1 give 0 and 1, and 0.5 gives 0.5; 0.25 gives 0.15625. Clamping the
        // input holds the result at 0 or 1 outside that range.
        return t * t * (3f - 2f * t);
    }

    /** Trunk overlaps the blade disc's span along the line. */
    private static boolean logTouchesSaw(float logZ, float length) {
        // The log covers [logZ - trunk length, logZ], reaching toward the saw as drawn. Strict
        // comparisons mean that only touching edges does not count as contact.
        float logMin = logZ - trunkLenFromLength(length);
        float logMax = logZ;
        float bladeMin = SAW_Z - ArborSawMesh.R;
        float bladeMax = SAW_Z + ArborSawMesh.R;
        return logMin < bladeMax && logMax > bladeMin;
    }

    /** Spark at the log's leading end, clamped to the blade span. */
    private static float contactZ(float logZ, float length) {
        float bladeMin = SAW_Z - ArborSawMesh.R;
        float bladeMax = SAW_Z + ArborSawMesh.R;
        // Takes the upper edge of the overlap. logZ 2.0 gives 1.51, the blade's far edge, and logZ
        // 1.2 gives 1.2.
        float overlapMax = Math.min(logZ, bladeMax);
        return Mth.clamp(overlapMax, bladeMin, bladeMax);
    }

    private static float[] localToWorld(BlockPos origin, Direction facing,
                                        float localX, float localY, float localZ) {
        // Local X follows the facing's clockwise side and local Z its opposite, as the render yaw
        // does. For NORTH, right is +X and grove is +Z, so local (0, y, 1) lands one block south
        // of the core's centre. Y is not rotated.
        Direction right = facing.getClockWise();
        Direction grove = facing.getOpposite();
        return new float[]{
                origin.getX() + 0.5f + right.getStepX() * localX + grove.getStepX() * localZ,
                origin.getY() + localY,
                origin.getZ() + 0.5f + right.getStepZ() * localX + grove.getStepZ() * localZ
        };
    }

    /* ---------- Shared bake helpers ---------- */

    private static BakedModel modelOf(ModelResourceLocation id) {
        return Minecraft.getInstance().getModelManager().getModel(id);
    }

    private void renderBaked(BakedModel model, BlockState state, PoseStack pose, MultiBufferSource buf,
                             int light, int overlay) {
        // A null or missing-model lookup draws nothing instead of the missing-texture cube.
        if (model == null || model == Minecraft.getInstance().getModelManager().getMissingModel()) {
            return;
        }
        // The fixed-seed random keeps the chosen render types the same from frame to frame. Each
        // type gets its own buffer, and the model is drawn untinted.
        for (RenderType type : model.getRenderTypes(state, BAKE_RAND, ModelData.EMPTY)) {
            VertexConsumer consumer = buf.getBuffer(type);
            modelRenderer.renderModel(pose.last(), consumer, state, model,
                    1f, 1f, 1f, light, overlay, ModelData.EMPTY, type);
        }
    }
}
