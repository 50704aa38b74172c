/*
 * Runs a tree farm from its controller block. Each server tick it re-checks the frame, then
 * requires a passed calibration test, the enabled flag, an axe and enough stored energy before it
 * moves one sapling plot through grow, chop and saw phases and delivers the harvest. Saplings sit
 * in a queue of per-plot slots that each harvest refills, starting after the plot just cut. Logs
 * and other drops fill nine output slots, which are pushed into item hatches beside the controller
 * every fourth tick. The menu reads live server fields through a ContainerData, while block
 * updates send the whole saved tag to the client, which animates progress with its own counter.
 */
package dev.melriria.deepbore.block.entity;

import dev.melriria.deepbore.arbor.ArborForm;
import dev.melriria.deepbore.arbor.ArborLayout;
import dev.melriria.deepbore.arbor.ArborMultiblock;
import dev.melriria.deepbore.arbor.ArborTrees;
import dev.melriria.deepbore.block.ArborControllerBlock;
import dev.melriria.deepbore.block.ModBlockEntities;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.item.ModItems;
import dev.melriria.deepbore.menu.ArborControllerMenu;
import dev.melriria.deepbore.network.ModNetworking;
import dev.melriria.deepbore.util.StorageExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class ArborControllerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot map of the 18-slot inventory: 0 holds the axe, 1–5 hold one sapling stack per plot, 6–8
     * hold the speed, fortune and efficiency upgrades, and 9–17 take the harvest, so SLOT_COUNT
     * works out to 9 + 9 = 18.
     */
    public static final int SLOT_AXE = 0; public static final int SLOT_SAPLING_START = 1; public static final int SAPLING_SLOTS = 5;
    public static final int SLOT_SPEED = 6, SLOT_FORTUNE = 7, SLOT_EFFICIENCY = 8;
    public static final int SLOT_OUTPUT_START = 9, OUTPUT_SLOTS = 9, SLOT_COUNT = SLOT_OUTPUT_START + OUTPUT_SLOTS;

    /**
     * Energy is divided by ENERGY_SYNC_DIV before it goes into menu data. A full buffer of 500,000
     * FE syncs as 10,000, which fits the 16-bit range that menu data values travel in.
     */
    public static final int ENERGY_CAPACITY = 500_000, ENERGY_SYNC_DIV = 50;
    /**
     * These are base values in FE and ticks, before upgrades and the ATM axe scale them.
     * CYCLE_COST / GROW_TICKS gives 2400 / 160 = 15 FE per growing tick before feCost adjusts it.
     */
    public static final int CYCLE_COST = 2400, IDLE_COST = 40, GROW_TICKS = 160, CHOP_TICKS = 64, SAW_TICKS = 170;

    public static final int PHASE_IDLE = 0, PHASE_GROW = 1, PHASE_CHOP = 2, PHASE_SAW = 3;

    public static final int STATUS_INVALID = 0, STATUS_NO_AXE = 1, STATUS_NO_POWER = 2, STATUS_NO_SAPLING = 3,
            STATUS_IDLE = 4, STATUS_GROWING = 5, STATUS_CHOPPING = 6, STATUS_DISABLED = 7,
            STATUS_OUTPUT_FULL = 8, STATUS_NEED_CALIBRATE = 9, STATUS_SAWING = 10;

    /**
     * Indices that ContainerData.get answers, and that the menu reads by position.
     */
    public static final int DATA_ENERGY = 0, DATA_CAPACITY = 1, DATA_STATUS = 2, DATA_PLOTS = 3, DATA_PHASE = 4,
            DATA_PROGRESS = 5, DATA_ACTIVE = 6, DATA_SAPLING = 7, DATA_AXE = 8, DATA_ENABLED = 9, DATA_AXE_PCT = 10,
            DATA_COUNT = 11;

    public static final int AXE_NONE = 0, AXE_IRON = 1, AXE_ATM = 2;

    /**
     * Receive and extract limits both equal the capacity, so one transfer can fill or drain the
     * whole buffer. Only a real, non-simulated receive that moved energy marks the block dirty, so
     * incoming charge is saved.
     */
    private final EnergyStorage energy = new EnergyStorage(ENERGY_CAPACITY, ENERGY_CAPACITY, ENERGY_CAPACITY) {
        @Override public int receiveEnergy(int maxReceive, boolean simulate) {
            int r = super.receiveEnergy(maxReceive, simulate); if (r > 0 && !simulate) setChanged(); return r; }
    };

    /**
     * Every content change marks the block for saving and sends a block update, because the client
     * renders from the synced tag. isItemValid, which ItemStackHandler consults on insertion,
     * keeps each slot to its role. Sapling slots at or beyond the plot count reject saplings, so
     * with 3 plots only slots 1–3 accept them.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override protected void onContentsChanged(int slot) { setChanged(); syncToClient(); }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == SLOT_AXE) return ModItems.isArborAxe(stack);
            if (slot >= SLOT_SAPLING_START && slot < SLOT_SAPLING_START + SAPLING_SLOTS) {
                int idx = slot - SLOT_SAPLING_START; return idx < plotCount && ArborTrees.isSapling(stack); }
            if (slot == SLOT_SPEED) return stack.is(ModItems.UPGRADE_SPEED.get());
            if (slot == SLOT_FORTUNE) return stack.is(ModItems.UPGRADE_FORTUNE.get());
            if (slot == SLOT_EFFICIENCY) return stack.is(ModItems.UPGRADE_EFFICIENCY.get());
            return slot >= SLOT_OUTPUT_START && slot < SLOT_OUTPUT_START + OUTPUT_SLOTS; }
    };

    /**
     * Automation view of the inventory. Inserts reach only slots 0–8 (axe, saplings, upgrades) and
     * still pass the inventory's isItemValid filter. Extraction works only on output slots 9–17.
     * Any other insert hands the stack back untouched, and any other extract returns empty.
     */
    private final IItemHandler ioHandler = new IItemHandler() {
        @Override public int getSlots() { return SLOT_COUNT; }
        @Override public ItemStack getStackInSlot(int slot) { return inventory.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean sim) {
            return slot < SLOT_OUTPUT_START ? inventory.insertItem(slot, stack, sim) : stack; }
        @Override public ItemStack extractItem(int slot, int amt, boolean sim) {
            return slot >= SLOT_OUTPUT_START && slot < SLOT_COUNT ? inventory.extractItem(slot, amt, sim) : ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return inventory.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return inventory.isItemValid(slot, stack); }
    };

    private final ContainerData data = new ContainerData() {
        private final int[] client = new int[DATA_COUNT];
        @Override public int get(int index) {
            // On the client the menu reads the values the server synced in through set.
            if (level != null && level.isClientSide()) return client[index];
            // On the server each value is computed from live fields at call time, so nothing has
            // to be pushed into this object when state changes.
            return switch (index) {
                case DATA_ENERGY -> energy.getEnergyStored() / ENERGY_SYNC_DIV;
                case DATA_CAPACITY -> energy.getMaxEnergyStored() / ENERGY_SYNC_DIV;
                case DATA_STATUS -> status;
                case DATA_PLOTS -> plotCount;
                case DATA_PHASE -> phase;
                case DATA_PROGRESS -> progress;
                case DATA_ACTIVE -> activePlot;
                // The sapling is sent as its numeric item registry id, so the menu can show it
                // through a plain int slot.
                case DATA_SAPLING -> saplingSync;
                case DATA_AXE -> axeKind();
                case DATA_ENABLED -> enabled ? 1 : 0;
                case DATA_AXE_PCT -> axePercent();
                default -> 0; };
        }
        // Only the client menu's synced copy is set; the server always reads live state.
        @Override public void set(int index, int value) { client[index] = value; }
        @Override public int getCount() { return DATA_COUNT; }
    };

    /**
     * structureDirty starts true so the first server tick detects the frame at once instead of
     * waiting for the 80-tick recheck.
     */
    private boolean structureValid, structureDirty = true, enabled = true;
    /**
     * queueNext is the plot the next search starts from; activePlot is the plot of the current
     * cycle; saplingSync is the registry id shown in the menu and is reset to 0 after each
     * harvest.
     */
    private int plotCount, status = STATUS_INVALID, phase = PHASE_IDLE, progress, activePlot, queueNext, saplingSync;
    /**
     * Client animation counters: clientAge counts every client tick, and clientProgress counts
     * ticks while the line runs and is re-aligned to the server's progress whenever a block update
     * loads.
     */
    private int clientAge, clientProgress;

    // calibration minigame state — runs server-side only and is not saved; only the calibrated flag persists
    private boolean calibrated = true, calibrating;
    private UUID calibratePlayer;
    /**
     * calibrateTicks is the overall timer, calibratePrompt is the key index 0–4 being asked for or
     * -1 when none is shown, calibrateWindow is the ticks left to answer it, and calibrateGap is
     * the ticks until the next prompt appears.
     */
    private int calibrateTicks, calibrateHits, calibratePrompt = -1, calibrateWindow, calibrateGap;
    private int lastCalibratePrompt = -1;

    public ArborControllerBlockEntity(BlockPos pos, BlockState state) { super(ModBlockEntities.ARBOR_CONTROLLER.get(), pos, state); }

    public EnergyStorage getEnergyStorage() { return energy; }
    /**
     * The capacity is clamped to at least 1 so the ratio never divides by zero; 250,000 stored
     * gives 0.5.
     */
    public float getEnergyFill() { int cap = Math.max(1, energy.getMaxEnergyStored()); return (float) energy.getEnergyStored() / cap; }
    public ItemStackHandler getInventory() { return inventory; }
    public IItemHandler getIoHandler() { return ioHandler; }
    public ContainerData createMenuData() { return data; }

    public boolean isStructureValid() { return structureValid; }
    public int getPlotCount() { return plotCount; }
    public int getPhase() { return phase; }
    public int getProgress() { return progress; }
    public int getActivePlot() { return activePlot; }
    public int getSaplingSync() { return saplingSync; }
    public int getAxeKind() { return axeKind(); }
    public int getClientAge() { return clientAge; }
    /**
     * Falls back to NORTH when the current state lacks the FACING property, so layout lookups
     * always get a direction.
     */
    public Direction getFacing() { BlockState s = getBlockState(); return s.hasProperty(ArborControllerBlock.FACING) ? s.getValue(ArborControllerBlock.FACING) : Direction.NORTH; }

    public void markStructureDirty() { structureDirty = true; }

    public void tryOpen(ServerPlayer player) {
        // an uncalibrated line starts (or resumes) the calibration test instead of opening the menu
        if (!structureValid) { player.displayClientMessage(Component.translatable("message.deepbore.arbor_incomplete"), true); return; }
        if (!calibrated) { startOrResumeCalibrate(player); return; }
        // The position is written to the menu's extra data so the client-side menu can find this
        // controller.
        player.openMenu(this, worldPosition);
    }

    /**
     * Flipping the flag sends a block update at once, so the client's running animation stops or
     * resumes immediately.
     */
    public void toggleEnabled() { enabled = !enabled; setChanged(); syncToClient(); }
    public boolean isEnabled() { return enabled; }

    public void clientTick() {
        clientAge++;
        if (isLineRunning()) clientProgress++;
    }

    public boolean isLineRunning() { return enabled && (phase == PHASE_GROW || phase == PHASE_CHOP || phase == PHASE_SAW); }
    /**
     * On the client the value comes from the local counter, and the partial tick is added only
     * while running so a paused line does not creep forward. On the server it uses progress.
     */
    public float getVisualProgress(float partial) { return level != null && level.isClientSide() ? clientProgress + (isLineRunning() ? partial : 0f) : progress + partial; }

    /**
     * Order of checks: refresh the frame (on demand or every 80 ticks), stop on an invalid frame,
     * flush output, then check calibration, the enabled flag, the axe and power, in that order.
     * Output keeps draining to hatches even while the line is disabled, uncalibrated or unpowered.
     */
    public void serverTick(ServerLevel level) {
        if (structureDirty || level.getGameTime() % 80 == 0) { refreshStructure(level); structureDirty = false; }
        // An invalid frame drops any cycle in progress; the sapling is still in its slot, since
        // one is only consumed when a harvest is settled.
        if (!structureValid) { status = STATUS_INVALID; phase = PHASE_IDLE; progress = 0; return; }
        flushOutput(level);

        // nothing runs until calibration has passed
        if (calibrating) { tickCalibrate(level); status = STATUS_NEED_CALIBRATE; return; }
        if (!calibrated) { status = STATUS_NEED_CALIBRATE; return; }
        if (!enabled) { status = STATUS_DISABLED; return; }
        // Without an axe the cycle resets to idle, so a returned axe starts a fresh grow instead
        // of resuming.
        if (!hasAxe()) { status = STATUS_NO_AXE; phase = PHASE_IDLE; progress = 0; return; }

        // With no upgrades this is feCost(15) = 15 FE; with efficiency it is 11 and with speed 22.
        int growCost = feCost(CYCLE_COST / GROW_TICKS);
        // This only tests the buffer and draws nothing. Below one idle cost (40 FE, 30 with
        // efficiency, 60 with speed) every phase stalls without losing its progress.
        if (energy.getEnergyStored() < feCost(IDLE_COST)) { status = STATUS_NO_POWER; return; }

        // Idle picks the next plot holding a sapling and switches to growing on the same tick,
        // drawing no energy and making no progress that tick. With an empty queue it still draws
        // one idle cost per tick.
        if (phase == PHASE_IDLE) {
            int next = nextFilledPlot();
            if (next < 0) { status = STATUS_NO_SAPLING; energy.extractEnergy(feCost(IDLE_COST), false); return; }
            activePlot = next;
            saplingSync = BuiltInRegistries.ITEM.getId(inventory.getStackInSlot(SLOT_SAPLING_START + next).getItem());
            phase = PHASE_GROW; progress = 0; status = STATUS_GROWING; setChanged(); syncToClient(); return;
        }

        if (phase == PHASE_GROW) {
            // The draw is the larger of the grow share and the idle cost. With no upgrades that is
            // max(15, 40) = 40 FE, so a 160-tick grow costs 6,400 FE. A zero result stalls the
            // tick without advancing.
            int spent = energy.extractEnergy(Math.max(growCost, feCost(IDLE_COST)), false);
            if (spent <= 0) { status = STATUS_NO_POWER; return; }
            progress++; status = STATUS_GROWING;
            // Reaching the grow time switches to chopping with progress reset, and the block
            // update lets the client change its visuals.
            if (progress >= growTicks()) { phase = PHASE_CHOP; progress = 0; level.playSound(null, worldPosition, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 0.8F, 0.8F); syncToClient(); }
            setChanged(); return;
        }

        // Chopping and sawing both pay one idle cost per tick, drawn before any phase logic runs.
        if (energy.extractEnergy(feCost(IDLE_COST), false) <= 0) { status = STATUS_NO_POWER; return; }

        if (phase == PHASE_CHOP) {
            progress++; status = STATUS_CHOPPING;
            if (progress >= chopTicks()) {
                phase = PHASE_SAW; progress = 0;
                level.playSound(null, worldPosition, SoundEvents.UI_STONECUTTER_TAKE_RESULT, SoundSource.BLOCKS, 0.7F, 0.7F);
                syncToClient();
            }
            setChanged(); return;
        }

        // PHASE_SAW — the harvest is delivered when the saw finishes
        progress++; status = STATUS_SAWING;
        // Gives a quieter saw sound every 12 progress ticks, about 14 times over a 170-tick saw.
        if (progress % 12 == 0) level.playSound(null, worldPosition, SoundEvents.UI_STONECUTTER_TAKE_RESULT, SoundSource.BLOCKS, 0.35F, 0.85F);
        if (progress >= sawTicks()) {
            // When the harvest does not fit, progress is parked one tick short of the end. The
            // next tick pays its energy, reaches the end again and retries, repeating until output
            // space frees up.
            if (!finishChop(level)) { status = STATUS_OUTPUT_FULL; progress = sawTicks() - 1; return; }
            // advanceQueue makes the next search begin at the plot after this one, so plots take
            // turns.
            phase = PHASE_IDLE; progress = 0; saplingSync = 0; advanceQueue();
            level.playSound(null, worldPosition, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.7F, 0.6F);
            syncToClient();
        }
        setChanged();
    }

    /**
     * Harvests at the active plot's first cell using the species of the sapling in its slot. If
     * the sapling is gone or the axe was removed, nothing is harvested but true is returned, so
     * the line simply goes idle. It returns false only when the dry run finds no room, and in that
     * case nothing changes and the axe takes no wear.
     */
    private boolean finishChop(ServerLevel level) {
        ItemStack sapling = inventory.getStackInSlot(SLOT_SAPLING_START + activePlot);
        if (!ArborTrees.isSapling(sapling) || !hasAxe()) return true;

        // The axe is copied before Fortune is added, so the enchantment applied here never reaches
        // the stack in the slot.
        ItemStack tool = inventory.getStackInSlot(SLOT_AXE).copy();
        int fortune = fortuneLevel();
        if (fortune > 0) level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(Enchantments.FORTUNE).ifPresent(h -> tool.enchant(h, fortune));
        ArborTrees.Species species = ArborTrees.of(sapling.getItem());
        BlockPos plotOrigin = ArborLayout.plotCells(worldPosition, getFacing(), activePlot).get(0);
        List<ItemStack> drops = ArborTrees.harvest(level, plotOrigin, species, tool);
        // the ATM axe adds two extra logs per harvest
        if (hasAtmAxe()) drops.add(new ItemStack(species.log().asItem(), 2));
        // Saplings returned are 1 + fortune level + 1 for the ATM axe + 0 or 1 at random. With the
        // ATM axe and a fortune upgrade that is 1 + 2 + 1 + (0..1) = 4 or 5.
        int saplings = 1 + fortuneLevel() + (hasAtmAxe() ? 1 : 0) + level.random.nextInt(2);
        drops.add(new ItemStack(sapling.getItem(), saplings));

        List<ItemStack> saplingsOut = new ArrayList<>(), woodOut = new ArrayList<>();
        // Any drop that counts as a sapling goes back to the queue; everything else goes to the
        // output slots.
        for (ItemStack d : drops) (ArborTrees.isSapling(d) ? saplingsOut : woodOut).add(d);

        // A dry run on a scratch copy must pass before the real inventory is touched, so a full
        // output never leaves a half-delivered harvest or a consumed sapling.
        if (!settleHarvest(woodOut, saplingsOut, false)) return false;
        settleHarvest(woodOut, saplingsOut, true);
        wearAxe();
        return true;
    }

    // dry run on a scratch copy (apply=false) or commit (apply=true) the harvest; saplings refill the
    // sapling queue, everything else goes to the output slots
    private boolean settleHarvest(List<ItemStack> wood, List<ItemStack> saplings, boolean apply) {
        ItemStackHandler dest = apply ? inventory : copyInventory();
        // One sapling is removed from the active plot's slot as the tree that grew; this happens
        // first, so its space is free for the returning saplings.
        dest.extractItem(SLOT_SAPLING_START + activePlot, 1, false);
        // Saplings are placed before wood, so when the queue overflows they get first pick of the
        // output slots. Any unplaced remainder makes the settle report false.
        for (ItemStack s : saplings) if (!insertQueueTail(dest, s.copy()).isEmpty()) return false;
        for (ItemStack w : wood) if (!insertRange(dest, SLOT_OUTPUT_START, SLOT_COUNT, w.copy()).isEmpty()) return false;
        return true;
    }

    /**
     * Builds a scratch handler holding copies of every stack, so dry-run insertions cannot alter
     * the real inventory or fire its change callbacks.
     */
    private ItemStackHandler copyInventory() {
        ItemStackHandler copy = new ItemStackHandler(SLOT_COUNT);
        for (int i = 0; i < SLOT_COUNT; i++) copy.setStackInSlot(i, inventory.getStackInSlot(i).copy());
        return copy;
    }

    /**
     * Fills slots from to to-1 in order, each insert taking what fits, and stops as soon as
     * nothing remains. It returns the unplaced remainder, which is empty when everything fit.
     */
    private static ItemStack insertRange(ItemStackHandler dest, int from, int to, ItemStack stack) {
        ItemStack rem = stack;
        for (int s = from; s < to && !rem.isEmpty(); s++) rem = dest.insertItem(s, rem, false);
        return rem;
    }

    // saplings re-queue starting after the active plot so the whole line cycles; overflow goes to the output slots
    private ItemStack insertQueueTail(ItemStackHandler dest, ItemStack stack) {
        // n is at least 1, so the modulo never divides by zero. With 3 plots and activePlot 0,
        // saplings try plots 1, 2, 0; with activePlot 2 they try 0, 1, 2.
        int n = Math.max(1, plotCount), start = (activePlot + 1) % n;
        ItemStack rem = stack;
        for (int i = 0; i < n && !rem.isEmpty(); i++)
            rem = dest.insertItem(SLOT_SAPLING_START + (start + i) % n, rem, false);
        if (!rem.isEmpty()) rem = insertRange(dest, SLOT_OUTPUT_START, SLOT_COUNT, rem);
        return rem;
    }

    /**
     * Uses the same guard as the queue tail. With 4 plots and activePlot 3, the next search starts
     * at plot 0.
     */
    private void advanceQueue() { int n = Math.max(1, plotCount); queueNext = (activePlot + 1) % n; }

    private boolean canFit(List<ItemStack> drops) {
        ItemStackHandler copy = new ItemStackHandler(OUTPUT_SLOTS);
        for (int i = 0; i < OUTPUT_SLOTS; i++) copy.setStackInSlot(i, inventory.getStackInSlot(SLOT_OUTPUT_START + i).copy());
        for (ItemStack d : drops) if (!ItemHandlerHelper.insertItem(copy, d.copy(), false).isEmpty()) return false;
        return true;
    }

    private ItemStack insertOutput(ItemStack stack) {
        ItemStack rem = stack.copy();
        for (int s = SLOT_OUTPUT_START; s < SLOT_COUNT; s++) { rem = inventory.insertItem(s, rem, false); if (rem.isEmpty()) return ItemStack.EMPTY; }
        return rem;
    }

    // every 4 ticks, push the output slots into the item hatches left and right of the controller
    private void flushOutput(ServerLevel level) {
        // Masking with 3 equals gameTime mod 4, so the push runs on one tick in four.
        if ((level.getGameTime() & 3) != 0) return;
        boolean any = false;
        // Returns early when every output slot is empty, which skips the hatch block lookups.
        for (int s = SLOT_OUTPUT_START; s < SLOT_COUNT; s++) if (!inventory.getStackInSlot(s).isEmpty()) { any = true; break; }
        if (!any) return;
        Direction facing = getFacing();
        BlockPos left = ArborLayout.hatchLeft(worldPosition, facing), right = ArborLayout.hatchRight(worldPosition, facing);
        for (int s = SLOT_OUTPUT_START; s < SLOT_COUNT; s++) {
            ItemStack out = inventory.getStackInSlot(s);
            if (out.isEmpty()) continue;
            ItemStack rem = out;
            // The left hatch is offered the stack first and the right hatch takes what it refused.
            // A side whose block is not an item hatch is skipped.
            if (level.getBlockState(left).is(ModBlocks.ARBOR_ITEM_HATCH.get())) rem = StorageExport.intoOnly(level, left, rem, facing);
            if (!rem.isEmpty() && level.getBlockState(right).is(ModBlocks.ARBOR_ITEM_HATCH.get()))
                rem = StorageExport.intoOnly(level, right, rem, facing);
            // The slot is rewritten only when something moved, so a stack no hatch will take does
            // not trigger a save and block update every fourth tick.
            if (rem.getCount() != out.getCount() || rem.isEmpty()) inventory.setStackInSlot(s, rem);
        }
    }

    /**
     * Wears the real axe by one point per completed harvest; an empty axe slot does nothing.
     */
    private void wearAxe() {
        ItemStack axe = inventory.getStackInSlot(SLOT_AXE);
        if (axe.isEmpty()) return;
        // the ATM axe skips wear half of the time
        boolean atm = axe.is(ModItems.ARBOR_AXE_ATM.get());
        if (atm && level != null && level.random.nextBoolean()) return;
        axe.setDamageValue(axe.getDamageValue() + 1);
        // The damaged stack goes back through setStackInSlot so the change callback saves and
        // syncs it. Reaching max damage removes the axe, so with a maximum of 250 the harvest that
        // brings it from 249 to 250 clears the slot.
        if (axe.getDamageValue() >= axe.getMaxDamage()) inventory.setStackInSlot(SLOT_AXE, ItemStack.EMPTY); else inventory.setStackInSlot(SLOT_AXE, axe);
    }

    /**
     * Walks round the plots from queueNext and returns the first one holding a sapling, or -1.
     * With 4 plots, queueNext 3 and a sapling only in plot 1, it checks 3, 0, 1 and returns 1.
     * floorMod keeps a stale queueNext in range.
     */
    private int nextFilledPlot() {
        if (plotCount <= 0) return -1;
        int start = Math.floorMod(queueNext, plotCount);
        for (int i = 0; i < plotCount; i++) {
            int idx = (start + i) % plotCount;
            if (ArborTrees.isSapling(inventory.getStackInSlot(SLOT_SAPLING_START + idx))) return idx;
        }
        return -1;
    }

    private boolean hasAxe() { return ModItems.isArborAxe(inventory.getStackInSlot(SLOT_AXE)); }
    private boolean hasAtmAxe() { return inventory.getStackInSlot(SLOT_AXE).is(ModItems.ARBOR_AXE_ATM.get()); }
    /**
     * Fortune level runs from 0 to 2: one for the ATM axe and one for any item in the fortune
     * slot.
     */
    private int fortuneLevel() { int f = 0; if (hasAtmAxe()) f++; if (!inventory.getStackInSlot(SLOT_FORTUNE).isEmpty()) f++; return f; }

    private int axeKind() {
        ItemStack axe = inventory.getStackInSlot(SLOT_AXE);
        if (axe.is(ModItems.ARBOR_AXE_ATM.get())) return AXE_ATM;
        if (ModItems.isArborAxe(axe)) return AXE_IRON;
        return AXE_NONE;
    }

    /**
     * For a damageable axe with a maximum of 250 and 100 damage this gives 100 - 10000 / 250 = 60.
     * An undamageable axe reads 100, and an empty slot reads 0.
     */
    private int axePercent() {
        ItemStack axe = inventory.getStackInSlot(SLOT_AXE);
        if (axe.isDamageableItem() && axe.getMaxDamage() > 0) return Math.max(0, 100 - axe.getDamageValue() * 100 / axe.getMaxDamage());
        return hasAxe() ? 100 : 0;
    }

    public int getGrowTicks() { return growTicks(); }
    public int getChopTicks() { return chopTicks(); }
    public int getSawTicks() { return sawTicks(); }

    /**
     * Grow time: 160 ticks, or 160 * 2 / 3 = 106 with speed, then three quarters with the ATM axe
     * (120, or 79 with speed), never below 20.
     */
    private int growTicks() { int t = inventory.getStackInSlot(SLOT_SPEED).isEmpty() ? GROW_TICKS : GROW_TICKS * 2 / 3; if (hasAtmAxe()) t = t * 3 / 4; return Math.max(20, t); }
    /**
     * Chop time is 64 ticks, or 48 with the ATM axe.
     */
    private int chopTicks() { int t = CHOP_TICKS; if (hasAtmAxe()) t = t * 3 / 4; return Math.max(10, t); }
    /**
     * Saw time is 170 ticks, or 170 * 3 / 4 = 127 with the ATM axe.
     */
    private int sawTicks() { int t = SAW_TICKS; if (hasAtmAxe()) t = t * 3 / 4; return Math.max(16, t); }
    /**
     * Efficiency is checked first and wins over speed when both are fitted: feCost(40) is 30 with
     * efficiency, 60 with speed only, and 40 with neither.
     */
    private int feCost(int base) { if (!inventory.getStackInSlot(SLOT_EFFICIENCY).isEmpty()) return Math.max(1, base * 3 / 4); if (!inventory.getStackInSlot(SLOT_SPEED).isEmpty()) return base + base / 2; return base; }

    private void refreshStructure(ServerLevel level) {
        Direction facing = getFacing();
        int plots = ArborMultiblock.detectPlots(level, worldPosition, facing);
        boolean valid = plots > 0;
        // justAssembled is computed before structureValid is overwritten, so it holds only on the
        // check where the frame goes from broken to complete.
        boolean justAssembled = valid && !structureValid;
        if (valid != structureValid || plots != plotCount) {
            structureValid = valid; plotCount = plots;
            // Clamps queue state into the new plot range. Shrinking from 5 plots to 3 with
            // activePlot 4 and queueNext 4 gives activePlot 2 and queueNext 1.
            if (plotCount > 0) { queueNext = Math.floorMod(queueNext, plotCount); activePlot = Math.min(activePlot, plotCount - 1); }
            ArborForm.apply(level, worldPosition, facing, plots);
            syncToClient(); setChanged();
        }
        // a newly formed structure has to be calibrated again
        if (justAssembled) beginUncalibrated(level);
        // a broken frame mid-test cancels the calibration outright
        if (!valid && calibrating) { stopCalibrate(); setChanged(); }
    }

    // ===== calibration =====

    private void beginUncalibrated(ServerLevel level) {
        // Marks the line as needing a test, clears any test already running, and tells players
        // within 24 blocks it is ready.
        calibrated = false;
        stopCalibrate();
        level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 0.7F, 0.6F);
        announceNearby(level, Component.translatable("message.deepbore.arbor_calibrate.ready"));
        setChanged(); syncToClient();
    }

    /**
     * A fresh test starts only when none is running. It lasts 520 ticks, with a 22-tick lead
     * before the first prompt. Otherwise this reopens the screen and resends the current state.
     * The tester is fixed at start, so another player who opens mid-test sees the screen, but
     * their keys are ignored.
     */
    private void startOrResumeCalibrate(ServerPlayer player) {
        if (level == null || level.isClientSide() || !structureValid || calibrated) return;
        if (!calibrating) {
            calibrating = true;
            calibratePlayer = player.getUUID(); calibrateTicks = 520; calibrateHits = 0;
            calibratePrompt = -1; calibrateWindow = 0; calibrateGap = 22; lastCalibratePrompt = -1;
            if (level instanceof ServerLevel sl) sl.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.BLOCKS, 0.8F, 1.4F);
        }
        PacketDistributor.sendToPlayer(player, new ModNetworking.OpenCalibratePayload(worldPosition));
        syncCalibrate(player, ModNetworking.RESULT_RUNNING);
        setChanged();
    }

    public void handleCalibrateHit(ServerPlayer player, int key) {
        if (!calibrating || level == null || level.isClientSide()) return;
        if (calibratePlayer == null || !calibratePlayer.equals(player.getUUID())) return;
        // Pressing a key while no prompt is showing, or pressing the wrong key, fails the test at
        // once.
        if (calibratePrompt < 0 || key != calibratePrompt) { failCalibrate((ServerLevel) level); return; }

        calibrateHits++;
        lastCalibratePrompt = calibratePrompt; calibratePrompt = -1; calibrateWindow = 0;
        // prompts come faster after the first four hits
        calibrateGap = (calibrateHits < 4 ? 10 : 6) + level.random.nextInt(calibrateHits < 4 ? 10 : 7);
        if (level instanceof ServerLevel sl) sl.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS, 0.7F, 1.2F + calibrateHits * 0.12F);

        // Eight correct answers pass the test. The pling pitch rises by 0.12 per hit, from 1.32 up
        // to 2.16.
        if (calibrateHits >= 8) { succeedCalibrate((ServerLevel) level); return; }
        syncCalibrate(player, ModNetworking.RESULT_RUNNING);
        setChanged();
    }

    private void tickCalibrate(ServerLevel level) {
        ServerPlayer watcher = calibratePlayer == null ? null : level.getServer().getPlayerList().getPlayer(calibratePlayer);
        // The tester must be online and within 12 blocks of the controller's centre (144 is 12
        // squared); otherwise the test fails.
        if (watcher == null || watcher.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) > 144) { failCalibrate(level); return; }
        calibrateTicks--;
        if (calibrateTicks <= 0) { failCalibrate(level); return; }

        if (calibratePrompt >= 0) {
            // letting a prompt expire fails the test
            if (--calibrateWindow <= 0) { failCalibrate(level); return; }
        } else if (--calibrateGap <= 0) {
            int next = level.random.nextInt(5);
            // Keeps the next prompt off the last key: with last 2 and a roll of 2, (3 + 0..3) % 5
            // gives 3, 4, 0 or 1.
            if (next == lastCalibratePrompt) next = (next + 1 + level.random.nextInt(4)) % 5;  // never the same key twice in a row
            calibratePrompt = next;
            // the answer window shrinks as hits accumulate
            calibrateWindow = switch (Math.min(calibrateHits, 6)) { case 0, 1 -> 36; case 2, 3 -> 30; case 4, 5 -> 24; default -> 18; };
        }
        // State goes to the tester every tick so the screen can count down the timer and answer
        // window.
        syncCalibrate(watcher, ModNetworking.RESULT_RUNNING);
    }

    /**
     * Passing clears the test, sets the idle status and celebrates.
     */
    private void succeedCalibrate(ServerLevel level) {
        calibrated = true;
        stopCalibrate();
        status = STATUS_IDLE;
        level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.9F, 1.2F);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, worldPosition.getX() + 0.5, worldPosition.getY() + 1.4, worldPosition.getZ() + 0.5, 28, 1.2, 0.6, 1.2, 0.02);
        announceNearby(level, Component.translatable("message.deepbore.calibrate.success"));
        // stopCalibrate has already run, so this payload carries the reset timer and hits along
        // with RESULT_SUCCESS. It goes to every player within 24 blocks, not only the tester.
        syncCalibrateNearby(level, ModNetworking.RESULT_SUCCESS);
        setChanged(); syncToClient();
    }

    private void failCalibrate(ServerLevel level) {
        stopCalibrate();
        calibrated = false;
        // a failed test destroys 3–5 casing or frame parts
        wreckRandomParts(level);
        // unform the structure; it is re-detected on the next tick
        ArborForm.apply(level, worldPosition, getFacing(), 0);
        // The frame is marked broken and dirty so the next tick rescans it; if it still forms, the
        // check sees a fresh assembly and asks for calibration again.
        structureValid = false; plotCount = 0; structureDirty = true; status = STATUS_INVALID;
        level.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.7F, 0.8F);
        level.playSound(null, worldPosition, SoundEvents.ANVIL_BREAK, SoundSource.BLOCKS, 0.6F, 0.7F);
        level.sendParticles(ParticleTypes.EXPLOSION, worldPosition.getX() + 0.5, worldPosition.getY() + 1.0, worldPosition.getZ() + 0.5, 8, 1.6, 0.5, 1.6, 0.01);
        level.sendParticles(ParticleTypes.LAVA, worldPosition.getX() + 0.5, worldPosition.getY() + 0.8, worldPosition.getZ() + 0.5, 16, 1.4, 0.4, 1.4, 0.02);
        // The box reaches 6 blocks horizontally and 3 vertically around the controller. The
        // direction passed to knockback pushes each player in it away from the controller's
        // centre.
        AABB blast = new AABB(worldPosition).inflate(6, 3, 6);
        for (Player nearby : level.getEntitiesOfClass(Player.class, blast)) {
            double k = 1.35;  // knockback strength for players near the controller
            nearby.knockback(k, (worldPosition.getX() + 0.5) - nearby.getX(), (worldPosition.getZ() + 0.5) - nearby.getZ());
        }
        announceNearby(level, Component.translatable("message.deepbore.calibrate.fail"));
        syncCalibrateNearby(level, ModNetworking.RESULT_FAIL);
        setChanged(); syncToClient();
    }

    /**
     * Gathers every casing and frame block in the layout, shuffles them and destroys 3 + 0..2 of
     * them with drops. When fewer than 3 remain, all are destroyed; with none it does nothing.
     */
    private void wreckRandomParts(ServerLevel level) {
        List<BlockPos> casing = new ArrayList<>();
        for (BlockPos p : ArborLayout.allParts(worldPosition, getFacing(), Math.max(1, plotCount))) {
            BlockState st = level.getBlockState(p);
            if (st.is(ModBlocks.ARBOR_CASING.get()) || st.is(ModBlocks.ARBOR_FRAME.get())) casing.add(p.immutable());
        }
        if (casing.isEmpty()) return;
        Collections.shuffle(casing);
        int count = Math.min(casing.size(), 3 + level.random.nextInt(3));  // 3–5 parts
        for (int i = 0; i < count; i++) level.destroyBlock(casing.get(i), true);
    }

    /**
     * Resets every test field to idle values; whether the line counts as calibrated is left to the
     * callers.
     */
    private void stopCalibrate() {
        calibrating = false;
        calibratePlayer = null; calibrateTicks = 0; calibrateHits = 0;
        calibratePrompt = -1; calibrateWindow = 0; calibrateGap = 0; lastCalibratePrompt = -1;
    }

    /**
     * Reaches players within 24 blocks (distance squared 576), in chat rather than on the action
     * bar.
     */
    private void announceNearby(ServerLevel level, Component msg) {
        for (ServerPlayer p : level.players())
            if (p.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 24 * 24) p.displayClientMessage(msg, false);
    }

    private void syncCalibrate(ServerPlayer watcher, int result) {
        PacketDistributor.sendToPlayer(watcher, currentCalibrateState(result));
    }

    private void syncCalibrateNearby(ServerLevel level, int result) {
        ModNetworking.CalibrateStatePayload payload = currentCalibrateState(result);
        for (ServerPlayer p : level.players())
            if (p.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 24 * 24)
                PacketDistributor.sendToPlayer(p, payload);
    }

    /**
     * Snapshot of the test fields plus a result code, read by the client's calibration screen.
     */
    private ModNetworking.CalibrateStatePayload currentCalibrateState(int result) {
        return new ModNetworking.CalibrateStatePayload(worldPosition, calibrateTicks, calibrateHits,
                calibratePrompt, calibrateWindow, result);
    }

    /**
     * Wraps the current stacks of all 18 slots, in slot order, in a plain container.
     */
    public SimpleContainer createDropContainer() {
        NonNullList<ItemStack> stacks = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        for (int i = 0; i < SLOT_COUNT; i++) stacks.set(i, inventory.getStackInSlot(i));
        return new SimpleContainer(stacks.toArray(ItemStack[]::new));
    }

    /**
     * On the server this makes watching clients receive getUpdatePacket; on the client it does
     * nothing.
     */
    private void syncToClient() { if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }

    @Override public Component getDisplayName() { return Component.translatable("gui.deepbore.arbor_controller.title"); }
    @Nullable @Override public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) { return new ArborControllerMenu(containerId, playerInventory, this); }

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    @Override public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider lookup) { super.onDataPacket(net, pkt, lookup); }
    /**
     * The update tag is the full saved data without metadata, so the client's loadAdditional sees
     * the same fields as a world load.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider lookup) { return saveWithoutMetadata(lookup); }

    /**
     * Only the calibrated flag is written for calibration; the running test's fields are never
     * saved.
     */
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Energy", energy.serializeNBT(registries));
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.putBoolean("Enabled", enabled);
        tag.putBoolean("Valid", structureValid); tag.putInt("Plots", plotCount); tag.putInt("Phase", phase);
        tag.putInt("Progress", progress); tag.putInt("Active", activePlot); tag.putInt("QueueNext", queueNext); tag.putInt("Sapling", saplingSync); tag.putInt("Status", status);
        tag.putBoolean("Calibrated", calibrated);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Energy")) energy.deserializeNBT(registries, tag.get("Energy"));
        if (tag.contains("Inventory")) inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        // A missing Enabled tag counts as enabled.
        enabled = !tag.contains("Enabled") || tag.getBoolean("Enabled");
        structureValid = tag.getBoolean("Valid"); plotCount = tag.getInt("Plots"); phase = tag.getInt("Phase");
        progress = tag.getInt("Progress"); activePlot = tag.getInt("Active"); queueNext = tag.getInt("QueueNext"); saplingSync = tag.getInt("Sapling"); status = tag.getInt("Status");
        calibrated = !tag.contains("Calibrated") || tag.getBoolean("Calibrated");  // saves without the tag count as calibrated
        // On the client this runs for every block update, re-aligning the animation counter with
        // the server's progress.
        clientProgress = progress;
        // a running calibration is not saved; the structure is re-checked on the next tick
        stopCalibrate();
        // Forces a frame re-check on the next server tick, since blocks may have changed while the
        // chunk was unloaded.
        structureDirty = true;
    }
}
