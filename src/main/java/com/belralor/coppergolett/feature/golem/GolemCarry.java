/*
 * Keeps one server-side item display entity per golem that shows a single copy of what the golem
 * carries, floating at configured offsets around its body. update is the single entry point: it
 * finds or creates the display, keeps its item in step with the carried stack and moves it with
 * the body. An in-memory map from golem UUID to display UUID is the shared state; discardDisplay
 * and clearAll drop entries from it. isStale flags tagged displays that the map no longer points
 * at, so a caller can remove leftovers.
 */
package com.belralor.coppergolett.feature.golem;

import com.belralor.coppergolett.config.GolemConfig;
import com.belralor.coppergolett.mixin.DisplayAccessor;
import com.belralor.coppergolett.mixin.ItemDisplayAccessor;
import com.mojang.math.Transformation;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The floating "carried item" of a working golem: a Display.ItemDisplay that follows the body. The display is only
 * the visual of the carried item, not the carried data itself.
 */
public final class GolemCarry {

    /** Tag on the display so it can be found again and told apart from other item displays. */
    public static final String ENTITY_TAG = "coppergolett.carried_item";

    private GolemCarry() {
    }

    /** display UUID per golem UUID */
    private static final Map<UUID, UUID> DISPLAYS = new HashMap<>();

    /**
     * Builds a transform with zero translation, identity rotations and the same scale on all three
     * axes; for example, a size of 0.5 shows the item at half size.
     */
    private static Transformation transform(float size) {
        return new Transformation(
                new Vector3f(), new Quaternionf(), new Vector3f(size, size, size), new Quaternionf());
    }

    /** (Re)place and sync the display for this golem: create if needed, move with the body, swap the stack. */
    static void update(PixelmonEntity golem) {
        // Only a server level gets a display; on the client this returns at once.
        if (!(golem.level() instanceof ServerLevel level)) return;
        var carried = CopperGolem.carried(golem);
        // An empty hand or the config option turned off removes any existing display and its map
        // entry on the next update.
        if (carried.isEmpty() || !GolemConfig.get().sorting().showCarriedItem()) {
            discardDisplay(golem);
            return;
        }
        // Null when there is no entry, or the entity is missing, unloaded or dead; the
        // replacement's put below then overwrites the old entry.
        Display.ItemDisplay display = find(level, golem);
        if (display == null) {
            display = EntityType.ITEM_DISPLAY.create(level);
            // If creation fails, nothing happens now and the next update tries again.
            if (display == null) return;
            ((ItemDisplayAccessor) display).coppergolett$setItemTransform(ItemDisplayContext.FIXED);
            DisplayAccessor acc = (DisplayAccessor) display;
            // The size is read only at creation, so a changed carrySize affects only displays
            // created afterwards.
            acc.coppergolett$setTransformation(transform(GolemConfig.get().sorting().carrySize()));
            // The per-update moves are interpolated on the client over the given number of ticks
            // rather than snapping.
            acc.coppergolett$setTeleportDuration(3); 
            // The tag is what isStale uses to recognise these displays among other item displays.
            display.addTag(ENTITY_TAG);
            // Positioned before it is added, so it first appears beside the golem.
            place(display, golem);
            // The entry is recorded first and removed again if the level refuses the entity, so
            // the map never keeps an id that was never spawned.
            DISPLAYS.put(golem.getUUID(), display.getUUID());
            if (!level.addFreshEntity(display)) {
                DISPLAYS.remove(golem.getUUID());
                return;
            }
        }
        // keep the shown item in step with the carried one
        var shown = carried.copyWithCount(1);
        // Count is ignored by this comparison, so the stack is only sent again when the item or
        // its components change.
        if (!ItemStack.isSameItemSameComponents(display.getSlot(0).get(), shown)) {
            ((ItemDisplayAccessor) display).coppergolett$setItemStack(shown);
        }
        // Runs on every update, newly created displays included, so the item keeps following the
        // body.
        place(display, golem);
    }

    /** Position the item relative to the golem's body and facing with it. */
    private static void place(Display.ItemDisplay display, PixelmonEntity golem) {
        GolemConfig.Snapshot cfg = GolemConfig.get();
        GolemConfig.Sorting s = cfg.sorting();
        float yaw = golem.yBodyRot;
        double rad = Math.toRadians(yaw);
        double scale = cfg.scale();
        // Offsets from the config are multiplied by the global scale, so a scaled-up golem holds
        // the item further out.
        double fwd = s.carryForward() * scale;   // + forward
        double right = s.carryRight() * scale;   // + the golem's right
        double up = s.carryUp() * scale;
        // Rotates the offset by body yaw. At yaw 0 (sin 0, cos 1) this gives x = golemX - right
        // and z = golemZ + fwd; at yaw 90 (sin 1, cos 0) it gives x = golemX - fwd and z = golemZ
        // - right.
        double x = golem.getX() - Math.sin(rad) * fwd - Math.cos(rad) * right;
        double z = golem.getZ() + Math.cos(rad) * fwd - Math.sin(rad) * right;
        double y = golem.getY() + up;
        // Pitch stays 0 and yaw matches the body, so the item turns with the golem.
        display.moveTo(x, y, z, yaw, 0.0F);
    }

    /** Live display this golem owns, otherwise null. */
    private static Display.ItemDisplay find(ServerLevel level, PixelmonEntity golem) {
        UUID id = DISPLAYS.get(golem.getUUID());
        Entity e = id == null ? null : level.getEntity(id);
        return e instanceof Display.ItemDisplay d && d.isAlive() ? d : null;
    }

    /** Drop the display of this golem. */
    public static void discardDisplay(PixelmonEntity golem) {
        // The entry is removed first, so the golem forgets its display even when the level is not
        // a server level or the entity cannot be found.
        UUID id = DISPLAYS.remove(golem.getUUID());
        if (id != null && golem.level() instanceof ServerLevel level) {
            Entity e = level.getEntity(id);
            if (e != null) e.discard();
        }
    }

    /** Tagged carry display that no golem owns -> discard. */
    static boolean isStale(Entity entity) {
        // A tagged display counts as stale when no golem's entry points at it, for example any
        // display still in the world after clearAll.
        return entity instanceof Display.ItemDisplay && entity.getTags().contains(ENTITY_TAG)
                && !DISPLAYS.containsValue(entity.getUUID());
    }

    /** Forget all tracked displays. */
    static void clearAll() {
        // Only the map is cleared; displays still in the world stay and are then reported by
        // isStale.
        DISPLAYS.clear();
    }
}
