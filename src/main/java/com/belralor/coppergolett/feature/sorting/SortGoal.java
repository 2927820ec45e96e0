/*
 * Runs one sorting trip at a time as a vanilla AI goal. canUse either resumes delivering items
 * already carried, sends a golem that has strayed back home, or plans a trip to a source holding
 * an item some destination will take. go starts each leg toward a container, tick walks the leg
 * and then waits out a timed examine, and finishExamine moves items and picks the next leg. Legs
 * chain through State until finish sets DONE, which ends the goal through canContinueToUse.
 * Per-leg fields are reset by go, while nextCheck, nextHomeTry and the undeliverable map persist
 * between runs to throttle retries.
 */
package com.belralor.coppergolett.feature.sorting;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.feature.golem.CopperGolem;
import com.belralor.coppergolett.feature.protection.ContainerAccessProvider;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One trip per run: take from a source, carry it to a destination, bring it back if nothing takes it,
 * and walk home when idle.
 *
 * <p>The golem walks to spots from which it can reach and see the target chest, chosen from every
 * standable spot around it, and re-paths at most every {@link #REPATH_INTERVAL} ticks.</p>
 */
public final class SortGoal extends Goal {

    /**
     * Each TO_* state walks toward target. startExamine turns TO_SOURCE, TO_DEST and TO_RETURN
     * into TAKE, PUT and RETURN, while TO_HOME finishes on arrival. DONE is the idle state that
     * makes canContinueToUse return false.
     */
    private enum State {
        TO_SOURCE, TAKE,
        TO_DEST, PUT,
        TO_RETURN, RETURN,
        TO_HOME,
        DONE
    }

    /** Movement speed the configured walk speed is relative to. */
    private static final double BASE_SPEED = 0.2D;
    /** Re-path at most this often. */
    private static final int REPATH_INTERVAL = 30;
    /** Give up on a leg that takes this long. */
    private static final int LEG_TIMEOUT = 600;
    /** How often the idle goal re-checks the chests around home. */
    private static final int IDLE_RECHECK = 40;
    /**
     * Idle pause in ticks after a trip ends normally, and the minimum pause stop() applies.
     */
    private static final int AFTER_TRIP_PAUSE = 20;
    /**
     * Ticks before another walk home is tried after a TO_HOME leg fails; at 20 ticks per second,
     * 1200 ticks is one minute.
     */
    private static final int HOME_RETRY = 1200;

    /**
     * The entity this goal drives; carried items, origin, home and builder are all read through
     * CopperGolem with it.
     */
    private final PixelmonEntity golem;

    /**
     * Starts as DONE, so the goal is idle until canUse chooses a leg.
     */
    private State state = State.DONE;
    /**
     * Block the current leg walks to and examines. When it is null, tick falls back to DONE.
     */
    @Nullable
    private BlockPos target;
    /**
     * Canonical position of the target container, from Containers.canonical. Reservations,
     * SortMemory and the tried set all use it as their key, so both blocks of one container share
     * a single entry.
     */
    @Nullable
    private BlockPos targetKey;
    /**
     * Every block of the target container, from Containers.halves. Reach, adjacency, line-of-sight
     * and standing checks accept any of them.
     */
    private List<BlockPos> targetBlocks = List.of();
    /**
     * Set once a path has been handed to the navigator on this leg; walk only treats a finished
     * navigation as arrival after that.
     */
    private boolean pathIssued;
    // The last path handed to the navigator, to tell when it ended without the chest in reach.
    @Nullable
    private Path lastPath;
    /**
     * Counts paths on this leg that completed without the chest in reach; the second one fails the
     * leg.
     */
    private int arrivedOutOfReach;

    /**
     * Container the carried items came from, and the place a RETURN leg puts them back. canUse
     * falls back to home when none is recorded.
     */
    @Nullable
    private BlockPos origin;
    /**
     * Item kind chosen by planTrip; TAKE removes only this kind and then clears the field.
     */
    @Nullable
    private Item plannedItem;
    /**
     * Keys, as BlockPos.asLong, of destinations already visited or ruled out for the carried item.
     * The set is cleared when canUse starts a trip and when a new item is taken.
     */
    private final Set<Long> tried = new HashSet<>();
    /**
     * Destinations that refused the item or could not be reached; once this reaches giveUpAfter,
     * pickDestination stops choosing new ones.
     */
    private int misses;

    /**
     * Game time at which the TAKE, PUT or RETURN pause ends.
     */
    private long examineUntil;
    /**
     * Game time the current leg began, measured against LEG_TIMEOUT.
     */
    private long legStarted;
    /**
     * Earliest game time for the next path search. go sets it to 0 so the first walk tick searches
     * at once.
     */
    private long nextRepath;
    /**
     * Earliest game time at which canUse will plan again; finish and stop set it.
     */
    private long nextCheck;
    /**
     * Whether this goal opened the target's lid, so closeLid closes only a lid it opened.
     */
    private boolean lidOpen;

    /**
     * Stand spots for the current leg, computed lazily by findPath and reset to null by go.
     */
    @Nullable
    private Set<BlockPos> spots;
    /** True when the path leads to a spot next to the chest rather than one we only see it from. */
    private boolean approachClose;
    /**
     * Game time before which goHomeIfFar won't start another walk home.
     */
    private long nextHomeTry;

    /**
     * The MOVE and LOOK flags keep other goals that use those flags from running at the same time.
     */
    public SortGoal(PixelmonEntity golem) {
        this.golem = golem;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Tick every game tick, so arrival and examine timing are checked promptly.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    /**
     * Plans at most once every IDLE_RECHECK ticks. A golem that is still carrying items resumes
     * delivery first. Otherwise one that is out of range of home walks back. Failing that,
     * planTrip picks a source, with a walk home as the fallback. Returns whether a leg was
     * started.
     */
    @Override
    public boolean canUse() {
        if (!(golem.level() instanceof ServerLevel level) || !usable()) {
            return false;
        }
        long now = level.getGameTime();
        if (now < nextCheck) {
            return false;
        }
        // The next check is pushed back even when nothing is found, so a failed plan isn't
        // repeated every tick.
        nextCheck = now + IDLE_RECHECK;
        // A new trip starts with no tried destinations and no misses.
        tried.clear();
        misses = 0;

        // Items still in hand, for example after the goal stopped mid-trip, are delivered before
        // any new plan.
        if (!CopperGolem.carried(golem).isEmpty()) {
            BlockPos from = CopperGolem.carriedFrom(golem);
            origin = from != null ? from : CopperGolem.home(golem);
            if (!pickDestination(level)) {
                returnOrHold(level);
            }
            // pickDestination or returnOrHold may have called finish and left the state as DONE;
            // in that case the goal doesn't start.
            return state != State.DONE;
        }

        BlockPos home = CopperGolem.home(golem);
        if (home != null && level.isLoaded(home)
                && isFarFromHome(home, GolemConfig.get().sorting().searchRadius())) {
            // Outside the search radius of home: walk back before looking for work.
            if (goHomeIfFar(level)) {
                return true;
            }
        }

        // Nothing in hand. Only walk to a source holding something a destination in range takes.
        Plan plan = planTrip(level);
        // With no trip to make, the only remaining job is walking home if idle and far away.
        if (plan == null) {
            return goHomeIfFar(level);
        }
        plannedItem = plan.item();
        SortDebug.log(golem, "plan: {} from {} (a destination wants it)", plan.item(), plan.source().toShortString());
        go(level, State.TO_SOURCE, plan.source());
        return true;
    }

    /**
     * Keeps running until the leg chain reaches DONE, or until any of the usable() conditions
     * fails during the trip.
     */
    @Override
    public boolean canContinueToUse() {
        return state != State.DONE && usable();
    }

    /**
     * The conditions under which the goal may start or keep running; canContinueToUse checks them
     * on every tick.
     */
    private boolean usable() {
        return GolemConfig.get().sorting().enabled()
                && CopperGolem.is(golem)
                && golem.hitByPokeball == null
                && golem.battleController == null
                && golem.isAlive()
                // Don't navigate while riding something.
                && !golem.isPassenger();
    }

    /**
     * Runs whenever the goal ends. It closes an open lid, drops the reservation and goes idle.
     * Carried items stay with the golem, so the next canUse resumes the delivery.
     */
    @Override
    public void stop() {
        if (golem.level() instanceof ServerLevel level) {
            closeLid(level);
            if (targetKey != null) {
                Reservations.release(level, targetKey, golem.getUUID());
            }
            // Pause briefly before the next check.
            nextCheck = Math.max(nextCheck, level.getGameTime() + AFTER_TRIP_PAUSE);
        }
        golem.getNavigation().stop();
        state = State.DONE;
        // With a null target, tick ends the goal until go sets a new one.
        target = null;
    }

    @Override
    public void tick() {
        // Without a target there is nothing to walk to or examine, so the goal ends.
        if (!(golem.level() instanceof ServerLevel level) || target == null) {
            state = State.DONE;
            return;
        }
        long now = level.getGameTime();
        // The golem faces the target on every tick, both while walking and while examining.
        golem.getLookControl().setLookAt(Vec3.atCenterOf(target));

        switch (state) {
            case TO_SOURCE, TO_DEST, TO_RETURN, TO_HOME -> walk(level, now);
            case TAKE, PUT, RETURN -> {
                // The container is only acted on once examineTicks have passed since arrival.
                if (now >= examineUntil) {
                    finishExamine(level);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Starts a leg. It releases the previous reservation, points all per-leg state at pos and,
     * when reservations are on, holds the container for 800 ticks so stillUsable rejects it for
     * other golems. Home legs are never reserved.
     */
    private void go(ServerLevel level, State next, BlockPos pos) {
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        // Drops any path left over from the previous leg.
        golem.getNavigation().stop();
        if (targetKey != null) {
            Reservations.release(level, targetKey, golem.getUUID());
        }
        state = next;
        target = pos;
        targetKey = Containers.canonical(level, pos);
        targetBlocks = Containers.halves(level, pos);
        legStarted = level.getGameTime();
        // A value of 0 lets the first walk tick search for a path immediately.
        nextRepath = 0;
        pathIssued = false;
        lastPath = null;
        arrivedOutOfReach = 0;
        spots = null;
        approachClose = false;
        if (cfg.reserveChests() && next != State.TO_HOME) {
            Reservations.hold(level, targetKey, golem.getUUID(), 800);
        }
        SortDebug.log(golem, "{} → {}", next, pos.toShortString());
    }

    /**
     * One walking tick. It arrives if the chest can be used from here and fails the leg on
     * timeout. Otherwise it searches again for a path, but only once the navigator is idle or
     * stuck and the repath interval has passed.
     */
    private void walk(ServerLevel level, long now) {
        boolean reach = level.isLoaded(target) && inReach(level);
        // Feet block, with y rounded by adding 0.5 before flooring. A golem at y 64.5 counts as
        // standing in block 65, while one at 64.2 stays in block 64.
        boolean nextTo = isNextTo(new BlockPos(golem.getBlockX(), Mth.floor(golem.getY() + 0.5D), golem.getBlockZ()));

        // Already standing next to it, or done walking with the chest in reach? Then use it now.
        if (reach && (nextTo || (pathIssued && (!approachClose || golem.getNavigation().isDone())))) {
            arrive(level, now);
            return;
        }
        // Leg timeout: give up and move on rather than circling the target forever.
        if (now - legStarted > LEG_TIMEOUT) {
            // Still in reach: use it anyway.
            if (reach) {
                arrive(level, now);
                return;
            }
            SortDebug.log(golem, "gave up walking to {} (timeout)", target.toShortString());
            legFailed(level);
            return;
        }
        PathNavigation nav = golem.getNavigation();
        // A path still in progress is left alone.
        if (now < nextRepath || !(nav.isDone() || nav.isStuck())) {
            return;
        }
        // The path finished without the chest in reach; after the second time, give up on this leg.
        boolean arrived = pathIssued && nav.isDone() && lastPath != null && lastPath.isDone();
        // The pre-increment counts only paths that actually finished. A stuck navigator with an
        // unfinished path searches again without counting.
        if (arrived && ++arrivedOutOfReach >= 2) {
            SortDebug.log(golem, "path to {} ends out of reach", target.toShortString());
            legFailed(level);
            return;
        }
        nextRepath = now + REPATH_INTERVAL;

        Path path = findPath(level, nav);
        // No path while off the ground: ask again next tick.
        if (path == null && !golem.onGround()) {
            // Retrying on the next tick, rather than after REPATH_INTERVAL, restarts the search as
            // soon as the golem lands.
            nextRepath = now + 1;
            return;
        }
        // No full path: use the chest if it is in reach from here, otherwise give up.
        if (path == null || !path.canReach()) {
            if (reach) {
                arrive(level, now);
                return;
            }
            SortDebug.log(golem, "no path to {}", target.toShortString());
            legFailed(level);
            return;
        }
        // Already in reach and the path doesn't lead next to the chest: stay here.
        if (reach && !approachClose) {
            arrive(level, now);
            return;
        }
        // speedModifier makes the resulting speed equal walkSpeed × BASE_SPEED, whatever the
        // entity's movement-speed attribute is.
        nav.moveTo(path, speedModifier());
        pathIssued = true;
        lastPath = path;
    }

    /**
     * Reaching home ends the trip; reaching any container starts the examine pause.
     */
    private void arrive(ServerLevel level, long now) {
        golem.getNavigation().stop();
        if (state == State.TO_HOME) {
            SortDebug.log(golem, "back home");
            finish(level, IDLE_RECHECK);
        } else {
            startExamine(level, now);
        }
    }

    /**
     * A path to one of the stand spots around the target, preferring spots right next to it.
     *
     * <p>{@link #spots} is computed once per leg and reused for every re-path.</p>
     */
    @Nullable
    private Path findPath(ServerLevel level, PathNavigation nav) {
        if (spots == null) {
            spots = standSpots(level);
        }
        Set<BlockPos> near = new LinkedHashSet<>();
        for (BlockPos p : spots) {
            if (isNextTo(p)) {
                near.add(p);
            }
        }
        // Adjacent spots are tried on their own only when there are farther spots to fall back on.
        // If every spot is adjacent, the general search below already covers them.
        if (!near.isEmpty() && near.size() < spots.size()) {
            // An accuracy of 0 makes the path end on one of the given positions.
            Path close = nav.createPath(near, 0);
            if (close != null && close.canReach()) {
                approachClose = true;
                return close;
            }
        }
        // All spots are next to the chest, or none of those next to it can be reached.
        approachClose = !near.isEmpty() && near.size() == spots.size();
        // With no spots there is no path, and walk then either uses the chest from where it stands
        // or fails the leg.
        return spots.isEmpty() ? null : nav.createPath(spots, 0);
    }

    /**
     * Whether a position is within one block of the target on every axis.
     *
     * @param feet
     *         The golem's feet
     *
     * @return Whether or not we're next to our target chest.
     */
    private boolean isNextTo(BlockPos feet) {
        // Every block of the target is checked, so a double chest counts as next to the golem from
        // around either of its blocks. Example: feet at (10,64,5) are next to a block at (11,65,4)
        // but not to one at (12,64,5).
        for (BlockPos half : targetBlocks) {
            if (Math.abs(feet.getX() - half.getX()) <= 1
                    && Math.abs(feet.getZ() - half.getZ()) <= 1
                    && Math.abs(feet.getY() - half.getY()) <= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The feet positions within interaction range from which the golem can stand and see the target.
     */
    private Set<BlockPos> standSpots(ServerLevel level) {
        // For each block of the target, searches a box of radius r horizontally and v vertically.
        // It keeps cells inside the circle of radius h that are standable and from whose eye point
        // that block is visible.
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        double h = cfg.interactHorizontal();
        int v = cfg.interactVertical();
        // Example: interactHorizontal 2.5 gives r = 2. The circle test then keeps dx = 2, dz = 1,
        // since 5 ≤ 6.25, but drops dx = 2, dz = 2, since 8 > 6.25.
        int r = (int) Math.floor(h);
        // Blocks of clear space needed above the feet, and the eye height for line of sight.
        int headroom = Math.max(1, (int) Math.ceil(golem.getBbHeight() - 0.001D));
        // Eye offset above the feet, added to each candidate spot to get the eye point used for
        // line-of-sight tests.
        double eyeHeight = golem.getEyeY() - golem.getY();
        PathfindingContext ctx = new PathfindingContext(level, golem);

        Set<BlockPos> out = new LinkedHashSet<>();
        // Caches standable() per position, because the boxes around the two blocks of a double
        // chest overlap.
        Map<BlockPos, Boolean> standable = new HashMap<>();
        for (BlockPos half : targetBlocks) {
            for (int dy = -v; dy <= v; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Skip spots outside the horizontal range used by inReach(), and spots directly above the target.
                        if (dx * dx + dz * dz > h * h || (dx == 0 && dz == 0 && dy < 0)) {
                            continue;
                        }
                        // The y offset is -dy, so the dy < 0 cases skipped above are the cells
                        // above the target block.
                        BlockPos p = half.offset(dx, -dy, dz);
                        // A spot already accepted isn't checked again. A spot rejected for one
                        // block may still pass the line-of-sight test for the other block.
                        if (!out.contains(p) && standable.computeIfAbsent(p, q -> standable(level, ctx, q, headroom))) {
                            Vec3 eye = new Vec3(p.getX() + 0.5D, p.getY() + eyeHeight, p.getZ() + 0.5D);
                            if (seesAny(level, eye, half)) {
                                out.add(p);
                            }
                        }
                    }
                }
            }
        }
        SortDebug.log(golem, "{} stand spots for {}", out.size(), target.toShortString());
        return out;
    }

    /**
     * Is there space to stand at {@code p}?
     *
     * @param ctx
     *         The pathfinding context for this golem
     * @param p
     *         The position being asked about
     * @param headroom
     *         The blocks of clear space the golem needs above its feet
     *
     * @return true when there's space for this golem to fit in
     */
    private boolean standable(ServerLevel level, PathfindingContext ctx, BlockPos p, int headroom) {
        // A spot inside the target, or directly on top of it, is never standable; nor is one where
        // it or the block below isn't loaded.
        if (targetBlocks.contains(p) || targetBlocks.contains(p.below()) || !level.isLoaded(p)
                || !level.isLoaded(p.below())) {
            return false;
        }
        // Only positions that the vanilla walking node evaluator classifies as WALKABLE pass.
        if (WalkNodeEvaluator.getPathTypeStatic(ctx, p.mutable()) != PathType.WALKABLE) {
            return false;
        }
        // If the feet block has its own collision shape, the golem stands higher, so one more
        // block above must be clear. Example: headroom 1 with a solid feet block gives top = 1, so
        // p.above(1) must be empty.
        int top = headroom - 1 + (level.getBlockState(p).getCollisionShape(level, p).isEmpty() ? 0 : 1);
        for (int i = 1; i <= top; i++) {
            BlockPos q = p.above(i);
            // The target's own blocks count as blocked here regardless of their shape.
            if (targetBlocks.contains(q) || !level.getBlockState(q).getCollisionShape(level, q).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private double speedModifier() {
        double attr = golem.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // Navigation multiplies the movement-speed attribute by this value, so dividing by the
        // attribute cancels it out. Example: walkSpeed 1.0 and an attribute of 0.25 give 0.8, for
        // an actual speed of 0.2. The 0.01 floor avoids dividing by zero.
        return GolemConfig.get().sorting().walkSpeed() * BASE_SPEED / Math.max(0.01D, attr);
    }

    /**
     * Is the golem within reach of it's target?
     *
     * @return Whether the golem is within reach of it's target.
     */
    private boolean inReach(ServerLevel level) {
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        double h = cfg.interactHorizontal();
        // Uses the same feet rounding as walk and isFarFromHome.
        int feetY = Mth.floor(golem.getY() + 0.5D);
        int fx = golem.getBlockX();
        int fz = golem.getBlockZ();
        Vec3 eye = golem.getEyePosition();
        for (BlockPos half : targetBlocks) {
            // Each target block is tested on its own, first the vertical limit, then the
            // horizontal circle, then line of sight; any one block passing is enough.
            if (Math.abs(half.getY() - feetY) > cfg.interactVertical()) {
                continue;
            }
            int dx = half.getX() - fx;
            int dz = half.getZ() - fz;
            // Block coordinates are used, so this matches the integer circle in standSpots.
            // Example: with h 2.5, a block at dx 2, dz 2 gives 8 > 6.25 and is out of reach.
            if (dx * dx + dz * dz > h * h) {
                continue;
            }
            if (!seesAny(level, eye, half)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Test whether we can see the given block half: its centre, or one of the three face points nearest
     * the eye.
     *
     * @param eye
     *         The eye position of the golem
     * @param half
     *         The half we're asking about
     *
     * @return Whether we can see the half.
     */
    private boolean seesAny(ServerLevel level, Vec3 eye, BlockPos half) {
        Vec3 c = Vec3.atCenterOf(half);
        if (sees(level, eye, c)) {
            return true;
        }
        // 0.49 places each point just inside a face, so a ray toward it that hits anything at that
        // point hits the target block itself, which sees() accepts.
        double f = 0.49D;
        Vec3[] faces = {
                c.add(f, 0, 0), c.add(-f, 0, 0),
                c.add(0, f, 0), c.add(0, -f, 0),
                c.add(0, 0, f), c.add(0, 0, -f)
        };
        // After sorting by distance to the eye, only the three face points nearest the eye are
        // tried.
        Arrays.sort(faces, Comparator.comparingDouble(eye::distanceToSqr));
        for (int i = 0; i < 3; i++) {
            if (sees(level, eye, faces[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean sees(ServerLevel level, Vec3 eye, Vec3 point) {
        BlockHitResult hit = level.clip(new ClipContext(
                eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, golem));
        // The ray uses collision shapes and ignores fluids. A miss, or a hit on any block of the
        // target, counts as seeing it.
        return hit.getType() == HitResult.Type.MISS || targetBlocks.contains(hit.getBlockPos());
    }

    /**
     * Handles a leg that couldn't be walked, according to which leg it was.
     */
    private void legFailed(ServerLevel level) {
        Reservations.release(level, targetKey, golem.getUUID());
        switch (state) {
            case TO_SOURCE -> {
                // SortMemory records the failure, and planTrip and destinations skip this key
                // while isSkipped reports it.
                markUnreachable(level, targetKey);
                finish(level, IDLE_RECHECK);
            }
            case TO_DEST -> {
                markUnreachable(level, targetKey);
                // Treat an unreachable destination as a miss, so we honour giveUpAfter.
                misses++;
                tried.add(targetKey.asLong());
                if (!pickDestination(level)) {
                    returnOrHold(level);
                }
            }
            // The items can't be taken back, so the golem keeps them and their kind is marked
            // undeliverable.
            case TO_RETURN -> hold(level, "can't reach where the items came from");
            case TO_HOME -> {
                // Walking home is put off for HOME_RETRY ticks, so a failing route home isn't
                // retried on every check.
                nextHomeTry = level.getGameTime() + HOME_RETRY;
                finish(level, IDLE_RECHECK);
            }
            default -> finish(level, IDLE_RECHECK);
        }
    }

    private void markUnreachable(ServerLevel level, BlockPos key) {
        int ticks = SortMemory.failed(golem, level, key);
        // Dividing ticks by 20 converts game ticks to seconds for the log.
        SortDebug.log(golem, "skipping {} for {}s", key.toShortString(), ticks / 20);
    }

    private boolean isUnreachable(ServerLevel level, BlockPos key) {
        return SortMemory.isSkipped(golem, level, key);
    }

    private void startExamine(ServerLevel level, long now) {
        // Turns the walking state into its matching action state. TO_HOME never reaches this
        // point, because arrive finishes it.
        state = switch (state) {
            case TO_SOURCE -> State.TAKE;
            case TO_DEST -> State.PUT;
            case TO_RETURN -> State.RETURN;
            default -> state;
        };
        SortMemory.reached(golem, level, targetKey);
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        examineUntil = now + cfg.examineTicks();
        // Hold through the examine plus a margin, so the chest isn't offered to another golem meanwhile.
        if (cfg.reserveChests()) {
            Reservations.hold(level, targetKey, golem.getUUID(), cfg.examineTicks() + 100);
        }
        // Opens the lid for the examine pause; lidOpen lets closeLid and stop shut it again.
        Containers.setOpen(level, target, true);
        lidOpen = true;
    }

    private void finishExamine(ServerLevel level) {
        // target is copied first, because closeLid may clear the lid and the cases below may call
        // go, which replaces target.
        BlockPos at = target;
        closeLid(level);
        // The reservation is dropped before the container is used; go may take a new one for the
        // next leg.
        Reservations.release(level, targetKey, golem.getUUID());

        // A break can remove the container while we stand on it.
        Container c = stillUsable(level, at, state == State.TAKE || state == State.RETURN)
                ? Containers.containerAt(level, at) : null;

        // TAKE and RETURN check the block as a source and PUT checks it as a destination. A failed
        // check leaves c null, which each case handles.
        switch (state) {
            case TAKE -> {
                if (c == null) {
                    finish(level, IDLE_RECHECK);
                    return;
                }
                // Take exactly what we planned, not whichever stack happens to be first now: something
                // else may have taken it while we walked.
                Item want = plannedItem;
                plannedItem = null;
                // With no planned item the slot is -1, which ends the trip as if the item were
                // gone.
                int slot = want == null ? -1
                        : Containers.firstSlot(c, s -> s.is(want) && deliverable(s));
                if (slot < 0) {
                    SortDebug.log(golem, "{} no longer has {}", at.toShortString(), want);
                    finish(level, AFTER_TRIP_PAUSE);
                    return;
                }
                // Takes up to carryAmount from that one slot. origin becomes this chest, so a load
                // nobody takes comes back here.
                ItemStack taken = c.removeItem(slot, GolemConfig.get().sorting().carryAmount());
                c.setChanged();
                CopperGolem.setCarried(golem, taken, at);
                origin = at;
                // A freshly taken item makes every destination a candidate again.
                tried.clear();
                misses = 0;
                SortDebug.log(golem, "took {} × {} from {}",
                        taken.getCount(), taken.getItem(), at.toShortString());
                if (!pickDestination(level)) {
                    returnOrHold(level);
                }
            }
            case PUT -> {
                ItemStack carried = CopperGolem.carried(golem);
                // The chest is recorded as tried whether or not it accepts, so any remainder goes
                // on to another chest.
                tried.add(targetKey.asLong());
                if (c != null && Containers.accepts(c, carried)) {
                    ItemStack rest = Containers.insert(c, carried);
                    SortDebug.log(golem, "put {} into {}, {} left",
                            carried.getCount() - rest.getCount(), at.toShortString(), rest.getCount());
                    CopperGolem.setCarried(golem, rest);
                    if (rest.isEmpty()) {
                        finish(level, AFTER_TRIP_PAUSE);
                        return;
                    }
                } else {
                    // A missing or unusable container, or one that refuses the item, counts as a
                    // miss toward giveUpAfter.
                    misses++;
                    SortDebug.log(golem, "{} doesn't take {} (miss {}/{})",
                            at.toShortString(), carried.getItem(), misses,
                            GolemConfig.get().sorting().giveUpAfter());
                }
                // After leftovers or a refusal, the next destination is tried; if none is left,
                // the items go back.
                if (!pickDestination(level)) {
                    returnOrHold(level);
                }
            }
            case RETURN -> {
                ItemStack carried = CopperGolem.carried(golem);
                // If the origin has gone, nothing is put back, so the whole load stays carried and
                // hold follows.
                ItemStack rest = c == null ? carried : Containers.insert(c, carried);
                CopperGolem.setCarried(golem, rest);
                // Don't plan trips for this kind again until the cooldown passes.
                markUndeliverable(level, carried.getItem());
                SortDebug.log(golem, "returned {} × {} to {}",
                        carried.getCount() - rest.getCount(), carried.getItem(), at.toShortString());
                if (rest.isEmpty()) {
                    finish(level, AFTER_TRIP_PAUSE);
                } else {
                    // Whatever didn't fit stays carried; hold marks the kind again and idles for
                    // the cooldown.
                    hold(level, "source chest is full");
                }
            }
            default -> finish(level, IDLE_RECHECK);
        }
    }

    private void closeLid(ServerLevel level) {
        // Only a lid this goal opened is closed, and not when the target is unloaded; the flag is
        // cleared either way.
        if (lidOpen && target != null && level.isLoaded(target)) {
            Containers.setOpen(level, target, false);
        }
        lidOpen = false;
    }

    /**
     * A planned trip: the source to walk to and the single item kind to take there.
     */
    private record Plan(BlockPos source, Item item) {
    }

    /**
     * A destination candidate: the scanned position, its canonical key, and the squared distance
     * to its nearest block, used for sorting.
     */
    private record Dest(BlockPos pos, BlockPos key, double distSq) {
    }

    /**
     * The source to take from, and what to take from it.
     *
     * <p>The source must hold at least one stack that some destination in range takes and has room
     * for; otherwise the trip would only open the lid and walk away.</p>
     */
    @Nullable
    private Plan planTrip(ServerLevel level) {
        // Goes through the sources in order and returns the first item kind some destination
        // accepts. That destination must already hold the kind or be empty, must have room for it,
        // and must pass stillUsable.
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        BlockPos home = CopperGolem.home(golem);
        // Chests with items to take from: home alone, or any copper chest in range if enabled.
        List<BlockPos> sources = new ArrayList<>();
        if (cfg.anyCopperChestIsSource()) {
            sources.addAll(Containers.scan(level, scanCentre(level),
                    cfg.searchRadius(), cfg.searchHeight(), Containers::isSource));
        } else if (home != null && level.isLoaded(home)
                && Containers.isSource(level.getBlockEntity(home))) {
            sources.add(home);
        }
        if (sources.isEmpty()) {
            return null;
        }
        // Home first, then nearest.
        sources.sort(Comparator.comparingDouble(p -> home != null && p.equals(home)
                ? -1 : golem.distanceToSqr(Vec3.atCenterOf(p))));

        // Home was sorted with the key -1, below any squared distance, so it is examined first.
        List<Dest> dests = destinations(level);
        if (dests.isEmpty()) {
            SortDebug.log(golem, "no destination chests in range");
            return null;
        }

        // Destination containers and the kinds they already hold, loaded once rather than per source.
        List<Container> destContainers = new ArrayList<>(dests.size());
        List<Set<Item>> destItems = new ArrayList<>(dests.size());
        for (Dest d : dests) {
            Container dc = Containers.containerAt(level, d.pos());
            Set<Item> items = new HashSet<>();
            if (dc != null) {
                // Collects the distinct kinds already inside. An empty set marks an empty chest,
                // which takes any kind.
                for (int i = 0; i < dc.getContainerSize(); i++) {
                    if (!dc.getItem(i).isEmpty()) {
                        items.add(dc.getItem(i).getItem());
                    }
                }
            }
            // Null containers are still added, so the indexes stay aligned with dests.
            destContainers.add(dc);
            destItems.add(items);
        }

        // Caches stillUsable per destination key, so each destination is checked at most once per
        // plan.
        Map<Long, Boolean> usable = new HashMap<>();
        // A double chest may appear among the sources as both of its blocks; only the first one
        // per key is examined.
        Set<Long> seenSources = new HashSet<>();
        // Examine each source to see what it holds.
        for (BlockPos p : sources) {
            BlockPos key = Containers.canonical(level, p);
            if (!seenSources.add(key.asLong()) || !withinPathRange(p)
                    || isUnreachable(level, key) || !stillUsable(level, p, true)) {
                continue;
            }
            Container c = Containers.containerAt(level, p);
            if (c == null) {
                continue;
            }
            // Each item kind is matched against the destinations once per source, however many
            // stacks it fills.
            Set<Item> checked = new HashSet<>();
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                // Kinds still on their undeliverable cooldown are skipped.
                if (s.isEmpty() || !deliverable(s) || !checked.add(s.getItem())) {
                    continue;
                }
                // Is there a destination in range that takes this stack?
                for (int k = 0; k < dests.size(); k++) {
                    Container dc = destContainers.get(k);
                    Set<Item> held = destItems.get(k);
                    if (dc == null) {
                        continue;
                    }
                    // A chest that already holds things only counts for the kinds it holds.
                    if (!held.isEmpty() && !held.contains(s.getItem())) {
                        continue;
                    }
                    if (!Containers.hasRoom(dc, s)) {
                        continue;
                    }
                    Dest d = dests.get(k);
                    // The first source and kind that has a usable destination wins, even if a
                    // nearer destination exists for another kind.
                    if (usable.computeIfAbsent(d.key().asLong(),
                            x -> stillUsable(level, d.pos(), false))) {
                        return new Plan(p, s.getItem());
                    }
                }
            }
        }
        SortDebug.log(golem, "nothing in reach has anywhere to go");
        return null;
    }

    /**
     * Reachable destination chests within the search range, nearest first.
     */
    private List<Dest> destinations(ServerLevel level) {
        // Scans around scanCentre for destination blocks. It drops duplicate keys, chests beyond
        // withinPathRange and keys SortMemory is skipping, then sorts what remains by the distance
        // to each chest's nearer block.
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        List<Dest> out = new ArrayList<>();
        // A double chest shows up as both its halves; keep it once.
        Set<Long> seen = new HashSet<>();
        for (BlockPos p : Containers.scan(level, scanCentre(level),
                                          cfg.searchRadius(), cfg.searchHeight(),
                                          be -> Containers.isDestination(be, cfg.destinationBlocks()))) {
            BlockPos key = Containers.canonical(level, p);
            if (!seen.add(key.asLong()) || !withinPathRange(p) || isUnreachable(level, key)) {
                continue;
            }
            double best = Double.MAX_VALUE;
            // For a double chest, the nearer of its two blocks decides the distance.
            for (BlockPos half : Containers.halves(level, p)) {
                best = Math.min(best, golem.distanceToSqr(Vec3.atCenterOf(half)));
            }
            out.add(new Dest(p, key, best));
        }
        out.sort(Comparator.comparingDouble(Dest::distSq));
        return out;
    }

    /**
     * Pick the destination for whatever we're carrying.
     *
     * <p>Nearest untried chest first. When obvious mismatches are skipped, chests that can't take the
     * item are passed over, and if chests holding the item are preferred, an empty chest is only used
     * when none of those is left.</p>
     */
    private boolean pickDestination(ServerLevel level) {
        // Returns true when a leg or finish was started, and false when the caller must return or
        // hold the items.
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        ItemStack carried = CopperGolem.carried(golem);
        if (carried.isEmpty()) {
            // With nothing left to carry the trip is over, and that counts as handled.
            finish(level, AFTER_TRIP_PAUSE);
            return true;
        }
        // With giveUpAfter set to 0 this is always true, so carried items are never delivered and
        // are always returned or held.
        if (misses >= cfg.giveUpAfter()) {
            // Too many chests refused us.
            SortDebug.log(golem, "giving up on {} after {} misses", carried.getItem(), misses);
            return false;
        }
        Dest firstEmpty = null;
        // Nearest first, since destinations() sorts by distance.
        for (Dest d : destinations(level)) {
            if (tried.contains(d.key().asLong())) {
                continue;
            }
            // Without pre-checks: visit the nearest chest and see whether it takes the item.
            if (!cfg.skipObviousMismatches()) {
                if (!stillUsable(level, d.pos(), false)) {
                    continue;
                }
                go(level, State.TO_DEST, d.pos());
                return true;
            }
            Container c = Containers.containerAt(level, d.pos());
            // A missing container counts as NO.
            Containers.Match m = c == null ? Containers.Match.NO : Containers.match(c, carried);
            if (m == Containers.Match.NO) {
                // It cannot take this kind, so don't consider it again for this item.
                tried.add(d.key().asLong());
                continue;
            }
            // Among EMPTY chests only the nearest usable one is kept, and any chest that already
            // holds the item wins over it.
            if (m == Containers.Match.EMPTY && cfg.preferChestsWithItem()) {
                if (firstEmpty == null && stillUsable(level, d.pos(), false)) {
                    firstEmpty = d;
                }
                continue;
            }
            if (!stillUsable(level, d.pos(), false)) {
                continue;
            }
            go(level, State.TO_DEST, d.pos());
            return true;
        }
        // Reached only when no usable chest already holding the item was found.
        if (firstEmpty != null) {
            go(level, State.TO_DEST, firstEmpty.pos());
            return true;
        }
        SortDebug.log(golem, "no destination left for {}", carried.getItem());
        return false;
    }

    /**
     * The centre of the chest search: home when it is loaded, otherwise the golem's own position.
     */
    private BlockPos scanCentre(ServerLevel level) {
        BlockPos home = CopperGolem.home(golem);
        return home != null && level.isLoaded(home) ? home : golem.blockPosition();
    }

    /**
     * Walk home when idle and far enough away from it.
     *
     * @param level
     *         The level we're acting from
     *
     * @return Whether we've chosen to go home.
     */
    private boolean goHomeIfFar(ServerLevel level) {
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        BlockPos home = CopperGolem.home(golem);
        // Going home needs the option on and a loaded home that still passes isSource.
        if (!cfg.returnHomeWhenIdle()
                || home == null
                || !level.isLoaded(home)
                || !Containers.isSource(level.getBlockEntity(home))) {
            return false;
        }
        // nextHomeTry holds off another attempt after a failed walk home.
        if (level.getGameTime() >= nextHomeTry && isFarFromHome(home, cfg.idleHomeDistance())) {
            go(level, State.TO_HOME, home);
            return true;
        }
        return false;
    }

    /**
     * Whether the golem is farther than {@code distance} from home horizontally, or out of vertical reach.
     */
    private boolean isFarFromHome(BlockPos home, int distance) {
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        double far = Math.max(distance, cfg.interactHorizontal()); // never closer than interaction range
        // Example: distance 8 and interactHorizontal 3 give far = 8. A golem 6 blocks east and 6
        // south of home is 72 > 64 squared blocks away, so it counts as far.
        int dx = golem.getBlockX() - home.getX();
        int dz = golem.getBlockZ() - home.getZ();
        int dy = Mth.floor(golem.getY() + 0.5D) - home.getY();
        return dx * dx + dz * dz > far * far || Math.abs(dy) > cfg.interactVertical();
    }

    /**
     * Whether a position is within the search radius plus a margin of the golem.
     */
    private boolean withinPathRange(BlockPos p) {
        // Measured from the golem rather than from scanCentre, so a chest found around home can
        // still be dropped when the golem stands far from it.
        double r = GolemConfig.get().sorting().searchRadius() + 12;
        return golem.distanceToSqr(Vec3.atCenterOf(p)) <= r * r;
    }

    /**
     * Take the item back to where it was taken from or hold on it, if that's not possible.
     */
    private void returnOrHold(ServerLevel level) {
        // Falls back to home when no origin is recorded.
        BlockPos back = origin != null ? origin : CopperGolem.home(golem);
        if (back == null || !level.isLoaded(back) || !Containers.isSource(level.getBlockEntity(back))) {
            hold(level, "nowhere to put it back");
        } else if (GolemConfig.get().sorting().reserveChests()
                && Reservations.isHeldByOther(level, Containers.canonical(level, back), golem.getUUID())) {
            // Another golem holds the source, so the goal idles and tries again on a later check.
            // The items stay carried, so canUse resumes with them.
            SortDebug.log(golem, "{} busy; returning later", back.toShortString());
            finish(level, IDLE_RECHECK);
        } else {
            go(level, State.TO_RETURN, back);
        }
    }

    /**
     * Keep an item that cannot be delivered anywhere, mark its kind undeliverable and pause for a while.
     *
     * @param level
     *         The level we are acting in
     * @param why
     *         The reason for holding the item
     */
    private void hold(ServerLevel level, String why) {
        SortDebug.log(golem, "holding {}: {}", CopperGolem.carried(golem).getItem(), why);
        markUndeliverable(level, CopperGolem.carried(golem).getItem());
        // The pause is the undeliverable cooldown, but never shorter than IDLE_RECHECK. Example: a
        // cooldown of 0 still pauses 40 ticks, and marks nothing, since markUndeliverable ignores
        // 0.
        finish(level, Math.max(IDLE_RECHECK, GolemConfig.get().sorting().undeliverableCooldownTicks()));
    }

    /**
     * Back to the idle state.
     */
    private void finish(ServerLevel level, int pauseTicks) {
        // Only sets the pause and the state; the goal ends at the next canContinueToUse check.
        nextCheck = level.getGameTime() + pauseTicks;
        state = State.DONE;
    }

    /**
     * Whether the block at a position can still be used on this trip.
     *
     * @param p
     *         The position being inspected.
     * @param source
     *         Check it as a source rather than as a destination.
     *
     * @return Whether the golem can use the block at the given position (as a source or destination)
     */
    private boolean stillUsable(ServerLevel level, BlockPos p, boolean source) {
        // Checked in order: loaded, the right kind of block for its role, not reserved by another
        // golem when reservations are on, and not denied by ContainerAccessProvider for this
        // golem's builder and home.
        if (!level.isLoaded(p)) {
            return false;
        }
        BlockEntity be = level.getBlockEntity(p);
        GolemConfig.Sorting cfg = GolemConfig.get().sorting();
        if (!(source ? Containers.isSource(be) : Containers.isDestination(be, cfg.destinationBlocks()))) {
            return false;
        }
        UUID self = golem.getUUID();
        if (cfg.reserveChests() && Reservations.isHeldByOther(level, Containers.canonical(level, p), self)) {
            SortDebug.log(golem, "{} reserved by another golem", p.toShortString());
            return false;
        }
        String denied = ContainerAccessProvider.get().deny(level, p, CopperGolem.builder(golem), CopperGolem.home(golem));
        // A non-null reason means access is denied; the reason is logged.
        if (denied != null) {
            SortDebug.log(golem, "{} denied: {}", p.toShortString(), denied);
            return false;
        }
        return true;
    }

    private boolean deliverable(ItemStack stack) {
        // A kind with no entry, or whose cooldown time has passed, may be planned and taken.
        Long until = undeliverable.get(stack.getItem());
        return until == null || until <= golem.level().getGameTime();
    }

    /**
     * A cooldown of 0 or less records nothing.
     */
    private void markUndeliverable(ServerLevel level, Item item) {
        int ticks = GolemConfig.get().sorting().undeliverableCooldownTicks();
        if (ticks > 0) {
            undeliverable.put(item, level.getGameTime() + ticks);
        }
        // Expired entries are only pruned once the map holds more than 64. Until then they simply
        // stay, and deliverable ignores them because their time has passed.
        if (undeliverable.size() > 64) {
            // Drop expired holds.
            undeliverable.values().removeIf(t -> t <= level.getGameTime());
        }
    }

    /**
     * Items the golem couldn't deliver, with the game time after which they may be planned again.
     */
    private final Map<Item, Long> undeliverable = new HashMap<>();
}
