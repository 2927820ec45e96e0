/*
 * Keeps a pair of tagged item displays (body and lid) standing on every copper chest and animates
 * the lid. Block changes and chunk loads only queue work (PENDING, CHUNK_CHECKS); tick drains
 * those queues, steps lid animations, runs the oxidation pass and runs the sweep. Ownership is
 * recorded both ways: the chest's persistent data holds the two display UUIDs, and each display
 * holds its chest's packed position. ensureOverlay either refreshes an intact pair or deletes
 * everything tagged for that chest and spawns a new pair. The static maps are plain HashMaps and
 * are only safe to touch from the server tick thread.
 */
package com.belralor.coppergolett.feature.copperchest;

import com.belralor.coppergolett.CopperGolett;
import com.belralor.coppergolett.mixin.DisplayAccessor;
import com.belralor.coppergolett.mixin.ItemDisplayAccessor;
import com.mojang.math.Transformation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Dresses every copper chest with a body + lid item-display pair (the
 * overlay). The displays are tagged entities; the chest's block entity
 * stores their two UUIDs, and each display stores the position of the chest
 * it dresses. Overlays are rebuilt when they go missing or stale, removed
 * when the chest goes away, and the lid animates when the chest opens.
 */
public final class ChestOverlays {
	private ChestOverlays() {
	}

	/** Marker tag on every overlay display. */
	public static final String ENTITY_TAG = "coppergolett.chest_overlay";

	/** Persistent key for the display's own data (which chest it dresses). */
	private static final String DISPLAY_KEY = "coppergolett";
	/** Block-entity persistent key holding the two display uuids. */
	private static final String CHEST_KEY = "coppergolett_overlay";

	// -- lid geometry ---------------------------------------------------------

	/** Vertical offset of the lid display from the block centre. */
	private static final float HINGE_Y = 0.0625F;
	/** Horizontal offset of the lid display from the block centre, along the facing yaw. */
	private static final float HINGE_Z = 0.4375F;

	// -- animation ------------------------------------------------------------

	// Open/close: 10 frames of one tick each, driven by Display interpolation.
	private static final float[][] OPEN_FRAMES = lidFrames(true);
	/**
	 * Both frame tables are built once and shared; setLidOpen copies only the references into a
	 * new deque.
	 */
	private static final float[][] CLOSE_FRAMES = lidFrames(false);

	/**
	 * Server ticks between sweeps.
	 */
	private static final int SWEEP_INTERVAL = 40;
	/**
	 * Ticks between oxidation passes; the same value is passed to ChestOxidation.tick as the
	 * elapsed time.
	 */
	private static final int OXIDATION_INTERVAL = 20;

	/**
	 * A check is re-queued once per tick while the chunk's entities are unloaded, so it is polled
	 * at most 201 times (attempts 0 to 200) before being dropped.
	 */
	private static final int CHUNK_CHECK_GIVE_UP = 200;

	/**
	 * Lid frames for one open or close, as <b>absolute</b> opening angles
	 * (0 = shut, 90 = fully open) — {@code {degrees, interpolationDuration}} —
	 * eased with a cubic ease-out of the openness.
	 */
	private static float[][] lidFrames(boolean opening) {
		// Opening, t=1 gives openness 0.1, inv 0.9, angle 90*(1-0.729)=24.39; t=5 gives 78.75;
		// t=10 gives 90. Closing, t=1 gives 89.91 and t=10 gives 0. Every frame lasts 1 tick, so
		// one swing takes 10 ticks.
		float[][] frames = new float[10][];
		for (int t = 1; t <= 10; t++) {
			float openness = opening ? t / 10.0f : 1.0f - t / 10.0f;
			float inv = 1.0f - openness;
			float angle = 90.0f * (1.0f - inv * inv * inv);
			frames[t - 1] = new float[] {angle, 1};
		}
		return frames;
	}

	// -- live state -----------------------------------------------------------

	/** An overlay display and the chest it dresses, cached at join. */
	private record OverlayRef(ResourceKey<Level> level, long chestPos) {}

	private record PendingPos(ResourceKey<Level> level, BlockPos pos) {}

	/**
	 * attempts counts retries made while the chunk's entities were not yet loaded.
	 */
	private record ChunkCheck(ResourceKey<Level> level, long chunk, int attempts) {}

	/** Queued sequential animation frames for a lid display. */
	private static final class LidAnim {
		final ResourceKey<Level> level;
		final BlockPos pos;
		final Deque<float[]> frames;
		long nextTick;

