package dev.melriria.deepbore;

import dev.melriria.deepbore.block.ArborHatchBlock;
import dev.melriria.deepbore.block.ArborStructureBlock;
import dev.melriria.deepbore.block.BoreStructureBlock;
import dev.melriria.deepbore.block.ModBlockEntities;
import dev.melriria.deepbore.block.ModBlocks;
import dev.melriria.deepbore.block.entity.ArborControllerBlockEntity;
import dev.melriria.deepbore.block.entity.BoreControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Registers the NeoForge {@link Capabilities} for the bore and arbor multiblocks.
 *
 * <p>The bore's energy buffer ({@code getEnergyStorage}) and output handler
 * ({@code getOutputHandler}) live on its {@link BoreControllerBlockEntity}:
 * <ul>
 *   <li>the <b>BE</b> capability is registered on the controller BE itself, and</li>
 *   <li>the <b>block</b> capability is registered on every bore structure block,
 *       resolved at query time to the controller of a valid structure.</li>
 * </ul>
 * The arbor exposes its energy and I/O handlers only through its formed hatches.
 */
public final class ModCapabilities {

	private ModCapabilities() {
	}

	public static void register(IEventBus bus) {
		bus.addListener(ModCapabilities::registerCapabilities);
	}

	private static void registerCapabilities(RegisterCapabilitiesEvent event) {
		// These two attach directly to the controller BE, side-independent, and they skip the
		// formed and validity checks; any side, including null, gets the buffer.
		event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
				ModBlockEntities.BORE_CONTROLLER.get(),
				(be, side) -> be.getEnergyStorage());
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
				ModBlockEntities.BORE_CONTROLLER.get(),
				(be, side) -> be.getOutputHandler());

		// Every bore part, the controller included, resolves to the same controller buffer, so
		// energy and items can enter through any formed part, not just the hatches.
		event.registerBlock(Capabilities.EnergyStorage.BLOCK,
				(level, pos, state, be, side) -> resolveEnergy(level, pos, state, be),
				ModBlocks.BORE_CONTROLLER.get(), ModBlocks.BORE_CASING.get(),
				ModBlocks.BORE_FRAME.get(), ModBlocks.BORE_ENERGY_HATCH.get(),
				ModBlocks.BORE_ITEM_HATCH.get());
		event.registerBlock(Capabilities.ItemHandler.BLOCK,
				(level, pos, state, be, side) -> resolveItems(level, pos, state, be),
				ModBlocks.BORE_CONTROLLER.get(), ModBlocks.BORE_CASING.get(),
				ModBlocks.BORE_FRAME.get(), ModBlocks.BORE_ITEM_HATCH.get(),
				ModBlocks.BORE_ENERGY_HATCH.get());

		// Arbor cluster: expose the structure's shared buffer/I-O only through a formed
		// hatch, and only on its FACING side.
		event.registerBlock(Capabilities.EnergyStorage.BLOCK,
				(level, pos, state, be, side) -> resolveArborEnergy(level, pos, state, be, side),
				ModBlocks.ARBOR_ENERGY_HATCH.get());
		event.registerBlock(Capabilities.ItemHandler.BLOCK,
				(level, pos, state, be, side) -> resolveArborItems(level, pos, state, be, side),
				ModBlocks.ARBOR_ITEM_HATCH.get());
	}

	/** Resolve any bore part (or the controller itself) to its valid controller BE. */
	@Nullable
	private static BoreControllerBlockEntity resolveController(Level level, BlockPos pos, @Nullable BlockEntity be) {
		// A controller BE passed in is used directly, with no search, but only while its structure
		// is valid.
		if (be instanceof BoreControllerBlockEntity controller) {
			return controller.isStructureValid() ? controller : null;
		}
		// Parts have no BE of their own, so the controller is looked up from the part's position;
		// a null result means the part belongs to no controller.
		BlockPos controllerPos = BoreStructureBlock.findController(level, pos);
		if (controllerPos == null) {
			return null;
		}
		BlockEntity found = level.getBlockEntity(controllerPos);
		// The found BE may be missing or of another type; either case, or an invalid structure,
		// yields null rather than a stale handler.
		return (found instanceof BoreControllerBlockEntity foundController && foundController.isStructureValid())
				? foundController : null;
	}

	/** Resolve any arbor part (or the arbor controller itself) to its valid arbor BE. */
	@Nullable
	private static ArborControllerBlockEntity resolveArbor(Level level, BlockPos pos, @Nullable BlockEntity be) {
		if (be instanceof ArborControllerBlockEntity controller) {
			return controller.isStructureValid() ? controller : null;
		}
		BlockPos controllerPos = ArborStructureBlock.findController(level, pos);
		if (controllerPos == null) {
			return null;
		}
		BlockEntity found = level.getBlockEntity(controllerPos);
		return (found instanceof ArborControllerBlockEntity foundController && foundController.isStructureValid())
				? foundController : null;
	}

	@Nullable
	private static IEnergyStorage resolveEnergy(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be) {
		// Unformed structure blocks expose nothing. The controller skips this gate and relies
		// on the structure validity check in resolveController.
		if (state.hasProperty(BoreStructureBlock.FORMED)
				&& !state.getValue(BoreStructureBlock.FORMED)
				&& !state.is(ModBlocks.BORE_CONTROLLER.get())) {
			return null;
		}
		BoreControllerBlockEntity controller = resolveController(level, pos, be);
		return controller != null ? controller.getEnergyStorage() : null;
	}

	@Nullable
	private static IItemHandler resolveItems(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity be) {
		// Same gate as resolveEnergy.
		if (state.hasProperty(BoreStructureBlock.FORMED)
				&& !state.getValue(BoreStructureBlock.FORMED)
				&& !state.is(ModBlocks.BORE_CONTROLLER.get())) {
			return null;
		}
		BoreControllerBlockEntity controller = resolveController(level, pos, be);
		return controller != null ? controller.getOutputHandler() : null;
	}

	@Nullable
	private static IEnergyStorage resolveArborEnergy(Level level, BlockPos pos, BlockState state,
			@Nullable BlockEntity be, @Nullable Direction side) {
		// Three gates in order: correct hatch block, formed, and queried on the facing side;
		// failing any returns null before the controller search runs.
		if (!state.is(ModBlocks.ARBOR_ENERGY_HATCH.get()) || !arborHatchFormed(state) || !arborFront(state, side)) return null;
		ArborControllerBlockEntity c = resolveArbor(level, pos, be);
		return c != null ? c.getEnergyStorage() : null;
	}

	@Nullable
	private static IItemHandler resolveArborItems(Level level, BlockPos pos, BlockState state,
			@Nullable BlockEntity be, @Nullable Direction side) {
		if (!state.is(ModBlocks.ARBOR_ITEM_HATCH.get()) || !arborHatchFormed(state) || !arborFront(state, side)) return null;
		ArborControllerBlockEntity c = resolveArbor(level, pos, be);
		return c != null ? c.getIoHandler() : null;
	}

	/** True when {@code side} is the hatch's FACING side. */
	private static boolean arborFront(BlockState state, @Nullable Direction side) {
		// A null side (an internal, sideless query) never matches, so arbor hatches expose nothing
		// without a side.
		if (!state.hasProperty(ArborHatchBlock.FACING) || side == null) return false;
		return side == state.getValue(ArborHatchBlock.FACING);
	}

	private static boolean arborHatchFormed(BlockState state) {
		// A state lacking the FORMED property counts as unformed.
		return state.hasProperty(ArborStructureBlock.FORMED)
				&& state.getValue(ArborStructureBlock.FORMED);
	}
}
