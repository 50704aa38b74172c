/*
 * Runs a bore mining controller whose server tick rescans the surrounding multiblock, then passes
 * through checks for calibration, enabled state, drill bit, survey time and redstone before
 * running a phase machine that goes from IDLE through DRILLING (64 paid steps) to RUNNING, where
 * it spends FE and periodically rolls filtered ores into adjacent storage or its own buffer. The
 * energy buffer and an 18-slot item handler are the main shared state, and any inventory change
 * can consume a survey card and push a block update. Each time the structure forms it needs a
 * timed key-press calibration by one player, and failing that calibration destroys random casing
 * or frame blocks. Clients receive state as full NBT update packets, which pulseEnergyToClient
 * throttles, and through a ContainerData whose client side only mirrors values the menu sync
 * writes into it.
 */
package dev.melriria.deepbore.block.entity;

import dev.melriria.deepbore.BoreDamage;
import dev.melriria.deepbore.ModSounds;
import dev.melriria.deepbore.block.BoreControllerBlock;
import dev.melriria.deepbore.block.ModBlockEntities;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.compat.ae2.Ae2Compat;
import dev.melriria.deepbore.item.BoreFilterData;
import dev.melriria.deepbore.item.BoreFilterItem;
import dev.melriria.deepbore.item.ModItems;
import dev.melriria.deepbore.menu.BoreControllerMenu;
import dev.melriria.deepbore.network.ModNetworking;
import dev.melriria.deepbore.util.MultiblockForm;
import dev.melriria.deepbore.util.MultiblockValidator;
import dev.melriria.deepbore.util.OreTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 单钻采矿机控制器：多方块成型并校准后，放入钻头与测绳卡即可运作。
 * <p>
 * 流程：IDLE → DRILLING（每下扣 {@link #DRILL_COST}，钻到 {@link #DRILL_TARGET}）→ RUNNING。
 * 运行中每 tick 扣日耗，钻头伸出 ≥ 3/4 且转速 ≥ {@link #SPIN_MIN_PRODUCE} 时按间隔出矿。
 * 多方块形状校验见 {@link MultiblockValidator}。
 */
public class BoreControllerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Layout of the 18-slot handler: 0 is the drill bit, 1 holds survey cards, 2 to 4 and 17 are
     * upgrades, 5 to 13 are the output buffer and 14 to 16 are ore filters.
     */
    public static final int SLOT_DRILL = 0;
    public static final int SLOT_SURVEY = 1;
    public static final int SLOT_SPEED = 2;
    public static final int SLOT_FORTUNE = 3;
    public static final int SLOT_EFFICIENCY = 4;
    public static final int OUTPUT_SLOTS = 9;
    public static final int FILTER_SLOTS = 3;
    public static final int SLOT_OUTPUT_START = 5;
    public static final int SLOT_FILTER_START = 14;
    /** 第四个工艺升级槽（旧档无此槽）。 */
    public static final int SLOT_UPGRADE4 = 17;
    public static final int SLOT_COUNT = 18;

    /** 旧档槽位数兼容。 */
    private static final int LEGACY_SLOT_COUNT = 14;
    /**
     * loadInventory tells older save layouts apart by their stored Size, and each of these counts
     * selects a different slot remap.
     */
    private static final int SLOT_COUNT_V16 = 16;
    private static final int SLOT_COUNT_V17 = 17;

    /**
     * Capacity and the per-call receive and extract limits are all this value, so a single
     * transfer can fill or drain the whole buffer.
     */
    public static final int ENERGY_CAPACITY = 5000000;
    /**
     * Energy goes through ContainerData divided by this value, so a full 5,000,000 FE buffer reads
     * as 25,000 in the menu.
     */
    public static final int ENERGY_SYNC_DIV = 200;

    /** 每钻一下的成本（日耗见 {@link #RUNNING_IDLE_COST}）。 */
    public static final int DRILL_COST = 4000;
    /** 钻入 64 次后才转入运行。 */
    public static final int DRILL_TARGET = 64;

    /**
     * tickIdle needs this much stored FE (1875 with the efficiency upgrade) before it switches to
     * RUNNING, and tickSpinUp draws this amount on every tick it runs.
     */
    public static final int SPIN_UP_COST = 2500;
    public static final int SPIN_UP_TICKS = 1200;
    public static final int SPIN_DECAY = 2;

    /** 上下钻头 / 转速。 */
    public static final int SPIN_WIND_DOWN = 8;
    public static final int DRILL_WIND_DOWN = 1;
    /**
     * The bit moves one step per tick in either direction, so it reaches the 48 needed for output
     * (3/4 of 64) after 48 ticks.
     */
    public static final int DRILL_DEPLOY_STEP = 1;
    /**
     * The spin rises 3 per tick while ramping, so 0 to 280 takes 94 ticks and 0 to 1000 takes 334.
     * The wind-down removes 8 per call.
     */
    public static final int SPIN_MAX = 1000;
    public static final int SPIN_RAMP = 3;

    /** 转速达到此值才能出矿。 */
    public static final int SPIN_MIN_PRODUCE = 280;

    /**
     * One survey card gives 12000 ticks of spinning time, and the menu shows the remainder both as
     * a percentage of this value and in seconds.
     */
    public static final int SURVEY_DURATION = 12000;
    public static final int SURVEY_MAX = SURVEY_DURATION * 8;

    /** 运行中每 tick 的基础日耗。 */
    public static final int RUNNING_IDLE_COST = 650;

    /**
     * Number of ready running ticks between ore rolls. The speed upgrade halves it to 80.
     */
    public static final int PRODUCE_INTERVAL = 160;
    public static final int PRODUCE_INTERVAL_SPEED = 80;

    /**
     * Indices into the 14-value menu data; liveMenuData maps each index to a server-side value.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_PHASE = 2;
    public static final int DATA_SPIN = 3;
    public static final int DATA_STRUCTURE = 4;
    public static final int DATA_HAS_BIT = 5;
    public static final int DATA_STATUS = 6;
    public static final int DATA_FLAGS = 7;
    public static final int DATA_DRILL_DURABILITY = 8;
    public static final int DATA_SURVEY_PERCENT = 9;
    public static final int DATA_ENABLED = 10;
    public static final int DATA_RS_MODE = 11;
    public static final int DATA_DRILL_KIND = 12;
    public static final int DATA_SURVEY_LEFT = 13;
    public static final int DATA_COUNT = 14;

    /**
     * Values returned by drillKind and sent as DATA_DRILL_KIND.
     */
    public static final int DRILL_NONE = 0;
    public static final int DRILL_IRON = 1;
    public static final int DRILL_ATM = 2;

    /**
     * cycleRedstoneMode steps through these modulo 3 in the order ignore, high, low.
     */
    public static final int RS_IGNORE = 0;
    public static final int RS_HIGH = 1;
    public static final int RS_LOW = 2;

    /**
     * Values sent as DATA_STATUS. tickMachine sets them in the order of its gates, so the first
     * gate that fails decides the status shown.
     */
    public static final int STATUS_INVALID = 0;
    public static final int STATUS_NO_BIT = 1;
    public static final int STATUS_NO_POWER = 2;
    public static final int STATUS_IDLE = 3;
    public static final int STATUS_SPIN_UP = 4;
    public static final int STATUS_RUNNING = 5;
    public static final int STATUS_MISSING_BASE = 6;
    public static final int STATUS_MISSING_SHAFT = 7;
    public static final int STATUS_MISSING_TOWER = 8;
    public static final int STATUS_MISSING_CORNERS = 9;
    public static final int STATUS_NEED_SURVEY = 10;
    /** 正在往下钻钻头。 */
    public static final int STATUS_DRILLING = 11;
    public static final int STATUS_DISABLED = 12;
    public static final int STATUS_REDSTONE = 13;
    public static final int STATUS_CHARGING = 14;
    /** 多方块成型后需要玩家按键校准。 */
    public static final int STATUS_NEED_CALIBRATE = 15;
    /**
     * Status while a calibration session is in progress. STATUS_NEED_CALIBRATE is used when none
     * is running.
     */
    public static final int STATUS_CALIBRATING = 16;

    /** 整盘校准的时限；时限内需命中 {@link #CALIBRATE_HITS} 次。 */
    public static final int CALIBRATE_TICKS = 520;
    /**
     * The session succeeds once the calibrateHits count reaches this value.
     */
    public static final int CALIBRATE_HITS = 8;
    /** 左 / 右 / 空格 / 上 / 下。 */
    public static final int CALIBRATE_KEYS = 5;
    /**
     * Key codes that handleCalibrateHit compares with calibratePrompt. tickCalibrate draws prompts
     * in the range 0 to 4.
     */
    public static final int CALIBRATE_KEY_LEFT = 0;
    public static final int CALIBRATE_KEY_RIGHT = 1;
    public static final int CALIBRATE_KEY_SPACE = 2;
    public static final int CALIBRATE_KEY_UP = 3;
    public static final int CALIBRATE_KEY_DOWN = 4;

    /**
     * Both overrides mark the block entity changed only when a real (non-simulated) transfer moves
     * energy, so the simulated probes in tickDrilling and tickRunning do not dirty it.
     */
    private final EnergyStorage energy = new EnergyStorage(ENERGY_CAPACITY, ENERGY_CAPACITY, ENERGY_CAPACITY) {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int received = super.receiveEnergy(maxReceive, simulate);
            if (received > 0 && !simulate) setChanged();
            return received;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            int extracted = super.extractEnergy(maxExtract, simulate);
            if (extracted > 0 && !simulate) setChanged();
            return extracted;
        }
    };

    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // Every slot change can start a survey, so inserting cards while none is active uses
            // one at once. The nested change caused by tryConsumeSurvey shrinking the card stack
            // returns early, because surveyTicksLeft is already set by then.
            tryConsumeSurvey();
            if (slot == SLOT_SPEED || slot == SLOT_FORTUNE || slot == SLOT_EFFICIENCY
                    || slot == SLOT_UPGRADE4 || (slot >= SLOT_FILTER_START && slot < SLOT_FILTER_START + FILTER_SLOTS)) {
                syncToClient();
            }
            // A bit inserted while the status is NO_BIT moves the status on at once. Removing the
            // bit from a formed structure sets NO_BIT. The block's HAS_DRILL property is then
            // brought in line.
            if (slot == SLOT_DRILL) {
                if (hasDrillBit()) {
                    if (statusCode == STATUS_NO_BIT) {
                        statusCode = hasActiveSurvey() ? STATUS_IDLE : STATUS_NEED_SURVEY;
                    }
                } else if (structureValid) {
                    statusCode = STATUS_NO_BIT;
                }
                syncDrillBlockState();
                syncToClient();
            } else if (slot == SLOT_SURVEY) {
                syncToClient();
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // No branch returns true for output slots 5 to 13, so insertItem refuses them.
            // insertIntoOutputBuffer fills them with setStackInSlot, which does not consult this
            // check.
            if (slot == SLOT_DRILL) return ModItems.isDrillBit(stack);
            if (slot == SLOT_SURVEY) return stack.is(ModItems.SURVEY_CARD.get());
            if (slot == SLOT_SPEED || slot == SLOT_FORTUNE || slot == SLOT_EFFICIENCY || slot == SLOT_UPGRADE4) {
                return ModItems.isUpgrade(stack);
            }
            if (slot >= SLOT_FILTER_START && slot < SLOT_FILTER_START + FILTER_SLOTS) {
                return ModItems.isOreFilter(stack);
            }
            return false;
        }

        @Override
        public int getSlotLimit(int slot) {
            // The survey slot holds up to 64 cards. Every other slot uses the handler's default
            // limit.
            return slot == SLOT_SURVEY ? 64 : super.getSlotLimit(slot);
        }
    };

    /**
     * Exposes slots 5 to 13 (the end index 14 is exclusive) and returns every inserted stack
     * unchanged, so outside handlers can only extract from the output buffer.
     */
    private final IItemHandler outputHandler = new RangedWrapper(inventory, SLOT_OUTPUT_START, SLOT_FILTER_START) {
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return stack;
        }
    };

    /**
     * A single instance is created per block entity and returned to every menu by createMenuData.
     */
    private final ContainerData data = createContainerData();

    private BorePhase phase = BorePhase.IDLE;
    private int spinProgress;
    private int spinRpm;
    /**
     * Counts ready running ticks toward the produce interval and is reset to 0 when a roll
     * happens.
     */
    private int produceTimer;
    /**
     * Number of paid drilling steps, from 0 to 64. Reaching 64 moves the machine to RUNNING, and
     * nothing in this class lowers the count again.
     */
    private int drillDepth;
    /** 钻头伸出量：达到 {@link #DRILL_TARGET} 的 3/4 才可出矿。 */
    private int drillDeploy;
    /**
     * Set when a card is consumed and cleared when its time runs out. On load, a true value with
     * no remaining ticks restores a full card duration.
     */
    private boolean surveyed;
    private int surveyTicksLeft;
    /**
     * -1 cannot match a real spin or deploy value, so the first pulse after creation always sends
     * an update.
     */
    private int lastSyncedSpin = -1;
    private int lastSyncedDeploy = -1;

    /**
     * Result of the last validator scan. It is saved, so reloading a formed machine does not count
     * as newly formed.
     */
    private boolean structureValid;
    /**
     * Set by markStructureDirty, failCalibrate and loading, and cleared at the end of each
     * tickMachine structure pass.
     */
    private boolean structureDirty = true;
    /** 上次写入方块的成型状态。 */
    private boolean formedApplied;
    private int statusCode = STATUS_INVALID;
    /**
     * Bitmask from MultiblockValidator.checkFlags. structureStatus reads it to report the first
     * missing group.
     */
    private int structureFlags;
    /**
     * Counts spawnRunningEffects calls and also rotates the points of every ring drawn by
     * spawnCyanRing.
     */
    private int effectTicker;
    /**
     * One counter shared by every playThrottled call, so different throttled sounds advance each
     * other's count.
     */
    private int soundTicker;

    /**
     * Render-only angle in degrees, advanced on the client by clientTick.
     */
    private float spinAngle;

    private boolean enabled = true;
    private int redstoneMode = RS_IGNORE;
    /**
     * Cached result of detectRedstone, refreshed every tick by refreshRedstone and saved with the
     * block.
     */
    private boolean redstonePowered;
    private int lastSyncedEnergy = -1;
    private int energySyncTicker;

    /** 多方块首次成型后要校准一次才可运作；旧 NBT 默认「已校准」。 */
    private boolean calibrated = true;
    private boolean calibrating;
    /**
     * Only this player's key presses count, and the session fails if they log out or move more
     * than 12 blocks away.
     */
    private UUID calibratePlayer;
    /**
     * Ticks left in the whole session, counting down from 520.
     */
    private int calibrateTicks;
    private int calibrateHits;
    /** 当前目标键；{@code -1} = 空档期。 */
    private int calibratePrompt = -1;
    /**
     * Ticks left to press the current prompt, from 36 down to 18 as more hits land.
     */
    private int calibrateWindow;
    /** 空档期剩余时间；归零再掷下一枚目标。 */
    private int calibrateGap;
    /**
     * The last key that was hit correctly, so the next prompt never repeats it.
     */
    private int lastCalibratePrompt = -1;

    /** 钻头扫过的范围内对活体造成的伤害。 */
    public static final float DRILL_TOUCH_DAMAGE = 16.0F;

    public BoreControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BORE_CONTROLLER.get(), pos, state);
    }

    public EnergyStorage getEnergyStorage() {
        return energy;
    }

    public int getEnergyStored() {
        return energy.getEnergyStored();
    }

    /**
     * Math.max(1, ...) keeps a zero capacity from dividing by zero, and the clamp keeps the ratio
     * within 0 to 1.
     */
    public float getEnergyFill() {
        int cap = Math.max(1, energy.getMaxEnergyStored());
        return Math.max(0f, Math.min(1f, (float) energy.getEnergyStored() / cap));
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public IItemHandler getOutputHandler() {
        return outputHandler;
    }

    public ContainerData createMenuData() {
        return data;
    }

    public BorePhase getPhase() {
        return phase;
    }

    public boolean isStructureValid() {
        return structureValid;
    }

    /** 多方块是否已完成校准。 */
    public boolean isCalibrated() {
        return calibrated;
    }

    /** 打开菜单：已校准则直接开，未校准则先走校准流程。 */
    public void tryOpen(ServerPlayer player) {
        // Only a formed but uncalibrated structure diverts into calibration. An unformed one opens
        // the menu normally.
        if (structureValid && !calibrated) {
            startOrResumeCalibrate(player);
            return;
        }
        player.openMenu(this, worldPosition);
    }

    public int getDrillDepth() {
        return drillDepth;
    }

    public int getDrillDeploy() {
        return drillDeploy;
    }

    /**
     * Fraction of full deployment, e.g. 48 / 64 = 0.75.
     */
    public float getClientDrillDeploy() {
        return drillDeploy / (float) Math.max(1, DRILL_TARGET);
    }

    /**
     * Interpolates between ticks by adding the given fraction of one tick's advance. A stopped
     * spindle holds its angle.
     */
    public float getClientSpinAngle(float partialTick) {
        if (spinRpm <= 0) {
            return spinAngle;
        }
        return spinAngle + partialTick * spinSpeed();
    }

    /** 客户端 tick 推进主轴角度。 */
    public void clientTick() {
        if (spinRpm > 0) {
            // The modulo keeps the angle within 0 to 360 degrees.
            spinAngle = (spinAngle + spinSpeed()) % 360f;
        }
    }

    private boolean isSpinningPhase() {
        // These are the phases in which survey time runs, spin can ramp and nearby entities are
        // hurt.
        return phase == BorePhase.DRILLING || phase == BorePhase.RUNNING || phase == BorePhase.SPIN_UP;
    }

    /** 渲染用转速 → 度/tick。 */
    private float spinSpeed() {
        // Maps rpm to 1.4 degrees per tick at rest and up to 18 at 1000. For example, rpm 500
        // gives 1.4 + 8.3 = 9.7.
        return 1.4f + 16.6f * (spinRpm / (float) SPIN_MAX);
    }

    public int getSpinRpm() {
        return spinRpm;
    }

    public int getSurveyTicksLeft() {
        return surveyTicksLeft;
    }

    public boolean hasActiveSurvey() {
        return surveyTicksLeft > 0;
    }

    public void markStructureDirty() {
        structureDirty = true;
    }

    /** 多方块形成那一刻：标记未校准，并通知附近玩家。 */
    private void beginUncalibrated(ServerLevel level) {
        // Clears any leftover session state so the next tryOpen starts a fresh calibration.
        calibrated = false;
        stopCalibrate();
        level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.7f, 0.6f);
        var ready = Component.translatable("message.deepbore.calibrate.ready");
        for (ServerPlayer near : level.players()) {
            // Compares squared distances, so this reaches players within 24 blocks of the block
            // centre.
            if (near.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5) <= 24 * 24) {
                near.displayClientMessage(ready, false);
            }
        }
    }

    /** 开始一盘校准，或把进行中的校准重新推给发起的玩家。 */
    private void startOrResumeCalibrate(ServerPlayer player) {
        // Does nothing on the client, when the structure is unformed, or when it is already
        // calibrated.
        if (level == null || level.isClientSide || !structureValid || calibrated) return;
        // A running session is not reset. A second player calling this still gets the screen and
        // state, but calibratePlayer stays the original player, so the second player's keys are
        // ignored.
        if (!calibrating) {
            calibrating = true;
            calibratePlayer = player.getUUID();
            calibrateTicks = CALIBRATE_TICKS;
            calibrateHits = 0;
            calibratePrompt = -1;
            calibrateWindow = 0;
            // The first prompt appears after a 22-tick gap.
            calibrateGap = 22;
            lastCalibratePrompt = -1;
            if (level instanceof ServerLevel sl) {
                sl.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.BLOCKS, 0.8f, 1.4f);
            }
        }
        PacketDistributor.sendToPlayer(player, new ModNetworking.OpenCalibratePayload(worldPosition));
        syncCalibrate(player, ModNetworking.RESULT_RUNNING);
        setChanged();
    }

    /** 服务端收到一次按键：按对则计数并等待下一枚目标，按错则失败。 */
    public void handleCalibrateHit(ServerPlayer player, int key) {
        // Presses from anyone but the session player are dropped without effect.
        if (!calibrating || level == null || level.isClientSide) return;
        if (calibratePlayer == null || !calibratePlayer.equals(player.getUUID())) return;
        // A press while calibratePrompt is -1 (between prompts) counts as a miss, just like a
        // wrong key.
        if (calibratePrompt < 0 || key != calibratePrompt) {
            // 空档期乱按或按错键 = 失败。
            failCalibrate((ServerLevel) level);
            return;
        }
        calibrateHits++;
        lastCalibratePrompt = calibratePrompt;
        calibratePrompt = -1;
        calibrateWindow = 0;
        // 命中越多，空档越短。
        int gapMin = calibrateHits < 4 ? 10 : 6;
        int gapSpan = calibrateHits < 4 ? 10 : 7;
        calibrateGap = gapMin + level.random.nextInt(gapSpan);
        if (level instanceof ServerLevel sl) {
            // The pitch rises 0.12 per hit, so the eighth hit plays at 2.16.
            sl.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.7f, 1.2f + calibrateHits * 0.12f);
        }
        // Success is checked only after the hit is counted. The gap set just before has no effect
        // because succeedCalibrate clears the session.
        if (calibrateHits >= CALIBRATE_HITS) {
            succeedCalibrate((ServerLevel) level);
            return;
        }
        syncCalibrate(player, ModNetworking.RESULT_RUNNING);
        setChanged();
    }

    private void tickCalibrate(ServerLevel level) {
        // The session player is looked up again every tick. If they are offline or more than 12
        // blocks from the block centre, the session fails.
        ServerPlayer pl = calibratePlayer == null ? null
                : level.getServer().getPlayerList().getPlayer(calibratePlayer);
        if (pl == null || pl.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) > 12 * 12) {
            failCalibrate(level);
            return;
        }
        calibrateTicks--;
        if (calibrateTicks <= 0) {
            // 整盘时限耗尽 = 失败。
            failCalibrate(level);
            return;
        }
        if (calibratePrompt < 0) {
            calibrateGap--;
            if (calibrateGap <= 0) {
                // A repeated key is shifted by 1 to 4 places modulo 5, which can never land back
                // on itself. For example, last 2, roll 2 and nextInt giving 3 yields (2 + 1 + 3) %
                // 5 = 1.
                int next = level.random.nextInt(CALIBRATE_KEYS);
                if (next == lastCalibratePrompt) {
                    next = (next + 1 + level.random.nextInt(CALIBRATE_KEYS - 1)) % CALIBRATE_KEYS;
                }
                calibratePrompt = next;
                // 命中越多，窗口越短。
                calibrateWindow = switch (calibrateHits) {
                    case 0, 1 -> 36;
                    case 2, 3 -> 30;
                    case 4, 5 -> 24;
                    default -> 18;
                };
            }
        } else {
            calibrateWindow--;
            if (calibrateWindow <= 0) {
                // 目标窗口内未按键 = 失败。
                failCalibrate(level);
                return;
            }
        }
        // The session player gets a state packet on every tick that neither fails nor finishes.
        syncCalibrate(pl, ModNetworking.RESULT_RUNNING);
    }

    private void succeedCalibrate(ServerLevel level) {
        // Sets the status to IDLE only until the next tickMachine recomputes it from the gates.
        calibrated = true;
        stopCalibrate();
        statusCode = STATUS_IDLE;
        level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.9f, 1.2f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                worldPosition.getX() + 0.5, worldPosition.getY() + 1.4, worldPosition.getZ() + 0.5,
                28, 1.2, 0.6, 1.2, 0.02);
        announceNearby(level, Component.translatable("message.deepbore.calibrate.success"));
        syncCalibrateNearby(level, ModNetworking.RESULT_SUCCESS);
        setChanged();
        syncToClient();
    }

    private void failCalibrate(ServerLevel level) {
        // The structure is wrecked and unformed, so the next validator scan finds it broken.
        // Rebuilding it counts as newly formed and calls for calibration again.
        stopCalibrate();
        calibrated = false;
        wreckRandomParts(level);
        MultiblockForm.apply(level, worldPosition, false);
        formedApplied = false;
        structureValid = false;
        structureDirty = true;
        statusCode = STATUS_INVALID;
        level.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.7f, 0.8f);
        level.playSound(null, worldPosition, SoundEvents.ANVIL_BREAK, SoundSource.BLOCKS, 0.6f, 0.7f);
        level.sendParticles(ParticleTypes.EXPLOSION,
                worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5, 8, 1.6, 0.5, 1.6, 0.01);
        level.sendParticles(ParticleTypes.LAVA,
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.8, worldPosition.getZ() + 0.5, 16, 1.4, 0.4, 1.4, 0.02);
        // Covers a 13 by 7 by 13 box centred on the controller, and only players inside it are
        // knocked back.
        var box = new AABB(worldPosition).inflate(6, 3, 6);
        for (var near : level.getEntitiesOfClass(Player.class, box)) {
            // knockback takes the direction towards what pushes, so from the player to the core.
            double dx = (worldPosition.getX() + 0.5) - near.getX();
            double dz = (worldPosition.getZ() + 0.5) - near.getZ();
            near.knockback(1.35, dx, dz);
        }
        announceNearby(level, Component.translatable("message.deepbore.calibrate.fail"));
        syncCalibrateNearby(level, ModNetworking.RESULT_FAIL);
        setChanged();
        syncToClient();
    }

    /**
     * Gathers casing and frame blocks among the multiblock part positions, shuffles them, and
     * breaks 3 to 5 of them with drops, or fewer if fewer exist.
     */
    private void wreckRandomParts(ServerLevel level) {
        var parts = new ArrayList<BlockPos>();
        for (BlockPos p : MultiblockForm.partPositions(worldPosition)) {
            var st = level.getBlockState(p);
            if (st.is(ModBlocks.BORE_CASING.get()) || st.is(ModBlocks.BORE_FRAME.get())) {
                parts.add(p.immutable());
            }
        }
        if (parts.isEmpty()) return;
        Collections.shuffle(parts);
        // nextInt(3) adds 0 to 2 to 3. With only two such blocks left, both are broken.
        int n = Math.min(parts.size(), 3 + level.random.nextInt(3));
        for (int i = 0; i < n; i++) {
            level.destroyBlock(parts.get(i), true);
        }
    }

    /**
     * Resets only the session fields and leaves calibrated as it is.
     */
    private void stopCalibrate() {
        calibrating = false;
        calibratePlayer = null;
        calibrateTicks = 0;
        calibrateHits = 0;
        calibratePrompt = -1;
        calibrateWindow = 0;
        calibrateGap = 0;
        lastCalibratePrompt = -1;
    }

    private void announceNearby(ServerLevel level, Component msg) {
        for (ServerPlayer near : level.players()) {
            if (near.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5) <= 24 * 24) {
                near.displayClientMessage(msg, false);
            }
        }
    }

    private void syncCalibrate(ServerPlayer player, int result) {
        PacketDistributor.sendToPlayer(player, currentCalibrateState(result));
    }

    /**
     * Builds one payload and sends it to every player within 24 blocks.
     */
    private void syncCalibrateNearby(ServerLevel level, int result) {
        var pk = currentCalibrateState(result);
        for (ServerPlayer near : level.players()) {
            if (near.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5) <= 24 * 24) {
                PacketDistributor.sendToPlayer(near, pk);
            }
        }
    }

    /**
     * Snapshot of the session timers, hits and prompt, together with the given result code.
     */
    private ModNetworking.CalibrateStatePayload currentCalibrateState(int result) {
        return new ModNetworking.CalibrateStatePayload(worldPosition,
                calibrateTicks, calibrateHits, calibratePrompt, calibrateWindow, result);
    }

    /**
     * On the client, get reads the mirror array that set fills during menu sync. On the server it
     * computes live values. Indices outside the range read as 0, and writes to them are ignored.
     */
    private ContainerData createContainerData() {
        return new ContainerData() {
            private final int[] client = new int[DATA_COUNT];

            @Override
            public int get(int index) {
                if (level != null && level.isClientSide) {
                    return index >= 0 && index < client.length ? client[index] : 0;
                }
                return liveMenuData(index);
            }

            @Override
            public void set(int index, int value) {
                if (index >= 0 && index < client.length) client[index] = value;
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    /**
     * Values are scaled before they are sent. Spin is a percentage (rpm 280 becomes 28), survey
     * time is given as a percentage and in seconds (12000 ticks becomes 100 and 600), and energy
     * is divided by 200.
     */
    private int liveMenuData(int index) {
        if (index == DATA_ENERGY) return energy.getEnergyStored() / ENERGY_SYNC_DIV;
        if (index == DATA_CAPACITY) return energy.getMaxEnergyStored() / ENERGY_SYNC_DIV;
        if (index == DATA_PHASE) return phase.ordinal();
        if (index == DATA_SPIN) return spinRpm * 100 / SPIN_MAX;
        if (index == DATA_STRUCTURE) return structureValid ? 1 : 0;
        if (index == DATA_HAS_BIT) return hasDrillBit() ? 1 : 0;
        if (index == DATA_STATUS) return statusCode;
        if (index == DATA_FLAGS) return structureFlags;
        if (index == DATA_DRILL_DURABILITY) return drillDurabilityPercent();
        if (index == DATA_SURVEY_PERCENT) return surveyTicksLeft * 100 / SURVEY_DURATION;
        if (index == DATA_ENABLED) return enabled ? 1 : 0;
        if (index == DATA_RS_MODE) return redstoneMode;
        if (index == DATA_DRILL_KIND) return drillKind();
        if (index == DATA_SURVEY_LEFT) return surveyTicksLeft / 20;
        return 0;
    }

    /**
     * The calibration tick runs before tickMachine, and the finally block still runs the energy
     * and motion sync pulse if a step throws.
     */
    public void serverTick(ServerLevel level) {
        try {
            if (calibrating) {
                tickCalibrate(level);
            }
            tickMachine(level);
            hurtEntitiesOnDrill(level);
        } finally {
            pulseEnergyToClient();
        }
    }

    /** 转动中的钻头扫过的范围内，对活体造成伤害。 */
    private void hurtEntitiesOnDrill(ServerLevel level) {
        // Damage depends on formation, enabled state, bit and phase only, not on the current rpm
        // or how far the bit is deployed.
        if (!structureValid || !enabled || !hasDrillBit() || !isSpinningPhase()) return;
        var box = drillHurtBox();
        // Skips dead entities, spectators and players whose abilities make them invulnerable.
        var targets = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && !e.isSpectator()
                        && !(e instanceof Player p && p.getAbilities().invulnerable));
        if (targets.isEmpty()) return;
        var source = drillDamageSource(level);
        for (var entity : targets) {
            // Knockback and particles follow only when hurt reports that the damage was applied.
            if (entity.hurt(source, DRILL_TOUCH_DAMAGE)) {
                // knockback takes the direction towards what pushes, so from the entity to the core.
                double dx = (worldPosition.getX() + 0.5) - entity.getX();
                double dz = (worldPosition.getZ() + 0.5) - entity.getZ();
                entity.knockback(1.1, dx, dz);
                level.sendParticles(ParticleTypes.CRIT,
                        entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(),
                        8, 0.2, 0.25, 0.2, 0.08);
            }
        }
    }

    private AABB drillHurtBox() {
        double cx = worldPosition.getX() + 0.5;
        double cz = worldPosition.getZ() + 0.5;
        // tipY is 0.04 - deploy × 0.42. At deploy 0 the box bottom is Y + 0.22 - 0.2 = Y + 0.02,
        // and at full deploy it is Y - 2.09 - 0.2 = Y - 2.29. The top is always Y + 2.45 and the
        // width is 1.16.
        float tipY = 0.04f - getClientDrillDeploy() * (0.04f + 0.38f);
        double y0 = worldPosition.getY() + tipY * 5.5 - 0.2;
        double y1 = worldPosition.getY() + 2.45;
        double r = 0.58;
        return new AABB(cx - r, y0, cz - r, cx + r, y1, cz + r);
    }

    /**
     * Uses the registered drill damage type when the registry has it, and falls back to the cactus
     * damage source otherwise.
     */
    private static DamageSource drillDamageSource(ServerLevel level) {
        return level.registryAccess().registry(Registries.DAMAGE_TYPE)
                .flatMap(reg -> reg.getHolder(BoreDamage.DRILL))
                .map(DamageSource::new)
                .orElseGet(() -> level.damageSources().cactus());
    }

    private void tickMachine(ServerLevel level) {
        // The structure is rescanned from the world on every tick.
        structureFlags = MultiblockValidator.checkFlags(level, worldPosition);
        boolean nowValid = (structureFlags & MultiblockValidator.FLAG_OK) != 0;
        boolean newlyFormed = nowValid && !structureValid;
        // Also counts as changed when formedApplied disagrees, which is always the case on the
        // first tick after loading because loading clears formedApplied.
        boolean changed = nowValid != structureValid || nowValid != formedApplied;
        structureValid = nowValid;
        // 成型方块要跟着状态刷；needsApply 用于补打世界中缺失的成型方块。
        if (nowValid != formedApplied || MultiblockForm.needsApply(level, worldPosition, nowValid)) {
            MultiblockForm.apply(level, worldPosition, nowValid);
            formedApplied = nowValid;
            changed = true;
        }
        // Every move from invalid to valid calls for calibration again, since beginUncalibrated
        // clears calibrated.
        if (newlyFormed) {
            beginUncalibrated(level);
            changed = true;
        }
        // Breaking the structure mid-session ends the session quietly, without the penalties of
        // failCalibrate.
        if (!nowValid && calibrating) {
            stopCalibrate();
            changed = true;
        }
        if (changed) {
            setChanged();
            syncToClient();
        }
        structureDirty = false;

        // Survey, spin and deploy updates run before the gates, so they still happen on ticks
        // where a gate returns early. Each uses its own conditions to decide whether to advance or
        // decay.
        tryConsumeSurvey();
        tickSurvey(level);
        tickSpinMotion();
        tickDrillMotion();

        // Redstone is read before the gates so that isRedstoneAllowed sees this tick's signal.
        refreshRedstone();
        syncDrillBlockState();

        boolean hasBit = hasDrillBit();
        // DRILLING and SPIN_UP are reset to IDLE here. RUNNING is left to windDownProgress, which
        // moves it to IDLE once spinProgress is 0.
        if (!structureValid) {
            if (phase != BorePhase.IDLE && phase != BorePhase.RUNNING) {
                setPhase(BorePhase.IDLE);
            }
            statusCode = structureStatus();
            windDownProgress();
            return;
        }

        if (!calibrated) {
            statusCode = calibrating ? STATUS_CALIBRATING : STATUS_NEED_CALIBRATE;
            // On every gate path windDownProgress removes 8 rpm, and tickSpinMotion removes
            // another 8 when its own conditions fail, so a blocked machine can lose 16 per tick.
            windDownProgress();
            return;
        }

        if (!enabled) {
            // A disabled machine reports CHARGING while its buffer is below capacity and DISABLED
            // once it is full.
            statusCode = energy.getEnergyStored() < energy.getMaxEnergyStored() ? STATUS_CHARGING : STATUS_DISABLED;
            windDownProgress();
            return;
        }

        if (!hasBit) {
            statusCode = STATUS_NO_BIT;
            windDownProgress();
            return;
        }

        // Unlike the other gates, a missing survey sets IDLE directly.
        if (!hasActiveSurvey()) {
            statusCode = STATUS_NEED_SURVEY;
            setPhase(BorePhase.IDLE);
            windDownProgress();
            return;
        }

        if (!isRedstoneAllowed()) {
            statusCode = STATUS_REDSTONE;
            windDownProgress();
            return;
        }

        switch (phase) {
            case IDLE -> tickIdle();
            case DRILLING -> tickDrilling(level);
            case SPIN_UP -> tickSpinUp(level);
            case RUNNING -> tickRunning(level);
            default -> {
            }
        }
    }

    /**
     * Reports the first missing group in the order base, shaft, tower. When all three are present,
     * the corners are assumed missing.
     */
    private int structureStatus() {
        if ((structureFlags & MultiblockValidator.FLAG_BASE) == 0) return STATUS_MISSING_BASE;
        if ((structureFlags & MultiblockValidator.FLAG_SHAFT) == 0) return STATUS_MISSING_SHAFT;
        if ((structureFlags & MultiblockValidator.FLAG_TOWER) == 0) return STATUS_MISSING_TOWER;
        return STATUS_MISSING_CORNERS;
    }

    /** 服务端：无生效测绳时消耗一张测绳卡，开始计时。 */
    private void tryConsumeSurvey() {
        // Returns on the client, with no level attached, or while a survey is already active, so
        // at most one card is used per survey period.
        if (level == null || level.isClientSide || hasActiveSurvey()) return;
        ItemStack card = inventory.getStackInSlot(SLOT_SURVEY);
        if (card.isEmpty() || !card.is(ModItems.SURVEY_CARD.get())) return;
        surveyed = true;
        surveyTicksLeft = SURVEY_DURATION;
        card.shrink(1);
        // A stack shrunk to nothing is stored as EMPTY. The setStackInSlot call re-enters
        // onContentsChanged, which the active survey makes return early.
        inventory.setStackInSlot(SLOT_SURVEY, card.isEmpty() ? ItemStack.EMPTY : card);
        if (level instanceof ServerLevel sl) {
            sl.playSound(null, worldPosition, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.8f, 0.8f);
            sl.sendParticles(ParticleTypes.ENCHANT,
                    worldPosition.getX() + 0.5, worldPosition.getY() + 1.2, worldPosition.getZ() + 0.5,
                    24, 0.4, 0.3, 0.4, 0.0);
        }
        setChanged();
        syncToClient();
    }

    /** 测绳作用时间：只在机器转动时推进。 */
    private void tickSurvey(ServerLevel level) {
        // Survey time runs only while enabled and in a spinning phase, so one card lasts 12000
        // spinning ticks (ten minutes at 20 ticks per second).
        if (!hasActiveSurvey() || !enabled || !isSpinningPhase()) return;
        surveyTicksLeft = Math.max(0, surveyTicksLeft - 1);
        // When the time runs out the machine drops to IDLE with NEED_SURVEY. tryConsumeSurvey on
        // the next tick can start another card from the slot.
        if (surveyTicksLeft <= 0) {
            surveyed = false;
            setPhase(BorePhase.IDLE);
            statusCode = STATUS_NEED_SURVEY;
            setChanged();
            syncToClient();
        }
    }

    private void tickSpinMotion() {
        // 条件全部满足且有能量时加速，否则减速。
        boolean ramp = enabled && structureValid && hasDrillBit() && hasActiveSurvey()
                && isRedstoneAllowed() && isSpinningPhase();
        boolean hasEnergy = energy.getEnergyStored() > 0;
        if (ramp && hasEnergy) {
            spinRpm = Math.min(SPIN_MAX, spinRpm + SPIN_RAMP);
        } else if (spinRpm > 0) {
            spinRpm = Math.max(0, spinRpm - SPIN_WIND_DOWN);
        }
    }

    private void tickDrillMotion() {
        // Unlike the spin, deployment does not need a spinning phase, so the bit lowers even in
        // IDLE whenever the other conditions hold and energy is stored.
        boolean down = enabled && structureValid && hasDrillBit() && hasActiveSurvey()
                && isRedstoneAllowed() && energy.getEnergyStored() > 0;
        if (down) {
            drillDeploy = Math.min(DRILL_TARGET, drillDeploy + DRILL_DEPLOY_STEP);
        } else if (drillDeploy > 0) {
            drillDeploy = Math.max(0, drillDeploy - DRILL_DEPLOY_STEP);
        }
    }

    /** 钻头伸出到位且转速足够后才可出矿。 */
    private boolean isDrillReady() {
        // Ready means deploy is at least 64 × 3 / 4 = 48 and rpm is at least 280.
        return drillDeploy >= DRILL_TARGET * 3 / 4 && spinRpm >= SPIN_MIN_PRODUCE;
    }

    private int drillDurabilityPercent() {
        ItemStack bit = inventory.getStackInSlot(SLOT_DRILL);
        // Returns 0 for no bit or an unbreakable one. For example, max damage 500 and damage 125
        // give 375 × 100 / 500 = 75.
        if (bit.isEmpty() || bit.getMaxDamage() <= 0) return 0;
        int left = bit.getMaxDamage() - bit.getDamageValue();
        return Math.max(0, Math.min(100, left * 100 / bit.getMaxDamage()));
    }

    /** 计算本步实际 FE 消耗（节能升级减免）。 */
    private int feCost(int base) {
        // For example, DRILL_COST 4000 becomes 3000 with the efficiency upgrade. The result is
        // never below 1.
        double cost = base;
        if (hasEfficiencyUpgrade()) cost *= 0.75D;
        return Math.max(1, (int) Math.round(cost));
    }

    /**
     * Lowers spinProgress and rpm by 8 per call and marks the block entity changed only if
     * something moved.
     */
    private void windDownProgress() {
        boolean changed = false;
        if (spinProgress > 0) {
            spinProgress = Math.max(0, spinProgress - SPIN_WIND_DOWN);
            changed = true;
        }
        if (spinRpm > 0) {
            spinRpm = Math.max(0, spinRpm - SPIN_WIND_DOWN);
            changed = true;
        }
        // A RUNNING or DRILLING machine drops to IDLE once spinProgress reaches 0. Nothing in this
        // code raises spinProgress, so any wind-down call leaves those phases at once.
        if ((phase == BorePhase.RUNNING || phase == BorePhase.SPIN_UP || phase == BorePhase.DRILLING) && spinProgress <= 0) {
            setPhase(BorePhase.IDLE);
            changed = true;
        }
        if (changed) setChanged();
    }

    /**
     * While depth is below 64, the machine enters DRILLING only if one step is affordable, and it
     * performs that step in the same tick.
     */
    private void tickIdle() {
        if (drillDepth < DRILL_TARGET) {
            if (energy.getEnergyStored() >= feCost(DRILL_COST)) {
                setPhase(BorePhase.DRILLING);
                statusCode = STATUS_DRILLING;
                setChanged();
                if (level instanceof ServerLevel sl) {
                    tickDrilling(sl);
                }
            } else {
                statusCode = STATUS_NO_POWER;
                // On this path tickSpinMotion may already have ramped by 3 if energy is above 0,
                // so the net change is 3 - 8 = -5 rpm per tick.
                windDownProgress();
            }
            return;
        }

        // 钻杆放完，统一转入运行（不区分基础钻/ATM）
        int spinCost = feCost(SPIN_UP_COST);
        if (energy.getEnergyStored() >= spinCost) {
            setPhase(BorePhase.RUNNING);
            statusCode = isDrillReady() ? STATUS_RUNNING : STATUS_SPIN_UP;
            setChanged();
            if (level instanceof ServerLevel sl) {
                tickRunning(sl);
            }
        } else {
            statusCode = STATUS_NO_POWER;
            windDownProgress();
        }
    }

    private void tickDrilling(ServerLevel level) {
        // One step runs per tick. The full 64 steps cost 256,000 FE, or 192,000 with the
        // efficiency upgrade.
        int cost = feCost(DRILL_COST);
        // extractEnergy would take whatever is available even on a shortfall, so the pull is
        // simulated first; a step that can't be paid in full takes nothing and does not count.
        int extracted = energy.extractEnergy(cost, true);
        if (extracted < cost) {
            statusCode = STATUS_NO_POWER;
            windDownProgress();
            return;
        }
        energy.extractEnergy(cost, false);

        drillDepth++;
        statusCode = STATUS_DRILLING;
        spawnDrillEffects(level);
        playThrottled(level, ModSounds.DRILL_LOOP.get(), 12, 0.35f, 0.55f);

        // Every 8th step wears the bit by 2 (1 for the ATM bit), which adds up to 16 (or 8) damage
        // over the full 64 steps.
        if (drillDepth % 8 == 0) {
            damageDrillBit(2);
        }

        // Entering RUNNING resets the produce timer so the first roll waits a full interval.
        if (drillDepth >= DRILL_TARGET) {
            setPhase(BorePhase.RUNNING);
            produceTimer = 0;
            statusCode = isDrillReady() ? STATUS_RUNNING : STATUS_SPIN_UP;
            level.playSound(null, worldPosition, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.5f, 0.6f);
        }
        setChanged();
    }

    private void tickSpinUp(ServerLevel level) {
        int cost = feCost(SPIN_UP_COST);
        // Draws SPIN_UP_COST each tick. When ready, it switches to RUNNING and runs a running tick
        // in the same call, which draws the running cost as well.
        int extracted = energy.extractEnergy(cost, false);
        if (extracted >= cost) {
            // tickSpinMotion 在此之前已调过转速，这里只判断是否可转入运行。
            if (isDrillReady()) {
                setPhase(BorePhase.RUNNING);
                produceTimer = 0;
                statusCode = STATUS_RUNNING;
                level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.7f, 0.7f);
                tickRunning(level);
            } else {
                statusCode = STATUS_SPIN_UP;
                playThrottled(level, ModSounds.DRILL_LOOP.get(), 18, 0.25f, 0.7f);
                setChanged();
            }
        } else {
            statusCode = STATUS_NO_POWER;
            windDownProgress();
        }
    }

    private void tickRunning(ServerLevel level) {
        // 运行中每 tick 扣日耗。
        int idleCost = getRunningIdleCost();
        // Example costs: base 650, 975 with speed, 1218.75 rounded to 1219 with speed and fortune,
        // and 650 × 1.5 × 1.25 × 0.75 = 914.06, rounded to 914, with all three upgrades.
        int extracted = energy.extractEnergy(idleCost, true);
        if (extracted < idleCost) {
            statusCode = STATUS_NO_POWER;
            windDownProgress();
            return;
        }
        energy.extractEnergy(idleCost, false);

        // The running cost is paid even while the bit is not ready, and the produce timer does not
        // advance in that case.
        if (!isDrillReady()) {
            statusCode = STATUS_SPIN_UP;
            playThrottled(level, ModSounds.DRILL_LOOP.get(), 18, 0.25f, 0.7f);
            return;
        }

        statusCode = STATUS_RUNNING;
        spawnRunningEffects(level);
        playThrottled(level, ModSounds.MACHINE_HUM.get(), 40, 0.20f, 0.85f);

        // The timer counts only ready ticks, so with no speed upgrade a roll comes after 160 of
        // them.
        produceTimer++;
        if (produceTimer < getProduceInterval()) {
            return;
        }
        produceTimer = 0;

        // All three filter stacks are passed in slot order, including empty ones.
        var filters = new ArrayList<ItemStack>(FILTER_SLOTS);
        for (int fi = 0; fi < FILTER_SLOTS; fi++) {
            filters.add(inventory.getStackInSlot(SLOT_FILTER_START + fi));
        }
        ItemStack ore = OreTable.rollFiltered(level, level.random, filters);
        if (ore.isEmpty()) return;
        // With fortune there is a 40% chance the count is set to exactly 2, whatever count was
        // rolled.
        if (hasFortuneUpgrade() && level.random.nextFloat() < 0.4f) {
            ore = ore.copyWithCount(2);
        }
        // Pinning the timer makes the next ready tick roll a new ore rather than keep this stack.
        if (!tryOutput(level, ore)) {
            // 输出全部堵塞：把计时卡在满档，下个 tick 再试。
            produceTimer = getProduceInterval();
            return;
        }

        spawnProduceBurst(level);
        level.playSound(null, worldPosition, ModSounds.ORE_PING.get(), SoundSource.BLOCKS, 0.55f, 1.1f);
        // Every output wears the bit by 1. For the ATM bit 1 / 2 is 0, which the minimum raises
        // back to 1.
        damageDrillBit(1);
        // Each output lowers rpm by the ore's spin hit, which can drop it below 280 and pause
        // output until the ramp recovers.
        int hit = OreTable.spinHit(ore.getItem());
        spinRpm = Math.max(0, spinRpm - hit);
        setChanged();
        syncToClient();
    }

    /** 服务端声音节流：每 {@code every} 次调用才播放一次。 */
    private void playThrottled(ServerLevel level, SoundEvent sound,
                               int every, float vol, float pitch) {
        // Plays on every every-th call. For example, with every = 40 it plays on calls 40, 80 and
        // so on of the shared counter.
        if (++soundTicker % every != 0) return;
        level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, vol, pitch);
    }

    private int getProduceInterval() {
        return hasSpeedUpgrade() ? PRODUCE_INTERVAL_SPEED : PRODUCE_INTERVAL;
    }

    // ── 升级：速度 = 日耗更高、出矿更快；时运 = 日耗更高、可能双倍；节能 = 消耗降低。─────────

    private int getRunningIdleCost() {
        double cost = RUNNING_IDLE_COST;
        if (hasSpeedUpgrade()) cost *= 1.5D;
        if (hasFortuneUpgrade()) cost *= 1.25D;
        if (hasEfficiencyUpgrade()) cost *= 0.75D;
        return Math.max(1, (int) Math.round(cost));
    }

    private boolean hasSpeedUpgrade() { return hasUpgrade(ModItems.UPGRADE_SPEED.get()); }

    private boolean hasFortuneUpgrade() { return hasUpgrade(ModItems.UPGRADE_FORTUNE.get()); }

    private boolean hasEfficiencyUpgrade() { return hasUpgrade(ModItems.UPGRADE_EFFICIENCY.get()); }

    /**
     * Each upgrade type is tested across all four slots as a boolean, so two of the same upgrade
     * act like one.
     */
    private boolean hasUpgrade(Item item) {
        return inventory.getStackInSlot(SLOT_SPEED).is(item)
                || inventory.getStackInSlot(SLOT_FORTUNE).is(item)
                || inventory.getStackInSlot(SLOT_EFFICIENCY).is(item)
                || inventory.getStackInSlot(SLOT_UPGRADE4).is(item);
    }

    /** 已插入的工艺升级物品。 */
    public List<ItemStack> getInstalledUpgrades() {
        // Non-empty stacks in slot order: speed, fortune, efficiency, then the fourth upgrade
        // slot.
        var out = new ArrayList<ItemStack>();
        for (int slot : new int[]{SLOT_SPEED, SLOT_FORTUNE, SLOT_EFFICIENCY, SLOT_UPGRADE4}) {
            var st = inventory.getStackInSlot(slot);
            if (!st.isEmpty()) out.add(st);
        }
        return out;
    }

    /**
     * 菜单过滤槽预览行：保留每格过滤器的黑/白名单属性。
     * 每个非空过滤槽一行，至多 3 行。
     */
    public record FilterPreviewRow(boolean blacklist, List<ItemStack> items) {}

    /** 拍扁所有预览物品。 */
    public List<ItemStack> getFilterPreviewItems() {
        // Flattening drops each row's blacklist flag.
        var out = new ArrayList<ItemStack>();
        for (var row : getFilterPreviewRows()) out.addAll(row.items());
        return out;
    }

    /**
     * Produces one row per non-empty filter slot. A BoreFilterItem contributes its first five
     * entries and its blacklist flag, and any other item is shown as itself in a whitelist row.
     */
    public List<FilterPreviewRow> getFilterPreviewRows() {
        var rows = new ArrayList<FilterPreviewRow>(FILTER_SLOTS);
        for (int fi = 0; fi < FILTER_SLOTS; fi++) {
            var items = new ArrayList<ItemStack>();
            boolean blacklist = false; // 非过滤器物品按白名单预览
            ItemStack filter = inventory.getStackInSlot(SLOT_FILTER_START + fi);
            if (!filter.isEmpty()) {
                if (filter.getItem() instanceof BoreFilterItem) {
                    BoreFilterData fd =
                            BoreFilterItem.getData(filter);
                    blacklist = fd.blacklist();
                    for (ItemStack s : fd.asStacks()) {
                        if (items.size() >= 5) break; // 每行至多 5 个
                        items.add(s.copyWithCount(1));
                    }
                } else {
                    items.add(filter.copyWithCount(1));
                }
            }
            if (!items.isEmpty()) rows.add(new FilterPreviewRow(blacklist, items));
        }
        return rows;
    }

    private void spawnDrillEffects(ServerLevel level) {
        // Effects appear three blocks below the controller.
        BlockPos tip = worldPosition.below(3);
        double x = tip.getX() + 0.5;
        double y = tip.getY() + 0.2;
        double z = tip.getZ() + 0.5;
        // 钻入时：烟 + 暴击 + 电火花 + 环。
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x, y, z, 3, 0.20, 0.12, 0.20, 0.01);
        level.sendParticles(ParticleTypes.CRIT,
                x, y, z, 6, 0.25, 0.12, 0.25, 0.06);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                x, y + 0.3, z, 3, 0.15, 0.10, 0.15, 0.02);
        spawnCyanRing(level, x, y + 0.4, z, 0.55, 6);
        // The gravel sound plays on about one drilling step in six.
        if (level.getRandom().nextInt(6) == 0) {
            level.playSound(null, tip, SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS, 0.35f, 0.5f);
        }
    }

    private void spawnRunningEffects(ServerLevel level) {
        // 每 8 次调用画一次状态环。
        if (++effectTicker % 8 != 0) return;
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 1.15;
        double z = worldPosition.getZ() + 0.5;
        level.sendParticles(ParticleTypes.SMOKE,
                x, y, z, 2, 0.18, 0.06, 0.18, 0.01);
        spawnCyanRing(level, x, y, z, 0.85, 10);
        level.sendParticles(ParticleTypes.END_ROD,
                x, y + 0.2, z, 2, 0.35, 0.15, 0.35, 0.01);
        // 钻头触地处：环 + 气泡。
        BlockPos tip = worldPosition.below(3);
        double tx = tip.getX() + 0.5;
        double ty = tip.getY() + 0.15;
        double tz = tip.getZ() + 0.5;
        spawnCyanRing(level, tx, ty, tz, 0.45, 8);
        level.sendParticles(ParticleTypes.BUBBLE,
                tx, ty, tz, 3, 0.20, 0.05, 0.20, 0.0);
    }

    /** 服务端：水平环上的少量荧光点与电火花。 */
    private void spawnCyanRing(ServerLevel level, double x, double y, double z, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // Points are spaced evenly around the circle and rotated by 0.08 radians per
            // effectTicker step. Every point gets a glow and even-index points also get a spark,
            // so ten points give five sparks.
            double ang = Math.PI * 2 * i / points + effectTicker * 0.08;
            double px = x + Math.cos(ang) * radius;
            double pz = z + Math.sin(ang) * radius;
            level.sendParticles(ParticleTypes.GLOW,
                    px, y, pz, 1, 0.0, 0.0, 0.0, 0.0);
            if (i % 2 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        px, y + 0.05, pz, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }
    }

    /**
     * Burst shown once for each successful output.
     */
    private void spawnProduceBurst(ServerLevel level) {
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 1.2;
        double z = worldPosition.getZ() + 0.5;
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                x, y, z, 12, 0.4, 0.25, 0.4, 0.0);
        level.sendParticles(ParticleTypes.END_ROD,
                x, y, z, 8, 0.3, 0.25, 0.3, 0.04);
        level.sendParticles(ParticleTypes.GLOW,
                x, y, z, 10, 0.35, 0.2, 0.35, 0.0);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                x, y, z, 14, 0.3, 0.25, 0.3, 0.05);
        spawnCyanRing(level, x, y, z, 1.0, 12);
    }

    /**
     * Tries outputs in this order: adjacent ae2 storage when that mod is loaded, item handlers
     * next to the controller, item handlers next to the outer ring, and finally the internal
     * buffer.
     */
    private boolean tryOutput(ServerLevel level, ItemStack ore) {
        ItemStack remaining = ore.copy();
        if (ModList.get().isLoaded("ae2")) {
            // If AE2 is loaded, adjacent AE2 storage is tried first, beside the controller and
            // beside each cell of the outer ring (the controller's own sides are all parts).
            // Whatever is left falls through to the item handlers below.
            remaining = Ae2Compat.insertToAdjacent(level, worldPosition, remaining);
            // The abs check keeps only the 16 cells of the 5 by 5 ring outside the 3 by 3 core.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (Math.abs(dx) != 2 && Math.abs(dz) != 2) continue;
                    remaining = Ae2Compat.insertToAdjacent(level, worldPosition.offset(dx, 0, dz), remaining);
                }
            }
        }
        if (remaining.isEmpty()) return true;

        // DOWN is not tried for the controller's own neighbours.
        for (Direction dir : new Direction[]{Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            if (remaining.isEmpty()) break;
            BlockPos neighbor = worldPosition.relative(dir);
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, neighbor,
                    level.getBlockState(neighbor), level.getBlockEntity(neighbor), dir.getOpposite());
            if (handler != null) {
                remaining = ItemHandlerHelper.insertItem(handler, remaining, false);
            }
        }
        // Each of the 16 ring cells is probed on all six sides, skipping the controller.
        // Neighbours can be ring cells themselves, and they are probed from each side that reaches
        // them.
        for (int dx = -2; dx <= 2 && !remaining.isEmpty(); dx++) {
            for (int dz = -2; dz <= 2 && !remaining.isEmpty(); dz++) {
                if (dx == 0 && dz == 0) continue;
                if (Math.abs(dx) != 2 && Math.abs(dz) != 2) continue;
                BlockPos hatchPos = worldPosition.offset(dx, 0, dz);
                for (Direction dir : Direction.values()) {
                    BlockPos neighbor = hatchPos.relative(dir);
                    if (neighbor.equals(worldPosition)) continue;
                    IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, neighbor,
                            level.getBlockState(neighbor), level.getBlockEntity(neighbor), dir.getOpposite());
                    if (handler != null) {
                        remaining = ItemHandlerHelper.insertItem(handler, remaining, false);
                        if (remaining.isEmpty()) break;
                    }
                }
            }
        }
        if (remaining.isEmpty()) return true;
        // Returns true only when nothing is left after the buffer.
        remaining = insertIntoOutputBuffer(remaining);
        return remaining.isEmpty();
    }

    /**
     * The first pass tops up matching stacks, and the second fills empty slots, so partial stacks
     * are completed before new slots are used.
     */
    private ItemStack insertIntoOutputBuffer(ItemStack stack) {
        ItemStack remaining = stack.copy();
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            if (remaining.isEmpty()) break;
            int slot = SLOT_OUTPUT_START + i;
            ItemStack existing = inventory.getStackInSlot(slot);
            if (existing.isEmpty()) continue;
            if (!ItemStack.isSameItemSameComponents(existing, remaining)) continue;
            int space = existing.getMaxStackSize() - existing.getCount();
            if (space <= 0) continue;
            int move = Math.min(space, remaining.getCount());
            existing.grow(move);
            remaining.shrink(move);
            // Writing back through setStackInSlot fires onContentsChanged for the slot.
            inventory.setStackInSlot(slot, existing);
        }
        for (int i = 0; i < OUTPUT_SLOTS && !remaining.isEmpty(); i++) {
            int slot = SLOT_OUTPUT_START + i;
            if (!inventory.getStackInSlot(slot).isEmpty()) continue;
            // split takes up to one full stack into the empty slot and leaves the rest in
            // remaining.
            int move = Math.min(remaining.getMaxStackSize(), remaining.getCount());
            inventory.setStackInSlot(slot, remaining.split(move));
        }
        return remaining;
    }

    private void damageDrillBit(int amount) {
        ItemStack bit = inventory.getStackInSlot(SLOT_DRILL);
        if (bit.isEmpty()) return;
        int damage = amount;
        if (bit.is(ModItems.DRILL_BIT_ATM.get())) {
            // ATM 钻：损耗减半，至少 1 点。
            damage = Math.max(1, amount / 2);
        }
        bit.setDamageValue(bit.getDamageValue() + damage);
        // The bit breaks once damage reaches its maximum. Clearing the slot fires
        // onContentsChanged, which sets NO_BIT on a formed machine and updates HAS_DRILL.
        if (bit.getDamageValue() >= bit.getMaxDamage()) {
            inventory.setStackInSlot(SLOT_DRILL, ItemStack.EMPTY);
            if (level != null) {
                level.playSound(null, worldPosition, SoundEvents.ITEM_BREAK, SoundSource.BLOCKS, 0.8f, 0.8f);
            }
        } else {
            inventory.setStackInSlot(SLOT_DRILL, bit);
        }
    }

    public boolean hasDrillBit() {
        return ModItems.isDrillBit(inventory.getStackInSlot(SLOT_DRILL));
    }

    public boolean hasAtmDrill() {
        ItemStack bit = inventory.getStackInSlot(SLOT_DRILL);
        return !bit.isEmpty() && bit.is(ModItems.DRILL_BIT_ATM.get());
    }

    /** 0 无钻 / 1 基础钻 / 2 ATM 钻。 */
    public int drillKind() {
        // Any bit that is not the ATM bit reports as DRILL_IRON.
        if (!hasDrillBit()) return DRILL_NONE;
        return hasAtmDrill() ? DRILL_ATM : DRILL_IRON;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getRedstoneMode() {
        return redstoneMode;
    }

    public void toggleEnabled() {
        // syncToClient also marks the block entity changed, so the toggle is saved.
        enabled = !enabled;
        syncToClient();
    }

    public void cycleRedstoneMode() {
        // Goes ignore, high, low and back to ignore.
        redstoneMode = (redstoneMode + 1) % 3;
        syncToClient();
    }

    public void refreshRedstone() {
        // Runs only on the server, and marks the block entity changed only when the signal
        // actually flips.
        if (level == null || level.isClientSide) return;
        boolean now = detectRedstone();
        if (now != redstonePowered) {
            redstonePowered = now;
            setChanged();
        }
    }

    /** 控制器本身或外圈（距离 2 的一圈）任意方块有信号即视为通电。 */
    private boolean detectRedstone() {
        if (level == null) return false;
        // Checks the controller itself first and then the 16 outer-ring cells, and any one signal
        // counts as powered.
        if (level.hasNeighborSignal(worldPosition) || level.getBestNeighborSignal(worldPosition) > 0) {
            return true;
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) continue;
                if (Math.abs(dx) != 2 && Math.abs(dz) != 2) continue;
                if (level.hasNeighborSignal(worldPosition.offset(dx, 0, dz))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An unknown mode value behaves like RS_IGNORE.
     */
    private boolean isRedstoneAllowed() {
        return switch (redstoneMode) {
            case RS_HIGH -> redstonePowered;
            case RS_LOW -> !redstonePowered;
            default -> true;
        };
    }

    private void syncDrillBlockState() {
        // Writes the block only when HAS_DRILL differs, using UPDATE_ALL, and skips blocks without
        // that property.
        if (level == null || level.isClientSide) return;
        BlockState state = getBlockState();
        if (!state.hasProperty(BoreControllerBlock.HAS_DRILL)) return;
        boolean bit = hasDrillBit();
        if (state.getValue(BoreControllerBlock.HAS_DRILL) != bit) {
            level.setBlock(worldPosition, state.setValue(BoreControllerBlock.HAS_DRILL, bit), Block.UPDATE_ALL);
        }
    }

    private void setPhase(BorePhase next) {
        // Syncs only on a real phase change.
        if (phase == next) return;
        phase = next;
        syncToClient();
    }

    private void pulseEnergyToClient() {
        int stored = energy.getEnergyStored();
        energySyncTicker++;
        // 能量变化超过容量的 1/50，或距上次同步已满 8 tick 时才同步。
        int step = Math.max(1, ENERGY_CAPACITY / 50);
        boolean bigChange = Math.abs(stored - lastSyncedEnergy) >= step;
        boolean throttleDue = energySyncTicker >= 8;
        if (stored != lastSyncedEnergy && (bigChange || throttleDue)) {
            lastSyncedEnergy = stored;
            energySyncTicker = 0;
            lastSyncedSpin = spinRpm;
            lastSyncedDeploy = drillDeploy;
            syncToClient();
        } else if (Math.abs(spinRpm - lastSyncedSpin) >= 25
                || drillDeploy != lastSyncedDeploy) {
            lastSyncedSpin = spinRpm;
            lastSyncedDeploy = drillDeploy;
            syncToClient();
        }
    }

    private void syncToClient() {
        // sendBlockUpdated leads to a client packet built from getUpdatePacket, which carries the
        // full saved tag.
        setChanged();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    public SimpleContainer createDropContainer() {
        // Copies every non-empty slot, including outputs, filters and upgrades.
        NonNullList<ItemStack> drops = NonNullList.create();
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.isEmpty()) drops.add(stack.copy());
        }
        return new SimpleContainer(drops.toArray(ItemStack[]::new));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.deepbore.bore_controller");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new BoreControllerMenu(containerId, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Calibration session fields are not written, so a session never survives a reload.
        super.saveAdditional(tag, registries);
        tag.put("Energy", energy.serializeNBT(registries));
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putString("Phase", phase.name());
        tag.putInt("SpinProgress", spinProgress);
        tag.putInt("SpinRpm", spinRpm);
        tag.putInt("ProduceTimer", produceTimer);
        tag.putInt("DrillDepth", drillDepth);
        tag.putInt("DrillDeploy", drillDeploy);
        tag.putBoolean("Surveyed", surveyed);
        tag.putInt("SurveyTicks", surveyTicksLeft);
        tag.putBoolean("StructureValid", structureValid);
        tag.putBoolean("FormedApplied", formedApplied);
        tag.putInt("Status", statusCode);
        tag.putInt("StructureFlags", structureFlags);
        tag.putBoolean("Enabled", enabled);
        tag.putInt("RedstoneMode", redstoneMode);
        tag.putBoolean("RedstonePowered", redstonePowered);
        tag.putBoolean("Calibrated", calibrated);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Energy")) energy.deserializeNBT(registries, tag.get("Energy"));
        if (tag.contains("Inventory")) loadInventory(tag.getCompound("Inventory"), registries);
        try {
            // An unknown or missing phase name falls back to IDLE.
            phase = BorePhase.valueOf(tag.getString("Phase"));
        } catch (IllegalArgumentException | NullPointerException e) {
            phase = BorePhase.IDLE;
        }
        spinProgress = tag.getInt("SpinProgress");
        spinRpm = tag.getInt("SpinRpm");
        produceTimer = tag.getInt("ProduceTimer");
        drillDepth = tag.getInt("DrillDepth");
        // Saves without DrillDeploy take the drill depth as the deploy value.
        drillDeploy = tag.contains("DrillDeploy") ? tag.getInt("DrillDeploy") : drillDepth;
        surveyed = tag.getBoolean("Surveyed");
        surveyTicksLeft = tag.getInt("SurveyTicks");
        if (surveyed && surveyTicksLeft <= 0) surveyTicksLeft = SURVEY_DURATION;
        structureValid = tag.getBoolean("StructureValid");
        // formedApplied 读档不恢复：首次 tickMachine 会重新应用成型方块。
        formedApplied = false;
        statusCode = tag.getInt("Status");
        structureFlags = tag.getInt("StructureFlags");
        // A missing Enabled key means enabled.
        enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
        redstoneMode = tag.getInt("RedstoneMode");
        // Missing keys read as 0 or false, so an old save gets RS_IGNORE and unpowered.
        redstonePowered = tag.getBoolean("RedstonePowered");
        // 旧档无此键：默认已校准。
        calibrated = !tag.contains("Calibrated") || tag.getBoolean("Calibrated");
        stopCalibrate(); // 进行中的校准不跨读档延续
        structureDirty = true;
    }

    private void loadInventory(CompoundTag invTag, HolderLookup.Provider registries) {
        // A tag without Size is treated as the current 18-slot layout.
        int size = invTag.contains("Size") ? invTag.getInt("Size") : SLOT_COUNT;
        if (size == LEGACY_SLOT_COUNT) {
            ItemStackHandler legacy = new ItemStackHandler(LEGACY_SLOT_COUNT);
            legacy.deserializeNBT(registries, invTag);
            // The 14-slot layout is 0 drill, 1 survey, 2 to 10 output and 11 to 13 filters.
            // Upgrade slots stay as they are.
            inventory.setStackInSlot(SLOT_DRILL, legacy.getStackInSlot(0));
            inventory.setStackInSlot(SLOT_SURVEY, legacy.getStackInSlot(1));
            for (int i = 0; i < OUTPUT_SLOTS; i++) {
                inventory.setStackInSlot(SLOT_OUTPUT_START + i, legacy.getStackInSlot(2 + i));
            }
            for (int i = 0; i < FILTER_SLOTS; i++) {
                inventory.setStackInSlot(SLOT_FILTER_START + i, legacy.getStackInSlot(11 + i));
            }
        } else if (size == SLOT_COUNT_V16) {
            ItemStackHandler v16 = new ItemStackHandler(SLOT_COUNT_V16);
            v16.deserializeNBT(registries, invTag);
            // The 16-slot layout had speed and fortune at 2 and 3, output at 4 to 12 and filters
            // at 13 to 15, so outputs and filters shift up by one and efficiency is cleared.
            inventory.setStackInSlot(SLOT_DRILL, v16.getStackInSlot(SLOT_DRILL));
            inventory.setStackInSlot(SLOT_SURVEY, v16.getStackInSlot(SLOT_SURVEY));
            inventory.setStackInSlot(SLOT_SPEED, v16.getStackInSlot(SLOT_SPEED));
            inventory.setStackInSlot(SLOT_FORTUNE, v16.getStackInSlot(SLOT_FORTUNE));
            inventory.setStackInSlot(SLOT_EFFICIENCY, ItemStack.EMPTY);
            for (int i = 0; i < OUTPUT_SLOTS; i++) {
                inventory.setStackInSlot(SLOT_OUTPUT_START + i, v16.getStackInSlot(SLOT_OUTPUT_START - 1 + i));
            }
            for (int i = 0; i < FILTER_SLOTS; i++) {
                inventory.setStackInSlot(SLOT_FILTER_START + i, v16.getStackInSlot(SLOT_FILTER_START - 1 + i));
            }
        } else if (size == SLOT_COUNT_V17) {
            // 旧 17 槽：前 17 槽原样搬入，SLOT_UPGRADE4 不动。
            ItemStackHandler v17 = new ItemStackHandler(SLOT_COUNT_V17);
            v17.deserializeNBT(registries, invTag);
            for (int i = 0; i < SLOT_COUNT_V17; i++) {
                inventory.setStackInSlot(i, v17.getStackInSlot(i));
            }
        } else {
            inventory.deserializeNBT(registries, invTag);
        }
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save data, including the inventory.
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider lookup) {
        // On the client this runs the same load path, which also resets formedApplied and clears
        // session fields on the client copy.
        loadAdditional(tag, lookup);
    }

    @Override
    public void onDataPacket(Connection net,
                             ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider lookup) {
        CompoundTag tag = packet.getTag();
        // A packet without a tag leaves the client state unchanged.
        if (tag != null) {
            handleUpdateTag(tag, lookup);
        }
    }
}