		LidAnim(ResourceKey<Level> level, BlockPos pos, Deque<float[]> frames, long nextTick) {
			this.level = level;
			this.pos = pos;
			this.frames = frames;
			this.nextTick = nextTick;
		}
	}

	/** Every loaded overlay display (dead ones pruned by the sweep). */
	private static final Map<UUID, OverlayRef> TRACKED = new HashMap<>();
	/** Lid uuid → animation in progress. */
	private static final Map<UUID, LidAnim> LID_ANIMS = new HashMap<>();
	/** Placed/changed chest positions whose overlay needs (re)building. */
	private static final List<PendingPos> PENDING = new ArrayList<>();
	/** Chunks whose copper chests should be re-dressed once their entities are loaded. */
	private static final ConcurrentLinkedQueue<ChunkCheck> CHUNK_CHECKS = new ConcurrentLinkedQueue<>();

	/**
	 * The position is copied with immutable() because callers may pass a mutable BlockPos that is
	 * reused after the call.
	 */
	public static void queueValidate(ServerLevel level, BlockPos pos) {
		PENDING.add(new PendingPos(level.dimension(), pos.immutable()));
	}

	public static void queueChunkCheck(ResourceKey<Level> level, ChunkPos chunk) {
		CHUNK_CHECKS.add(new ChunkCheck(level, chunk.toLong(), 0));
	}

	/**
	 * Adds or repairs the overlay for the copper chest at {@code pos} so that
	 * exactly one correct pair stands on it; removes any overlay there if the
	 * block entity is not a copper chest.
	 */
	public static void ensureOverlay(ServerLevel level, BlockPos pos) {
		ensureOverlay(level, pos, false);
	}

	/**
	 * Like {@link #ensureOverlay}; with {@code snapLidShut} a surviving
	 * overlay's lid jumps to closed unless a lid animation is running.
	 */
	public static void ensureOverlay(ServerLevel level, BlockPos pos, boolean snapLidShut) {
		// A missing CHEST_KEY reads as an empty compound, so hasUUID fails and both parts are
		// treated as absent, which forces a rebuild.
		BlockEntity be = level.getBlockEntity(pos);
		if (!CopperChests.isCopperChest(be)) {
			removeOverlaysAt(level, pos);
			return;
		}
		BlockState state = level.getBlockState(pos);
		Direction facing = state.getValue(ChestBlock.FACING);

		CompoundTag data = be.getPersistentData().getCompound(CHEST_KEY);
		Entity body = data.hasUUID("body") ? level.getEntity(data.getUUID("body")) : null;
		Entity lid = data.hasUUID("lid") ? level.getEntity(data.getUUID("lid")) : null;

		// The stored facing and variant detect a rotated chest or a double chest that was joined
		// or split. The lid-position test (squared distance below 1.0E-4, i.e. within 0.01 block)
		// catches a lid left at an old hinge spot.
		boolean intact = body instanceof Display.ItemDisplay
				&& body.isAlive()
				&& storedChestPos(body) == pos.asLong()
				&& lid instanceof Display.ItemDisplay
				&& lid.isAlive()
				&& storedChestPos(lid) == pos.asLong()
				&& data.getInt("facing") == facing.get3DDataValue()
				&& data.getInt("variant") == variant(state)
				&& lid.position().distanceToSqr(partPosition(pos, facing, true)) < 1.0E-4;

		if (intact) {
			// Items are re-set even on the intact path, so an oxidation stage change is always
			// picked up.
			setItems((Display.ItemDisplay) body, (Display.ItemDisplay) lid, CopperChests.stage(be), variant(state));
			// A running animation is left alone so the snap does not cut it short.
			if (snapLidShut && !LID_ANIMS.containsKey(lid.getUUID())) {
				DisplayAccessor acc = (DisplayAccessor) lid;
				// A duration of 0 makes the jump to shut instant instead of interpolated.
				acc.coppergolett$setInterpolationDuration(0);
				acc.coppergolett$setTransformation(transform(facing, 0, true));
			}
			return;
		}

		// Rebuild: kill whatever is there (tag-scan — the UUIDs may be stale)
		// and spawn fresh at the correct place and rotation.
		removeOverlaysAt(level, pos);
		int stage = CopperChests.stage(be);
		int variant = variant(state);
		Display.ItemDisplay newBody = spawnPart(level, pos, facing, false, CopperChests.cmdBody(stage, variant));
		Display.ItemDisplay newLid = spawnPart(level, pos, facing, true, CopperChests.cmdLid(stage, variant));
		// If only one part spawned, it stays tagged but is not recorded on the chest; the next
		// removeOverlaysAt or sweep discards it.
		if (newBody == null || newLid == null) {
			CopperGolett.LOGGER.warn("[{}] Could not spawn copper chest overlay at {}", CopperGolett.MOD_ID, pos);
			return;
		}
		// facing and variant are stored next to the UUIDs so the intact test above can compare
		// them on later calls.
		CompoundTag fresh = new CompoundTag();
		fresh.putUUID("body", newBody.getUUID());
		fresh.putUUID("lid", newLid.getUUID());
		fresh.putInt("facing", facing.get3DDataValue());
		fresh.putInt("variant", variant);
		be.getPersistentData().put(CHEST_KEY, fresh);
		be.setChanged();
	}

