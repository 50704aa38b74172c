/*
 * Builds the container shared by server and client for the bore controller. The constructor binds
 * menu slots to the block entity's item handler and to the player's inventory. It then registers
 * the block entity's ContainerData, whose synced values the getters read back. Menu slots are
 * added in this order: drill, outputs, four upgrades, filters, survey, then 27 inventory slots and
 * 9 hotbar slots, and quickMoveStack relies on that order. Button presses arrive in
 * clickMenuButton and call straight into the block entity. stillValid keeps the menu open only
 * while the controller block is still at its position.
 */
package dev.melriria.deepbore.menu;

import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;
import dev.melriria.deepbore.item.ModItems;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/** Server/shared menu for the mining machine's modular GUI. */
public class BoreControllerMenu extends AbstractContainerMenu {
    /** 256x268: machine panel (256x256) + player-inventory tray. */
    public static final int IMAGE_W = 256;
    public static final int TEX_H = 256;
    public static final int IMAGE_H = 268;

    public static final int DRILL_X = 16, DRILL_Y = 116;
    public static final int OUTPUT_X = 70, OUTPUT_Y = 116;
    public static final int SPEED_X = 16, SPEED_Y = 146;
    public static final int FORTUNE_X = 34, FORTUNE_Y = 146;
    public static final int EFFICIENCY_X = 52, EFFICIENCY_Y = 146;
    public static final int UPGRADE4_X = 70, UPGRADE4_Y = 146;
    public static final int FILTER_X = 118, FILTER_Y = 146, FILTER_DX = 18;
    public static final int SURVEY_X = 190, SURVEY_Y = 146;

    public static final int INV_LEFT = 48, INV_TOP = 170, HOTBAR_TOP = 226;

    // Synced machine state, read through the getters below.
    private final BoreControllerBlockEntity controller;
    private final ContainerData data;

    /**
     * Button ids shared with the screen's mouseClicked; clickMenuButton maps each id to one
     * block-entity action.
     */
    public static final int BTN_TOGGLE = 0;
    public static final int BTN_REDSTONE = 1;

