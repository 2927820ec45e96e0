/*
 * Marks ordinary chests as copper chests by storing a flag, a weathering stage and a waxed bit
 * under a "coppergolett" compound in custom data, and derives display names and custom-model-data
 * values from that stage. createItem builds the item form. markFreshChest and setState write the
 * identity onto a placed chest's component map, stage and waxed read it back, and dropFor rebuilds
 * an item from the block entity. Names are replaced only while they still match one of the
 * generated defaults, so a player-given name is kept. copperHalves finds the copper halves of a
 * double chest.
 */
package com.belralor.coppergolett.feature.copperchest;

import com.belralor.coppergolett.mixin.BaseContainerBlockEntityAccessor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class CopperChests {
	private CopperChests() {
	}

	/** Base custom-model-data value for the copper chest item. */
	public static final int CMD_ITEM = 7301001;

	/**
	 * Body and lid values sit one apart and share the stage offset with CMD_ITEM, so variants 0 to
	 * 3 keep every overlay value below the next stage's item value.
	 */
	public static final int CMD_OVERLAY_BODY = 7301002;
	public static final int CMD_OVERLAY_LID = 7301003; // odd-numbered overlays
	public static final int CMD_STAGE_STEP = 10;

	/** Model-data value for an item carrying a copper chest at this stage. */
	public static int cmdItem(int stage) {
		// Stage 2 gives 7301001 + 20 = 7301021, and stage 7 clamps to 3, giving 7301031.
		return CMD_ITEM + CMD_STAGE_STEP * clampStage(stage);
	}

	/** Body/lid overlay item-model values for the default variant. */
	public static int cmdBody(int stage) {
		return cmdBody(stage, 0);
	}

	public static int cmdLid(int stage) {
		return cmdLid(stage, 0);
	}

	/**
	 * Body/lid overlay values: each variant shifts by 2 so body and lid stay interleaved,
	 * each stage shifts by {@link #CMD_STAGE_STEP}.
	 */
	public static int cmdBody(int stage, int variant) {
		// Stage 2 with variant 1 gives 7301002 + 2 + 20 = 7301024, and the matching lid value from
		// cmdLid is 7301025.
		return CMD_OVERLAY_BODY + 2 * variant + CMD_STAGE_STEP * clampStage(stage);
	}

	public static int cmdLid(int stage, int variant) {
		return CMD_OVERLAY_LID + 2 * variant + CMD_STAGE_STEP * clampStage(stage);
	}

	/**
	 * The length of this array sets the stage range: clampStage bounds stages to 0..3, and the
	 * same index picks the English name and the entry in STAGE_KEYS.
	 */
	private static final String[] NAMES = {"Copper Chest", "Exposed Copper Chest",
			"Weathered Copper Chest", "Oxidized Copper Chest"};

	/** Host item for the copper overlay variant map. */
	public static final Item OVERLAY_CARRIER = Items.POLISHED_BLACKSTONE_BUTTON;

	/** Data root: {@code { coppergolett: { copper_chest: 1b, stage: 1..3, waxed: 1b } }} */
	static final String FLAG = "copper_chest";

	/**
	 * Both the plain chest block-entity type and the flag are required, so a chest block entity of
	 * any other type never counts, even when it carries the flag.
	 */
	public static boolean isCopperChest(BlockEntity be) {
		return be instanceof ChestBlockEntity chest
				&& chest.getType() == BlockEntityType.CHEST
				&& hasFlag(chest.components().get(DataComponents.CUSTOM_DATA));
	}

	public static boolean isCopperChestItem(ItemStack stack) {
		return stack.is(Items.CHEST) && hasFlag(stack.get(DataComponents.CUSTOM_DATA));
	}

	private static boolean hasFlag(@Nullable CustomData data) {
		if (data == null) {
			return false;
		}
		// The flag must sit inside the "coppergolett" compound; a top-level copper_chest key is
		// ignored.
		CompoundTag tag = data.getUnsafe();
		return tag.contains("coppergolett")
				&& tag.getCompound("coppergolett").getBoolean(FLAG);
	}

	/** Unweathered, unwaxed copper chest item. */
	public static ItemStack createItem(int count) {
		return createItem(count, 0, false);
	}

	public static ItemStack createItem(int count, int stage, boolean waxed) {
		ItemStack stack = new ItemStack(Items.CHEST, count);
		// The name is set before the custom data, and both follow from the same clamped stage and
		// waxed bit.
		stack.set(DataComponents.CUSTOM_NAME, defaultName(stage, waxed));
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(flagTag(stage, waxed)));
		stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(cmdItem(stage)));
		return stack;
	}

	private static final String[] STAGE_KEYS = {"copper", "exposed", "weathered", "oxidized"};

	/** Stage/waxed-specific translatable name with an English fallback. */
	public static Component defaultName(int stage, boolean waxed) {
		int s = clampStage(stage);
		// For stage 1 waxed, this builds the key "coppergolett.chest.waxed_exposed" with the
		// fallback "Waxed Exposed Copper Chest".
		String key = "coppergolett.chest." + (waxed ? "waxed_" : "") + STAGE_KEYS[s];
		return Component.translatableWithFallback(key, (waxed ? "Waxed " : "") + NAMES[s])
				.withStyle(st -> st.withItalic(false));
	}

	/**
	 * A name that belongs to us and is safe to swap as the chest changes stage: null, translated
	 * by us, or any of our English fallback names.
	 */
	private static boolean isDefaultName(@Nullable Component name) {
		if (name == null) {
			return true;
		}
		// Any component translated under our key prefix counts, whatever its stage, so the name
		// can move from one stage to another.
		if (name.getContents() instanceof TranslatableContents t
				&& t.getKey().startsWith("coppergolett.chest.")) {
			return true;
		}
		String n = name.getString();
		for (String base : NAMES) {
			// This catches names that have already been flattened to plain English text, for
			// example after a client without our translations renames the chest.
			if (n.equals(base) || n.equals("Waxed " + base)) {
				return true; // matches one of our default names as plain text
			}
		}
		return false;
	}

	private static CompoundTag flagTag(int stage, boolean waxed) {
		CompoundTag inner = new CompoundTag();
		inner.putBoolean(FLAG, true);
		// Stage 0 is left out, so an unweathered chest carries only the flag; reading it back with
		// getInt then yields 0.
		if (clampStage(stage) > 0) {
			inner.putInt("stage", clampStage(stage));
		}
		if (waxed) {
			inner.putBoolean("waxed", true);
		}
		CompoundTag root = new CompoundTag();
		root.put("coppergolett", inner);
		return root;
	}

	public static int stage(BlockEntity be) {
		// A chest with no custom data reads as stage 0, because inner returns an empty compound.
		return clampStage(inner(be.components().get(DataComponents.CUSTOM_DATA)).getInt("stage"));
	}

	public static boolean waxed(BlockEntity be) {
		return inner(be.components().get(DataComponents.CUSTOM_DATA)).getBoolean("waxed");
	}

	/**
	 * Mark a block entity with flag + stage + waxed, plus the CMD for the item form, and refresh
	 * the name if it is still one of ours.
	 */
	public static void setState(ChestBlockEntity be, int stage, boolean waxed) {
		// The existing components are copied first and then overwritten, so only custom data and
		// model data change; any other component survives.
		DataComponentMap updated = DataComponentMap.builder()
				.addAll(be.components())
				.set(DataComponents.CUSTOM_DATA, CustomData.of(flagTag(stage, waxed)))
				.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(cmdItem(stage)))
				.build();
		be.setComponents(updated);
		// Only replace the name while it's still something we put there.
		// A player-given name survives a stage change.
		if (isDefaultName(be.getCustomName())) {
			((BaseContainerBlockEntityAccessor) be).coppergolett$setName(defaultName(stage, waxed));
		}
		// setChanged marks the block entity dirty, so the new components are saved.
		be.setChanged();
	}

	private static CompoundTag inner(@Nullable CustomData data) {
		// A null value gives an empty tag, so callers can read missing keys as 0 or false without
		// any null checks.
		return data == null ? new CompoundTag() : data.getUnsafe().getCompound("coppergolett");
	}

	/**
	 * Both halves of a copper DOUBLE chest (just {@code pos} for single chests or when the
	 * neighbour isn't a loaded copper chest); empty if {@code pos} isn't a copper chest.
	 */
	public static List<BlockPos> copperHalves(Level level, BlockPos pos) {
		if (!isCopperChest(level.getBlockEntity(pos))) {
			return List.of();
		}
		BlockState state = level.getBlockState(pos);
		// For a left or right half, getConnectedDirection points at the partner block.
		if (state.hasProperty(ChestBlock.TYPE) && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
			BlockPos other = pos.relative(ChestBlock.getConnectedDirection(state));
			// The partner is included only if it is loaded and is itself a copper chest, so a
			// copper half joined to a plain chest returns just pos.
			return level.isLoaded(other) && isCopperChest(level.getBlockEntity(other))
					? List.of(pos, other) : List.of(pos);
		}
		return List.of(pos);
	}

	static int clampStage(int stage) {
		// A stage of -1 gives 0 and a stage of 9 gives 3.
		return Math.max(0, Math.min(NAMES.length - 1, stage));
	}

	/**
	 * Applies our copper-chest identity from a freshly created item, so the placed chest carries
	 * {@code minecraft:custom_data} for the copper overlay.
	 */
	public static void markFreshChest(ChestBlockEntity be, int stage, boolean waxed) {
		// This routes through createItem, so a fresh chest gets the same name, flag and model data
		// as the item would.
		be.applyComponentsFromItemStack(CopperChests.createItem(1, stage, waxed));
		be.setChanged();
	}

	/**
	 * Drop item: preserve the chest's identity (stage, waxed) AND any player-given name.
	 */
	public static ItemStack dropFor(BlockEntity be, int count) {
		// A count of zero or less is raised to 1, so the drop is never empty.
		ItemStack stack = new ItemStack(Items.CHEST, Math.max(1, count));
		// All block-entity components are copied, including custom data, and then the name and
		// model data are overwritten from the stage that was read.
		stack.applyComponents(be.components());
		int stage = CopperChests.stage(be);
		boolean waxed = CopperChests.waxed(be);
		Component name = be instanceof ChestBlockEntity chest ? chest.getCustomName() : null;
		// A non-chest block entity has a null name, which counts as a default, so it always gets
		// the generated name.
		stack.set(DataComponents.CUSTOM_NAME, CopperChests.isDefaultName(name)
				? CopperChests.defaultName(stage, waxed) : name); // keep a player name, else our default
		stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(CopperChests.cmdItem(stage)));
		return stack;
	}

}