	/**
	 * Removes every overlay display tagged for the chest at {@code pos},
	 * including orphans whose stored UUIDs no longer match, and clears the
	 * chest's stored UUIDs. Returns how many displays were removed.
	 */
	public static int removeOverlaysAt(ServerLevel level, BlockPos pos) {
		long key = pos.asLong();
		// The search box is the block grown by 0.5 on every side; the lid sits 0.4375 sideways and
		// 0.0625 up from the centre, so it stays inside. The chest-position filter spares the
		// displays of a neighbouring chest that fall in the same box.
		List<Display.ItemDisplay> found = level.getEntitiesOfClass(
				Display.ItemDisplay.class,
				new AABB(pos).inflate(0.5),
				display -> display.getTags().contains(ENTITY_TAG) && storedChestPos(display) == key);
		for (Display.ItemDisplay d : found) {
			// Dropping the animation keeps tick from stepping a discarded lid.
			LID_ANIMS.remove(d.getUUID());
			d.discard();
		}
		BlockEntity be = level.getBlockEntity(pos);
		// setChanged is only called when there was something to clear.
		if (be != null && be.getPersistentData().contains(CHEST_KEY)) {
			be.getPersistentData().remove(CHEST_KEY);
			be.setChanged();
		}
		return found.size();
	}

	/** Re-points both textures after a stage change (oxidation, scrape). */
	public static void refreshStage(ServerLevel level, BlockPos pos) {
		BlockEntity be = level.getBlockEntity(pos);
		if (!CopperChests.isCopperChest(be)) {
			return;
		}
		CompoundTag data = be.getPersistentData().getCompound(CHEST_KEY);
		Entity body = data.hasUUID("body") ? level.getEntity(data.getUUID("body")) : null;
		Entity lid = data.hasUUID("lid") ? level.getEntity(data.getUUID("lid")) : null;
		// The fast path needs both displays present and an unchanged variant; anything else falls
		// through to a full ensureOverlay, which may rebuild.
		if (body instanceof Display.ItemDisplay b
				&& lid instanceof Display.ItemDisplay l
				&& data.getInt("variant") == variant(level.getBlockState(pos))) {
			setItems(b, l, CopperChests.stage(be), variant(level.getBlockState(pos)));
		} else {
			ensureOverlay(level, pos);
		}
	}

	private static void setItems(Display.ItemDisplay body, Display.ItemDisplay lid, int stage, int variant) {
		((ItemDisplayAccessor) body).coppergolett$setItemStack(carrier(CopperChests.cmdBody(stage, variant)));
		((ItemDisplayAccessor) lid).coppergolett$setItemStack(carrier(CopperChests.cmdLid(stage, variant)));
	}

	/** 0 = single, 1 = left, 2 = right. */
	static int variant(BlockState state) {
		// Blocks without a chest TYPE property count as single (0).
		if (!state.hasProperty(ChestBlock.TYPE)) {
			return 0;
		}
		return switch (state.getValue(ChestBlock.TYPE)) {
			case SINGLE -> 0;
			case LEFT -> 1;
			case RIGHT -> 2;
		};
	}