    public BoreControllerMenu(int containerId, Inventory inv,
            BoreControllerBlockEntity controller) {
        super(ModMenus.BORE_CONTROLLER.get(), containerId);
        this.controller = controller;
        this.data = controller.createMenuData();

        ItemStackHandler h = controller.getInventory();
        // Slot indexes mirror the BE handler: 0=drill, 5..13=output,
        // 2=speed, 3=fortune, 4=efficiency, 17=upgrade4, 14..16=filters,
        // 1=survey.
        this.addSlot(new SlotItemHandler(h, BoreControllerBlockEntity.SLOT_DRILL, DRILL_X, DRILL_Y));
        for (int i = 0; i < BoreControllerBlockEntity.OUTPUT_SLOTS; i++) {
            this.addSlot(new SlotItemHandler(h, BoreControllerBlockEntity.SLOT_OUTPUT_START + i,
                    OUTPUT_X + i * 18, OUTPUT_Y));
        }
        // The four upgrade slots step 18 px from SPEED_X, landing at x 16, 34, 52 and 70, the
        // FORTUNE_X, EFFICIENCY_X and UPGRADE4_X values. Those constants are not used here, so
        // changing them alone does not move these slots.
        for (int i = 0; i < 4; i++) {
            int slot = i == 0 ? BoreControllerBlockEntity.SLOT_SPEED : i == 1 ? BoreControllerBlockEntity.SLOT_FORTUNE
                    : i == 2 ? BoreControllerBlockEntity.SLOT_EFFICIENCY : BoreControllerBlockEntity.SLOT_UPGRADE4;
            this.addSlot(new SlotItemHandler(h, slot,
                    SPEED_X + i * 18, SPEED_Y));
        }
        for (int i = 0; i < BoreControllerBlockEntity.FILTER_SLOTS; i++) {
            this.addSlot(new SlotItemHandler(h, BoreControllerBlockEntity.SLOT_FILTER_START + i,
                    FILTER_X + i * FILTER_DX, FILTER_Y));
        }
        this.addSlot(new SlotItemHandler(h, BoreControllerBlockEntity.SLOT_SURVEY, SURVEY_X, SURVEY_Y));

        // Main rows use player indexes 9..35 via col + row*9 + 9, so row 1, col 0 is index 18;
        // hotbar indexes 0..8 sit on their own row at HOTBAR_TOP.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(inv, col + row * 9 + 9,
                        INV_LEFT + col * 18, INV_TOP + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(inv, col, INV_LEFT + col * 18, HOTBAR_TOP));
        }

        this.addDataSlots(this.data);
    }

    /** Slot bound to a specific BE inventory index; falls back to the first slot. */
    public Slot beSlot(int beIndex) {
        // Linear scan; player slots are plain Slot instances and never match. An index with no
        // bound slot returns the drill slot, so hasItem then reports the drill's contents.
        for (Slot s : this.slots) {
            if (s instanceof SlotItemHandler sh && sh.getSlotIndex() == beIndex) {
                return s;
            }
        }
        return this.slots.get(0);
    }

    public BoreControllerBlockEntity getController() { return controller; }
    /**
     * The synced value is scaled down by ENERGY_SYNC_DIV, so readings are whole multiples of that
     * step and anything below it is lost.
     */
    public int getEnergy() {
        return this.data.get(BoreControllerBlockEntity.DATA_ENERGY) * BoreControllerBlockEntity.ENERGY_SYNC_DIV;
    }

    /**
     * A zero or negative synced capacity falls back to ENERGY_CAPACITY, keeping the screen's gauge
     * divisor positive.
     */
    public int getCapacity() {
        int c = this.data.get(BoreControllerBlockEntity.DATA_CAPACITY) * BoreControllerBlockEntity.ENERGY_SYNC_DIV;
        return c > 0 ? c : BoreControllerBlockEntity.ENERGY_CAPACITY;
    }
    public int getStatusCode() { return this.data.get(BoreControllerBlockEntity.DATA_STATUS); }
    /**
     * Percent getters clamp to 0..100, so a stray value such as 130 draws a full bar instead of
     * overrunning it.
     */
    public int getDrillPercent() { return Math.min(100, Math.max(0, this.data.get(BoreControllerBlockEntity.DATA_DRILL_DURABILITY))); }
    public int getSpinPercent() { return Math.min(100, Math.max(0, this.data.get(BoreControllerBlockEntity.DATA_SPIN))); }
    public int getSurveyPercent() { return Math.min(100, Math.max(0, this.data.get(BoreControllerBlockEntity.DATA_SURVEY_PERCENT))); }
    public int getSurveySeconds() { return Math.max(0, this.data.get(BoreControllerBlockEntity.DATA_SURVEY_LEFT)); }
    public boolean hasFlag(int flag) { return (this.data.get(BoreControllerBlockEntity.DATA_FLAGS) & flag) != 0; }
    public boolean isEnabled() { return this.data.get(BoreControllerBlockEntity.DATA_ENABLED) != 0; }
    public int getRedstoneMode() { return this.data.get(BoreControllerBlockEntity.DATA_RS_MODE); }
    public int getDrillKind() { return this.data.get(BoreControllerBlockEntity.DATA_DRILL_KIND); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The two front-panel buttons arrive through vanilla's menu-button
        // packet and are applied on the server.
        if (id == BTN_TOGGLE) { this.controller.toggleEnabled(); return true; }
        if (id == BTN_REDSTONE) { this.controller.cycleRedstoneMode(); return true; }
        // Unknown ids change nothing and report the click as unhandled.
        return false;
    }

    /**
     * Shift-click handler: returns a copy of the stack as it was before the move, or EMPTY when
     * nothing could be moved, which tells the caller to stop.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(idx);
        if (slot == null || !slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();

        // Totals: 18 machine/filter slots are 0..17, player 18..44, hotbar
        // 45..53. Machine to player; otherwise route by item type.
        int machine = BoreControllerBlockEntity.SLOT_COUNT;
        // SLOT_COUNT is used as the menu position where player slots begin, so it must equal the
        // number of machine slots added in the constructor. Machine items go to the player slots,
        // with reverse=true filling from the hotbar end first.
        if (idx < machine) {
            if (!this.moveItemStackTo(stack, machine, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (ModItems.isDrillBit(stack)) {
            // These targets are menu positions in constructor order, not handler indexes. Position
            // 0 is the drill, 10..13 the upgrades, 14..16 the filters and 17 the survey slot,
            // which fits the 18-slot total stated above.
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (stack.is(ModItems.SURVEY_CARD.get())) {
            if (!this.moveItemStackTo(stack, 17, 18, false)) return ItemStack.EMPTY;
        } else if (ModItems.isUpgrade(stack)) {
            if (!this.moveItemStackTo(stack, 10, 14, false)) return ItemStack.EMPTY;
        } else if (ModItems.isOreFilter(stack)) {
            if (!this.moveItemStackTo(stack, 14, 17, false)) return ItemStack.EMPTY;
        } else {
            // Items of no recognised type stay where they are.
            return ItemStack.EMPTY;
        }

        // An emptied source slot is cleared through setByPlayer; a partly moved stack was shrunk
        // in place, so setChanged notifies the slot's handler.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // The vanilla check fails once the block at the controller's position is no longer this
        // block or the player is out of reach.
        return stillValid(ContainerLevelAccess.create(
                        controller.getLevel(), controller.getBlockPos()), player,
                controller.getBlockState().getBlock());
    }
}