	private static ItemStack carrier(int cmd) {
		// The displayed model is chosen only by the custom model data number set on the carrier
		// item.
		ItemStack stack = new ItemStack(CopperChests.OVERLAY_CARRIER);
		stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(cmd));
		return stack;
	}

	// -- animation ------------------------------------------------------------

	/**
	 * Plays the open/close animation on the overlay lid of the chest at
	 * {@code pos}; each frame is one short interpolated move.
	 */
	public static void setLidOpen(ServerLevel level, BlockPos pos, boolean open) {
		BlockEntity be = level.getBlockEntity(pos);
		if (be == null) {
			return;
		}
		CompoundTag data = be.getPersistentData().getCompound(CHEST_KEY);
		if (!data.hasUUID("lid")) {
			return;
		}
		UUID lidId = data.getUUID("lid");
		// The animation starts from the first frame of the table, not from the lid's current
		// angle; closing right after opening therefore jumps to 89.91 degrees first.
		Deque<float[]> frames = new ArrayDeque<>();
		for (float[] f : open ? OPEN_FRAMES : CLOSE_FRAMES) {
			frames.add(f);
		}
		// nextTick is set to now because stepLid applies the first frame immediately; tick applies
		// the rest.
		LidAnim anim = new LidAnim(level.dimension(), pos.immutable(), frames, level.getGameTime());
		LID_ANIMS.put(lidId, anim);
		stepLid(level, lidId, anim);
	}

	// -- entity events ----------------------------------------------------------

	static void onOverlayJoined(Display.ItemDisplay display, ResourceKey<Level> level) {
		TRACKED.put(display.getUUID(), new OverlayRef(level, storedChestPos(display)));
	}

	static void onOverlayLeft(Display.ItemDisplay display) {
		TRACKED.remove(display.getUUID());
		LID_ANIMS.remove(display.getUUID());
	}

	static void clearAll() {
		TRACKED.clear();
		LID_ANIMS.clear();
		PENDING.clear();
		CHUNK_CHECKS.clear();
	}

	/**
	 * Queues a re-dress check of every loaded chunk within {@code radius}
	 * chunks of {@code centre}. Returns how many chunks were queued.
	 */
	public static int queueRepair(ServerLevel level, BlockPos centre, int radius) {
		// radius 2 scans a 5x5 square, queueing up to 25 chunks, and only loaded chunks are
		// counted; a negative radius queues nothing and returns 0.
		ChunkPos c = new ChunkPos(centre);
		int n = 0;
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				if (level.hasChunk(c.x + x, c.z + z)) {
					CHUNK_CHECKS.add(new ChunkCheck(level.dimension(), ChunkPos.asLong(c.x + x, c.z + z), 0));
					n++;
				}
			}
		}
		return n;
	}

	static boolean isOverlay(Entity entity) {
		return entity instanceof Display.ItemDisplay && entity.getTags().contains(ENTITY_TAG);
	}

	// -- per-tick -------------------------------------------------------------

	static void tick(MinecraftServer server) {
		if (!PENDING.isEmpty()) {
			// The list is copied and cleared first, so positions queued during processing wait for
			// the next tick and the list is never changed while it is iterated.
			List<PendingPos> batch = new ArrayList<>(PENDING);
			PENDING.clear();
			for (PendingPos p : batch) {
				ServerLevel level = server.getLevel(p.level());
				// Positions in levels or areas that are not loaded are dropped, not retried.
				if (level != null && level.isLoaded(p.pos())) {
					CopperChestEvents.enforceSingle(level, p.pos());
					ensureOverlay(level, p.pos());
					// The change may join or split a double chest, so
					// re-dress neighbouring copper chests as well.
					for (Direction d : Direction.Plane.HORIZONTAL) {
						BlockPos n = p.pos().relative(d);
						if (level.isLoaded(n) && CopperChests.isCopperChest(level.getBlockEntity(n))) {
							ensureOverlay(level, n);
						}
					}
				}
			}
		}

		if (!LID_ANIMS.isEmpty()) {
			// Keys are copied because stepLid removes finished animations from the map during this
			// loop.
			List<UUID> ids = new ArrayList<>(LID_ANIMS.keySet());
			for (UUID id : ids) {
				LidAnim anim = LID_ANIMS.get(id);
				if (anim == null) {
					continue;
				}
				ServerLevel level = server.getLevel(anim.level);
				if (level == null) {
					LID_ANIMS.remove(id);
					continue;
				}
				// With one-tick frames this applies a frame every tick until the deque is empty.
				if (level.getGameTime() >= anim.nextTick) {
					stepLid(level, id, anim);
				}
			}
		}

		// Chunk checks: re-dress a chunk's copper chests once its entities
		// are loaded, so existing overlays are found instead of duplicated.
		int budget = CHUNK_CHECKS.size();
		for (int i = 0; i < budget; i++) {
			ChunkCheck c = CHUNK_CHECKS.poll();
			if (c == null) {
				break;
			}
			ServerLevel level = server.getLevel(c.level());
			if (level == null) {
				continue;
			}
			ChunkPos cp = new ChunkPos(c.chunk());
			// The chunk may have unloaded again while the check waited.
			if (!level.hasChunk(cp.x, cp.z)) {
				continue;
			}
			if (!level.areEntitiesLoaded(c.chunk())) {
				// Retry next tick, giving up after CHUNK_CHECK_GIVE_UP attempts.
				if (c.attempts() < CHUNK_CHECK_GIVE_UP) {
					CHUNK_CHECKS.add(new ChunkCheck(c.level(), c.chunk(), c.attempts() + 1));
				}
				continue;
			}
			LevelChunk chunk = level.getChunk(cp.x, cp.z);
			// Positions are collected first, and only then are the chests changed.
			List<BlockPos> chests = new ArrayList<>();
			for (BlockEntity be : chunk.getBlockEntities().values()) {
				if (CopperChests.isCopperChest(be)) {
					chests.add(be.getBlockPos());
				}
			}
			for (BlockPos pos : chests) {
				CopperChestEvents.enforceSingle(level, pos);
				// snapLidShut is true so that a lid saved half open closes on load, unless an
				// animation is running.
				ensureOverlay(level, pos, true);
			}
		}

		// Timed oxidation pass over every chest with a tracked overlay.
		if (server.getTickCount() % OXIDATION_INTERVAL == 0 && !TRACKED.isEmpty()) {
			// Grouping into sets collapses the body and lid entries of one chest; without it each
			// chest would be oxidised twice per pass.
			Map<ResourceKey<Level>, Set<Long>> chests = new HashMap<>();
			for (OverlayRef ref : TRACKED.values()) {
				chests.computeIfAbsent(ref.level(), k -> new HashSet<>()).add(ref.chestPos());
			}
			for (var e : chests.entrySet()) {
				ServerLevel level = server.getLevel(e.getKey());
				if (level == null) {
					continue;
				}
				for (long chestPos : e.getValue()) {
					ChestOxidation.tick(level, BlockPos.of(chestPos), OXIDATION_INTERVAL);
				}
			}
		}

		// Janitor: prune dead UUIDs, and discard stray overlays — those whose
		// chest is gone or no longer owns them.
		if (server.getTickCount() % SWEEP_INTERVAL == 0 && !TRACKED.isEmpty()) {
			sweep(server);
		}
	}

	private static void sweep(MinecraftServer server) {
		List<Entity> toDiscard = new ArrayList<>();
		Iterator<Map.Entry<UUID, OverlayRef>> it = TRACKED.entrySet().iterator();
		while (it.hasNext()) {
			var e = it.next();
			ServerLevel level = server.getLevel(e.getValue().level());
			// A display whose chunk has unloaded returns null here and is dropped from TRACKED; it
			// is added again when it rejoins.
			Entity entity = level == null ? null : level.getEntity(e.getKey());
			if (entity == null) {
				it.remove(); // gone: discarded, or its chunk unloaded
				continue;
			}
			BlockPos pos = BlockPos.of(e.getValue().chestPos());
			// Ownership is only judged where the chest's block is loaded, so a display is not
			// discarded just because its chest's chunk has unloaded.
			if (!level.isLoaded(pos)) {
				continue;
			}
			BlockEntity be = level.getBlockEntity(pos);
			if (!CopperChests.isCopperChest(be) || !ownedBy(be, e.getKey())) {
				toDiscard.add(entity);
			}
		}
		// Discards happen after the iteration has finished, so TRACKED is not changed
		// mid-iteration by this loop.
		for (Entity entity : toDiscard) {
			entity.discard();
		}
	}

	private static boolean ownedBy(BlockEntity be, UUID id) {
		// A chest without CHEST_KEY owns nothing, so any display still pointing at it is discarded
		// by the sweep.
		CompoundTag data = be.getPersistentData().getCompound(CHEST_KEY);
		return (data.hasUUID("body") && data.getUUID("body").equals(id))
				|| (data.hasUUID("lid") && data.getUUID("lid").equals(id));
	}

	private static void stepLid(ServerLevel level, UUID lidId, LidAnim anim) {
		float[] frame = anim.frames.poll();
		Entity entity = level.getEntity(lidId);
		// Ends the animation when the frames are exhausted, the lid entity is gone or the chest
		// area has unloaded.
		if (frame == null || !(entity instanceof Display.ItemDisplay lid) || !level.isLoaded(anim.pos)) {
			LID_ANIMS.remove(lidId);
			return;
		}
		BlockState state = level.getBlockState(anim.pos);
		// The block at the position is no longer a chest with a facing, so there is no rotation to
		// apply.
		if (!state.hasProperty(ChestBlock.FACING)) {
			LID_ANIMS.remove(lidId);
			return;
		}
		int duration = (int) frame[1];
		DisplayAccessor acc = (DisplayAccessor) lid;
		// Each frame sets an absolute lid angle, interpolated over its duration.
		acc.coppergolett$setTransformation(transform(state.getValue(ChestBlock.FACING), frame[0], true));
		acc.coppergolett$setInterpolationDuration(duration);
		// A delay of 0 starts the interpolation at once instead of after a wait.
		acc.coppergolett$setInterpolationDelay(0);
		// The next frame is due once this one's interpolation ends; a duration of 1 makes it the
		// next tick.
		anim.nextTick = level.getGameTime() + duration;
		// The entry is removed right after the last frame, so tick never calls stepLid with an
		// empty deque.
		if (anim.frames.isEmpty()) {
			LID_ANIMS.remove(lidId);
		}
	}

	// -- spawning -------------------------------------------------------------

	private static Display.ItemDisplay spawnPart(ServerLevel level, BlockPos pos, Direction facing, boolean lid, int cmd) {
		var display = EntityType.ITEM_DISPLAY.create(level);
		if (display == null) {
			return null;
		}
		Vec3 at = partPosition(pos, facing, lid);
		// Yaw and pitch stay 0; all rotation is carried by the display transformation instead.
		display.moveTo(at.x, at.y, at.z, 0, 0);
		ItemDisplayAccessor item = (ItemDisplayAccessor) display;
		item.coppergolett$setItemStack(carrier(cmd));
		// The NONE display context draws the model without any item-context transform, so only the
		// transformation below positions it.
		item.coppergolett$setItemTransform(ItemDisplayContext.NONE);
		((DisplayAccessor) display).coppergolett$setTransformation(transform(facing, 0, lid));
		display.addTag(ENTITY_TAG);
		CompoundTag data = new CompoundTag();
		// The chest position on the display lets removeOverlaysAt and the sweep identify its owner
		// even when the chest's stored UUIDs are stale.
		data.putLong("chest", pos.asLong());
		data.putString("part", lid ? "lid" : "body");
		display.getPersistentData().put(DISPLAY_KEY, data);
		// Returns null when the level refuses the entity, which the caller reports as a spawn
		// failure.
		return level.addFreshEntity(display) ? display : null;
	}

	private static long storedChestPos(Entity display) {
		return display.getPersistentData().getCompound(DISPLAY_KEY).getLong("chest");
	}

	/** World position of the body (block centre) or lid (hinge pivot) display. */
	static Vec3 partPosition(BlockPos pos, Direction facing, boolean lid) {
		// Facing north (toYRot 180) gives yaw 0, so the lid goes to z+0.4375. South (0) gives yaw
		// pi, so it goes to z-0.4375. East (270) gives yaw -90 degrees, so it goes to x-0.4375. In
		// each case the lid sits on the side opposite the facing.
		double x = pos.getX() + 0.5;
		double y = pos.getY() + 0.5;
		double z = pos.getZ() + 0.5;
		if (!lid) {
			return new Vec3(x, y, z);
		}
		// Hinge offset rotated to the facing yaw.
		double yaw = Math.toRadians(180 - facing.toYRot());
		return new Vec3(
				x + HINGE_Z * Math.sin(yaw),
				y + HINGE_Y,
				z + HINGE_Z * Math.cos(yaw));
	}

	/**
	 * Display transform for the chest's facing, with the lid raised by
	 * {@code lidAngleDegrees} (0 = shut, 90 = fully open) as an X rotation
	 * about the display origin.
	 */
	static Transformation transform(Direction facing, float lidAngleDegrees, boolean lid) {
		// The yaw matches partPosition. The lid tilt is applied after the yaw, so it swings about
		// the chest's own hinge axis; a shut part facing north ends up with only the final half
		// turn.
		float yaw = (float) Math.toRadians(180 - facing.toYRot());
		Matrix4f m = new Matrix4f().rotateY(yaw);
		if (lid && lidAngleDegrees != 0.0f) {
			m.rotateX((float) Math.toRadians(lidAngleDegrees));
		}
		// Final half turn about Y.
		m.rotateY((float) Math.PI);
		return new Transformation(m);
	}
}
